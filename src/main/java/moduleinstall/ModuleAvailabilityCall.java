package moduleinstall;

import apiinternal.ServiceCall;
import common.ServiceClient;
import tasks.ResultSource;

/**
 * Asks for current status with a listener attached. The task completes through
 * StatusResultCallback.
 */
public final class ModuleAvailabilityCall implements ServiceCall {
   public final ModuleInstallApi client;
   public final StatusListenerForwarder listener;

   public ModuleAvailabilityCall(ModuleInstallApi client, StatusListenerForwarder listener) {
      this.client = client;
      this.listener = listener;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) {
      ModuleInstallApi client = this.client;
      StatusListenerForwarder listener = this.listener;
      ServiceClient serviceClient = (ModuleInstallClient)clientObject;
      ResultSource source = (ResultSource)sourceObject;
      StatusResultCallback callback = new StatusResultCallback(client, source);
      ((ModuleInstallServiceProxy)serviceClient.getService()).requestStatus(callback, listener);
   }
}
