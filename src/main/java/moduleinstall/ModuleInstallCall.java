/*
 * Remote call run with the connected client and the task's completion source; it sends request
 * with a fresh ModuleAvailabilityCallback as transaction code 1, so the task finishes when the
 * service calls onAvailability, with an ApiException if the Status is not a success.
 */
package moduleinstall;

import android.os.RemoteException;

import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Calls checkAvailability, not installModules. The task completes with an ModuleAvailabilityResponse.
 */
public final class ModuleInstallCall implements RemoteCall {
   public final zay client;
   public final ModuleAvailabilityInfo request;

   public ModuleInstallCall(zay client, ModuleAvailabilityInfo request) {
      this.client = client;
      this.request = request;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) throws RemoteException {
      zay client = this.client;
      ModuleAvailabilityInfo request = this.request;
      // The arguments must be a ModuleInstallClient and a TaskCompletionSource, or the casts
      // throw.
      BaseGmsClient serviceClient = (ModuleInstallClient)clientObject;
      TaskCompletionSource source = (TaskCompletionSource)sourceObject;
      ModuleAvailabilityCallback callback = new ModuleAvailabilityCallback(client, source);
      ((ModuleInstallServiceProxy)serviceClient.getService()).checkAvailability(callback, request);
   }
}
