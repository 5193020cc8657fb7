/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google
 * Play services and renders the map through them, so it cannot run here. Only the members that
 * this project and android-maps-utils's clustering call.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude)
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    private boolean containsLongitude(double longitude) {
        if (southwest.longitude <= northeast.longitude)
            return southwest.longitude <= longitude && longitude <= northeast.longitude;
        return southwest.longitude <= longitude || longitude <= northeast.longitude;
    }

    public LatLng getCenter() {
        double east = northeast.longitude;
        if (southwest.longitude > east)
            east += 360.0;
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0,
                (southwest.longitude + east) / 2.0);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            if (Double.isNaN(west)) {
                west = point.longitude;
                east = point.longitude;
            } else {
                // Longitudes widen by plain min and max, so points on both sides of 180 give a
                // span across most of the globe, whereas the Maps SDK builder extends toward
                // whichever side gives the narrower span.
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west))
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
