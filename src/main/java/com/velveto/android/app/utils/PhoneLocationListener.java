/*
 * Keeps one shared GPS listener. The first subscribe call that finds a LocationManager requests
 * GPS updates on the main looper, every 1000 ms with no minimum distance; later calls only add
 * listeners. Each new fix is stored first and then every subscriber is told, and subscribers read
 * the fix back through getUserLocation. Subscribers stay registered for the listener's lifetime.
 */
package com.velveto.android.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.velveto.android.app.di.App;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared GPS listener: keeps the latest fix and tells every subscriber about each new one.
 */
public class PhoneLocationListener implements LocationListener {

    /**
     * The callback carries no data; the subscriber reads the fix from getUserLocation.
     */
    public interface LocationUpdatesListener {
        void onGetLocation();
    }

    private static PhoneLocationListener sInstance;

    private final List<LocationUpdatesListener> mListeners = new ArrayList<>();
    private Location mUserLocation;
    private boolean mUpdatesStarted;

    public static PhoneLocationListener getInstance() {
        if (sInstance == null)
            sInstance = new PhoneLocationListener();
        return sInstance;
    }

    /**
     * Called only once location permission is granted; updates start with the first subscriber.
     */
    @SuppressLint("MissingPermission")
    public void subscribe(LocationUpdatesListener listener) {
        // A listener that subscribes twice is kept once, so it is notified once per fix.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
        // mUpdatesStarted is set only after a request is made, so if no LocationManager was found,
        // the next subscribe tries again.
        if (mUpdatesStarted)
            return;
        LocationManager locationManager = (LocationManager) App.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this,
                    Looper.getMainLooper());
            mUpdatesStarted = true;
        }
    }

    public Location getUserLocation() {
        // Null until the first fix arrives.
        return mUserLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mUserLocation = location;
        // The loop runs over a copy, so a listener that subscribes during its callback does not
        // disturb the iteration; that new listener is first notified on the next fix.
        for (LocationUpdatesListener listener : new ArrayList<>(mListeners))
            listener.onGetLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
