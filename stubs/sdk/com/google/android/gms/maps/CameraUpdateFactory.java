/*
 * Stand-in for the Google Maps Android SDK's CameraUpdateFactory (play-services-maps draws through
 * Google Play services, which can't run here). A move to bounds centres them and picks the largest
 * Web Mercator zoom at which they fit the map view's size (256 px tiles), less the padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((from, map) -> new CameraPosition(latLng, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((from, map) -> new CameraPosition(latLng, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((from, map) -> position);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((from, map) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // A map view with no size yet is fitted as 1080 by 1920 pixels here, whereas the Maps SDK
        // throws IllegalStateException for this update before the map has been laid out.
        return new CameraUpdate((from, map) -> fit(bounds, map.getWidth(), map.getHeight(), padding, from));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((from, map) -> fit(bounds, width, height, padding, from));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, CameraPosition from) {
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoomX = lngSpan <= 0 ? 21 : log2(w * 360.0 / (256.0 * lngSpan));
        double zoomY = latSpan <= 0 ? 21 : log2(h * 2 * Math.PI / (256.0 * latSpan));
        float zoom = (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY)));
        // Tilt and bearing carry over from the current position here, whereas the Maps SDK's
        // bounds update sets both to 0.
        return new CameraPosition(bounds.getCenter(), zoom, from.tilt, from.bearing);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
