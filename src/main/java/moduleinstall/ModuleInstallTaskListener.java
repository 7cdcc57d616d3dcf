package moduleinstall;

import modules.StatusUpdate;
import modules.StatusUpdateListener;

final class ModuleInstallTaskListener implements com.google.android.gms.common.api.internal.d_2.b_2 {
   final StatusUpdate response;

   ModuleInstallTaskListener(StatusListenerForwarder forwarder, StatusUpdate update) {
      this.response = update;
   }

   /**
    * Hands the held update to the listener, which must be a StatusUpdateListener.
    */
   @Override
   public final void a(Object listener) {
      ((StatusUpdateListener)listener).onUpdate(this.response);
   }

   @Override
   public final void b() {
   }
}
