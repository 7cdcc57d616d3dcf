/*
 * An immutable pair of strings with value equality that can be passed between Android components
 * as a Parcelable.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

public class StringPair implements Parcelable {
    public final String first;
    public final String second;

    /**
     * The two strings are read in the order writeToParcel writes them. Changing one order without
     * the other swaps first and second.
     */
    protected StringPair(Parcel in) {
        first = in.readString();
        second = in.readString();
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public static StringPair of(String a, String b) {
        return new StringPair(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StringPair)) {
            return false;
        }
        StringPair p = (StringPair) o;
        // Both fields must be non-null for equals and hashCode, because each is dereferenced
        // directly.
        return first.equals(p.first) && second.equals(p.second);
    }

    @Override
    public int hashCode() {
        return first.hashCode() ^ second.hashCode();
    }

    @Override
    public String toString() {
        return "PairString {" + first + " " + second + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }

    /**
     * Parcelable requires this creator, which the system uses to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
        @Override
        public StringPair createFromParcel(Parcel in) {
            return new StringPair(in);
        }

        @Override
        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };
}
