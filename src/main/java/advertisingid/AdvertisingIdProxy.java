/*
 * Client side of the advertising ID binder interface. Each call builds a request parcel that
 * starts with the interface token, sends it through the BinderProxy helpers with a fixed
 * transaction code, reads the reply and then recycles it. Code 1 returns a string ID and code 2
 * returns a boolean.
 */
package advertisingid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads_identifier.zzc;

public final class AdvertisingIdProxy extends BinderProxy implements AdvertisingIdService {
    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // The request parcel is recycled inside transactAndReadException, so only the returned
        // reply is left for this method to release.
        Parcel reply = transactAndReadException(1, obtainAndWriteInterfaceToken());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        zzc.zza(data, true);
        Parcel reply = transactAndReadException(2, data);
        // Once transactAndReadException returns, this method owns the reply, so it recycles it
        // after the value has been read.
        boolean result = zzc.zzb(reply);
        reply.recycle();
        return result;
    }
}
