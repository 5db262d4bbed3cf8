// Stand-in for Play services' LocationServices: not the real library; only the members this app calls.
// The fused location API hands on to Android's LocationManager (GPS and network providers).
// Callers check the location permission before they call.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {

    /** Passed to GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

        FusedLocationProviderApi() {
        }

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /** The newer of the GPS and network providers' last known locations, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!lm.getAllProviders().contains(provider)) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager lm = manager(client);
            List<String> providers = lm.getAllProviders();
            String provider = LocationManager.NETWORK_PROVIDER;
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    && providers.contains(LocationManager.GPS_PROVIDER)
                    || !providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            active.put(listener, forward);
            lm.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = active.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
        }
    }
}
