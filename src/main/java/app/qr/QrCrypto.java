package app.qr;

import android.content.Context;
import android.text.TextUtils;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettings;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.SettingsDialogFragment;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import app.core.SecurePrefs;
import app.query.NfcTagQueries;
import app.util.Credentials;

/**
 * The payment token that the phone hands to a reader as a card (HCEService): the QR code that the
 * server issued for a card is stored in the NFC settings, where HCEService reads it.
 */
public final class QrCrypto {

    private QrCrypto() {
    }

    /**
     * Sets up the phone as a card where no credentials are handed over: the HCE service component
     * is enabled or disabled, and nothing is stored for it to renew the token with.
     */
    public static void init(boolean enabled) {
        NfcSettings settings = settings();
        if (enabled) {
            settings.enableService();
        } else {
            settings.disableService();
        }
    }

    /**
     * Instant NFC: hands the HCE service what it needs to renew an expired token by itself
     * (NetSvcLite): the server, the app's headers and access token, the account's login for a new
     * token when that one is refused, and the default QR card, for which a token is asked.
     */
    public static void init(Context context, Credentials credentials) {
        NfcSettings settings = NfcSettingsFactory.getInstance(context);
        String hostUrl = AppSettings.getInstance().getHostUrl();
        settings.saveFields(hostUrl, hostUrl.replace("http://", "").replace("https://", ""),
                App.getAccessToken(),
                credentials == null ? null : credentials.name,
                credentials == null ? null : credentials.password,
                SettingsDialogFragment.buildAuthHeader(hostUrl), "enr.transit.maf");
        long tagId = SecurePrefs.getLongPref(App.SETTING_QR_DEFAULT_TAG_ID);
        settings.saveProfile(tagId == 0 ? null : tagId, null, null, null, null);
        settings.enableService();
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
