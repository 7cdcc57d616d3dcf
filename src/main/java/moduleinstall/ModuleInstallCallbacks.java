package moduleinstall;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

import modules.AvailabilityResult;
import modules.InstallResult;
import modules.IntentResult;

/**
 * Callbacks the service calls back into, one per code handled in ModuleInstallCallbacksStub.
 */
public interface ModuleInstallCallbacks extends IInterface {
   void onStatus(Status status);

   void onAvailability(Status status, AvailabilityResult result);

   void onIntentResult(Status status, IntentResult result);

   void onInstallResult(Status status, InstallResult result);
}
