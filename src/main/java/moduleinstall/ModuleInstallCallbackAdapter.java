package moduleinstall;

import com.google.android.gms.common.api.Status;

import modules.AvailabilityResult;
import modules.InstallResult;
import modules.IntentResult;

/**
 * Every callback throws by default. Subclasses override only the one result they expect, so any
 * other call from the service fails loudly.
 */
public class ModuleInstallCallbackAdapter extends ModuleInstallCallbacksStub {
   @Override
   public void onStatus(Status status) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onAvailability(Status status, AvailabilityResult result) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onIntentResult(Status status, IntentResult result) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onInstallResult(Status status, InstallResult result) {
      throw new UnsupportedOperationException();
   }
}
