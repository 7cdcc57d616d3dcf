package moduleinstall;

import apiinternal.TaskResults;
import com.google.android.gms.common.api.Status;
import modules.IntentResult;
import modules.StatusUpdateListener;
import tasks.ResultSource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Install callback that keeps the intent result for ResultTransformer and decides when the
 * progress listener is removed.
 */
final class ModuleInstallStatusCallback extends ModuleInstallCallbackAdapter {
   final ModuleInstallApi client;
   final AtomicReference resultRef;
   final ResultSource taskSource;
   final StatusUpdateListener callback;

   ModuleInstallStatusCallback(ModuleInstallApi client, AtomicReference resultRef, ResultSource taskSource, StatusUpdateListener callback) {
      super();
      this.client = client;
      this.resultRef = resultRef;
      this.taskSource = taskSource;
      this.callback = callback;
   }

   @Override
   public final void onIntentResult(Status status, IntentResult result) {
      if (result != null) {
         this.resultRef.set(result);
      }

      // The result is stored before the task completes, because ResultTransformer reads resultRef
      // once it does. A null result leaves any earlier stored one in place, and the task itself
      // always gets null.
      TaskResults.complete(status, null, this.taskSource);
      // the status listener is kept only while a successful install is still in progress
      if (!status.r() || result != null && result.isFinished()) {
         this.client.unregisterListener(com.google.android.gms.common.api.internal.e_2.c(this.callback, StatusUpdateListener.class.getSimpleName()), 27306);
      }

   }
}
