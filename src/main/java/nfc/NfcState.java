/*
 * Reports whether the device has an NFC adapter and whether it is switched on; each call looks up
 * the default adapter afresh, so a change in the settings shows at once.
 */
package nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * The phone's NFC adapter: present, and switched on.
 */
public final class NfcState {

    private NfcState() {
    }

    public static boolean isAvailable(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // A missing adapter counts as disabled, so isEnabled never dereferences null.
        return adapter != null && adapter.isEnabled();
    }
}
