/*
 * Notifier that carries one install status update to a listener held in a ListenerHolder;
 * StatusListenerForwarder creates one per update, and the holder calls notifyListener with its
 * listener.
 */
package moduleinstall;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;
import com.google.android.gms.common.moduleinstall.InstallStatusListener;

final class ModuleInstallTaskListener implements com.google.android.gms.common.api.internal.ListenerHolder.Notifier {
   final ModuleInstallStatusUpdate response;

   ModuleInstallTaskListener(StatusListenerForwarder forwarder, ModuleInstallStatusUpdate update) {
      this.response = update;
   }

   /**
    * Hands the held update to the listener, which must be an InstallStatusListener.
    */
   @Override
   public final void notifyListener(Object listener) {
      ((InstallStatusListener)listener).onInstallStatusUpdated(this.response);
   }

   /**
    * The only state is the update, so there is nothing to release when delivery fails.
    */
   @Override
   public final void onNotifyListenerFailed() {
   }
}
