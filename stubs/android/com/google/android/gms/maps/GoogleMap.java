// Stand-in for Play services' GoogleMap: not the real library; only the members this app calls.
// No map is drawn: it keeps the markers the app adds and the info-window listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** Kept for the caller; no map is drawn, so there is no camera to move. */
    public void moveCamera(CameraUpdate update) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Stand-in accessor (not in the real API): the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Stand-in accessor (not in the real API): the listener a tap on a marker's info window calls. */
    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return infoWindowClickListener;
    }
}
