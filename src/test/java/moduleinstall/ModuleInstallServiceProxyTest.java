/*
 * ModuleInstallServiceProxy is run against FakeService, a Binder in the same process, so a
 * transaction reaches onTransact directly and the test reads the task's result right after the
 * call. FakeService records each request it reads and replies through the callbacks binder with a
 * success status and an available response. The second test skips the binder and checks how
 * ModuleInstallStatusCallback and ResultTransformer pass an install response on to a task, and the
 * failure when none was stored.
 */
package moduleinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleInstallServiceProxyTest {
    /** The module install service, in this process: answers a check with "available". */
    static final class FakeService extends Binder {
        /**
         * One entry per transaction, null when the request carried no info.
         */
        final List<ModuleAvailabilityInfo> asked = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the request starts with the service's interface token.
            data.enforceInterface("com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
            IBinder callbacks = data.readStrongBinder();
            // Read in the order the proxy writes: callbacks binder, then a presence int, then the
            // info.
            asked.add(data.readInt() == 0 ? null : ModuleAvailabilityInfo.CREATOR.createFromParcel(data));
            Parcel answer = Parcel.obtain();
            answer.writeInterfaceToken("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks");
            // Each 1 marks the object after it as present, first the Status, then the response.
            answer.writeInt(1);
            Status.RESULT_SUCCESS.writeToParcel(answer, 0);
            answer.writeInt(1);
            new ModuleAvailabilityResponse(true, 0).writeToParcel(answer, 0);
            try {
                // Sent one-way with the incoming code, so no reply parcel is needed.
                callbacks.transact(code, answer, null, IBinder.FLAG_ONEWAY);
            } catch (Exception e) {
                // Any failure here fails the test.
                throw new AssertionError(e);
            } finally {
                answer.recycle();
            }
            // Lets the proxy read the reply as completed without an exception.
            reply.writeNoException();
            return true;
        }
    }

    @Test
    public void checkAvailabilityAsksTheServiceForTheMergedModulesAndCompletesTheTask() throws Exception {
        OptionalModuleApi first = () -> new Feature[]{new Feature("maps", 2L), new Feature("barcode", 1L)};
        // barcode appears in both APIs at version 1.
        OptionalModuleApi second = () -> new Feature[]{new Feature("barcode", 1L)};
        ModuleInstallRequest request = ModuleInstallRequest.newBuilder().addApi(first).addApi(second).build();
        FakeService service = new FakeService();
        TaskCompletionSource<ModuleAvailabilityResponse> source = new TaskCompletionSource<>();

        new ModuleInstallServiceProxy(service).checkAvailability(new ModuleAvailabilityCallback(null, source),
                ModuleAvailabilityInfo.fromResponse(request));

        List<Feature> modules = service.asked.get(0).getModules();
        // The shared barcode module is asked for once, and the merged list puts barcode before
        // maps.
        assertEquals(2, modules.size());
        assertEquals("barcode", modules.get(0).getName());
        assertEquals("maps", modules.get(1).getName());
        // The task is already complete, which getResult needs.
        assertTrue(source.getTask().getResult().areModulesAvailable());
    }

    @Test
    public void installResultReachesTheTaskThroughResultTransformerAndItsAbsenceFails() throws Exception {
        AtomicReference<Object> resultRef = new AtomicReference<>();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        ModuleInstallResponse response = new ModuleInstallResponse(7, false);
        // A success status with the response completes the source task and fills resultRef, which
        // the transformer reads.
        new ModuleInstallStatusCallback(null, resultRef, source, null).onInstallResult(Status.RESULT_SUCCESS, response);

        Task<?> installed = new ResultTransformer(resultRef).then(source.getTask().getResult());
        assertEquals(response, installed.getResult());
        // With nothing in the reference, then returns a failed task.
        Exception missing = new ResultTransformer(new AtomicReference<>()).then(null).getException();
        // The failure is an ApiException carrying RESULT_INTERNAL_ERROR.
        assertEquals(Status.RESULT_INTERNAL_ERROR, ((ApiException) missing).getStatus());
    }
}
