/*
 * Holds a station's name, resolved in one language, together with the station's id, and sends both
 * through an Android Parcel. The name is looked up once, when the object is built from a Station.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

public class StationLabel implements Parcelable {

    private final String localizedName;
    private final String stationId;

    /**
     * Reads the name first and the id second, matching the order in writeToParcel; changing one
     * order without the other swaps the two values.
     */
    protected StationLabel(Parcel in) {
        localizedName = in.readString();
        stationId = in.readString();
    }

    /**
     * The name is fixed when the object is built. A later change of language does not update an
     * existing label.
     */
    public StationLabel(String language, Station origin) {
        this.localizedName = origin.getLocalizedName(language);
        this.stationId = origin.id;
    }

    public String getStationId() {
        return stationId;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localizedName);
        dest.writeString(stationId);
    }

    public static final Creator<StationLabel> CREATOR = new Creator<StationLabel>() {
        @Override
        public StationLabel createFromParcel(Parcel in) {
            return new StationLabel(in);
        }

        @Override
        public StationLabel[] newArray(int size) {
            return new StationLabel[size];
        }
    };
}
