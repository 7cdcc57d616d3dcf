package moduleinstall;

import apiinternal.TaskResults;
import com.google.android.gms.common.api.Status;
import modules.AvailabilityResult;
import tasks.ResultSource;

/**
 * Overrides only onAvailability, passing status and result to the task. The client argument is not
 * kept.
 */
final class ModuleAvailabilityCallback extends ModuleInstallCallbackAdapter {
   final ResultSource taskSource;

   ModuleAvailabilityCallback(ModuleInstallApi client, ResultSource taskSource) {
      this.taskSource = taskSource;
   }

   @Override
   public final void onAvailability(Status status, AvailabilityResult result) {
      TaskResults.complete(status, result, this.taskSource);
   }
}
