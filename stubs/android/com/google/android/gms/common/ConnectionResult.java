// Stand-in for Play services' ConnectionResult: not the real library; the app only names the type
// (in onConnectionFailed, which this stand-in's client never calls: its connection always succeeds).
package com.google.android.gms.common;

public class ConnectionResult {
}
