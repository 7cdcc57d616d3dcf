/*
 * Holds one journey search result and passes it between Android components as a Parcel. A result
 * is a list of steps, each running between two stations along a route on a train, plus overall
 * distance, duration, free seats, starting price and times. Every nested type writes and reads its
 * own fields in one fixed order, and each nullable Long is preceded by a byte that is 0 for null
 * and 1 for a value. The display getters read only the first step, its train's first service point
 * and the stations' English names, so they expect at least one step with at least one service
 * point. getTripPoints is the only getter that walks all the steps.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.core.CurrencyUnit;
import app.util.LocaleFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@Keep
public class SearchResultMoja implements Parcelable {

    public List<Step> steps;
    public Long distance;
    public Long duration;
    public String currency;
    public Long seatsAvailable;
    public Long startingPrice;
    public String timeStart;
    public String timeFinish;


    protected SearchResultMoja(Parcel in) {
        // Each nullable Long starts with a presence byte: 0 leaves the field null, and 1 means a
        // long follows. The four fields are read in the order distance, duration, seatsAvailable,
        // startingPrice, which is the order writeToParcel uses.
        if (in.readByte() == 0) {
            distance = null;
        } else {
            distance = in.readLong();
        }
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = in.readLong();
        }
        currency = in.readString();
        if (in.readByte() == 0) {
            seatsAvailable = null;
        } else {
            seatsAvailable = in.readLong();
        }
        if (in.readByte() == 0) {
            startingPrice = null;
        } else {
            startingPrice = in.readLong();
        }
        // timeFinish is read before timeStart to match the write order; changing only one side
        // would swap the two times.
        timeFinish = in.readString();
        timeStart = in.readString();
        // createTypedArrayList reads the count and the steps that writeTypedList wrote, rebuilding
        // each one through Step.CREATOR.
        steps = in.createTypedArrayList(Step.CREATOR);
    }

    /**
     * Parses timeStart as ISO 8601 and formats it as a local date-time; on a parse failure it
     * prints the stack trace and returns an empty string instead of throwing.
     */
    public String getDateStart() {
        try {
            return LocaleFormats.formatDateTime(LocaleFormats.parseIso8601(timeStart));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Same as getDateStart but for timeFinish, with the same empty-string result on a parse
     * failure.
     */
    public String getDateFinish() {
        try {
            return LocaleFormats.formatDateTime(LocaleFormats.parseIso8601(timeFinish));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Takes the cost of the first service point of the first step's train; costs on later steps
     * are not added. Throws if either list is empty.
     */
    public double getAmount() {
        return steps.get(0).train.servicePoints.get(0).cost;
    }

    /**
     * getAmount is passed as it is, together with the fraction digits and symbol that CurrencyUnit
     * returns for the currency code.
     */
    public String getPrice() {
        CurrencyUnit api = CurrencyUnit.of(getCurrency());
        return LocaleFormats.formatDecimalWithUnit(getAmount(), api.getFractionDigits(), api.getSymbol());
    }

    /**
     * Work order of the first step's first service point; other steps' work orders are not
     * returned.
     */
    public String getWorkOrderId() {
        return steps.get(0).train.servicePoints.get(0).workOrderId;
    }

    /**
     * English name of the first step's origin station; a step without a localization map throws
     * here.
     */
    public String getDepartureName() {
        return steps.get(0).from.localizationMap.en;
    }

    /**
     * English name of the first step's destination, which is not the final destination when there
     * are several steps.
     */
    public String getDestinationName() {
        return steps.get(0).to.localizationMap.en;
    }

    /**
     * Name of the first service point on the first step's train.
     */
    public String getBusName() {
        return steps.get(0).train.servicePoints.get(0).name;
    }

    /**
     * Collects route point ids across all steps in order, so routes [A, B] and [B, C] give A, B,
     * B, C; repeated ids are kept.
     */
    public List<String> getTripPoints() {
        List<String> ids = new ArrayList<>();
        for (Step step: steps) {
            for (RoutePoint point: step.route)
                ids.add(point.id);
        }
        return ids;
    }

    /**
     * Android rebuilds instances from a Parcel through CREATOR; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<SearchResultMoja> CREATOR = new Creator<SearchResultMoja>() {
        @Override
        public SearchResultMoja createFromParcel(Parcel in) {
            return new SearchResultMoja(in);
        }

        @Override
        public SearchResultMoja[] newArray(int size) {
            return new SearchResultMoja[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (distance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(distance);
        }
        if (duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(duration);
        }
        dest.writeString(currency);
        if (seatsAvailable == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(seatsAvailable);
        }
        if (startingPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(startingPrice);
        }
        dest.writeString(timeFinish);
        dest.writeString(timeStart);
        // writeTypedList writes the step count and then each step through Step.writeToParcel,
        // which createTypedArrayList on the read side expects.
        dest.writeTypedList(steps);
    }

    /**
     * One leg of the journey. Its stations and train go through writeParcelable and readParcelable
     * with their own class loader, so each may be null, while the route goes through a typed list.
     */
    @Keep
    public static class Step implements Parcelable {

        public Station from;
        public Station to;
        public String serviceId;
        public String durationInMMHH;
        public List<RoutePoint> route;
        public Train train;

        /**
         * Fields are read in the order serviceId, durationInMMHH, from, to, route, train, which
         * matches writeToParcel below.
         */
        protected Step(Parcel in) {
            serviceId = in.readString();
            durationInMMHH = in.readString();
            from = in.readParcelable(Station.class.getClassLoader());
            to = in.readParcelable(Station.class.getClassLoader());
            route = in.createTypedArrayList(RoutePoint.CREATOR);
            train = in.readParcelable(Train.class.getClassLoader());
        }

        public static final Creator<Step> CREATOR = new Creator<Step>() {
            @Override
            public Step createFromParcel(Parcel in) {
                return new Step(in);
            }

            @Override
            public Step[] newArray(int size) {
                return new Step[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(serviceId);
            dest.writeString(durationInMMHH);
            dest.writeParcelable(from, flags);
            dest.writeParcelable(to, flags);
            dest.writeTypedList(route);
            dest.writeParcelable(train, flags);
        }
    }

    /**
     * The displayed station name comes from localizationMap.en; active travels as a single byte,
     * nonzero meaning true.
     */
    @Keep
    public static class Station implements Parcelable {
        public String id;
        public String name;
        public boolean active;
        public LocalizationMap localizationMap;

        protected Station(Parcel in) {
            id = in.readString();
            name = in.readString();
            active = in.readByte() != 0;
            localizationMap = in.readParcelable(LocalizationMap.class.getClassLoader());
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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeByte((byte) (active ? 1 : 0));
            dest.writeParcelable(localizationMap, flags);
        }
    }

    /**
     * Only the English text is kept and parceled.
     */
    @Keep
    public static class LocalizationMap implements Parcelable {
        public String en;

        protected LocalizationMap(Parcel in) {
            en = in.readString();
        }

        public static final Creator<LocalizationMap> CREATOR = new Creator<LocalizationMap>() {
            @Override
            public LocalizationMap createFromParcel(Parcel in) {
                return new LocalizationMap(in);
            }

            @Override
            public LocalizationMap[] newArray(int size) {
                return new LocalizationMap[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(en);
        }
    }

    /**
     * Carries only its service points; the getters of SearchResultMoja take the first of them for
     * price, work order and name.
     */
    @Keep
    public static class Train implements Parcelable {

        public List<ServicePoint> servicePoints;

        protected Train(Parcel in) {
            servicePoints = in.createTypedArrayList(ServicePoint.CREATOR);
        }

        public static final Creator<Train> CREATOR = new Creator<Train>() {
            @Override
            public Train createFromParcel(Parcel in) {
                return new Train(in);
            }

            @Override
            public Train[] newArray(int size) {
                return new Train[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(servicePoints);
        }
    }

    /**
     * cost is the int that getAmount returns, and workOrderId is what getWorkOrderId returns;
     * places travel as a typed list after cost.
     */
    @Keep
    public static class ServicePoint implements Parcelable {
        public String id;
        public String name;
        public boolean active;
        public String workOrderId;
        public int cost;
        public List<Place> places;

        protected ServicePoint(Parcel in) {
            id = in.readString();
            name = in.readString();
            active = in.readByte() != 0;
            workOrderId = in.readString();
            cost = in.readInt();
            places = in.createTypedArrayList(Place.CREATOR);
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeByte((byte) (active ? 1 : 0));
            dest.writeString(workOrderId);
            dest.writeInt(cost);
            dest.writeTypedList(places);
        }
    }

    /**
     * Unlike Station, the localization map is written before seqno and active. The constructor
     * reads in that same order, so both sides must change together.
     */
    @Keep
    public static class RoutePoint implements Parcelable {
        public String id;
        public String name;
        public int seqno;
        public boolean active;
        public LocalizationMap localizationMap;

        protected RoutePoint(Parcel in) {
            id = in.readString();
            name = in.readString();
            localizationMap = in.readParcelable(LocalizationMap.class.getClassLoader());
            seqno = in.readInt();
            active = in.readByte() != 0;
        }

        public static final Creator<RoutePoint> CREATOR = new Creator<RoutePoint>() {
            @Override
            public RoutePoint createFromParcel(Parcel in) {
                return new RoutePoint(in);
            }

            @Override
            public RoutePoint[] newArray(int size) {
                return new RoutePoint[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeParcelable(localizationMap, flags);
            dest.writeInt(seqno);
            dest.writeByte((byte) (active ? 1 : 0));
        }
    }

    /**
     * A place with its number, int cost and availability flag; available travels as one byte,
     * nonzero meaning true.
     */
    @Keep
    public static class Place implements Parcelable {
        public String id;
        public String number;
        public int cost;
        public boolean available;

        protected Place(Parcel in) {
            id = in.readString();
            number = in.readString();
            cost = in.readInt();
            available = in.readByte() != 0;
        }

        public static final Creator<Place> CREATOR = new Creator<Place>() {
            @Override
            public Place createFromParcel(Parcel in) {
                return new Place(in);
            }

            @Override
            public Place[] newArray(int size) {
                return new Place[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(number);
            dest.writeInt(cost);
            dest.writeByte((byte) (available ? 1 : 0));
        }
    }
}
