package app.qr;

import android.text.TextUtils;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettings;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import app.core.SecurePrefs;
import app.query.NfcTagQueries;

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

    /**
     * The card that the phone pays with as a card (the settings' NFC card), by its id; null clears
     * it and the stored token.
     */
    public static void setTag(NfcTag tag) {
        SecurePrefs.putLongPref("qrTagId", tag == null ? 0 : tag.getId());
        if (tag == null) {
            settings().setLogin(null);
        }
    }

    /** The card set by setTag, or null. */
    public static NfcTag getTag() {
        long id = SecurePrefs.getLongPref("qrTagId");
        return id == 0 ? null : NfcTagQueries.findTagById(id);
    }

    /** Stores the QR code that the server issued for the card set by setTag. */
    public static void setQr(String qr) {
        createToken(qr);
    }

    private static NfcSettings settings() {
        return NfcSettingsFactory.getInstance(App.getContext());
    }
}
