/*
 * Stand-in for the Google Maps Android SDK's Dash pattern item (play-services-maps draws through
 * Google Play services, which can't run here).
 */
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public final float length;

    public Dash(float length) {
        super(0, Math.max(length, 0f));
        this.length = Math.max(length, 0f);
    }
}
