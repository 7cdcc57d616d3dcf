/*
 * Stand-in for the Google Maps Android SDK's Projection (play-services-maps draws through Google Play
 * services, which can't run here): the visible region from the camera's target and zoom and the map
 * view's size, in Web Mercator with 256 px tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = 256.0 * Math.pow(2, camera.zoom);
        double halfLng = width / 2.0 * 360.0 / scale;
        double y = mercatorY(camera.target.latitude);
        double halfY = height / 2.0 * 2 * Math.PI / scale;
        double north = latitudeOf(y + halfY);
        double south = latitudeOf(y - halfY);
        double west = camera.target.longitude - halfLng;
        double east = camera.target.longitude + halfLng;
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(y)));
    }
}
