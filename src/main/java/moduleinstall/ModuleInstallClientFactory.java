/*
 * Builds the ModuleInstallClient for the API; options must be NoOptions or the cast throws
 * ClassCastException, and the context, looper, settings and both connection callbacks go straight
 * to the client.
 */
package moduleinstall;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class ModuleInstallClientFactory extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
      Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions)options;
      return new ModuleInstallClient(context, looper, settings, callbacks, failedListener);
   }
}
