/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google
 * Play services and renders the map through them, so it cannot run here. Only the members that
 * this project and android-maps-utils's clustering call.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the stand-in map; each change is handed to the map that shows it.
 */
public final class Marker {
    private final Runnable mOnChange;
    private final java.util.function.Consumer<Marker> mOnRemove;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private String mSnippet;
    private float mZIndex;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options, Runnable onChange,
                  java.util.function.Consumer<Marker> onRemove) {
        mPosition = options.position;
        mIcon = options.icon;
        mTitle = options.title;
        mSnippet = options.snippet;
        mZIndex = options.zIndex;
        mOnChange = onChange;
        mOnRemove = onRemove;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOnChange.run();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mOnChange.run();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
        mOnChange.run();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mOnChange.run();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void remove() {
        mOnRemove.accept(this);
    }
}
