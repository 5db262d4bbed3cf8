/*
 * Shows the package list. onCreateView sets up the toolbar with a back action, looks up the views
 * and starts the getPackage task, which loads the list in the background and then binds it. Each
 * package is held as a map keyed by field name. Tapping a row copies six of those fields into a
 * Bundle and pushes PackageDetail, which reads the same keys. The EmptyView container switches
 * between loading, content and error states around the load.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.PackageAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.productModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

public class Package extends Fragment {

    Context ctx;
    Activity ac;
    View v;
    ListView lv;
    ScrollView sc;
    /**
     * Static and shared across instances; it is reassigned in onCreateView before the task can set
     * up click handlers that log with it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    EmptyView layoutContentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_promotion, container, false);
        ac = getActivity();
        ctx = getContext();
        // "myFrag" is the same name given to the back-stack entry this screen pushes for a
        // package's details.
        initModel.setUpToolBarWithBack(ac, getString(R.string.title_pkg),"myFrag");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // Views must be found before the task starts, because onPreExecute calls showLoading on
        // the container right away.
        findViewById(v);

        //load the package list
        new getPackage().execute();
        return v;
    }

    private void findViewById(View v) {
        TextView title = v.findViewById(R.id.textv_title_pro);
        title.setText(getString(R.string.pkg_list));
        layoutContentContainer = v.findViewById(R.id.layout_content_container);
        lv = v.findViewById(R.id.listv_promotion);
        sc = v.findViewById(R.id.scroll);
    }

    /**
     * The declared result type is unused: doInBackground fills the pkgList field and returns null,
     * and onPostExecute reads the field instead.
     */
    private class getPackage extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<HashMap<String, String>> pkgList = null;
        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            pkgList = productModel.get3bbPackage(ctx);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> data) {
            // A null list shows the error state; any non-null list, including an empty one, is
            // bound and shown as content.
            if (pkgList != null) {
                final PackageAdapter m = new PackageAdapter(ac, pkgList);
                sc.setEnabled(false);
                lv.setFocusable(false);
                m.notifyDataSetChanged();
                sc.setEnabled(true);
                lv.setAdapter(m);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes pkgList directly, which works because the adapter was
                        // built over this same list; a key missing from the map comes back as null
                        // and is passed on as null.
                        String p_id = pkgList.get(i).get("id");
                        String p_name = pkgList.get(i).get("name");
                        String p_cond = pkgList.get(i).get("condition");
                        String p_detail = pkgList.get(i).get("detail");
                        String p_img = pkgList.get(i).get("image");
                        String p_title = pkgList.get(i).get("title");

                        Bundle b = new Bundle();
                        b.putString("id",p_id);
                        b.putString("name",p_name);
                        b.putString("condition",p_cond);
                        b.putString("detail",p_detail);
                        b.putString("image",p_img);
                        b.putString("title",p_title);
                        Fragment f = new PackageDetail();
                        f.setArguments(b);
                        FragmentManager manager = ((AppCompatActivity)ctx).getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        // Only the enter and pop-exit animations are set, so the outgoing list and
                        // the list that returns on back appear without animation.
                        transaction.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                        transaction.replace(R.id.content, f).addToBackStack("myFrag").commit();
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, p_id, Constant.LOG_CLICK_CONTENT_PACKAGE);
                    }
                });

                // Called after setAdapter, once the adapter and its rows are in place.
                initModel.setListViewHeightBasedOnChildren(lv);
                layoutContentContainer.showContent();
            } else {
                layoutContentContainer.showError();
            }
        }
    }
}
