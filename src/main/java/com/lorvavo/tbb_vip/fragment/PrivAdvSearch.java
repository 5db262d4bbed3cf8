/*
 * Builds the simple search screen, with a keyword box, a plain search button, a nearby button and
 * a link to the advanced form. Each of these replaces the content area with another fragment. A
 * GoogleApiClient drives location readiness: onStart builds and connects a client, onConnected
 * either checks the permission or prompts the user to turn location on, and onResume repeats the
 * permission check when the client is already connected. isAskLocationSettings and the static
 * Constant.IS_ASK_LOCATION limit the prompts, and both are reset in onCreateView. A granted
 * permission is recorded in the static mLocationPermissionGranted.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.init.PartialRegexInputFilter;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivAdvSearch extends Fragment {

    /**
     * Set in onCreateView and used by the adapters' getView overrides and the click handler, so
     * they hold the host from the last created view.
     */
    FragmentActivity act;
    Context ctx;
    View rootView;
    private static FirebaseAnalytics mFirebaseAnalytics;
    Spinner spn_fl, spn_fc, spn_sort;
    Button search;
    EditText edt_keyword;
    TextView tv_adv_search;
    /**
     * Only select_sort_type starts with a value. The others stay null until a spinner reports a
     * selection, so a search sent before then carries null for them.
     */
    String select_fl_id, select_fl_type, select_fc_id, select_fc_name,
            select_sort_name, select_sort_type = "default";
    /**
     * Controls which sort list LoadSortList asks for. It is overwritten by the selected location's
     * f_type, and only the value "near" changes that query.
     */
    String l_type = "advSearch";
    /**
     * fc_pos and sort_pos go out with the search in both the Bundle and Constant. fl_pos is only
     * recorded.
     */
    int fl_pos = 0, fc_pos = 0, sort_pos = 0;
    String  txt_keyword;

    public PrivAdvSearch() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.privilege_adv_search, container, false);
        act = getActivity();
        ctx = getContext();
        // Stored in a static field, so every instance shares the last instance obtained here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // Has to run before setFilterSpin starts, because its onPostExecute uses the spinners and
        // the search button bound here.
        findViewById(rootView);

        initModel.setUpToolBarWithBack(act, getString(R.string.search), "MyFrag");
        // The spinners and the search button's listener are set up only after this background load
        // finishes.
        new setFilterSpin().execute();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViewById(View v) {
        spn_fl = (Spinner) v.findViewById(R.id.spn_s_pri_prov);
        spn_fc = (Spinner) v.findViewById(R.id.spn_s_priv_cat);
        spn_sort = (Spinner) v.findViewById(R.id.spn_s_sort);
        search = (Button) v.findViewById(R.id.btn_search_pri);
        edt_keyword = (EditText) v.findViewById(R.id.edt_s_adv_priv_key);
        tv_adv_search = (TextView) v.findViewById(R.id.txt_priv_adv_search);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        search.setTypeface(font);
        edt_keyword.setTypeface(font);
        // Typed keywords are limited by PartialRegexInputFilter with this pattern. The search
        // button strips more characters when it builds the query.
        edt_keyword.setFilters(new InputFilter[]{
                new PartialRegexInputFilter("[a-zA-Zก-ฮะ-์]+")});
    }

    /**
     * Fetches the location and category filter lists in doInBackground. onPostExecute then builds
     * all the spinner UI from them on the main thread.
     */
    private class setFilterSpin extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<HashMap<String, String>> FillterCategoryList = null;
        ArrayList<HashMap<String, String>> FilterLoctionList = null;

        @Override
        protected ArrayList<String> doInBackground(String... args) {
            // The location query uses type "search" and an empty third argument. The sort query
            // uses its own type.
            String type = "search";
            FilterLoctionList = vipNewModel.getFilterLocation(ctx, type, "");
            FillterCategoryList = vipNewModel.getFilterCategory(ctx);
            // The return value is unused. The lists reach onPostExecute through the task's own
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Started here so the sort spinner is filled even when no location list arrives. The
            // location listener may start another run later.
            new LoadSortList(act).execute();
            // A null list hides the spinner instead of showing an empty one. The matching select_
            // fields then stay null.
            if (FilterLoctionList != null) {
                int len = FilterLoctionList.size();
                final String[] fl_id = new String[len];
                final String[] fl_name = new String[len];
                final String[] fl_type = new String[len];
                // Three parallel arrays keep f_type, prov_id and prov_name at the same index, so a
                // spinner position maps straight to its id and type.
                for (int i = 0; i < len; i++) {
                    fl_type[i] = FilterLoctionList.get(i).get("f_type");
                    fl_id[i] = FilterLoctionList.get(i).get("prov_id");
                    fl_name[i] = FilterLoctionList.get(i).get("prov_name");
                }
                // getView is overridden to apply the font to the closed spinner's row. Drop-down
                // rows come from spinner_style instead.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.item_advsearch_spinner, fl_name) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        Typeface externalFont = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) view).setTypeface(externalFont);
                        return view;
                    }
                };
                adapter.setDropDownViewResource(R.layout.spinner_style);
                spn_fl.setAdapter(adapter);
                spn_fl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String fl_type_id = fl_type[position];
                        // select_fl_type starts null and String.equals(null) is false, so the
                        // first selection of a non-null type reloads the sort list. After that, a
                        // reload happens only when the type changes; moving between two entries
                        // with the same f_type keeps the loaded list.
                        if (!fl_type_id.equals(select_fl_type)) {
                            new LoadSortList(act).execute();
                        }
                        select_fl_id = fl_id[position];
                        select_fl_type = fl_type[position];
                        // l_type follows the location type. LoadSortList reads it, and the search
                        // sends it as l_type.
                        l_type = select_fl_type;
                        fl_pos = position;
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            } else {
                spn_fl.setVisibility(View.GONE);
            }
            if (FillterCategoryList != null) {
                // Category names and ids are paired by index in the same way as the location
                // arrays.
                int len = FillterCategoryList.size();
                final String[] fc_name = new String[len];
                final String[] fc_id = new String[len];
                for (int i = 0; i < len; i++) {
                    fc_name[i] = FillterCategoryList.get(i).get("f_cat_name");
                    fc_id[i] = FillterCategoryList.get(i).get("f_cat_id");
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.item_advsearch_spinner, fc_name) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        Typeface externalFont = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) view).setTypeface(externalFont);
                        return view;
                    }
                };
                adapter.setDropDownViewResource(R.layout.spinner_style);
                spn_fc.setAdapter(adapter);
                spn_fc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        select_fc_name = fc_name[position];
                        select_fc_id = fc_id[position];
                        fc_pos = position;
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            } else {
                spn_fc.setVisibility(View.GONE);
            }

            // The listener is installed only after the filter task finishes, so a tap before then
            // does nothing.
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txt_keyword = edt_keyword.getText().toString();
                    // Removes ; / : * ? " < > | & and ' from the keyword. For example, "a&b"
                    // becomes "ab".
                    txt_keyword = txt_keyword.replaceAll("[;\\/:*?\"<>|&']", "");
                    // Only an exact single space or a single hyphen is cleared, and this runs
                    // after stripping. So ";-" becomes "-" and then empty, while two spaces pass
                    // through unchanged.
                    if (txt_keyword.equals(" ")) {
                        txt_keyword = "";
                    } else if (txt_keyword.equals("-")) {
                        txt_keyword = "";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("fl_id", select_fl_id);
                    bundle.putString("fl_type", select_fl_type);
                    bundle.putString("fc_id", select_fc_id);
                    bundle.putInt("fc_pos", fc_pos);
                    bundle.putString("l_type", l_type);
                    bundle.putString("sort_type", select_sort_type);
                    bundle.putInt("sort_pos", sort_pos);
                    bundle.putString("txt_keyword", txt_keyword);
                    // Besides going into the Bundle, the sort and category choices are written to
                    // Constant's static fields. PrivSearch overwrites these on its own searches.
                    Constant.CUR_S_SORT_ID = select_sort_type;
                    Constant.CUR_S_CAT_ID = select_fc_id;
                    Constant.CUR_S_POS_CAT = fc_pos;
                    Constant.CUR_S_POS_SORT = sort_pos;
                    Fragment fragment = new PrivSearchList();
                    fragment.setArguments(bundle);
                    // The cast requires the host to be an AppCompatActivity. The new list replaces
                    // whatever is in R.id.content and is added to the back stack.
                    FragmentTransaction transaction = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
                    // Slots are enter, exit, popEnter and popExit. Only entering and popping back
                    // out are animated.
                    transaction.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                    transaction.replace(R.id.content, fragment).addToBackStack("myFrag").commit();

                }
            });
        }

        /**
         * Loads the sort options for the current l_type and fills the sort spinner. It can run
         * several times, and each run replaces the adapter and the listener.
         */
        private class LoadSortList extends AsyncTask<String, Void, ArrayList<String>> {
            private Activity activity;
            ArrayList<HashMap<String, String>> SortbyList = null;

            private LoadSortList(Activity activity) {
                onAttach(activity);
            }

            private void onAttach(Activity activity) {
                this.activity = activity;
            }

            public void onDetach() {
                activity = null;
            }

            @Override
            protected ArrayList<String> doInBackground(String... args) {
                // Any l_type other than "near" queries with "advSearch".
                String type = "advSearch";
                if (l_type.equals("near")) {
                    type = l_type;
                }
                SortbyList = vipNewModel.getSortByList(ctx, type);
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                // A null result hides the sort spinner. select_sort_type then keeps its last
                // value, which is "default" if nothing was chosen.
                if (SortbyList != null) {
                    int len = SortbyList.size();
                    final String[] s_name = new String[len];
                    final String[] s_type = new String[len];
                    // Display name and order_by value share an index, so the chosen position gives
                    // the value to send.
                    for (int i = 0; i < len; i++) {
                        s_name[i] = SortbyList.get(i).get("order_name");
                        s_type[i] = SortbyList.get(i).get("order_by");

                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.item_advsearch_spinner, s_name) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            Typeface externalFont = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
                            ((TextView) view).setTypeface(externalFont);
                            return view;
                        }
                    };
                    adapter.setDropDownViewResource(R.layout.spinner_style);
                    spn_sort.setAdapter(adapter);
                    spn_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            select_sort_name = s_name[position];
                            // The search sends the order_by value as sort_type, not the display
                            // name.
                            select_sort_type = s_type[position];
                            sort_pos = position;
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                } else {
                    spn_sort.setVisibility(View.GONE);
                }

            }
        }
    }
}
