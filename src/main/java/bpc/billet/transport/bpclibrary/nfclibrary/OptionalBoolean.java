/*
 * Wraps a nullable Boolean so that it can travel in a Parcel, keeping null distinct from false by
 * writing one byte per value.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.os.Parcel;
import android.os.Parcelable;

class OptionalBoolean implements Parcelable {

    public static final Creator<OptionalBoolean> CREATOR = new Creator<OptionalBoolean>() {
        @Override
        public OptionalBoolean createFromParcel(Parcel in) {
            return new OptionalBoolean(in);
        }

        @Override
        public OptionalBoolean[] newArray(int size) {
            return new OptionalBoolean[size];
        }
    };

    public final Boolean value;

    @Override
    public int describeContents() {
        return 0;
    }

    // 0 = null, 1 = true, 2 = false
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte( (byte) (value==null?0:(value?1:2)) );
    }

    OptionalBoolean(Parcel in) {
        byte b=in.readByte();
        // Any byte other than 0 or 1 reads back as false, which matches the 2 written for false.
        value=b==0?null:b==1;
    }

    OptionalBoolean(Boolean value) {
        this.value=value;
    }

}
