/*
 * Drives HCEService directly through processCommandApdu. Setup gives it a fresh AppStatics, a
 * keyguard shadow reporting a secure, unlocked device, and a QrSession whose listener records
 * every onResult and onProgress call into seen. Tests set the service's private state enum by
 * reflection, store a token with QrCrypto, and compare replies as hex strings. Listener entries
 * are read only after the main looper is idled. The third test points NfcSettings at a
 * MockWebServer and clears NetSvcLite's singleton so the new settings are used. After each test
 * the session is stopped and the store is closed and deleted.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.qr.QrCrypto;
import app.qr.QrSession;
import app.transit.ui.ProgressListener;
import enr.transit.maf.R;

/**
 * The phone as a card: HCEService answers a reader's APDUs with the token that the app stored,
 * and its payment event reaches the screen's listener through HceStateReceiver and QrSession.
 */
@RunWith(RobolectricTestRunner.class)
public class HCEServiceTest {

    /**
     * Filled by the listener below; tests read it only after idling the main looper.
     */
    private final List<String> seen = new ArrayList<>();
    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void onResult(boolean success, int value) {
            seen.add("result " + success + " " + value);
        }

        @Override
        public void onProgress(int progress) {
            seen.add("progress " + progress);
        }
    };

    private HCEService service;
    private KeyguardManager keyguard;
    private QrSession session;

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        Context context = RuntimeEnvironment.getApplication();
        keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A secure, unlocked device is the starting state, and the tests flip these two flags to
        // check each refusal.
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setKeyguardLocked(false);
        // create() runs the service's onCreate before any APDU is sent.
        service = Robolectric.buildService(HCEService.class).create().get();
        session = new QrSession();
    }

    @After
    public void close() {
        session.stop();
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void answersReaderWithTokenAndReportsPayment() throws Exception {
        session.start(listener);
        // createToken stores the token the service will send, and its return value is used to
        // build the expected reply.
        String token = QrCrypto.createToken("card-7:0123456789");
        // The payment AIDs are hidden resources (ResourceIdsC): the reader has selected the app.
        enterState("SELECT_DATA");

        byte[] data = apdu("00CA0000", "0102030405060708090A0B");
        // The expected payload is the token's bytes encoded with Base64.DEFAULT, written as hex.
        String tokenHex = hex(Base64.encode(token.getBytes(), Base64.DEFAULT));
        // The length field is the byte count, tokenHex.length()/2, as four hex digits: for
        // example, 60 encoded bytes give 120 hex characters and the field 003C.
        String expected = "1F01000100" + "1F02" + String.format("%04X", tokenHex.length() / 2) + tokenHex + "9000";
        assertEquals(expected, hex(data));

        // The reader's final status 0 with event 0: paid.
        assertEquals("6F6B9000", hex(apdu("00C00001", "3F030001003F04000100")));
        // The payment event reaches the listener through posted work, so the looper is idled
        // before the last entry is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("progress " + R.string.nfc_payment_success, seen.get(seen.size() - 1));
    }

    @Test
    public void refusesLockedPhoneStoppedSessionMissingTokenAndOtherApp() throws Exception {
        session.start(listener);
        // With the keyguard locked the select is refused, and the whole reply is compared as one
        // hex string.
        shadowOf(keyguard).setKeyguardLocked(true);
        assertEquals("4B657967756172644C6F636B65646982", hex(apdu("00A40400", "A0000000031010")));
        shadowOf(keyguard).setKeyguardLocked(false);
        shadowOf(keyguard).setIsDeviceSecure(false);
        assertEquals("6982", hex(apdu("00A40400", "A0000000031010")));
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.contains("result true " + R.string.nfc_payment_err_device_security_bad));

        // Another application's AID ends the exchange until the reader lets go.
        assertEquals("6981", hex(apdu("00A40400", "A0000000031010")));
        assertEquals("6F00", hex(apdu("00CA0000", "0102030405060708090A0B")));
        // Link loss ends the refused exchange, so the next part of the test starts with a new one.
        service.onDeactivated(HCEService.DEACTIVATION_LINK_LOSS);

        // No token stored.
        enterState("SELECT_DATA");
        // A token is created and then released, so none is stored; the data request then gets
        // 6F00.
        QrCrypto.releaseToken(QrCrypto.createToken("t"));
        assertEquals("6F00", hex(apdu("00CA0000", "0102030405060708090A0B")));

        // The screen's session is over: the service is no longer allowed to answer.
        session.stop();
        assertEquals("9789", hex(apdu("00A40400", "A0000000031010")));
    }

    @Test
    public void anExpiredTokenIsRenewedAfterASignInWithTheThreeScopes() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            NfcSettings settings = NfcSettingsFactory.getInstance(RuntimeEnvironment.getApplication());
            String url = "http://127.0.0.1:" + server.getPort();
            settings.saveFields(url, "127.0.0.1", "old", "254700000001", "1234".getBytes(), "basic", "ua");
            settings.saveProfile(7L, null, null, null, null);
            // NetSvcLite keeps a static instance; nulling it makes the next use build a new one
            // from the settings saved above.
            Field instance = NetSvcLite.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the access token was ended: NetSvcLite signs in again with the stored login
            server.enqueue(new MockResponse().setResponseCode(401));
            server.enqueue(new MockResponse().setBody("{\"access_token\":\"A2\"}"));
            // The mock serves replies in the order they were queued, so the sign-in has to be the
            // second request.
            server.enqueue(new MockResponse().setBody("{\"qr\":\"card-7;\"}"));
            session.start(listener);
            // The token's date part lies in the past, which is what makes the data request start
            // the renewal.
            QrCrypto.createToken("card-7;2000-01-01T00:00:00+0000");
            enterState("SELECT_DATA");
            apdu("00CA0000", "0102030405060708090A0B");

            // The first recorded request is the refused one; taking it leaves the sign-in as the
            // next request.
            server.takeRequest(5, TimeUnit.SECONDS);
            RecordedRequest login = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/oauth/token", login.getPath());
            String body = login.getBody().readUtf8();
            // The value runs from scope= up to the next &: a body a=b&scope=read+write+trust&c=d
            // gives read+write+trust, which decodes to read write trust.
            String scope = body.substring(body.indexOf("scope=") + 6).split("&")[0];
            assertEquals(body, "read write trust", URLDecoder.decode(scope, "UTF-8"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * Assembles the header, then Lc as two hex digits of the data's byte count, then the data and
     * a final 00. For 0102030405060708090A0B, the 22 hex characters make 11 bytes, so Lc is 0B.
     */
    private byte[] apdu(String header, String dataHex) {
        String lc = String.format("%02X", dataHex.length() / 2);
        return service.processCommandApdu(HexUtils.hexToBytes(header + lc + dataHex + "00"), null);
    }

    /**
     * Sets the private state field to the enum constant with the given name; a name that matches
     * no constant leaves the state as it was.
     */
    private void enterState(String name) throws Exception {
        Field state = HCEService.class.getDeclaredField("state");
        state.setAccessible(true);
        for (Object value : state.getType().getEnumConstants()) {
            if (((Enum<?>) value).name().equals(name)) {
                state.set(service, value);
            }
        }
    }

    private static String hex(byte[] bytes) {
        return HexUtils.bytesToHex(bytes);
    }
}
