/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google
 * Play services and renders the map through them, so it cannot run here. Only the members that
 * this project and android-maps-utils's clustering call.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: its markers, its camera (the visible bounds) and its listeners; MapView shows
 * it.
 */
public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    final List<Marker> mMarkers = new ArrayList<>();
    private LatLngBounds mVisibleBounds = new LatLngBounds(new LatLng(-85, -180),
            new LatLng(85, 179.999));
    private boolean mMyLocationEnabled;
    private OnCameraIdleListener mOnCameraIdleListener;
    OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMapView::showMarkers, m -> {
            mMarkers.remove(m);
            mMapView.showMarkers();
        });
        mMarkers.add(marker);
        mMapView.showMarkers();
        return marker;
    }

    /**
     * The zoom is the one at which the visible longitudes fill the view's width.
     */
    public CameraPosition getCameraPosition() {
        double span = mVisibleBounds.northeast.longitude - mVisibleBounds.southwest.longitude;
        if (span <= 0)
            span += 360.0;
        float density = mMapView.getResources().getDisplayMetrics().density;
        double widthDp = mMapView.getWidth() > 0 ? mMapView.getWidth() / density : 256.0;
        float zoom = (float) (Math.log(360.0 * widthDp / 256.0 / span) / Math.log(2));
        return new CameraPosition(mVisibleBounds.getCenter(), zoom);
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(mVisibleBounds));
    }

    public void moveCamera(CameraUpdate update) {
        mVisibleBounds = update.bounds;
        mMapView.showMarkers();
        if (mOnCameraIdleListener != null)
            mOnCameraIdleListener.onCameraIdle();
    }

    /**
     * The stand-in has no animation: the camera ends where the real one would.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    LatLngBounds getVisibleBounds() {
        return mVisibleBounds;
    }
}
