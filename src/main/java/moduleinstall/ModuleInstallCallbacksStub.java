package moduleinstall;

import android.os.Parcel;

import binder.BinderStubBase;
import binder.ParcelHelper;
import com.google.android.gms.common.api.Status;
import modules.AvailabilityResult;
import modules.InstallResult;
import modules.IntentResult;

/**
 * Binder stub for service callbacks. The descriptor string must match the one the service uses.
 */
public abstract class ModuleInstallCallbacksStub extends BinderStubBase implements ModuleInstallCallbacks {
   public ModuleInstallCallbacksStub() {
      super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks");
   }

   @Override
   protected final boolean dispatchCall(int code, Parcel data, Parcel reply, int flags) {
      Status status;
      AvailabilityResult availabilityResult;
      IntentResult intentResult;
      InstallResult installResult;
      // Codes 1 to 4 map to availability, intent, install and status results. Each reads Status
      // first, then its result, in the order the sender wrote them.
      switch (code) {
         case 1:
            status = (Status)ParcelHelper.readTyped(data, Status.CREATOR);
            availabilityResult = (AvailabilityResult)ParcelHelper.readTyped(data, AvailabilityResult.CREATOR);
            ParcelHelper.finishRead(data);
            this.onAvailability(status, availabilityResult);
            return true;
         case 2:
            status = (Status)ParcelHelper.readTyped(data, Status.CREATOR);
            intentResult = (IntentResult)ParcelHelper.readTyped(data, IntentResult.CREATOR);
            ParcelHelper.finishRead(data);
            this.onIntentResult(status, intentResult);
            return true;
         case 3:
            status = (Status)ParcelHelper.readTyped(data, Status.CREATOR);
            installResult = (InstallResult)ParcelHelper.readTyped(data, InstallResult.CREATOR);
            ParcelHelper.finishRead(data);
            this.onInstallResult(status, installResult);
            return true;
         case 4:
            status = (Status)ParcelHelper.readTyped(data, Status.CREATOR);
            ParcelHelper.finishRead(data);
            this.onStatus(status);
            return true;
         // Unknown codes return false and are left unhandled by this stub.
         default:
            return false;
      }
   }
}
