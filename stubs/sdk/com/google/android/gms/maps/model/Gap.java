/*
 * Stand-in for the Google Maps Android SDK's Gap pattern item (play-services-maps draws through
 * Google Play services, which can't run here).
 */
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public final float length;

    public Gap(float length) {
        super(2, Math.max(length, 0f));
        this.length = Math.max(length, 0f);
    }
}
