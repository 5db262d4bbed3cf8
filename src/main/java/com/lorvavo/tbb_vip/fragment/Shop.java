/*
 * Shows nearby shops on a map, with buttons to switch to a list or to a search. onCreateView reads
 * the last stored latitude and longitude and builds the nearby-shops request address from them.
 * Once the map is ready, it centres the map there and passes the map and the address to
 * ShopPlacesReadTask. Both buttons go through goFragment, which replaces the content area with
 * another fragment and pushes this screen onto the back stack.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.ShopPlacesReadTask;
import com.lorvavo.tbb_vip.model.initModel;

/**
 * Map of the shops near the last saved location, with links to the list version and the search.
 */
public class Shop extends Fragment {

    Context ctx;
    FragmentActivity act;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        act = getActivity();
        ctx = getContext();
        initModel.setUpToolBarWithBack(act, getString(R.string.list_3bb_shop), "myFrag");

        // The same location and nearby URL as ShopNearbyList, so map and list show the same shops.
        SharedPreferences settings = ctx.getSharedPreferences("latlong", 0);
        // The coordinates are stored as floats and widened to double. If nothing was saved, both
        // are 0 and the map centres on 0,0.
        final double lat = settings.getFloat(Constant.LATITUDE, 0);
        final double lng = settings.getFloat(Constant.LONGITUDE, 0);
        // For example, lat 13.75 and lng 100.5 give .../get_nearby/13.75/100.5/20. String.valueOf
        // of a double always includes a decimal point, so an unsaved 0 is written as 0.0.
        final String url = "http://www.shop-api.example/api/shop_pos/get_nearby/"+String.valueOf(lat)+"/"+String.valueOf(lng)+"/20" ;

        SupportMapFragment mapFragment = new SupportMapFragment();
        // replace, not add: a view recreated from the back stack must not stack a second map.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        // lat, lng and url are final because this callback captures them.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));
                // The fetch starts only once there is a ready map to pass to the task.
                new ShopPlacesReadTask().execute(googleMap, url);
            }
        });

        rootView.findViewById(R.id.txt_list_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goFragment(new ShopNearbyList());
            }
        });
        rootView.findViewById(R.id.btn_search_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goFragment(new ShopSearch());
            }
        });
        return rootView;
    }

    private void goFragment(Fragment f) {
        // The cast requires the host context to be an AppCompatActivity.
        FragmentTransaction transaction = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_left);
        // The same animations play for entering and for popping. Back returns to this map.
        transaction.replace(R.id.content, f).addToBackStack("myFrag").commit();
    }
}
