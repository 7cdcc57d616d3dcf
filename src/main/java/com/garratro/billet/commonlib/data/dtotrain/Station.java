/*
 * Describes a station with a name, an optional Arabic name and free-form string params, parcels
 * itself, and bridges to the TrainStation entity in the app's ObjectBox store. storeTrainStations
 * turns each station that has a "timezone" param into a TrainStation record and replaces the whole
 * stored set with them. getStationZone later looks up a station's time zone by its numeric id. In
 * the parcel, params are written as a count, with -1 for null, followed by key/value pairs.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.TrainStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Station implements Parcelable {
    public LocalizationMap localizationMap;
    public String name;
    public String id;
    public Map<String, String> params;
    /**
     * Cache filled by getLocalizedName; it is not parcelled, so a rebuilt station computes it
     * again.
     */
    private transient String localizedName;

    public Station() {
    }

    /**
     * The first call fixes the result: the Arabic name for "ar" when the map has one, else name;
     * later calls ignore the language argument.
     */
    public String getLocalizedName(String language) {
        if (localizedName == null) {
            if ("ar".equals(language) && localizationMap != null && localizationMap.ar != null) {
                localizedName = localizationMap.ar;
            } else {
                localizedName = name;
            }
        }
        return localizedName;
    }

    protected Station(Parcel in) {
        localizationMap = in.readParcelable(LocalizationMap.class.getClassLoader());
        name = in.readString();
        id = in.readString();
        // A count of -1 marks a null map and 0 an empty one, so the two stay distinct after a
        // round trip.
        int paramsSize = in.readInt();
        if (paramsSize == -1) {
            params = null;
        } else {
            params = new HashMap<>();
            for (int i = 0; i < paramsSize; i++) {
                String key = in.readString();
                String value = in.readString();
                params.put(key, value);
            }
        }
    }

    /**
     * stationId must be a decimal number string, otherwise Long.parseLong throws
     * NumberFormatException. The result is null when no record has that id, for example a station
     * that had no timezone when stations were stored.
     */
    public static String getStationZone(String stationId) {
        TrainStation station = App.getBoxStore().boxFor(TrainStation.class).get(Long.parseLong(stationId));
        if (station == null) return null;
        return station.timeZone;
    }

    public static void storeTrainStations(List<Station> stations) {
        List<TrainStation> trainStations = new ArrayList<>();
        for (Station station : stations) {
            TrainStation trainStation = station.getTrainStation();
            if (trainStation != null) {
                trainStations.add(trainStation);
            }
        }

        // Removing everything before the put leaves the box holding only this list's stations;
        // stations without a timezone end up absent.
        App.getBoxStore().boxFor(TrainStation.class).removeAll();
        App.getBoxStore().boxFor(TrainStation.class).put(trainStations);
    }

    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null without params or without a "timezone" entry; otherwise the id parsed as a long
     * becomes the entity id, so id "105" yields TrainStation(105, its timezone, name).
     */
    public TrainStation getTrainStation() {
        if (params == null || params.get("timezone") == null) return null;
        return new TrainStation(Long.parseLong(id), params.get("timezone"), name);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localizationMap, flags);
        dest.writeString(name);
        dest.writeString(id);
        // Writes -1 for a null map, which the parcel constructor reads back as null.
        if (params == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(params.size());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

    }
}
