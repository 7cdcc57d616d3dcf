package moduleinstall;

import apiinternal.TaskResults;
import com.google.android.gms.common.api.Status;
import modules.IntentResult;
import tasks.ResultSource;

/**
 * Overrides only onIntentResult, passing status and result to the task. The client argument is not
 * kept.
 */
final class ModuleInstallIntentCallback extends ModuleInstallCallbackAdapter {
   final ResultSource taskSource;

   ModuleInstallIntentCallback(ModuleInstallApi client, ResultSource taskSource) {
      this.taskSource = taskSource;
   }

   @Override
   public final void onIntentResult(Status status, IntentResult result) {
      TaskResults.complete(status, result, this.taskSource);
   }
}
