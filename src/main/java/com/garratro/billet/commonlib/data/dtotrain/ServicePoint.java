/*
 * Models one bookable service point with its name, type, cost, places, coach class and parameters,
 * and flattens it to an Android Parcel field by field. The parcel constructor and writeToParcel
 * must read and write the same fields in the same order, and the id is preceded by a 0/1 presence
 * byte so that a null id survives the round trip. The display name comes from the coach class's
 * localized name when there is one, otherwise from the point's own name. Whether the point is
 * seated depends on the no_seats parameter.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ServicePoint implements Parcelable {

    public Long id;

    public String name;

    public String type;

    public List<Place> places;

    public int cost;

    public CoachClass coachClass;

    public String workOrderId;

    public List<String> availableSeats;

    public Params params;

    public ServicePoint() {
    }

    /**
     * Delegates to CoachClass.getLocalizedName, which caches its first answer, so a later call
     * with another language still returns the first result; without a coach class the plain name
     * is returned.
     */
    public String getClassName(String language){
        if (coachClass != null) {
            return coachClass.getLocalizedName(language);
        } else {
            return name;
        }
    }

    /**
     * A missing params block counts as seated, so only an explicit no_seats flag can make a point
     * unseated.
     */
    public boolean isSeated() {
        return params == null || params.isSeated();
    }

    @Keep
    public static class Params implements Parcelable {
        /**
         * Raw flag string: isSeated treats exactly "true" and "1" as no seats; null, "TRUE", "yes"
         * or anything else counts as seated, because equals is case-sensitive.
         */
        public String no_seats;

        public boolean isSeated() {
            return !"true".equals(no_seats) && !"1".equals(no_seats);
        }

        protected Params(Parcel in) {
            no_seats = in.readString();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(no_seats);
        }
    }

    @Keep
    public static class CoachClass implements Parcelable{

        public String id;
        public String shortName;
        public String name;
        public LocalizationMap localizationMap;
        /**
         * Cache filled by getLocalizedName and never parcelled, so it is recomputed after the
         * object is rebuilt from a Parcel.
         */
        private String localizedName;

        public CoachClass() {
        }

        /**
         * The first call decides the name: the Arabic text when the language is "ar" and the map
         * has an ar value, else name; that result is then reused whatever language is passed. If
         * the chosen value is null, the next call computes it again.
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

        /**
         * Reads in the order writeToParcel writes: id, shortName, name, localization map.
         */
        protected CoachClass(Parcel in) {
            id = in.readString();
            shortName = in.readString();
            name = in.readString();
            localizationMap = in.readParcelable(LocalizationMap.class.getClassLoader());
        }

        public static final Creator<CoachClass> CREATOR = new Creator<CoachClass>() {
            @Override
            public CoachClass createFromParcel(Parcel in) {
                return new CoachClass(in);
            }

            @Override
            public CoachClass[] newArray(int size) {
                return new CoachClass[size];
            }
        };
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(shortName);
            dest.writeString(name);
            dest.writeParcelable(localizationMap, flags);
        }
    }

    public static final Creator<ServicePoint> CREATOR = new Creator<ServicePoint>() {
        @Override
        public ServicePoint createFromParcel(Parcel in) {
            return new ServicePoint(in);
        }

        @Override
        public ServicePoint[] newArray(int size) {
            return new ServicePoint[size];
        }
    };

    /**
     * Must mirror writeToParcel exactly, because every field after a mismatch would be read from
     * the wrong position; a null parcel leaves all fields at their defaults.
     */
    protected ServicePoint(Parcel in) {
        if (in == null) {
            return;
        }
        // Presence byte: 0 means the id was null; anything else means a long follows.
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        type = in.readString();
        // writeTypedList writes a null list as a count of -1, which createTypedArrayList turns
        // back into null, so null and empty place lists stay distinct.
        places = in.createTypedArrayList(Place.CREATOR);
        cost = in.readInt();
        coachClass = in.readParcelable(CoachClass.class.getClassLoader());
        workOrderId = in.readString();
        params = in.readParcelable(Params.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the presence byte that the parcel constructor checks before reading the long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(type);
        dest.writeTypedList(places);
        dest.writeInt(cost);
        dest.writeParcelable(coachClass, flags);
        dest.writeString(workOrderId);
        dest.writeParcelable(params, flags);
    }

    /**
     * Sample point with one seat-kind place, numbered "42", at a default TopLeft, costing 100.0,
     * with cost 100 and name "2". It has no coach class or params, so getClassName returns "2" and
     * isSeated returns true.
     */
    public static ServicePoint getDisplayItem() {
        ServicePoint servicePoint = new ServicePoint();
        ParamMap paramMap = new ParamMap();
        paramMap.kind = "seat";
        TopLeft topLeft = new TopLeft();
        Place place = new Place();
        place.topLeft = topLeft;
        place.params = paramMap;
        place.cost = 100.0;
        place.number = "42";
        servicePoint.places = new ArrayList<>();
        servicePoint.places.add(place);
        servicePoint.cost = 100;
        servicePoint.name = "2";
        return servicePoint;
    }
}
