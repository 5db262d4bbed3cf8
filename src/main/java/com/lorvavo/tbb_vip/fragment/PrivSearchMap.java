/*
 * Shows the results of a privilege search as map markers. onCreateView reads the search filters
 * from the fragment arguments and puts a new map fragment into the container. Once the map is
 * ready, it centres the map on the current position held in Constant and starts LoadSearchMap.
 * That task fetches the results into search_list in the background. Back on the UI thread, it
 * clears the map and adds a marker for each row with a parseable position, tagging each marker
 * with its row index. Tapping a marker's info window looks up that row by the tag and opens its
 * detail page. The list button pops the back stack.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map tab of PrivSearchList: the same search, one marker per privilege with a location.
 * Tapping a marker's info window opens VipDetail; the list button goes back to the list.
 */
public class PrivSearchMap extends Fragment {

    /**
     * Search filters copied from the arguments; each one is null if the caller left its key out.
     */
    String fl_id, fl_type, fc_id, sort_type, txt_keyword;
    /**
     * Written by the background task. Each marker's tag is an index into this list as it was when
     * the markers were drawn.
     */
    ArrayList<HashMap<String, String>> search_list;
    /**
     * Null until onMapReady. LoadSearchMap is started only from there, so its onPostExecute finds
     * the map already set.
     */
    GoogleMap googleMap;
    Context ctx;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_priv_search_map, container, false);
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // The filters are read without a check, so the fragment must be created with arguments.
        Bundle bundle = getArguments();
        fl_id = bundle.getString("fl_id");
        fl_type = bundle.getString("fl_type");
        fc_id = bundle.getString("fc_id");
        sort_type = bundle.getString("sort_type");
        txt_keyword = bundle.getString("txt_keyword");

        SupportMapFragment mapFragment = new SupportMapFragment();
        // Each view creation makes a new map fragment, and replace swaps out any map already in
        // map_container instead of stacking a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // Zoom level 12 around Constant's current coordinates, the same coordinates the
                // search below uses as its origin.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Constant.CUR_LATITUDE, Constant.CUR_LONGITUDE), 12));
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The cast to Integer relies on every marker on this map having come from
                        // the tagging loop in onPostExecute.
                        goDetail(search_list.get((Integer) marker.getTag()));
                    }
                });
                // The search starts only after the map exists, because onPostExecute draws on
                // googleMap directly.
                new LoadSearchMap().execute();
            }
        });

        rootView.findViewById(R.id.btn_priv_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) ctx).getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    private class LoadSearchMap extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            search_list = vipNewModel.getSearchPrivilege(ctx, fl_type, fl_id, fc_id, txt_keyword
                    , Constant.CUR_LATITUDE, Constant.CUR_LONGITUDE, 20, 0, sort_type);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Drawing is skipped if the fragment has left its activity or no list came back; with
            // a null list, any earlier markers stay on the map.
            if (getActivity() == null || search_list == null) {
                return;
            }
            // Clearing first removes an earlier run's markers, so every tag on the map matches the
            // current search_list.
            googleMap.clear();
            for (int i = 0; i < search_list.size(); i++) {
                HashMap<String, String> row = search_list.get(i);
                LatLng latLng;
                // A row without a numeric location gets no marker.
                try {
                    // Double.parseDouble throws NullPointerException when lat or lng is missing,
                    // and NumberFormatException for text such as "" or "n/a"; either way the row
                    // is skipped.
                    latLng = new LatLng(Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lng")));
                } catch (NumberFormatException | NullPointerException e) {
                    continue;
                }
                Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng)
                        .title(row.get("short_promote")).snippet(row.get("store_name")));
                // The tag keeps the row index for the info-window tap.
                marker.setTag(i);
            }
        }
    }

    private void goDetail(HashMap<String, String> row) {
        Bundle args = new Bundle();
        // The row's priv_id is passed to VipDetail as vip_id, together with the fixed page status
        // "vip" and the row's campaign type.
        args.putString("vip_id", row.get("priv_id"));
        args.putString("status_page", "vip");
        args.putString("campaign_type", row.get("priv_campaign_type"));
        Fragment fragment = new VipDetail();
        fragment.setArguments(args);
        // The cast requires the context from getContext() in onCreateView to be an
        // AppCompatActivity.
        FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_left);
        // The transaction is added to the back stack, so Back returns to this map. The same
        // animations are used for entering and for popping.
        ft.replace(R.id.content, fragment).addToBackStack("myFrag").commit();
        // The selection is logged after the commit, with the privilege id as the content id.
        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, row.get("priv_id"), Constant.LOG_CLICK_CONTENT_VIP);
    }
}
