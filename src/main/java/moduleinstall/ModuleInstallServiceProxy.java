/*
 * Client-side proxy for the remote module install service, one method per transaction:
 * checkAvailability uses code 1, installModules code 2, requestStatus code 6. Each takes a data
 * parcel from zaa, writes callbacks and listeners through zac.zad and the ModuleAvailabilityInfo
 * through zac.zac in a fixed order, then sends it with zac.
 */
package moduleinstall;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

public final class ModuleInstallServiceProxy extends zaa {
   ModuleInstallServiceProxy(IBinder binder) {
      super(binder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
   }

   public final void checkAvailability(ModuleInstallCallbacks callbacks, ModuleAvailabilityInfo info) throws RemoteException {
      Parcel data = this.zaa();
      zac.zad(data, callbacks);
      zac.zac(data, info);
      this.zac(1, data);
   }

   public final void installModules(ModuleInstallCallbacks callbacks, ModuleAvailabilityInfo info, ModuleInstallStatusListener listener) throws RemoteException {
      Parcel data = this.zaa();
      zac.zad(data, callbacks);
      zac.zac(data, info);
      // listener may be null; ModuleInstallIntentCall passes null here.
      zac.zad(data, listener);
      this.zac(2, data);
   }

   public final void requestStatus(IStatusCallback callback, ModuleInstallStatusListener listener) throws RemoteException {
      Parcel data = this.zaa();
      zac.zad(data, callback);
      zac.zad(data, listener);
      this.zac(6, data);
   }
}
