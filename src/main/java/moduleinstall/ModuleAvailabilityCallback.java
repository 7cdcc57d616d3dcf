/*
 * Callback for the availability check: only onAvailability is overridden, completing the task with
 * the response when the Status succeeds or with an ApiException otherwise; any other callback
 * reaches the adapter and throws UnsupportedOperationException.
 */
package moduleinstall;

import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ModuleAvailabilityCallback extends ModuleInstallCallbackAdapter {
   final TaskCompletionSource taskSource;

   ModuleAvailabilityCallback(zay client, TaskCompletionSource taskSource) {
      this.taskSource = taskSource;
   }

   @Override
   public final void onAvailability(Status status, ModuleAvailabilityResponse result) {
      TaskUtil.setResultOrApiException(status, result, this.taskSource);
   }
}
