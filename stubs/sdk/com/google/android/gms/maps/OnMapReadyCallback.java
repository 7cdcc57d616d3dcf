/*
 * Stand-in for the Google Maps Android SDK's OnMapReadyCallback (play-services-maps draws through
 * Google Play services, which can't run here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
