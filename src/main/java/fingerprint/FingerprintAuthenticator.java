package fingerprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Runs one fingerprint check with the platform's FingerprintManager and reports it on the
 * activity's main thread.
 */
public class FingerprintAuthenticator {

    public interface Callback {
        void onSucceeded();

        void onError(int code, String errString);

        void onHelp(int code, String helpString);

        void onFailed();
    }

    private final Activity activity;

    public FingerprintAuthenticator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The returned signal cancels the check (e.g. when the screen pauses).
     */
    @SuppressLint("MissingPermission")
    public CancellationSignal authenticate(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, Callback callback) throws FingerprintException {
        CancellationSignal signal = new CancellationSignal();
        try {
            manager.authenticate(cryptoObject, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    activity.runOnUiThread(callback::onSucceeded);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    activity.runOnUiThread(() -> callback.onError(errorCode, String.valueOf(errString)));
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    activity.runOnUiThread(() -> callback.onHelp(helpCode, String.valueOf(helpString)));
                }

                @Override
                public void onAuthenticationFailed() {
                    activity.runOnUiThread(callback::onFailed);
                }
            }, null);
        } catch (SecurityException e) {
            throw new FingerprintException("Fingerprint permission", e);
        }
        return signal;
    }
}
