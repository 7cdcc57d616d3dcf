package com.garratro.billet.commonlib.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A dashboard chart: what it shows (diagram type, grouping, aggregation, axes, period) and its
 * place among the others (the dashboard lists them by order). Two dashes are the same chart when
 * their ids are, so an edited copy replaces its row.
 */
@Entity
public class Dash implements Parcelable, Comparable<Dash> {
    @Id
    public long id;
    public String description;
    public String diagramType;
    public String grouping;
    public String aggregation;
    public String lastPeriod;
    public String axisX;
    public String axisY;
    public int order;

    public Dash() {
    }

    protected Dash(Parcel in) {
        id = in.readLong();
        description = in.readString();
        diagramType = in.readString();
        grouping = in.readString();
        aggregation = in.readString();
        lastPeriod = in.readString();
        axisX = in.readString();
        axisY = in.readString();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(description);
        dest.writeString(diagramType);
        dest.writeString(grouping);
        dest.writeString(aggregation);
        dest.writeString(lastPeriod);
        dest.writeString(axisX);
        dest.writeString(axisY);
        dest.writeInt(order);
    }

    @Override
    public int compareTo(Dash other) {
        return Integer.compare(order, other.order);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dash && ((Dash) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dash> CREATOR = new Creator<Dash>() {
        @Override
        public Dash createFromParcel(Parcel in) {
            return new Dash(in);
        }

        @Override
        public Dash[] newArray(int size) {
            return new Dash[size];
        }
    };
}
