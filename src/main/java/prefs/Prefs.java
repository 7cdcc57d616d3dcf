package prefs;

import app.core.SecurePrefs;

/**
 * Short names for the app's preference values: the same store as SecurePrefs' *Pref members.
 */
public final class Prefs {

    private Prefs() {
    }

    public static boolean getBoolean(String key) {
        return SecurePrefs.getBooleanPref(key);
    }

    public static String getString(String key) {
        return SecurePrefs.getStringPref(key);
    }

    public static void putBoolean(String key, boolean value) {
        SecurePrefs.putBooleanPref(key, value);
    }

    public static void putInt(String key, int value) {
        SecurePrefs.putIntPref(key, value);
    }

    public static void putString(String key, String value) {
        SecurePrefs.putStringPref(key, value);
    }
}
