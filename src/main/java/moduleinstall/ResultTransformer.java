package moduleinstall;

import api.StatusException;
import com.google.android.gms.common.api.Status;
import modules.IntentResult;
import tasks.AsyncResult;
import tasks.AsyncResults;
import tasks.ResultMapper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Turns a completed void task into the IntentResult stored in resultRef. If nothing was stored, it
 * fails with a StatusException.
 */
public final class ResultTransformer implements ResultMapper {
   public final AtomicReference resultRef;

   public ResultTransformer(AtomicReference resultRef) {
      this.resultRef = resultRef;
   }

   @Override
   public final AsyncResult map(Object input) {
      AtomicReference resultRef = this.resultRef;
      // The input carries no value, and the cast only checks it is a Void.
      Void ignored = (Void)input;
      int code = ModuleInstallApi.CODE;
      return resultRef.get() != null ? AsyncResults.completed((IntentResult)resultRef.get()) : AsyncResults.failed(new StatusException(Status.v));
   }
}
