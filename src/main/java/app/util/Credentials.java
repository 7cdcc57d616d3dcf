/*
 * Holds a login name together with a password as raw bytes, and carries both across Android
 * Parcels. writeToParcel writes the name, then the byte count, then the bytes, and the Parcel
 * constructor reads them back in that same order.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public class Credentials implements Parcelable {

    public final String name;
    public final byte[] password;

    protected Credentials(Parcel in) {
        name = in.readString();
        // The length is read first so the array can be sized before readByteArray fills it; this
        // order must match writeToParcel.
        password = new byte[in.readInt()];
        in.readByteArray(password);
    }

    public static Credentials of(String login, byte[] password) {
        return new Credentials(login, password);
    }

    public Credentials(String login, byte[] password) {
        name = login;
        this.password = password;
    }

    public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
        @Override
        public Credentials createFromParcel(Parcel in) {
            return new Credentials(in);
        }

        @Override
        public Credentials[] newArray(int size) {
            return new Credentials[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(password.length);
        dest.writeByteArray(password);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the password's length, never its bytes.
        return "Credentials { " + name + ", password: " + password.length + " byte(s) }";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof Credentials)) {
            return false;
        }
        Credentials other = (Credentials)o;
        // Passwords are compared by content, not by array identity.
        return this.name.equals(other.name) && Arrays.equals(this.password, other.password);
    }

    @Override
    public int hashCode() {
        // Hashing only the name stays consistent with equals, since two equal objects must have
        // equal names.
        return name.hashCode();
    }

}
