/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google
 * Play services and renders the map through them, so it cannot run here. Only the members that
 * this project and android-maps-utils's clustering call.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Nothing to load here; 0 is ConnectionResult.SUCCESS.
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
