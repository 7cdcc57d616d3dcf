/*
 * Callback for the install path without progress: onIntentResult completes the task with the
 * ModuleInstallIntentResponse when the Status succeeds or with an ApiException built from it;
 * other callbacks throw in the adapter.
 */
package moduleinstall;

import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ModuleInstallIntentCallback extends ModuleInstallCallbackAdapter {
   final TaskCompletionSource taskSource;

   ModuleInstallIntentCallback(zay client, TaskCompletionSource taskSource) {
      this.taskSource = taskSource;
   }

   @Override
   public final void onIntentResult(Status status, ModuleInstallIntentResponse result) {
      TaskUtil.setResultOrApiException(status, result, this.taskSource);
   }
}
