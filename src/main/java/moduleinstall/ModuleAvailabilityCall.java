/*
 * Remote call that asks the service for status: accept hands the task source to a new
 * StatusResultCallback and calls requestStatus on the service proxy, transaction code 6, together
 * with the StatusListenerForwarder.
 */
package moduleinstall;

import android.os.RemoteException;

import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ModuleAvailabilityCall implements RemoteCall {
   public final zay client;
   public final StatusListenerForwarder listener;

   public ModuleAvailabilityCall(zay client, StatusListenerForwarder listener) {
      this.client = client;
      this.listener = listener;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) throws RemoteException {
      zay client = this.client;
      StatusListenerForwarder listener = this.listener;
      // The arguments must be a ModuleInstallClient and a TaskCompletionSource, or these casts
      // throw ClassCastException.
      BaseGmsClient serviceClient = (ModuleInstallClient)clientObject;
      TaskCompletionSource source = (TaskCompletionSource)sourceObject;
      StatusResultCallback callback = new StatusResultCallback(client, source);
      ((ModuleInstallServiceProxy)serviceClient.getService()).requestStatus(callback, listener);
   }
}
