package moduleinstall;

import android.os.IBinder;
import android.os.Parcel;

import apiinternal.StatusCallback;
import binder.BinderProxyBase;
import binder.ParcelHelper;

/**
 * Client-side proxy. The descriptor must match the service's interface name.
 */
public final class ModuleInstallServiceProxy extends BinderProxyBase {
   ModuleInstallServiceProxy(IBinder binder) {
      super(binder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
   }

   /**
    * Code 1. Callbacks are written before the info, an order the receiver depends on.
    */
   public final void checkAvailability(ModuleInstallCallbacks callbacks, ModuleAvailabilityInfo info) {
      Parcel data = this.obtainData();
      ParcelHelper.writeInterface(data, callbacks);
      ParcelHelper.writeTyped(data, info);
      this.transact(1, data);
   }

   /**
    * Code 2. The listener may be null, as ModuleInstallIntentCall passes it.
    */
   public final void installModules(ModuleInstallCallbacks callbacks, ModuleAvailabilityInfo info, ModuleInstallStatusListener listener) {
      Parcel data = this.obtainData();
      ParcelHelper.writeInterface(data, callbacks);
      ParcelHelper.writeTyped(data, info);
      ParcelHelper.writeInterface(data, listener);
      this.transact(2, data);
   }

   /**
    * Code 6 takes a callback and a listener but no module info.
    */
   public final void requestStatus(StatusCallback callback, ModuleInstallStatusListener listener) {
      Parcel data = this.obtainData();
      ParcelHelper.writeInterface(data, callback);
      ParcelHelper.writeInterface(data, listener);
      this.transact(6, data);
   }
}
