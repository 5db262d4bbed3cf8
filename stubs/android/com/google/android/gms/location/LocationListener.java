// Stand-in for Play services' location LocationListener: not the real library; only what this app calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
