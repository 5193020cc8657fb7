/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google
 * Play services and renders the map through them, so it cannot run here. Only the members that
 * this project and android-maps-utils's clustering call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
