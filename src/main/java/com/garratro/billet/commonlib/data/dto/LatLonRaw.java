/*
 * Holds a point as a float latitude x and longitude y. It can turn the point into a LatLng, check
 * that it is in range, and, through DbConverter, store it as text.
 */
package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;

import io.objectbox.converter.PropertyConverter;

@Keep
public class LatLonRaw {
    public Float x; //lat
    public Float y; //lon

    public LatLonRaw(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public LatLng getLatLng() {
        return new LatLng(x, y);
    }

    /**
     * x and y must be non-null because they are unboxed. Zero or NaN on either axis counts as
     * invalid; for example, (55.7, 37.6) passes, while (0, 37.6) and (91, 10) fail.
     */
    public boolean isValid() {
        return Math.abs(x) > 0 && Math.abs(y) > 0
                && Math.abs(x) <= 90 && Math.abs(y) <= 180;
    }

    /**
     * Stores a point as "x;y"; for example, x=55.75f and y=37.62f give "55.75;37.62". Reading
     * splits on ";" and parses the first two parts, and it throws if either part is missing or is
     * not a number.
     */
    static class DbConverter implements PropertyConverter<LatLonRaw, String> {
        final private static String DIV = ";";

        @Override
        public LatLonRaw convertToEntityProperty(String databaseValue) {
            if (databaseValue == null)
                return null;
            else {
                String[] s = databaseValue.split(DIV);
                return new LatLonRaw(Float.parseFloat(s[0]), Float.parseFloat(s[1]));
            }
        }

        @Override
        public String convertToDatabaseValue(LatLonRaw entityProperty) {
            // A point with either coordinate null is stored as null.
            if (entityProperty != null && entityProperty.x != null && entityProperty.y != null)
                return entityProperty.x + DIV + entityProperty.y;
            else
                return null;
        }
    }
}
