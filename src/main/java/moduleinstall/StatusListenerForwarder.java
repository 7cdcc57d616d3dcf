package moduleinstall;

import modules.StatusUpdate;

/**
 * Wraps each status update from the service in a ModuleInstallTaskListener and passes it to the
 * held callback.
 */
final class StatusListenerForwarder extends ModuleInstallStatusListenerStub {
   private final com.google.android.gms.common.api.internal.d_2 callback;

   public StatusListenerForwarder(com.google.android.gms.common.api.internal.d_2 callback) {
      this.callback = callback;
   }

   @Override
   public final void onStatusUpdate(StatusUpdate update) {
      this.callback.c(new ModuleInstallTaskListener(this, update));
   }
}
