/*
 * Answers two device questions: whether the active network is up, through ConnectivityManager, and
 * the hardware address of a named network interface, found by scanning the interfaces for the
 * first name that matches, ignoring case.
 */
package com.lorvavo.tbb_vip.init;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;

public class CheckNetworkConnection {

    /** True when the active network is connected or connecting. */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network also yields false.
        return info != null && info.isConnectedOrConnecting();
    }

    /** The hardware address of the named interface as "AA:BB:..", or "" when there is none. */
    public static String getMACAddress(String interfaceName) {
        try {
            // Any exception while listing or reading the interfaces is caught and ends in the
            // empty result.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    if (buf.length() > 0) buf.append(':');
                    // %02X prints each signed byte as two unsigned hex digits, so the bytes {10,
                    // -1} become "0A:FF".
                    buf.append(String.format("%02X", b));
                }
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
