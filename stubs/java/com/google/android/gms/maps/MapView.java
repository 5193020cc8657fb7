/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google
 * Play services and renders the map through them, so it cannot run here. Only the members that
 * this project and android-maps-utils's clustering call.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

/**
 * Shows each visible marker of its map as a child view with the marker's icon, placed by its
 * position within the camera's bounds; a tap on it goes to the map's marker-click listener.
 */
public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
            post(this::showMarkers);
    }

    void showMarkers() {
        removeAllViews();
        LatLngBounds bounds = mMap.getVisibleBounds();
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        for (Marker marker : mMap.mMarkers) {
            LatLng p = marker.getPosition();
            if (!marker.isVisible() || !bounds.contains(p))
                continue;
            ImageView view = new ImageView(getContext());
            if (marker.getIcon() != null) {
                view.setImageDrawable(new BitmapDrawable(getResources(),
                        marker.getIcon().getBitmap()));
            } else {
                GradientDrawable pin = new GradientDrawable();
                pin.setShape(GradientDrawable.OVAL);
                pin.setColor(Color.RED);
                pin.setSize(size, size);
                view.setImageDrawable(pin);
            }
            double x = (p.longitude - bounds.southwest.longitude)
                    / (bounds.northeast.longitude - bounds.southwest.longitude) * getWidth();
            double y = (bounds.northeast.latitude - p.latitude)
                    / (bounds.northeast.latitude - bounds.southwest.latitude) * getHeight();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) x - size / 2;
            params.topMargin = (int) y - size;
            view.setOnClickListener(v -> {
                if (mMap.mOnMarkerClickListener != null)
                    mMap.mOnMarkerClickListener.onMarkerClick(marker);
            });
            addView(view, params);
        }
    }
}
