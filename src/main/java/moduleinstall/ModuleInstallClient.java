package moduleinstall;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The connection to the module install service, built by ModuleInstallClientFactory; its service
 * is a ModuleInstallServiceProxy. (The served play-services-base holds this client with a
 * constructor that code outside it can't call.)
 */
final class ModuleInstallClient extends GmsClient<ModuleInstallServiceProxy> {
   ModuleInstallClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
      super(context, looper, 308, settings, callbacks, failedListener);
   }

   @Override
   protected ModuleInstallServiceProxy createServiceInterface(IBinder binder) {
      return new ModuleInstallServiceProxy(binder);
   }

   @Override
   protected String getServiceDescriptor() {
      return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
   }

   @Override
   protected String getStartServiceAction() {
      return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
   }
}
