package moduleinstall;

import android.content.Context;
import android.os.Looper;

import api.ApiSpec;
import apiinternal.ConnectionCallbacks;
import apiinternal.ConnectionFailedListener;
import common.ClientSettings;

/**
 * Builds a ModuleInstallClient. options must be NoOptions, or the cast throws.
 */
final class ModuleInstallClientFactory extends ApiSpec.ClientBuilder {
   @Override
   public final ApiSpec.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
      ApiSpec.Options.NoOptions noOptions = (ApiSpec.Options.NoOptions)options;
      return new ModuleInstallClient(context, looper, settings, callbacks, failedListener);
   }
}
