/*
 * Callback interface for the service's answers: availability, install intent, install result and a
 * plain status, each with a Status; ModuleInstallCallbacksStub maps transaction codes 1 to 4 onto
 * these methods.
 */
package moduleinstall;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

public interface ModuleInstallCallbacks extends IInterface {
   void onStatus(Status status);

   void onAvailability(Status status, ModuleAvailabilityResponse result);

   void onIntentResult(Status status, ModuleInstallIntentResponse result);

   void onInstallResult(Status status, ModuleInstallResponse result);
}
