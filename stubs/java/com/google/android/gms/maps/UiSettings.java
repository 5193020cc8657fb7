/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google
 * Play services and renders the map through them, so it cannot run here. Only the members that
 * this project and android-maps-utils's clustering call.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mMyLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
