/*
 * The two advertising ID calls. AdvertisingIdProxy implements them over binder, and
 * AdvertisingIdServiceStub hands them out.
 */
package advertisingid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException;
}
