/*
 * Fetches nearby shops in the background through shopModel.getNearby, then passes the map and
 * results to a new PlacesDisplayTask from the main thread. Params must be (GoogleMap, URL String).
 */
package com.lorvavo.tbb_vip.model;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPlacesReadTask extends AsyncTask<Object, Integer, ArrayList<HashMap<String, String>>> {

    PlacesDisplayTask placesDisplayTask;
    GoogleMap googleMap;
    ArrayList<HashMap<String, String>> NearbyList;

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(Object... params) {

        try{

            googleMap = (GoogleMap)params[0];
            String url = (String)params[1];
            NearbyList = shopModel.getNearby(url);
        }
        catch (Exception e) {
            // A failed cast or fetch is only logged, and NearbyList keeps its previous value,
            // which is null on a first run.
            Log.d("Google Place Read Task", e.toString());

        }

        return NearbyList;
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
        // Markers are drawn only when a list was obtained.
        if(NearbyList!=null){
            new PlacesDisplayTask().execute(googleMap, list);
        }

    }
}
