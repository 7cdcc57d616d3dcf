/*
 * Seat-map element for a coach, stored in ObjectBox with its position and parameters converted to
 * plain strings. TopLeftConverter writes the position as "x;y" and reads it back by splitting on
 * the semicolon. ParamsConverter keeps only the kind string, which isSeat then checks.
 */
package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.converter.PropertyConverter;

@Keep
@Entity
public class CoachPlaceRaw {
    public long dbId;
    public String id;
    public String coachId;
    public String number;
    public boolean locked;
    public boolean sold;
    @Convert(converter = TopLeftConverter.class ,dbType = String.class)
    public TopLeft topLeft;
    @Convert(converter = ParamsConverter.class ,dbType = String.class)
    public Params params;

    /**
     * True only when params exist and kind is exactly "seat". A place read back from a null stored
     * value has params with a null kind, so it is not a seat.
     */
    public boolean isSeat() { return params != null && "seat".equals(params.kind); }

    @Keep
    public static class TopLeft {
        public Double x;
        public Double y;

        public TopLeft(Double x, Double y) {
            this.x = x;
            this.y = y;
        }
    }

    @Keep
    public static class Params {
        public String kind;

        public Params(String kind) {
            this.kind = kind;
        }
    }

    // Stores a TopLeft as "x;y".
    public static class TopLeftConverter implements PropertyConverter<TopLeft, String> {
        @Override
        public TopLeft convertToEntityProperty(String databaseValue) {
            if (databaseValue == null)
                return null;

            String[] ar = databaseValue.split(";");
            // For example, "12.5;3.0" becomes x 12.5 and y 3.0. A value without a semicolon throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            return new TopLeft(Double.parseDouble(ar[0]),Double.parseDouble(ar[1]));

        }

        @Override
        public String convertToDatabaseValue(TopLeft entityProperty) {
            // Writes "x;y" using Double's string form, so TopLeft(12.5, 3.0) becomes "12.5;3.0".
            return entityProperty == null ? null : entityProperty.x + ";" + entityProperty.y;
        }
    }

    public static class ParamsConverter implements PropertyConverter<Params, String> {
        @Override public Params convertToEntityProperty(String databaseValue) {
            // Never returns null: a null database value yields Params with a null kind.
            return new Params(databaseValue);
        }

        @Override public String convertToDatabaseValue(Params entityProperty) {
            return entityProperty == null ? null : entityProperty.kind;
        }
    }

}
