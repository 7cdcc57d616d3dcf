/*
 * Holds a mutable map position, a LatLng plus a zoom level, and moves it through a Parcel:
 * writeToParcel writes the location and then the zoom, and CREATOR rebuilds it with the private
 * Parcel constructor, which reads them in that same order.
 */
package com.garratro.billet.commonlib.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;

@Keep
public final class MapLocation implements Parcelable {

    private LatLng location;
    private float zoom;

    public MapLocation(LatLng latLng, float zoom) {
        setLocationAndZoom(latLng, zoom);
    }

    private MapLocation(Parcel parcel) {
        // The LatLng class loader is passed so the nested parcelable can be unmarshalled; the
        // float must be read after it because that is the write order.
        this.location = (LatLng) parcel.readParcelable(LatLng.class.getClassLoader());
        this.zoom = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public float getZoom() {
        return this.zoom;
    }

    public void setLocationAndZoom(LatLng location, float zoom) {
        // Both values change together and neither is checked, so a null location is stored as
        // given.
        this.location = location;
        this.zoom = zoom;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.location, flags);
        dest.writeFloat(this.zoom);
    }

    public static final Creator<MapLocation> CREATOR = new Creator<MapLocation>() {
        public MapLocation createFromParcel(Parcel in) {
            return new MapLocation(in);
        }

        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }
    };

}
