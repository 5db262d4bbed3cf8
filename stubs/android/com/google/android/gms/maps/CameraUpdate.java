// Stand-in for Play services' CameraUpdate: not the real library; only the type the app passes on
// (the map stand-in draws nothing, so it moves no camera).
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
