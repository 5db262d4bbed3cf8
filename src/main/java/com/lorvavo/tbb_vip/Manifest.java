/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.lorvavo.tbb_vip;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.lorvavo.tbb_vip.permission.C2D_MESSAGE";
    }
}
