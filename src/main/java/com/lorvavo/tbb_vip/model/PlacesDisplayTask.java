/*
 * Draws a list of places as map markers. doInBackground only unpacks the GoogleMap and the place
 * list from its arguments. onPostExecute, which AsyncTask runs on the main thread, then clears the
 * map and adds one marker per place.
 */
package com.lorvavo.tbb_vip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvavo.tbb_vip.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PlacesDisplayTask extends AsyncTask<Object, Integer, List<HashMap<String, String>>>{

    GoogleMap googleMap;
    JSONObject googlePlacesJson;

    @Override
    protected List<HashMap<String, String>> doInBackground(Object... inputObj) {

        List<HashMap<String, String>> googlePlacesList = null;
        try {
            googleMap = (GoogleMap) inputObj[0];
            // Arguments must be (GoogleMap, ArrayList of place maps). A wrong type is logged and
            // null is returned as the list.
            googlePlacesList = (ArrayList<HashMap<String,String>>) inputObj[1];
        }catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        return googlePlacesList;
    }

    @Override
    protected void onPostExecute(List<HashMap<String, String>> list) {

        // Clearing first removes markers from earlier runs, so only the latest list is shown.
        googleMap.clear();
        for (int i = 0; i < list.size(); i++) {

            MarkerOptions markerOptions = new MarkerOptions();
            HashMap<String, String> googlePlace = list.get(i);

            // Each place needs "latitude" and "longitude" as numeric text; Double.parseDouble
            // throws on anything else.
            double lat = Double.parseDouble(googlePlace.get("latitude"));
            double lng = Double.parseDouble(googlePlace.get("longitude"));
            String placeName=googlePlace.get("storeName");

            // For example, storeTel "021234567" gives the snippet "Tel. 021234567".
            String vicinity="Tel. "+googlePlace.get("storeTel");

            LatLng latLng = new LatLng(lat, lng);

            markerOptions.position(latLng);
            markerOptions.title(placeName);
            markerOptions.snippet(vicinity);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.dotmap));

            googleMap.addMarker(markerOptions);
        }
    }

}
