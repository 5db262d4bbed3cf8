/*
 * Shows the shops of one province. onCreateView reuses the nearby-list layout, hides its
 * map-version text, retitles it with the result string and starts getShopList. The task reads
 * "provinceID" from the arguments set by ShopSearch and loads ListShop through shopModel off the
 * UI thread. It then fills the list and opens ShopDetail with the tapped row's storeID. A null
 * result shows the error state.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.ShopAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.shopModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopSearchList extends Fragment {

    EmptyView layoutContentContainer;
    ListView listv_nearby;
    Context ctx;
    FragmentActivity act;
    View rootView;
    TextView txt_map_version;
    /**
     * Written in doInBackground and read on the UI thread for the adapter and for tapped-row
     * lookups.
     */
    ArrayList<HashMap<String, String>> ListShop;
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is shared with ShopNearbyList, so the same view ids are looked up.
        rootView = inflater.inflate(R.layout.fragment_shop_nearby_list, container, false);
        act = getActivity();
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        listv_nearby = (ListView) rootView.findViewById(R.id.listv_shop);
        layoutContentContainer = (EmptyView)rootView.findViewById(R.id.layout_content_container);
        txt_map_version = (TextView)rootView.findViewById(R.id.txt_map_version);
        // INVISIBLE hides the text but keeps its space in the layout, unlike GONE.
        txt_map_version.setVisibility(View.INVISIBLE);

        TextView txt_title_list = ((TextView) rootView.findViewById(R.id.textv_title_pro));
        txt_title_list.setText(getString(R.string.result));
        // execute runs onPreExecute at once on this thread, so the EmptyView above must already be
        // bound.
        new getShopList().execute();

        //Set Toolbar Title
        initModel.setUpToolBarWithBack(act,getString(R.string.list_3bb_shop),"detail");

        return rootView;

    }

    private class getShopList extends AsyncTask<String, Void, ArrayList<String>> {


        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {

            Bundle bundle = getArguments();
            // Set by ShopSearch. It holds null if no spinner selection was reported before the
            // search.
            String province_ = bundle.getString("provinceID");


            // The empty second argument is passed as is.
            ListShop = shopModel.getListShopByProvID(province_,"");

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            // Any non-null list, even an empty one, shows content. Only null shows the error
            // state.
            if (ListShop != null) {

                ShopAdapter shopNearbyAdapter = new ShopAdapter(act, ListShop);
                listv_nearby.setAdapter(shopNearbyAdapter);
                listv_nearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        ShopDetail detail = new ShopDetail();
                        FragmentManager manager = ((AppCompatActivity) ctx).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left,
                                R.anim.enter_from_left, R.anim.exit_to_left);
                        Bundle bundle = new Bundle();

                        // position indexes ListShop, the list the adapter was built from.
                        String storeID = ListShop.get(position).get("storeID");
                        bundle.putString("storeID", storeID);
                        detail.setArguments(bundle);
                        // Added under "shop_location", so Back returns to these results.
                        fragmentTransaction.replace(R.id.content, detail).addToBackStack("shop_location").commit();

                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics,storeID, Constant.LOG_CLICK_SEARCH_LIST_SHOP);
                    }
                });

                layoutContentContainer.showContent();

            }
            else{
                layoutContentContainer.showError();
            }

        }
    }

}
