package moduleinstall;

import apiinternal.ServiceCall;
import common.ServiceClient;
import tasks.ResultSource;

/**
 * Starts an install with no progress listener. The task completes with the IntentResult from
 * onIntentResult.
 */
public final class ModuleInstallIntentCall implements ServiceCall {
   public final ModuleInstallApi client;
   public final ModuleAvailabilityInfo request;

   public ModuleInstallIntentCall(ModuleInstallApi client, ModuleAvailabilityInfo request) {
      this.client = client;
      this.request = request;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) {
      ModuleInstallApi client = this.client;
      ModuleAvailabilityInfo request = this.request;
      ServiceClient serviceClient = (ModuleInstallClient)clientObject;
      ResultSource source = (ResultSource)sourceObject;
      ModuleInstallIntentCallback callback = new ModuleInstallIntentCallback(client, source);
      ((ModuleInstallServiceProxy)serviceClient.getService()).installModules(callback, request, null);
   }
}
