/*
 * Shows the signed-in member's list of value-added (VAS) products and opens the one the user taps.
 * onCreateView inflates the layout, sets the toolbar, binds the views and starts the getVasProduct
 * task. The task shows a loading state, fetches the list in the background using the stored
 * account number and member id, then fills the ListView and switches to the content or error
 * state. A tap logs an analytics event, then either launches an app (or its store page) or opens
 * WebDetail with the row's URL and title.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.adapter.VasAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.productModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

public class VASProduct extends Fragment {
    EmptyView layoutContentContainer;
    Activity ac;
    Context ctx;
    ListView lv ;
    ScrollView sc ;
    /**
     * Static, so it is shared by every instance; onCreateView sets it again each time, and the row
     * click listener reads it when logging.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);
        ac = getActivity();
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        initModel.setUpToolBarWithBack(ac,getString(R.string.title_vas),"myFrag");
        findViewById(view);
        // The task starts once per view creation, and its result reaches the UI through the task's
        // vasList field rather than its return value.
        new getVasProduct().execute();
        return view;
    }

    private void findViewById(View  view) {
        TextView tv = view.findViewById(R.id.textv_title_pro);
        tv.setText(getString(R.string.product_list));
        // EmptyView carries the screen's three states: the task shows loading before the fetch,
        // content on success and error when no list was fetched.
        layoutContentContainer =(EmptyView) view.findViewById(R.id.layout_content_container);
        lv = view.findViewById(R.id.listv_promotion);
        sc = view.findViewById(R.id.scroll);

    }
    /**
     * The String result type goes unused: doInBackground returns null on every path, and
     * onPostExecute reads vasList instead of its argument.
     */
    private class getVasProduct extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * Stays null when the member id or account number is missing or the fetch yields null, and
         * null is what picks the error state in onPostExecute.
         */
        @Nullable
        ArrayList<HashMap<String, String>> vasList = null ;
        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

       @Override
        protected ArrayList<String> doInBackground(String... strings) {
            String acc = Member_model.getAccountNum(ctx);
            String mId = Member_model.getMember_id(ctx);

            // Both stored values must be present; if either is null the network call is skipped
            // and vasList stays null.
            if(mId != null && acc != null){
                vasList = productModel.getVASProduct(ctx,acc,mId);
            }else{
                return null;
            }

            return null;
        }


        @Override
        protected void onPostExecute(ArrayList<String> strings) {

            if(vasList != null){
                VasAdapter c_adapter = new VasAdapter(ac,vasList);
                sc.setEnabled(false);
                lv.setFocusable(false);
                c_adapter.notifyDataSetChanged();
                sc.setEnabled(true);
                // The adapter is built from vasList itself, so a clicked row position i is also
                // the index into vasList used below.
                lv.setAdapter(c_adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String vas_type = vasList.get(i).get("type");
                        String path = vasList.get(i).get("forward_path");
                        String title = vasList.get(i).get("vas_name");
                        String id = vasList.get(i).get("id");
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, id, Constant.LOG_CLICK_CONTENT_VAS);

                        // For "app" rows, forward_path is a package name; for every other type it
                        // is a URL passed to WebDetail as "url_post".
                        if(vas_type.equals("app")){
                            goApp(path);
                        }else{
                            Bundle arguments = new Bundle();
                            arguments.putString("url_post",path);
                            arguments.putString("title",title);
                            // The activity is started with FLAG_ACTIVITY_NEW_TASK, so it launches
                            // as a new task.
                            Intent i2 = new Intent(ac,WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i2.putExtras(arguments);
                            startActivity(i2);
                        }
                    }
                    private void goApp(String packName) {
                        if (appInstalledOrNot(packName)) {
                            Intent launchIntent = ac.getPackageManager().getLaunchIntentForPackage(packName);
                            startActivity(launchIntent);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + packName));
                            startActivity(intent);
                        }

                    }

                    private boolean appInstalledOrNot(String uri) {
                        PackageManager pm = ac.getPackageManager();
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is not
                            // installed, so reaching the next line means it exists; GET_ACTIVITIES
                            // only changes what info comes back.
                            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                            return true;
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        return false;
                    }
                });
                // The ListView sits inside a ScrollView, so its height is set from its rows after
                // the adapter is attached, letting every row show instead of a clipped list.
                initModel.setListViewHeightBasedOnChildren(lv);
                layoutContentContainer.showContent();
            }else{
                layoutContentContainer.showError();
            }
        }
    }
}
