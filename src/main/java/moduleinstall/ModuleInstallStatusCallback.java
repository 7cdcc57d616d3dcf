package moduleinstall;

import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.InstallStatusListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Install callback that keeps the install result for ResultTransformer and decides when the
 * progress listener is removed.
 */
final class ModuleInstallStatusCallback extends ModuleInstallCallbackAdapter {
   final zay client;
   final AtomicReference resultRef;
   final TaskCompletionSource taskSource;
   final InstallStatusListener callback;

   ModuleInstallStatusCallback(zay client, AtomicReference resultRef, TaskCompletionSource taskSource, InstallStatusListener callback) {
      super();
      this.client = client;
      this.resultRef = resultRef;
      this.taskSource = taskSource;
      this.callback = callback;
   }

   @Override
   public final void onInstallResult(Status status, ModuleInstallResponse result) {
      if (result != null) {
         this.resultRef.set(result);
      }

      // The result is stored before the task completes, because ResultTransformer reads resultRef
      // once it does. A null result leaves any earlier stored one in place, and the task itself
      // always gets null.
      TaskUtil.setResultOrApiException(status, null, this.taskSource);
      // the status listener is kept only while a successful install is still in progress
      if (!status.isSuccess() || result != null && result.zaa()) {
         this.client.doUnregisterEventListener(com.google.android.gms.common.api.internal.ListenerHolders.createListenerKey(this.callback, InstallStatusListener.class.getSimpleName()), 27306);
      }

   }
}
