/*
 * Holds one coach of a train (its id, name, type and optional service point) and passes it between
 * Android components as a Parcel. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. An int marker of 1 or 0 says whether a service point follows.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Coach implements Parcelable{
    public String id;
    public String name;
    public String type;
    public ServicePoint servicePoint;

    protected Coach(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        int val = in.readInt();
        // A nested parcelable is read only when the writer put 1 in front of it; if the marker and
        // the data disagree, every later read shifts.
        servicePoint = val==1 ? in.readParcelable(ServicePoint.class.getClassLoader()) : null;
    }

    /**
     * Returns null, not def, when there is no service point; def is only passed on to the service
     * point.
     */
    public String getCoachClassName(String def) {
        return servicePoint!=null ? servicePoint.getClassName(def) : null;
    }

    /**
     * Null when either the service point or its coach class is missing.
     */
    public String getCoachClassId() {
        if (servicePoint==null) return null;
        if (servicePoint.coachClass==null) return null;
        return servicePoint.coachClass.id;
    }

    public static final Creator<Coach> CREATOR = new Creator<Coach>() {
        @Override
        public Coach createFromParcel(Parcel in) {
            return new Coach(in);
        }

        @Override
        public Coach[] newArray(int size) {
            return new Coach[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(type);
        if (servicePoint==null)
            out.writeInt(0);
        else {
            out.writeInt(1);
            out.writeParcelable(servicePoint,flags);
        }

    }
}
