package app.qr;

import android.text.TextUtils;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettings;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;

import com.garratro.billet.commonlib.App;

/**
 * The payment token that the phone hands to a reader as a card (HCEService): the QR code that the
 * server issued for a card is stored in the NFC settings, where HCEService reads it.
 */
public final class QrCrypto {

    private QrCrypto() {
    }

    /**
     * Stores the token for HCEService and returns it, the handle for releaseToken.
     */
    public static String createToken(String qr) {
        settings().setLogin(qr);
        return qr;
    }

    /**
     * Clears the stored token, if it is still the one given.
     */
    public static void releaseToken(String token) {
        NfcSettings settings = settings();
        if (!TextUtils.isEmpty(token) && token.equals(settings.getLogin())) {
            settings.setLogin(null);
        }
    }

    private static NfcSettings settings() {
        return NfcSettingsFactory.getInstance(App.getContext());
    }
}
