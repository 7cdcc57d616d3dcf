/*
 * Base for single-purpose callbacks: each of the four callback methods throws
 * UnsupportedOperationException, so a subclass overrides only the one it expects and any other
 * call from the service fails with that exception.
 */
package moduleinstall;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

public class ModuleInstallCallbackAdapter extends ModuleInstallCallbacksStub {
   @Override
   public void onStatus(Status status) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onAvailability(Status status, ModuleAvailabilityResponse result) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onIntentResult(Status status, ModuleInstallIntentResponse result) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onInstallResult(Status status, ModuleInstallResponse result) {
      throw new UnsupportedOperationException();
   }
}
