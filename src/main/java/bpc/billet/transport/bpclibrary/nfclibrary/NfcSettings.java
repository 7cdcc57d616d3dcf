/*
 * Contract for persisted user, session and HCE-service state: profile fields, tokens, connection
 * values, service flags and an NFC capability check. Setters that return NfcSettings can be
 * chained, such as setTokens followed by setLogin. setSuspended is built on setAllowWork and
 * inverts its flag.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.graphics.Bitmap;

public interface NfcSettings {

    /**
     * Result codes returned by checkNfcState.
     */
    int NFC_STATE_ENABLED =0;
    int NFC_STATE_NO_NFC_SUPPORTED =8;
    int NFC_STATE_NFC_HCE_NOT_SUPPORTED =6;

    String getEmail();

    String getLogin();

    void setAllowWork(boolean allowWork);

    String getAccessToken();

    String getUserAgent();

    String getUsername();

    byte[] getPasswordBytes();

    void setAuthToken(String v);

    void saveFields(String a, String b, String c, String d, byte[] e, String f, String g);

    void enableService();

    String getBasicAuth();

    String getRefreshToken();

    String getFirstName();

    void saveProfile(Long id, String firstName, String lastName, String middleName, String phone);

    void setImage(Bitmap bm);

    boolean isServiceEnabled();

    Long getUserId();

    String getLastName();

    void setFallbackEnabled(boolean fallbackEnabled);

    NfcSettings setTokens(String accessToken, String refreshToken);

    Bitmap getImage();

    String getPhone();

    int checkNfcState();

    String getHost();

    String getAuthToken();

    String getBaseUrl();

    void setServiceWorking(boolean v);

    void disableService();

    boolean isFallbackEnabled();

    boolean isServiceWorking();

    NfcSettings setLogin(String login);

    boolean isAllowWork();

    /**
     * While suspended the HCE service answers no reader (the app is out of sight); resuming
     * allows it again.
     */
    default void setSuspended(boolean suspended) {
        setAllowWork(!suspended);
    }
}
