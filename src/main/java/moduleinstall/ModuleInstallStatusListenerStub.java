package moduleinstall;

import android.os.Parcel;

import binder.BinderStubBase;
import binder.ParcelHelper;
import modules.StatusUpdate;

/**
 * Stub for install progress. Only code 1 is handled, carrying one StatusUpdate; other codes return
 * false.
 */
public abstract class ModuleInstallStatusListenerStub extends BinderStubBase implements ModuleInstallStatusListener {
   public ModuleInstallStatusListenerStub() {
      super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallStatusListener");
   }

   @Override
   protected final boolean dispatchCall(int code, Parcel data, Parcel reply, int flags) {
      if (code != 1) {
         return false;
      } else {
         StatusUpdate update = (StatusUpdate)ParcelHelper.readTyped(data, StatusUpdate.CREATOR);
         ParcelHelper.finishRead(data);
         this.onStatusUpdate(update);
         return true;
      }
   }
}
