/*
 * Remote call run with the connected client and task source; it sends request through
 * installModules, transaction code 2, with a fresh ModuleInstallIntentCallback and null in place
 * of the forwarder InstallAvailabilityCall passes, so no progress listener is sent.
 */
package moduleinstall;

import android.os.RemoteException;

import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Starts an install with no progress listener. The task completes with the ModuleInstallIntentResponse from
 * onIntentResult.
 */
public final class ModuleInstallIntentCall implements RemoteCall {
   public final zay client;
   public final ModuleAvailabilityInfo request;

   public ModuleInstallIntentCall(zay client, ModuleAvailabilityInfo request) {
      this.client = client;
      this.request = request;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) throws RemoteException {
      zay client = this.client;
      ModuleAvailabilityInfo request = this.request;
      BaseGmsClient serviceClient = (ModuleInstallClient)clientObject;
      TaskCompletionSource source = (TaskCompletionSource)sourceObject;
      // That callback overrides only onIntentResult; any other answer from the service throws in
      // the adapter.
      ModuleInstallIntentCallback callback = new ModuleInstallIntentCallback(client, source);
      ((ModuleInstallServiceProxy)serviceClient.getService()).installModules(callback, request, null);
   }
}
