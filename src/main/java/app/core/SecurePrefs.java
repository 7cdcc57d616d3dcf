/*
 * Singleton over one private SharedPreferences file, with helpers for the night-mode setting, city
 * branding bitmaps and an encrypted packet password. init must store a Context before getInstance
 * is first called, because the constructor throws otherwise; the context is held weakly and the
 * preferences handle is fetched lazily. The packet password is encrypted with an AES-GCM key kept
 * in the Android Keystore and stored as Base64 of a length-prefixed IV followed by the ciphertext;
 * when no keystore key can be obtained, the bytes are stored as plain Base64 instead. A packet
 * name is checked against a saved copy or, before one exists, by decrypting a test entry with a
 * key derived from the name.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Pair;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurePrefs {

    /**
     * Preference key for the packet password, in whichever form storePacketPassword or
     * storePlainPacket wrote it.
     */
    private static final String PACKET_PASSWORD = "internal_packet_password";
    /**
     * Plaintext that checkPacketName expects when it decrypts the test entry; a match confirms the
     * key derived from the name.
     */
    private static final String TEST_SECRET = "Keep secret";
    /**
     * Preference key of the encrypted test entry read by checkPacketName.
     */
    private static final String TEST_KEY_NAME = "internal_cypher_test_do_not_use_this_name_ever";
    private static final String MODE_DARK = "internal_mode_dark";
    private static final String MODE_DARK_SYSTEM = "";
    private static final String MODE_DARK_LIGHT = "0";
    private static final String MODE_DARK_DARK = "1";
    private static final String PACKET_INTERNAL_NAME = "packet_internal_name";
    private static final String INTERNAL_INSTANCE_ID = "internal_instance_id";

    private static SecurePrefs instance = null;

    /**
     * Cached by the first getPrefs call, so the context is needed only once per instance.
     */
    private SharedPreferences prefs = null;
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String AES_GCM_NOPADDING = "AES/GCM/NoPadding";
    /**
     * Used when building the GCMParameterSpec for decryption, so it must match the tag length used
     * when the data was encrypted.
     */
    private static final int TAG_LENGTH = 128; // 16 байт
    /**
     * getSecretKey reuses the entry under this alias if it exists and generates a new key under it
     * otherwise.
     */
    private static final String KEY_ALIAS = "com.garratro.billet.commonlib.key";
    private static final String MAIN_PREFS_FILE_NAME = "prefs_main";
    /**
     * Weak, so this static holder does not keep the Context alive; once that context is collected,
     * getContext returns null.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Only checks that init ran, not that the referenced context is still alive.
     */
    private SecurePrefs() {
        if (contextRef == null) {
            throw new IllegalStateException(SecurePrefs.class.getName() + " must be initialized with init()");
        }
    }
    /**
     * Инициализация контекста.
     * Должен быть вызван ДО обращения к getInstance().
     */
    public static void init(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Проверка, выполнена ли инициализация.
     */
    public static boolean isUninitialized() {
        // Unlike the constructor check, this is also true after init once the weakly held context
        // has been collected.
        return contextRef == null || contextRef.get() == null;
    }

    /**
     * Derives a 16-byte AES-128 key by repeating the password until it has at least 16 characters
     * and taking the first 16 bytes of its default-charset encoding. For example, "abc" grows to
     * 18 characters, and the key is the bytes of "abcabcabcabcabca". A null or empty password
     * throws.
     */
    public static byte[] toKeyBytes(String password) {
        if (TextUtils.isEmpty(password)) throw new RuntimeException("Empty password cannot be set.");
        StringBuilder builder = new StringBuilder(password);
        while (builder.length() < 16){
            builder.append(password);
        }
        password = builder.toString();
        return Arrays.copyOfRange(password.getBytes(), 0, 16);
    }

    private static Bitmap loadBrandingBitmap(Context context, String filename) {
        // Makes sure AppSettings exists before the selected city is read, initializing it with the
        // current theme.
        if (!AppSettings.isInitialized())
            AppSettings.init(context, isDarkTheme(context));

        Pair<String, String> selectedCity =  AppSettings.getInstance().getSelectedCity();
        // With no city folder there is no branding, so callers get null.
        if (TextUtils.isEmpty(selectedCity.second)) return null;

        try {
            // Loads from assets at branding/<city folder>/<filename>; any load failure gives null
            // instead of an exception.
            return AppUtils.loadBitmapFromAssets(context, "branding/" + selectedCity.second + "/" + filename);     //NOSONAR
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getDrawerLogo(Context context) {
       return  loadBrandingBitmap(context, "logo_branding_drawer.png");
    }

    public static Bitmap getHeaderLogo(Context context) {
        return loadBrandingBitmap(context, "logo_branding_header.png");
    }

    public static Bitmap getMainLogo(Context context) {
        return loadBrandingBitmap(context, "logo_branding_main.png");
    }

    public static Bitmap getTagLogo(Context context) {
        return loadBrandingBitmap(context, "logo_branding_tag.png");
    }


    public static void setDarkMode(int mode) {
        // Any mode other than follow-system or MODE_NIGHT_NO, MODE_NIGHT_AUTO_BATTERY included, is
        // stored as dark.
        putStringPref(MODE_DARK,  mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM ? MODE_DARK_SYSTEM : mode == AppCompatDelegate.MODE_NIGHT_NO ? MODE_DARK_LIGHT : MODE_DARK_DARK);
    }

    public static int getDarkMode() {
        String stringDarkMode = getStringPref(MODE_DARK);
        // Any stored value other than the system or light encodings maps to MODE_NIGHT_YES.
        return MODE_DARK_SYSTEM.equals(stringDarkMode) ?
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM :
                MODE_DARK_LIGHT.equals(stringDarkMode) ?
                        AppCompatDelegate.MODE_NIGHT_NO :
                        AppCompatDelegate.MODE_NIGHT_YES;

    }

    public static boolean isDarkTheme(Context context) {
        int mode = getDarkMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            // Masking keeps only the night bits of uiMode, so other UI mode flags do not affect
            // the comparison.
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        } else {
            return mode != AppCompatDelegate.MODE_NIGHT_NO;
        }
    }

    /**
     * The first call throws IllegalStateException from the constructor if init has not run.
     */
    public static SecurePrefs getInstance()
    {
        if (instance == null)
            instance = new SecurePrefs();
        return instance;
    }

    /**
     * These static shortcuts all route through the singleton; an unset key reads as false, 0, 0L
     * or readString's default.
     */
    public static boolean getBooleanPref(String key)
    {
        return getInstance().readBoolean(key);
    }

    public static int getIntPref(String key)
    {
        return getInstance().readInt(key);
    }

    public static long getLongPref(String key)
    {
        return getInstance().readLong(key);
    }

    public static String getStringPref(String key)
    {
        return getInstance().readString(key);
    }

    public static void putBooleanPref(String key, boolean val)
    {
        getInstance().writeBoolean(key,val);
    }

    public static void putIntPref(String key, int val)
    {
        getInstance().writeInt(key,val);
    }

    public static void putLongPref(String key, long val)
    {
        getInstance().writeLong(key,val);
    }

    public static void putStringPref(String key, String val)
    {
        getInstance().writeString(key,val);
    }

    private boolean readBoolean(String key){ return getPrefs().getBoolean(key, false); }

    private int readInt(String key){return getPrefs().getInt(key, 0);}

    private long readLong(String key){return getPrefs().getLong(key, 0); }

    private String readString(String key){ return getPrefs().getString(key, ""); }

    /**
     * apply() updates the in-memory map at once and writes to disk asynchronously, so a read
     * straight after sees the new value.
     */
    private void writeBoolean(String key, boolean val){
        getPrefs().edit().putBoolean(key,val).apply();
    }

    private void writeInt(String key, int val){
        getPrefs().edit().putInt(key,val).apply();
    }

    private void writeLong(String key, long val){
        getPrefs().edit().putLong(key,val).apply();
    }

    private void writeString(String key, String val){
        getPrefs().edit().putString(key,val).apply();
    }

    private SharedPreferences getPrefs() {

        if (prefs == null) {
            prefs =  getContext().getSharedPreferences(MAIN_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    @Nullable
    private static SecretKey getSecretKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            // load(null) initializes the AndroidKeyStore, which needs no stream or password.
            keyStore.load(null);
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null);

            // Присоединяем существующий ключ
            if (entry != null) {
                return entry.getSecretKey();
            }
        } catch (CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
            // A lookup failure is logged and falls through to generating a key under the same
            // alias.
            AppUtils.logError(e);
        }

        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);

            // The key is limited to GCM with no padding, which matches the AES_GCM_NOPADDING
            // transformation used by the callers.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();

            keyGenerator.init(keySpec);
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            AppUtils.logError(e);
            // Null makes callers fall back to plain Base64 storage.
            return null;
        }
    }

    public void storePacketPassword(byte[] password) {
       // Input that AppUtils.isEmptyBytes accepts clears the stored value instead of being
       // written.
       if (AppUtils.isEmptyBytes(password)) {
           clearPacketPassword();
           return;
       }

       SecretKey key = null;
       // getSecretKey already catches its checked failures; this catch also covers runtime ones,
       // so the method drops back to plain storage instead of throwing.
       try { key = getSecretKey(); } catch (Exception ignored) {}
       if (key == null) {
           storePlainPacket(password);
           return;
       }

       try {
            Cipher cipher = Cipher.getInstance(AES_GCM_NOPADDING);
            // No IV is passed, so the cipher generates one; it must be saved with the ciphertext
            // to allow decryption.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();

            byte[] ciphertext = cipher.doFinal(password);

            // The layout is one byte of IV length, the IV, then the ciphertext with the GCM tag
            // appended; decrypt and loadPacketPassword parse the same layout.
            byte[] result = prependIv(ciphertext, iv);

            if (result.length > 0)
                putStringPref(PACKET_PASSWORD, Base64.encodeToString(result, Base64.NO_WRAP));

        } catch (NoSuchAlgorithmException |NoSuchPaddingException | InvalidKeyException |BadPaddingException |IllegalBlockSizeException e) {
            // On failure the value stored before is left as it was.
            AppUtils.logError(e);
        }
    }

    public void storePlainPacket(@Nullable byte[] password) {
        if (AppUtils.isEmptyBytes(password) )  {
            clearPacketPassword();
            return;
        }

        // Plain fallback format, Base64 without line wraps, which loadPlainPacketPassword reads
        // back.
        putStringPref(PACKET_PASSWORD, Base64.encodeToString(password, Base64.NO_WRAP));
    }

    public void storePacketName(String cityName) {
        byte[] cityLatin = cityName.getBytes(StandardCharsets.UTF_8);
        // checkPacketName compares later names against this saved copy.
        writeString(PACKET_INTERNAL_NAME, Base64.encodeToString(cityLatin, Base64.NO_WRAP));
    }

    public boolean checkPacketName(String cityName) {
        // Once a name has been saved, only an exact string match with it passes, and the test
        // decryption below is not tried again.
        if (!TextUtils.isEmpty(readString(PACKET_INTERNAL_NAME))) {
            try {
                byte[] latin  = Base64.decode(readString(PACKET_INTERNAL_NAME), Base64.NO_WRAP);
                String storedCityName = new String(latin, StandardCharsets.UTF_8);
                return cityName.equals(storedCityName);

            } catch (Exception e) {
                AppUtils.logError(e);
            }
            // A decoding failure counts as a mismatch.
            return false;
        } else {
            String testString;
            try {
                // toKeyBytes throws for an empty name, and a decryption failure makes
                // readEncryptedString return null, which the equals below treats as a mismatch.
                testString = readEncryptedString(TEST_KEY_NAME, toKeyBytes(cityName));
            } catch (RuntimeException e) {
                AppUtils.logError(e);
                return false;
            }
            boolean rc =  TEST_SECRET.equals(testString);
            //если тест пройден, сохраняем имя пакета
            if (rc) storePacketName(cityName);
            return rc;
        }
    }

    /**
     * Parses the prependIv layout and decrypts with a raw AES key instead of the keystore key. A
     * wrong key or altered data fails GCM tag verification with AEADBadTagException, a
     * BadPaddingException, which is rethrown as a RuntimeException.
     */
    public byte[] decrypt(byte[] encryptedData, byte[] key) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(encryptedData);
            // The first byte gives the IV length; with a 12-byte IV the ciphertext starts at
            // offset 13.
            int ivLength = byteBuffer.get();
            byte[] iv = new byte[ivLength];
            byteBuffer.get(iv);
            byte[] cipherText = new byte[byteBuffer.remaining()];
            byteBuffer.get(cipherText);

            Cipher cipher = Cipher.getInstance(AES_GCM_NOPADDING);
            GCMParameterSpec parameterSpec = new GCMParameterSpec(TAG_LENGTH, iv);
            SecretKey secretKeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, parameterSpec);
            return cipher.doFinal(cipherText);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException
                 | IllegalStateException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
            AppUtils.logError(e);
            throw new RuntimeException("Decryption failed", e);
        }
    }

    public byte[] prependIv(byte[] ciphertext, byte[] iv) {
        // Allocates exactly 1 + IV + ciphertext bytes: a 12-byte IV and a 20-byte ciphertext give
        // a 33-byte array.
        ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + 1 + ciphertext.length);
        byteBuffer.put((byte) iv.length);
        byteBuffer.put(iv);
        byteBuffer.put(ciphertext);
        return byteBuffer.array();
    }

    public String getInstanceId() {
        String uid = readString(INTERNAL_INSTANCE_ID);
        // On the first call a random UUID is created and saved, so later calls return the same id.
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            putStringPref(INTERNAL_INSTANCE_ID, uid);
        }
        return uid;
    }

    private Context getContext() {
        return contextRef.get();
    }

    private void clearPacketPassword() {
        putStringPref(PACKET_PASSWORD , "");
    }

    @Nullable
    public byte[] loadPacketPassword() {
        SecretKey key = null;
        try { key = getSecretKey(); } catch (Exception ignored) {}
        // Without a keystore key the stored value is read as plain Base64, mirroring the fallback
        // in storePacketPassword.
        if (key == null) {
            return loadPlainPacketPassword();
        }

        String password = readString(PACKET_PASSWORD);
        if (TextUtils.isEmpty(password)) return null;

        try {
            // Same layout as prependIv; it is parsed here rather than through decrypt because the
            // key is a keystore SecretKey, not raw bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.decode(password, Base64.NO_WRAP));
            int ivLength = byteBuffer.get();
            byte[] iv = new byte[ivLength];
            byteBuffer.get(iv);
            byte[] cipherText = new byte[byteBuffer.remaining()];
            byteBuffer.get(cipherText);

            Cipher cipher = Cipher.getInstance(AES_GCM_NOPADDING);
            GCMParameterSpec parameterSpec = new GCMParameterSpec(TAG_LENGTH, iv);
            cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
            return cipher.doFinal(cipherText);

        } catch (RuntimeException | BadPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException |
                 NoSuchPaddingException | InvalidAlgorithmParameterException |InvalidKeyException e) {
            // Decoding, parsing and authentication failures are logged and reported as null, the
            // same as an unset value.
            AppUtils.logError(e);
        }
        return null;
    }

    public byte[] loadPlainPacketPassword() {
        String password = readString(PACKET_PASSWORD);
        if (!TextUtils.isEmpty(password))
            try {
                return Base64.decode(password, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                AppUtils.logError(e);
                // Malformed Base64 is both logged and recorded as an audit event before null is
                // returned.
                AuditEvent.logException(e);
            }
        return null;
    }

    /**
     * Returns an empty result when nothing is stored and null when Base64 decoding or decryption
     * fails, since decode runs inside the try; otherwise it returns the UTF-8 plaintext.
     */
    public String readEncryptedString(String varName, byte[] key) {
        String value = readString(varName);
        if (TextUtils.isEmpty(value)) return "";
        byte[] stringBytes;
        try {
            stringBytes  = decrypt(Base64.decode(value, Base64.NO_WRAP), key);
        } catch (RuntimeException e) {
            AppUtils.logError(e);
            return null;
        }

        return new String(stringBytes, StandardCharsets.UTF_8);
    }
}
