/*
 * Receiving side of the service callbacks. It registers under the descriptor string given to its
 * superclass, and zaa turns each incoming transaction into one of the four ModuleInstallCallbacks
 * methods by its code. Subclasses implement those methods, in practice through
 * ModuleInstallCallbackAdapter.
 */
package moduleinstall;

import android.os.Parcel;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

public abstract class ModuleInstallCallbacksStub extends zab implements ModuleInstallCallbacks {
   public ModuleInstallCallbacksStub() {
      // The descriptor string names the remote callback interface and must stay exactly as the
      // service expects.
      super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks");
   }

   @Override
   protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
      Status status;
      ModuleAvailabilityResponse availabilityResult;
      ModuleInstallIntentResponse intentResult;
      ModuleInstallResponse installResult;
      // Codes: 1 availability, 2 intent result, 3 install result, 4 status only; any other code
      // returns false, reporting the transaction as not handled here.
      switch (code) {
         case 1:
            // Arguments are read in the sender's order, Status first and then the response, and
            // zac.zab is called before the callback runs.
            status = (Status)zac.zaa(data, Status.CREATOR);
            availabilityResult = (ModuleAvailabilityResponse)zac.zaa(data, ModuleAvailabilityResponse.CREATOR);
            zac.zab(data);
            this.onAvailability(status, availabilityResult);
            return true;
         case 2:
            status = (Status)zac.zaa(data, Status.CREATOR);
            intentResult = (ModuleInstallIntentResponse)zac.zaa(data, ModuleInstallIntentResponse.CREATOR);
            zac.zab(data);
            this.onIntentResult(status, intentResult);
            return true;
         case 3:
            status = (Status)zac.zaa(data, Status.CREATOR);
            installResult = (ModuleInstallResponse)zac.zaa(data, ModuleInstallResponse.CREATOR);
            zac.zab(data);
            this.onInstallResult(status, installResult);
            return true;
         case 4:
            status = (Status)zac.zaa(data, Status.CREATOR);
            zac.zab(data);
            this.onStatus(status);
            return true;
         default:
            return false;
      }
   }
}
