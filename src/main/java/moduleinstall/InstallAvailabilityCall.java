package moduleinstall;

import apiinternal.ServiceCall;
import common.ServiceClient;
import modules.StatusUpdateListener;
import tasks.ResultSource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts an install with a progress listener. The result goes through ModuleInstallStatusCallback,
 * which stores the intent result in resultRef for ResultTransformer to read.
 */
public final class InstallAvailabilityCall implements ServiceCall {
   public final ModuleInstallApi client;
   public final AtomicReference resultRef;
   public final StatusUpdateListener callback;
   public final ModuleAvailabilityInfo request;
   public final StatusListenerForwarder listener;

   public InstallAvailabilityCall(ModuleInstallApi client, AtomicReference resultRef, StatusUpdateListener callback, ModuleAvailabilityInfo request, StatusListenerForwarder listener) {
      this.client = client;
      this.resultRef = resultRef;
      this.callback = callback;
      this.request = request;
      this.listener = listener;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) {
      ModuleInstallApi client = this.client;
      AtomicReference resultRef = this.resultRef;
      StatusUpdateListener callback = this.callback;
      ModuleAvailabilityInfo request = this.request;
      StatusListenerForwarder listener = this.listener;
      // The arguments must be a ModuleInstallClient and a ResultSource, or the casts throw
      // ClassCastException.
      ServiceClient serviceClient = (ModuleInstallClient)clientObject;
      ResultSource source = (ResultSource)sourceObject;
      ModuleInstallStatusCallback statusCallback = new ModuleInstallStatusCallback(client, resultRef, source, callback);
      ((ModuleInstallServiceProxy)serviceClient.getService()).installModules(statusCallback, request, listener);
   }
}
