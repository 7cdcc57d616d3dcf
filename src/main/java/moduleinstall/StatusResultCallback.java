package moduleinstall;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.common.moduleinstall.internal.zay;

/**
 * Completes the task with the status the service reports: success with no value, or the status as
 * an ApiException. The client argument is not kept.
 */
final class StatusResultCallback extends IStatusCallback.Stub {
   final TaskCompletionSource taskSource;

   StatusResultCallback(zay client, TaskCompletionSource taskSource) {
      this.taskSource = taskSource;
   }

   @Override
   public final void onResult(Status status) {
      TaskUtil.setResultOrApiException(status, null, this.taskSource);
   }
}
