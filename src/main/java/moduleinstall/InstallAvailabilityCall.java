/*
 * Remote call for the install path with progress. It is run with the connected client and the
 * task's completion source, builds a fresh install callback from them and its stored fields, and
 * sends that callback, the request and the forwarder through installModules on the service proxy,
 * which uses transaction code 2. Progress reaches the InstallStatusListener through the
 * StatusListenerForwarder, while the task itself is completed from the callback.
 */
package moduleinstall;

import android.os.RemoteException;

import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.moduleinstall.InstallStatusListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts an install with a progress listener. The result goes through ModuleInstallStatusCallback,
 * which stores the install result in resultRef for ResultTransformer to read.
 */
public final class InstallAvailabilityCall implements RemoteCall {
   public final zay client;
   /**
    * The same reference must also go to ResultTransformer, or the stored result is never found
    * there.
    */
   public final AtomicReference resultRef;
   public final InstallStatusListener callback;
   public final ModuleAvailabilityInfo request;
   /**
    * Sent to the service as the progress receiver for this install.
    */
   public final StatusListenerForwarder listener;

   public InstallAvailabilityCall(zay client, AtomicReference resultRef, InstallStatusListener callback, ModuleAvailabilityInfo request, StatusListenerForwarder listener) {
      this.client = client;
      this.resultRef = resultRef;
      this.callback = callback;
      this.request = request;
      this.listener = listener;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) throws RemoteException {
      zay client = this.client;
      AtomicReference resultRef = this.resultRef;
      InstallStatusListener callback = this.callback;
      ModuleAvailabilityInfo request = this.request;
      StatusListenerForwarder listener = this.listener;
      // The arguments must be a ModuleInstallClient and a TaskCompletionSource, or the casts throw
      // ClassCastException.
      BaseGmsClient serviceClient = (ModuleInstallClient)clientObject;
      TaskCompletionSource source = (TaskCompletionSource)sourceObject;
      // A new callback per accept call, so each attempt completes the source it was given.
      ModuleInstallStatusCallback statusCallback = new ModuleInstallStatusCallback(client, resultRef, source, callback);
      ((ModuleInstallServiceProxy)serviceClient.getService()).installModules(statusCallback, request, listener);
   }
}
