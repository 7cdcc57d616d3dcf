package storage;

import app.core.SecurePrefs;

/**
 * One-time flags (such as the hints already shown), kept as boolean secure preferences under the
 * caller's key.
 */
public final class Preferences {

    private Preferences() {
    }

    public static boolean isFlagSet(String key) {
        return key != null && SecurePrefs.getBooleanPref(key);
    }

    public static void setFlag(String key, boolean value) {
        SecurePrefs.putBooleanPref(key, value);
    }
}
