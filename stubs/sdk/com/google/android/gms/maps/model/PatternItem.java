/*
 * Stand-in for the Google Maps Android SDK's PatternItem (play-services-maps draws through Google
 * Play services, which can't run here): one stroke of a polyline's pattern.
 */
package com.google.android.gms.maps.model;

public class PatternItem {

    private final int type;
    private final Float length;

    public PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public Float getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
