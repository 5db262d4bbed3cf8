// Stand-in for Play services' OnMapReadyCallback: not the real library; only what this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
