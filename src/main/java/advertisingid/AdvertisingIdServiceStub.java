/*
 * Turns a raw IBinder into an AdvertisingIdService, preferring an object in the same process over
 * wrapping the binder in a proxy.
 */
package advertisingid;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BaseStub implements AdvertisingIdService {
    public static AdvertisingIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // queryLocalInterface returns an object only when the binder lives in this process and was
        // registered under this descriptor; otherwise calls cross processes through
        // AdvertisingIdProxy.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (local instanceof AdvertisingIdService) {
            return (AdvertisingIdService) local;
        }
        return new AdvertisingIdProxy(binder);
    }
}
