/*
 * Lazily builds one shared SharedPrefsNfcSettings using double-checked locking on a volatile
 * field. Only the first caller's Context is kept, and later Context arguments are ignored.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.content.Context;

public final class NfcSettingsFactory {

    private static volatile NfcSettings instance=null;

    public static NfcSettings getInstance(Context context) {
        NfcSettings ref = instance;
        if (ref == null) {
            synchronized (NfcSettings.class) {
                ref = instance;
                if (ref == null) {
                    instance = ref = new SharedPrefsNfcSettings(context);
                }
            }
        }
        return ref;
    }
}
