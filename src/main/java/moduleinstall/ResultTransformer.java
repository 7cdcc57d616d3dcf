package moduleinstall;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.tasks.SuccessContinuation;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Turns a completed void task into the ModuleInstallResponse stored in resultRef. If nothing was stored, it
 * fails with an ApiException.
 */
public final class ResultTransformer implements SuccessContinuation {
   public final AtomicReference resultRef;

   public ResultTransformer(AtomicReference resultRef) {
      this.resultRef = resultRef;
   }

   @Override
   public final Task then(Object input) {
      AtomicReference resultRef = this.resultRef;
      // The input carries no value, and the cast only checks it is a Void.
      Void ignored = (Void)input;
      return resultRef.get() != null ? Tasks.forResult((ModuleInstallResponse)resultRef.get()) : Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
   }
}
