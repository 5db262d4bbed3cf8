/*
 * Shows privilege categories as swipeable tabs, with history and search buttons in the shared
 * action bar. onCreate resets Constant.CUR_CAT to the first tab. onCreateView sets up the action
 * bar and starts LoadCategoryVip, which fetches the categories on a background thread and then
 * builds a ViewPager of category pages linked to the TabLayout. Selecting a tab writes its
 * position and category id into Constant's static fields, swaps the tab's look, and logs an
 * analytics event. onResume reapplies the action bar, onStop restores it, and the host activity
 * must implement OnFragmentInteractionListener.
 */
package com.lorvavo.tbb_vip.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.CategoryVipAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class NewPrivilege extends Fragment {

    Activity ac;
    Context ctx;

    private OnFragmentInteractionListener mListener;
    public ViewPager mViewPager;
    TabLayout tabLayout;
    ProgressBar pgl;
    /**
     * Filled by the background task with one map per category. Each map's "cat_id" feeds the tab
     * selection code.
     */
    ArrayList<HashMap<String, String>> CatList;
    FirebaseAnalytics mFirebaseAnalytics;

    public NewPrivilege() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, so a new instance always opens on the first tab, while
        // a rebuilt view keeps the last selection.
        Constant.CUR_CAT = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_privilege, container, false);
        ac = getActivity();
        ctx = getContext();
        // Reconfigures the shared action bar on each view creation. onResume repeats it, because
        // onStop resets it whenever the fragment stops.
        getActionbar();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        // Find the ViewPager in the layout
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        pgl = (ProgressBar) rootView.findViewById(R.id.pgb_vip_home);
        //LOAD CATEGORY VIP
        new LoadCategoryVip(ac).execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActionbar();
    }

    @Override
    public void onStop() {
        super.onStop();

        clearActionbar();
    }


    /**
     * The action bar's custom view must contain btn_history, action_bar_title and btn_back. The
     * back button is reused as a search button here, with a search icon and the goSearch handler.
     */
    private void getActionbar() {

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        final ImageButton btn_history = (ImageButton) actionBar.getCustomView().findViewById(R.id.btn_history);
        final TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
        final ImageButton btn_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.btn_back);

        btn_history.setImageResource(R.drawable.outline_history_white_64_slim);
        btn_back.setImageResource(R.drawable.ic_search_64);
        title.setText(getString(R.string.title_vip));
        btn_back.setVisibility(View.VISIBLE);
        btn_history.setVisibility(View.VISIBLE);

        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content, new PrivilegeHistory());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Adding to the back stack with no name lets Back return from history to this
                // screen.
                ft.addToBackStack(null);
                ft.commit();
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_VIP_HISTORY, Constant.LOG_CLICK_VIP_HISTORY);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            goSearch();
            }
        });
    }

    private void goSearch() {
        Fragment fragment_search = new PrivSearch();

        FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
        // The search screen slides in from the top, and on Back it leaves through slide_down_out.
        ft.setCustomAnimations(R.anim.slide_fr_top, 0, 0, R.anim.slide_down_out);
        ft.replace(R.id.content, fragment_search).addToBackStack("myFrag").commit();
        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_PRIVILEGE_SEARCH, Constant.LOG_CLICK_PRIVILEGE_SEARCH);
    }

    /**
     * Restores what other screens expect: the back button gets its arrow icon again but stays
     * invisible, and history stays visible. The title is left as the VIP title.
     */
    private void clearActionbar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        final ImageButton btn_history = (ImageButton) actionBar.getCustomView().findViewById(R.id.btn_history);
        final TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
        final ImageButton btn_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.btn_back);

        btn_history.setImageResource(R.drawable.outline_history_white_64_slim);
        title.setText(getString(R.string.title_vip));
        btn_back.setVisibility(View.INVISIBLE);
        btn_history.setVisibility(View.VISIBLE);
        btn_back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once, not on the
        // first button press.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCategoryVip extends AsyncTask<String, Void, ArrayList<String>> {
        private Activity activity;

        private LoadCategoryVip(Activity act) {
            super();

            // Calls this task's own private onAttach(Activity). A method declared in the inner
            // class hides the fragment's onAttach of the same name.
            onAttach(act);
        }

        private void onAttach(Activity act) {
            activity = act;
        }

        public void onDetach() {
            activity = null;
        }

        @Override
        protected void onPreExecute() {
            pgl.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // The empty list is replaced at once by getCategory's result, which may be null.
            // onPostExecute checks for that.
            CatList = new ArrayList<>();
            CatList = vipNewModel.getCategory();

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (CatList != null) {
                int cat_size = CatList.size();
                // Captures the category ids in tab order, so the listener can map a tab position
                // to its id after CatList changes.
                final String[] catIDArr = new String[cat_size];
                for (int i = 0; i < cat_size; i++) {
                    catIDArr[i] = CatList.get(i).get("cat_id");
                }
                // The task may finish after the fragment is removed. Returning here skips
                // getChildFragmentManager and every view update, including hiding the progress
                // bar.
                if(!isAdded()){
                    return;
                }
                // Uses the child fragment manager because the category pages are fragments nested
                // inside this one.
                FragmentManager fm = getChildFragmentManager();
                final CategoryVipAdapter catAdapter = new CategoryVipAdapter(fm, ac, CatList, "privilege");
                mViewPager.setAdapter(catAdapter);
                mViewPager.setOffscreenPageLimit(1);
                // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views
                // below are set only after it.
                tabLayout.setupWithViewPager(mViewPager);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int tab_selected = tab.getPosition();
                        Constant.CUR_CAT = tab_selected;
                        Constant.CUR_CAT_ID = catIDArr[tab_selected];
                        catAdapter.SetOnSelectView(tabLayout, tab_selected);
                        if (tab.getText() != null) {
                            // Builds the event name from the tab label. Example: "Food & Drink" is
                            // lowercased, spaces are dropped and "&" becomes "_", giving
                            // "food_drink".
                            String cat_analytic = tab.getText().toString()
                                    .toLowerCase().replace(" ", "").replace("&", "_");
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, cat_analytic, Constant.LOG_CLICK_CAT);
                        }

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab selectedTab) {
                        int tab_selected = selectedTab.getPosition();
                        catAdapter.SetUnSelectView(tabLayout, tab_selected);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab selectedTab) {

                    }
                });

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    // Replaces each tab's default view with the adapter's view for that position.
                    // This runs before the initial selection is styled below.
                    tabLayout.getTabAt(i).setCustomView(catAdapter.getTabView(i));
                }
                // Styles the tab saved in CUR_CAT, which is 0 after onCreate. The listener is not
                // fired for it, so the first tab's id is not written here.
                catAdapter.SetOnSelectView(tabLayout, Constant.CUR_CAT);
            }
            // Also runs when CatList is null, so a failed fetch hides the spinner and leaves the
            // pager without tabs.
            pgl.setVisibility(View.INVISIBLE);
        }
    }
}
