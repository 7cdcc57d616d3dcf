/*
 * Implements NfcSettings on a private SharedPreferences file, together with the package manager's
 * enabled state for the HCEService component. Profile fields, login and tokens are stored as plain
 * strings under uppercase keys. Values under v13 to v19 are Base64 of UTF-8 text or raw bytes and
 * are decoded on read. Every preference write uses apply, so the disk write is asynchronous, but
 * later reads in this process see the new value at once. The service-working flag is cached in a
 * field after its first read, and a passing NFC check is remembered.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class SharedPrefsNfcSettings implements NfcSettings {

    private final static String PREFS="bpc.billet.transport.bpclibrary.nfclibrary";

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Stays null until isServiceWorking first reads v11 or setServiceWorking sets it; after that,
     * reads come from this field and not from the preferences.
     */
    private volatile Boolean serviceWorkCache=null;
    /**
     * Set only after checkNfcState passes, so later calls skip the system queries; a failed check
     * runs again on the next call.
     */
    private volatile boolean nfcChecked;

    SharedPrefsNfcSettings(Context context) {
        this.context = context;
        nfcChecked=false;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A malformed Base64 value is swallowed and gives null.
     */
    private byte[] decodeBytes(String v) {
        if(v==null) return null;
        try {
            return Base64.decode(v, Base64.NO_WRAP);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Unlike decodeBytes, this lets a malformed stored value throw out of Base64.decode into the
     * calling getter.
     */
    private String decodeString(String v) {
        if(v==null) return null;
        byte[] b=Base64.decode(v,Base64.NO_WRAP);
        return new String(b, StandardCharsets.UTF_8);
    }

    private String encodeString(String v) {
        if(v==null) return null;
        return Base64.encodeToString(v.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private String encodeBytes(byte[] b) {
        if(b==null) return null;
        else return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Changes HCEService's enabled state through the application context; DONT_KILL_APP keeps the
     * app process running during the change.
     */
    private void setComponentState(int state) {
        context.getApplicationContext()
                .getPackageManager()
                .setComponentEnabledSetting(
                        new ComponentName(context,HCEService.class),
                        state,
                        PackageManager.DONT_KILL_APP);
    }

    @Override
    public String getEmail() {
        return prefs.getString("V5","");
    }

    @Override
    public String getLogin() {
        return prefs.getString("V1","");
    }

    @Override
    public void setAllowWork(boolean allowWork) {
        prefs.edit().putBoolean("allowWork",allowWork).apply();
        // The debug broadcast is sent only while isServiceWorking is true; enableService and
        // disableService use the same guard.
        if(isServiceWorking()) {PaymentEventBroadcaster.sendDebugBroadcast(context,"service work allowed","allowWork()");}
    }

    @Override
    public String getAccessToken() {
        return prefs.getString("V9","");
    }

    @Override
    public String getUserAgent() {
        // Like getUsername, getBasicAuth, getHost, getAuthToken and getBaseUrl, this decodes a
        // lowercase v-key that saveFields writes.
        return decodeString(prefs.getString("v19",""));
    }

    @Override
    public String getUsername() {
        return decodeString(prefs.getString("v16",""));
    }

    @Override
    public byte[] getPasswordBytes() {
        return decodeBytes(prefs.getString("v17",""));
    }

    @Override
    public void setAuthToken(String v) {
        // Writes the same v13 slot as the third argument of saveFields, so each call overwrites
        // the value the other stored.
        prefs.edit().putString("v13",encodeString(v)).apply();
    }

    @Override
    public void saveFields(String a, String b, String c, String d, byte[] e, String f, String g) {
        // Arguments map in order to v15 (read by getBaseUrl), v14 (getHost), v13 (getAuthToken),
        // v16 (getUsername), v17 (getPasswordBytes, raw bytes), v18 (getBasicAuth) and v19
        // (getUserAgent). A null argument passes null to putString, which removes that key.
        prefs.edit()
                .putString("v15",encodeString(a))
                .putString("v14",encodeString(b))
                .putString("v13",encodeString(c))
                .putString("v16",encodeString(d))
                .putString("v17",encodeBytes(e))
                .putString("v18",encodeString(f))
                .putString("v19",encodeString(g))
                .apply();
    }

    @Override
    public void enableService() {
        // The package manager is called only when the component is not already enabled, which
        // avoids a redundant state change.
        if(!isServiceEnabled()) setComponentState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        if(isServiceWorking()) {PaymentEventBroadcaster.sendDebugBroadcast(context,"service enabled","enableService()");}
    }

    @Override
    public String getBasicAuth() {
        return decodeString(prefs.getString("v18",""));
    }

    @Override
    public String getRefreshToken() {
        return prefs.getString("V10","");
    }

    @Override
    public String getFirstName() {
        return prefs.getString("V3","");
    }

    @Override
    public void saveProfile(Long id, String firstName, String lastName, String middleName, String phone) {
        // A null id is stored as "0" and null text as an empty string, so getUserId later maps "0"
        // back to null.
        prefs.edit()
                .putString("V2", id==null?"0":id.toString())
                .putString("V3", firstName==null?"":firstName)
                .putString("V4", lastName==null?"":lastName)
                .putString("V5", middleName==null?"":middleName)
                .putString("V6", phone==null?"":phone)
                .apply();
    }

    @Override
    public void setImage(Bitmap bm) {
        String s="";
        if(bm!=null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is saved as PNG, where the quality value has no effect. A null bitmap
            // stores an empty string, which getImage reads as no image.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            s = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            try {
                baos.close();
            } catch (IOException ignored) { }
        }
        prefs.edit().putString("V7",s).apply();
    }

    @Override
    public boolean isServiceEnabled() {
        return context.getApplicationContext()
                .getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context,HCEService.class))==PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    @Override
    public Long getUserId() {
        // The default "0" and any unparsable text both give null. For example, a stored "42"
        // returns 42, while "0" returns null.
        String s=prefs.getString("V2","0");
        try {
            long v=Long.parseLong(s);
            return v==0?null:v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getLastName() {
        return prefs.getString("V4","");
    }

    @Override
    public void setFallbackEnabled(boolean fallbackEnabled) {
        prefs.edit().putBoolean("V12",fallbackEnabled).apply();
    }

    @Override
    public NfcSettings setTokens(String accessToken, String refreshToken) {
        // Null tokens are stored as empty strings, and the method returns this so calls can be
        // chained.
        prefs.edit()
                .putString("V9",accessToken==null?"":accessToken)
                .putString("V10",refreshToken==null?"":refreshToken)
                .apply();
        return this;
    }

    @Override
    public Bitmap getImage() {
        String s=prefs.getString("V7","");
        // An empty value means no image. A decode failure gives null, and so do bytes that
        // BitmapFactory cannot read.
        if(TextUtils.isEmpty(s)) return null;
        try {
            byte[] bytes = Base64.decode(s, Base64.NO_WRAP);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getPhone() {
        return prefs.getString("V6","");
    }

    @Override
    public int checkNfcState() {
        if(nfcChecked) return NFC_STATE_ENABLED;
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        // A missing NfcManager or default adapter returns NFC_STATE_NO_NFC_SUPPORTED before the
        // HCE feature check can return NFC_STATE_NFC_HCE_NOT_SUPPORTED.
        if(manager == null || manager.getDefaultAdapter() == null) return NFC_STATE_NO_NFC_SUPPORTED;
        if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) return NFC_STATE_NFC_HCE_NOT_SUPPORTED;
        // Only the fully passing path sets the flag, so a device that lacks NFC is checked again
        // on every call.
        nfcChecked=true;
        return NFC_STATE_ENABLED;
    }

    @Override
    public String getHost() {
        return decodeString(prefs.getString("v14",""));
    }

    @Override
    public String getAuthToken() {
        return decodeString(prefs.getString("v13",""));
    }

    @Override
    public String getBaseUrl() {
        return decodeString(prefs.getString("v15",""));
    }

    @Override
    public void setServiceWorking(boolean v) {
        // The cache is updated before the asynchronous write, so isServiceWorking reflects the
        // change immediately.
        serviceWorkCache=v;
        prefs.edit().putBoolean("v11", v).apply();
    }

    @Override
    public void disableService() {
        // Mirrors enableService: the package manager is called only when the component is
        // currently enabled, and the debug broadcast depends on the service-working flag.
        if(isServiceEnabled()) setComponentState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        if(isServiceWorking()) {PaymentEventBroadcaster.sendDebugBroadcast(context,"service disabled","disableService()");}
    }

    @Override
    public boolean isFallbackEnabled() {
        return prefs.getBoolean("V12",false);
    }

    @Override
    public boolean isServiceWorking() {
        // The cache is filled lazily on first use. Two threads racing here would both read the
        // same stored value.
        if(serviceWorkCache==null) {
            serviceWorkCache = prefs.getBoolean("v11", false);
        }
        return serviceWorkCache;
    }

    @Override
    public NfcSettings setLogin(String login) {
        prefs.edit().putString("V1",login==null?"":login).apply();
        return this;
    }

    @Override
    public boolean isAllowWork() {
        // Defaults to false, so this returns false until setAllowWork(true) or setSuspended(false)
        // has been called.
        return prefs.getBoolean("allowWork",false);
    }
}
