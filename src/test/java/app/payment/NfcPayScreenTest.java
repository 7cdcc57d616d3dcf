/*
 * Pays by NFC from the phone: it opens the SHOW_NFC screen on a phone set up with NFC, card
 * emulation and a chosen screen lock. It then drives HCEService directly with command APDUs, as a
 * reader would, and reads the screen's message and state images after each exchange. open does all
 * the phone setup before MainScreen.open. Each test idles the same screen after the service
 * answers so the screen's update is processed.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Field;
import java.util.HexFormat;

import bpc.billet.transport.bpclibrary.nfclibrary.HCEService;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;
import enr.transit.maf.R;
import tags.CardsOperator;

/**
 * Paying by NFC from the phone (drawer item SHOW_NFC): the screen fetches the card's token, the
 * phone's card emulation answers a reader with it, and the screen shows the reader's result.
 * A phone without a screen lock is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcPayScreenTest {

    /**
     * Kept from open so the tests can idle the same screen after the service answers.
     */
    private MainScreen screen;

    @After
    public void stop() {
        MainScreen.close();
        CardsOperator.reset();
    }

    /** The phone has NFC with card emulation; the screen lock as given. */
    private NfcPayFragment open(boolean secure) throws Exception {
        // Every phone feature, the NFC hardware and the lock state are set before MainScreen.open,
        // so the screen opened afterwards sees them as given.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(secure);
        CardsOperator.allow("allowNfcPayTransport");
        screen = MainScreen.open();
        NfcPayFragment pay = screen.tap(ItemType.SHOW_NFC, NfcPayFragment.class);
        screen.app.idle();
        return pay;
    }

    /**
     * The c_nfc_error view holds every message of the screen, success ones included, as the checks
     * below read it for both outcomes.
     */
    private static String message(View root) {
        return ((TextView) root.findViewById(R.id.c_nfc_error)).getText().toString();
    }

    /** The state image is shown, with its placeholder drawn at a size. */
    private static void shows(View root, int id) {
        ImageView image = root.findViewById(id);
        assertEquals(View.VISIBLE, image.getVisibility());
        // A positive height needs the image laid out, so a set drawable alone does not pass.
        assertTrue(image.getDrawable() != null && image.getHeight() > 0);
    }

    @Test
    public void readerGetsTheTokenAndTheScreenShowsThePayment() throws Exception {
        NfcPayFragment pay = open(true);
        View root = pay.getView();
        assertEquals(pay.getString(R.string.nfc_msg_apply_phone), message(root));
        shows(root, R.id.c_nfc_logo);

        // The reader has selected the payment application (its AIDs are hidden resources).
        HCEService service = Robolectric.buildService(HCEService.class).create().get();
        Field state = HCEService.class.getDeclaredField("state");
        state.setAccessible(true);
        for (Object value : state.getType().getEnumConstants())
            if (((Enum<?>) value).name().equals("SELECT_DATA")) state.set(service, value);
        // The answer is checked only by its start, its 9000 end and a length over 30 hex
        // characters, not by the token bytes themselves.
        String data = apdu(service, "00CA00000B0102030405060708090A0B00");
        assertTrue(data, data.startsWith("1F010001001F02") && data.endsWith("9000") && data.length() > 30);
        // The reader's final status 0 with event 0: paid.
        assertEquals("6F6B9000", apdu(service, "00C000010A3F030001003F0400010000"));
        screen.app.idle();
        assertEquals(pay.getString(R.string.nfc_payment_success), message(root));
        shows(root, R.id.c_nfc_logo_green);
        // The plain logo is made INVISIBLE, not GONE, once the green one shows.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.c_nfc_logo).getVisibility());
    }

    @Test
    public void phoneWithoutAScreenLockRefusesTheReaderAndSaysWhy() throws Exception {
        NfcPayFragment pay = open(false);
        View root = pay.getView();
        HCEService service = Robolectric.buildService(HCEService.class).create().get();
        // Without a screen lock, the service answers the reader's first command with the status
        // "6982". The screen then shows the device-security error with the red logo.
        assertEquals("6982", apdu(service, "00A4040007A000000003101000"));
        screen.app.idle();
        assertEquals(pay.getString(R.string.nfc_payment_err_device_security_bad), message(root));
        shows(root, R.id.c_nfc_logo_red);
    }

    /**
     * The hex command is parsed to bytes and passed with a null extras Bundle. The reply is
     * formatted as uppercase hex so it compares with the uppercase literals in the tests.
     */
    private static String apdu(HCEService service, String hex) {
        return HexFormat.of().withUpperCase().formatHex(service.processCommandApdu(HexFormat.of().parseHex(hex), null));
    }
}
