/*
 * Lists stores near the user's last saved location. onCreateView binds the list, the EmptyView
 * container and the map-version text, which swaps the content for the Shop fragment when tapped.
 * getShopNearbyList shows the loading state and reads the saved coordinates from the "latlong"
 * preferences. It then builds the nearby URL and loads NearbyList off the UI thread. When the load
 * succeeds it fills the list and opens ShopDetail for a tapped row; a null result shows the error
 * state instead.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

public class ShopNearbyList extends Fragment {

    EmptyView layoutContentContainer;
    ListView listv_nearby;
    Context ctx;
    FragmentActivity act;
    View rootView;
    TextView txt_map_version;
    /**
     * Written by doInBackground and read on the UI thread, both to build the adapter and to look
     * up the tapped row.
     */
    ArrayList<HashMap<String, String>> NearbyList;
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_shop_nearby_list, container, false);
        act = getActivity();
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        listv_nearby = (ListView) rootView.findViewById(R.id.listv_shop);
        layoutContentContainer = (EmptyView)rootView.findViewById(R.id.layout_content_container);
        txt_map_version = (TextView)rootView.findViewById(R.id.txt_map_version);

        txt_map_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be an AppCompatActivity. This replace is not added
                // to the back stack, so Back does not return to this list.
                FragmentManager manager = ((AppCompatActivity) ctx).getSupportFragmentManager();
                Shop shopLocation = new Shop();
                manager.beginTransaction().replace(R.id.content, shopLocation).commit();

            }
        });

        // execute runs onPreExecute right away on this thread, so layoutContentContainer must
        // already be bound, as it is above.
        new getShopNearbyList().execute();

        //Set Toolbar Title
        initModel.setUpToolBarWithBack(act,getString(R.string.list_3bb_shop),"detail");

        return rootView;

    }

    /**
     * Returns null. The loaded rows travel through the NearbyList field instead.
     */
    private class getShopNearbyList extends AsyncTask<String, Void, ArrayList<String>> {


        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {

            SharedPreferences settings = ctx.getSharedPreferences("latlong", 0);
            // The coordinates are stored as floats and default to 0, so with no saved location the
            // request uses 0.0/0.0.
            double lat = settings.getFloat(Constant.LATITUDE, 0);
            double lng = settings.getFloat(Constant.LONGITUDE, 0);
            // For example, 13.75 and 100.5 give .../get_nearby/13.75/100.5/20.
            String url = "http://www.shop-api.example/api/shop_pos/get_nearby/"+String.valueOf(lat)+"/"+String.valueOf(lng)+"/20" ;
            NearbyList = shopModel.getNearby(url);

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            // Any non-null list, even an empty one, shows the content state. Only null shows the
            // error state.
            if (NearbyList != null) {

                ShopAdapter shopNearbyAdapter = new ShopAdapter(act, NearbyList);
                listv_nearby.setAdapter(shopNearbyAdapter);
                listv_nearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        ShopDetail detail = new ShopDetail();
                        FragmentManager manager = ((AppCompatActivity) ctx).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left
                                , R.anim.enter_from_left, R.anim.exit_to_left);
                        Bundle bundle = new Bundle();

                        // position indexes straight into NearbyList, the same list the adapter was
                        // built from.
                        String storeID = NearbyList.get(position).get("storeID");
                        bundle.putString("storeID", storeID);
                        detail.setArguments(bundle);
                        // Added under "detail", so Back returns to this list with its loaded rows.
                        fragmentTransaction.replace(R.id.content, detail).addToBackStack("detail").commit();

                        // Logged after the commit, with the tapped store's id.
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics,storeID, Constant.LOG_CLICK_NEARBY_SHOP);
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
