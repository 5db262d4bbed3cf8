/*
 * Lets the user pick a province and search its shops. onCreateView binds the spinner and the
 * button, sets the toolbar and starts getProvince. That task loads provinces off the UI thread,
 * then fills the spinner with their names. It keeps a parallel array of ids, so a spinner position
 * maps to a province id. The spinner selection updates province_id_ and pos, and the search button
 * passes province_id_ as "provinceID" to ShopSearchList. The button gets its listener only after
 * provinces load, so taps before then do nothing.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.shopModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopSearch extends Fragment {

    Spinner spn;
    Button search;
    Context ctx;
    FragmentActivity act;
    View rootView;
    /**
     * Set by the spinner listener and stays null until the spinner reports a selection. It is sent
     * as "provinceID" and logged on search.
     */
    String province_id_;
    /**
     * Kept in the fragment, not the view, so a view rebuilt on return from the back stack restores
     * the last choice.
     */
    int pos = 0;
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates. All setup happens in onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.shop_search, container, false);
        act = getActivity();
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        findViewById(rootView);

        //Set Toolbar Title
        initModel.setUpToolBarWithBack(act,getString(R.string.search),"MyFrag");

        new getProvince().execute();
        return rootView;
    }

    private void findViewById(View v){
        spn = (Spinner)v.findViewById(R.id.spn_province);
        search = (Button)v.findViewById(R.id.btn_search);

        // Only the search button gets this asset font here.
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        search.setTypeface(face);
    }

    private class getProvince extends AsyncTask<String, Void, ArrayList<String>> {

        /**
         * Filled in doInBackground and read in onPostExecute. It stays null on failure, and then
         * the spinner and button are left unset.
         */
        ArrayList<HashMap<String, String>> ResultList = null;

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {
            ResultList = shopModel.getProvince();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            if (ResultList != null) {

                int size = ResultList.size();
                String[] province_id = new String[size];
                String[] province_name = new String[size];
                // Both arrays share index i, so spinner position i and province_id[i] refer to the
                // same row.
                for (int i = 0; i < size; i++) {
                    province_id[i] = ResultList.get(i).get("province_id");
                    province_name[i] = ResultList.get(i).get("province_name_th");
                }

                final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx,
                        android.R.layout.simple_spinner_item, province_name) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        // A typeface is created on every getView call. This styles the closed
                        // spinner, while the dropdown rows use spinner_style.
                        Typeface externalFont = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) v).setTypeface(externalFont);
                        return v;
                    }
                };
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_style);
                spn.setAdapter(spinnerArrayAdapter);
                // Restores the stored position. For example, pos 3 reselects the fourth province
                // after Back.
                spn.setSelection(pos);
                spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Indexes the parallel id array captured from the enclosing onPostExecute.
                        province_id_ = province_id[position];
                        pos = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("provinceID", province_id_);
                        ShopSearchList searchList = new ShopSearchList();
                        searchList.setArguments(bundle);

                        FragmentManager manager = ((AppCompatActivity) ctx).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        // Animates only on entering and on pop exit. The zeros mean no animation
                        // for the other two transitions.
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                        // Added under "myFrag", so Back returns here and the spinner is rebuilt
                        // with pos.
                        fragmentTransaction.replace(R.id.content, searchList).addToBackStack("myFrag").commit();

                        // Logs the chosen province id, which is null if no selection was reported.
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics,province_id_, Constant.LOG_CLICK_BTN_SEARCH_SHOP);
                    }
                });

            }
        }
    }

}
