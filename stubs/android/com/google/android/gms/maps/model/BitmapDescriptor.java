// Stand-in for Play services' BitmapDescriptor: not the real library; only the type the app passes on
// (the map stand-in draws no marker image).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
