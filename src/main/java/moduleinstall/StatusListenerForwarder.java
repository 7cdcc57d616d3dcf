/*
 * Bridges service progress into the app: each update received over the binder is wrapped in a
 * ModuleInstallTaskListener and given to the ListenerHolder, which passes it to the held
 * InstallStatusListener.
 */
package moduleinstall;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

final class StatusListenerForwarder extends ModuleInstallStatusListenerStub {
   private final com.google.android.gms.common.api.internal.ListenerHolder callback;

   public StatusListenerForwarder(com.google.android.gms.common.api.internal.ListenerHolder callback) {
      this.callback = callback;
   }

   @Override
   public final void onStatusUpdate(ModuleInstallStatusUpdate update) {
      this.callback.notifyListener(new ModuleInstallTaskListener(this, update));
   }
}
