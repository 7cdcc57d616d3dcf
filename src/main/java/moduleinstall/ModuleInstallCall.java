package moduleinstall;

import apiinternal.ServiceCall;
import common.ServiceClient;
import tasks.ResultSource;

/**
 * Calls checkAvailability, not installModules. The task completes with an AvailabilityResult.
 */
public final class ModuleInstallCall implements ServiceCall {
   public final ModuleInstallApi client;
   public final ModuleAvailabilityInfo request;

   public ModuleInstallCall(ModuleInstallApi client, ModuleAvailabilityInfo request) {
      this.client = client;
      this.request = request;
   }

   @Override
   public final void accept(Object clientObject, Object sourceObject) {
      ModuleInstallApi client = this.client;
      ModuleAvailabilityInfo request = this.request;
      ServiceClient serviceClient = (ModuleInstallClient)clientObject;
      ResultSource source = (ResultSource)sourceObject;
      ModuleAvailabilityCallback callback = new ModuleAvailabilityCallback(client, source);
      ((ModuleInstallServiceProxy)serviceClient.getService()).checkAvailability(callback, request);
   }
}
