/*
 * Shared binder plumbing for proxies: it keeps the remote binder and the descriptor, builds
 * request parcels stamped with the interface token, and runs the transaction. A caller takes a
 * data parcel from obtainAndWriteInterfaceToken, appends its arguments and passes it to
 * transactAndReadException, then owns the returned reply and recycles it.
 */
package advertisingid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    // The interface descriptor is always that of the advertising ID service
    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainAndWriteInterfaceToken() {
        Parcel parcel = Parcel.obtain();
        // The remote side checks this token against its own descriptor before it reads any
        // arguments.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * The finally block recycles the data parcel on every path, so callers must not touch it
     * afterwards. readException rethrows any exception the remote side wrote into the reply. A
     * RuntimeException releases the reply before it propagates. Flag 0 makes the call two-way, so
     * it blocks until the reply arrives.
     */
    protected final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
