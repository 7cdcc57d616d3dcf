/*
 * Checks that the proxy from AdvertisingIdServiceStub.asInterface talks to a local Binder through
 * parcels. Transaction code 1 answers with the id string; any other code reads an int flag and
 * answers 1, which the proxy must read back as true.
 */
package advertisingid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdvertisingIdProxyTest {
    /** The advertising id service in another process, as its binder answers. */
    static final class FakeService extends Binder {
        boolean askedWithFlag;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface fails the transaction unless the proxy wrote the same interface
            // token first, so a passing test also checks the token.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("ad-id-1");
            } else {
                // Records whether the proxy sent the flag as a nonzero int, so the test can assert
                // that true went over the binder.
                askedWithFlag = data.readInt() != 0;
                reply.writeInt(1);
            }
            return true;
        }
    }

    @Test
    public void proxyAsksTheServiceForTheIdAndTheLimitFlag() throws Exception {
        FakeService service = new FakeService();
        AdvertisingIdService proxy = AdvertisingIdServiceStub.asInterface(service);

        assertEquals("ad-id-1", proxy.getId());
        assertTrue(proxy.isLimitAdTrackingEnabled(true));
        assertTrue(service.askedWithFlag);
    }
}
