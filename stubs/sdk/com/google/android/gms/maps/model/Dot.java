/*
 * Stand-in for the Google Maps Android SDK's Dot pattern item (play-services-maps draws through
 * Google Play services, which can't run here).
 */
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    public Dot() {
        super(1, null);
    }
}
