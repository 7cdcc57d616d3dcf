/*
 * Runs a Google Play Integrity check and reduces it to a Boolean callback: true for passed, false
 * for failed, null for inconclusive. checkIntegrity validates the mode and calls start, which
 * resets the retry counters; requestToken then asks the IntegrityManager for a token. Its
 * listeners route either to onTokenReceived, which decrypts, parses and scores the token, or to
 * onTokenError, which gives up or schedules another requestToken after a growing delay. attempts
 * and throttleMultiplier live on the single shared instance and are reset at each new check. Every
 * verdict reaches the caller through AppUtils.runOnMainThread.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.ResponsePlayIntegrity;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import androidx.core.util.Consumer;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.lang.JoseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

/**
 * <p>Singleton class to do integrity checks.</p>
 * <p>For checks first call {@link #checkIntegrity(Consumer, int)} and see its documentation.</p>
 */
public class IntegrityChecker {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static IntegrityChecker INSTANCE;
    /**
     * Created on the first token request and reused for later ones.
     */
    private IntegrityManager client;
    /**
     * Scales the retry delay; it starts at 1 and grows by one on each throttling error within a
     * check.
     */
    private int throttleMultiplier = 1;
    /**
     * Number of retries scheduled so far in the current check; 0 before the first request.
     */
    private int attempts = 0;

    @SuppressWarnings("CharsetObjectCanBeUsed")
    private void requestToken(Consumer<Boolean> onIntegrityVerdict, int maxAttempts) {
        log("Requesting integrity token, retry = " + attempts + "...");

        // The nonce includes the current time in milliseconds, so successive requests send
        // different values; it is Base64-encoded without line wrapping below.
        String nonce = "iWillPutSomethingSmartHere" + new Date().getTime();

        if (client == null) {
            client = IntegrityManagerFactory.create(App.getContext());
        }
        IntegrityTokenRequest request = IntegrityTokenRequest
                .builder()
                .setNonce(Base64.encodeToString(nonce.getBytes(), Base64.NO_WRAP))
                .build();

        // The success listener goes on to decode the token and the failure listener decides
        // whether to retry; both pass maxAttempts along unchanged as attemptsLeft.
        Task<IntegrityTokenResponse> task = client.requestIntegrityToken(request);
        task.addOnSuccessListener(response -> onTokenReceived(onIntegrityVerdict, maxAttempts, response));
        task.addOnFailureListener(exception -> onTokenError(onIntegrityVerdict, maxAttempts, exception));
    }

    private void resetState() {
        attempts = 0;
        throttleMultiplier = 1;
    }

    private void start(Consumer<Boolean> onIntegrityVerdict, int maxAttempts) {
        // Resetting here gives each new check zero attempts and a multiplier of 1, whatever an
        // earlier check left behind.
        resetState();
        if (!TextUtils.isEmpty("")) {
            requestToken(onIntegrityVerdict, maxAttempts);
        } else {
            AppUtils.runOnMainThread(() -> notifyInconclusive(onIntegrityVerdict));
        }
    }

    // returns 0 = ok, 1 = partial, 2 = failed
    private int evaluateToken(String token)
            throws JSONException, JoseException
    {
        // The token is a JWE whose decrypted payload is itself a compact JWS. It is decrypted with
        // an AES key built from the decoded bytes, and the inner JWS payload is then
        // Base64-decoded into the verdict JSON.
        byte[] decoded = Base64.decode("", Base64.DEFAULT);
        final SecretKeySpec key = new SecretKeySpec(decoded, 0, decoded.length, "AES");
        JsonWebEncryption encryptedJws = (JsonWebEncryption) JsonWebStructure.fromCompactSerialization(token);
        encryptedJws.setKey(key);
        JsonWebSignature signedJws =
                (JsonWebSignature) JsonWebStructure.fromCompactSerialization(encryptedJws.getPayload());

        // this is the JSON payload
        final byte[] decodedT = Base64.decode(signedJws.getEncodedPayload(), Base64.DEFAULT);
        final String innerJSONtokenString = new String(decodedT, StandardCharsets.UTF_8);
        log("TOKEN:\n" + innerJSONtokenString);

        ResponsePlayIntegrity verdict = new ResponsePlayIntegrity();
        JSONObject responseJSON = new JSONObject(innerJSONtokenString);

        // app
        verdict.app = new ResponsePlayIntegrity.AppIntegrity();
        // A missing section leaves the matching verdict field at its default instead of failing;
        // optString returns an empty string for a missing key.
        JSONObject tmpJSONObject = responseJSON.optJSONObject("appIntegrity");
        if (tmpJSONObject != null) {
            verdict.app.recognitionVerdict = tmpJSONObject.optString("appRecognitionVerdict");
        }

        // account
        verdict.account = new ResponsePlayIntegrity.AccountIntegrity();
        tmpJSONObject = responseJSON.optJSONObject("accountDetails");
        if (tmpJSONObject != null) {
            verdict.account.licensingVerdict = tmpJSONObject.optString("appLicensingVerdict");
        }

        // device
        verdict.device = new ResponsePlayIntegrity.DeviceIntegrity();
        tmpJSONObject = responseJSON.optJSONObject("deviceIntegrity");
        if (tmpJSONObject != null) {
            JSONArray integrityArray = tmpJSONObject.optJSONArray("deviceRecognitionVerdict");
            if (integrityArray != null) {
                List<String> integrityList = new ArrayList<>();
                for (int i = 0; i < integrityArray.length(); i++) {
                    integrityList.add(integrityArray.getString(i));
                }
                String[] list = integrityList.toArray(new String[0]);
                verdict.device.deviceVerdicts = list;
            }
        }
        log(String.format(
                "Integrity token decoded, result: app %1$s; device %2$s; account %3$s.",
                verdict.getApp(),
                String.join(",", verdict.getDevice()),
                verdict.getAcc()
        ));

        // App
        // ---------------------------------
        int appResult = 0; // OK
        // The app scores 0 only when it is recognized by Play; any other value, including an empty
        // one, scores 2.
        if (!"PLAY_RECOGNIZED".equals(verdict.getApp())) {
            appResult = 2; // failed
        }
        // ---------------------------------

        // ---------------------------------
        // Device
        int deviceResult = 0;
        // Device scoring: MEETS_DEVICE_INTEGRITY or MEETS_STRONG_INTEGRITY scores 0. Without
        // either, MEETS_BASIC_INTEGRITY or MEETS_VIRTUAL_INTEGRITY scores 1, and anything else
        // scores 2. A list holding only MEETS_BASIC_INTEGRITY therefore scores 1.
        if (!(verdict.getDevice().contains("MEETS_DEVICE_INTEGRITY")
                || verdict.getDevice().contains("MEETS_STRONG_INTEGRITY"))) {
            deviceResult = 2;
            // need to check lower device integrity levels:
            if (verdict.getDevice().contains("MEETS_BASIC_INTEGRITY")
                    || verdict.getDevice().contains("MEETS_VIRTUAL_INTEGRITY")) {
                deviceResult = 1;
            }
        }
        // ---------------------------------

        // ---------------------------------
        // Licensing
        int licenseResult = 0;
        // LICENSED scores 0, UNLICENSED scores 1, and any other value scores 2.
        if ("UNLICENSED".equals(verdict.getAcc())) {
            licenseResult = 1;
        } else if (!"LICENSED".equals(verdict.getAcc())) {
            licenseResult = 2;
        }
        // ---------------------------------

        // ---------------------------------
        // Overall: the worst of the three results
        final int overallResult = Math.max(licenseResult, Math.max(appResult, deviceResult));
        // The worst score wins: app 0, device 1 and license 0 give an overall 1, which is partial.
        log("Overall device integrity: " + overallResult);
        return overallResult;
    }

    /**
     * Reissues the request without resetting, so attempts and throttleMultiplier carry over from
     * one retry to the next.
     */
    private void retryRequest(Consumer<Boolean> onIntegrityVerdict, int maxAttempts) {
        requestToken(onIntegrityVerdict, maxAttempts);
    }

    /**
     * @param onIntegrityVerdict summarized result: true if the integrity check passed;<br>
     *                           false if the device fails integrity checks<br>
     *                           null if integrity check is inconclusive
     * @param maxAttempts        check mode, 1 or 2; any other value skips the check
     *                           and reports true.
     *                           Check result is returned via callback api
     */
    public void checkIntegrity(Consumer<Boolean> onIntegrityVerdict, int maxAttempts) {
        // Only modes 1 and 2 run a check; 0, negative values and values of 3 or more report true
        // straight away.
        if (maxAttempts < 1 || maxAttempts > 2) {
            AppUtils.runOnMainThread(() -> notifyPassed(onIntegrityVerdict));
            return;
        }
        start(onIntegrityVerdict, maxAttempts);
    }

    private static void notifyInconclusive(Consumer<Boolean> onIntegrityVerdict) {
        onIntegrityVerdict.accept(null);
    }

    private static void notifyPassed(Consumer<Boolean> onIntegrityVerdict) {
        onIntegrityVerdict.accept(true);
    }

    private static void notifyResult(Consumer<Boolean> onIntegrityVerdict, int attemptsLeft) {
        // A partial result counts as a pass only in mode 1; in mode 2 it reports false.
        onIntegrityVerdict.accept(attemptsLeft == 1);
    }

    private static void notifyOk(Consumer<Boolean> onIntegrityVerdict) {
        onIntegrityVerdict.accept(true);
    }

    private static void notifyNoResult(Consumer<Boolean> onIntegrityVerdict) {
        onIntegrityVerdict.accept(null);
    }

    private static void notifyUnavailable(Consumer<Boolean> onIntegrityVerdict) {
        onIntegrityVerdict.accept(null);
    }

    private static void notifyFailed(Consumer<Boolean> onIntegrityVerdict) {
        onIntegrityVerdict.accept(false);
    }

    private static void notifyUnknown(Consumer<Boolean> onIntegrityVerdict) {
        onIntegrityVerdict.accept(null);
    }

    private void onTokenError(
            Consumer<Boolean> onIntegrityVerdict,
            int attemptsLeft,
            Exception exception
    ) {
        log("Error getting integrity token: " + exception.getMessage());
        // A message starting with -17: is treated as transient and retried. One starting with -8:
        // marks throttling, which also retries and lengthens later delays. Any other message, or
        // none at all, ends the check with null.
        boolean retry = exception.getMessage() != null && exception.getMessage().startsWith("-17:");
        if (exception.getMessage() != null && exception.getMessage().startsWith("-8:")) {
            // throttling error: retry with a longer delay
            retry = true;
            throttleMultiplier += 1;
            log("----- Throttling error, increased throttleMultiplier to " + throttleMultiplier);
        }
        if (!retry) { // permanently failed
            log("----- Permanent error, finishing checks");
            AppUtils.runOnMainThread(() -> notifyUnavailable(onIntegrityVerdict));
            return;
        }
        // At most three retries are scheduled: attempts goes 1, 2, 3, and the next retryable error
        // reports null.
        if (this.attempts >= 3) { // attempts limit reached
            log("----- ATTEMPTS LIMIT OF 4 REACHED, finishing checks");
            AppUtils.runOnMainThread(() -> notifyNoResult(onIntegrityVerdict));
            return;
        }
        this.attempts++;
        log("----- TRANSIENT ERROR, retry count: " + attempts);
        // The delay is throttleMultiplier × attempts × 2000 ms. Without throttling, the retries
        // wait 2, 4 and 6 seconds; after one throttling error, the first retry waits 2 × 1 × 2000
        // = 4 seconds.
        AppUtils.postToMainDelayed(
                () -> retryRequest(onIntegrityVerdict, attemptsLeft),
                throttleMultiplier * attempts * 2000L
        );
    }

    private void onTokenReceived(
            Consumer<Boolean> onIntegrityVerdict,
            int attemptsLeft,
            IntegrityTokenResponse response
    ) {
        log("Token received, decoding...");
        try {
            int result = evaluateToken(response.token());
            // A score of 0 reports true, 1 goes to notifyResult, and 2 reports false.
            if (result == 0) { // ok
                AppUtils.runOnMainThread(() -> notifyOk(onIntegrityVerdict));
            } else if (result == 1) { // partial
                AppUtils.runOnMainThread(() -> notifyResult(onIntegrityVerdict, attemptsLeft));
            } else { // failed
                AppUtils.runOnMainThread(() -> notifyFailed(onIntegrityVerdict));
            }
        } catch (JoseException | JSONException e) {
            AppUtils.logError(e);
            log("Error decoding integrity token: " + e.getMessage());
            // A token that cannot be decrypted or parsed reports null, not false.
            AppUtils.runOnMainThread(() -> notifyUnknown(onIntegrityVerdict));
        }
    }

    private void log(String message) {
        // Each message goes both to the debug log and to an audit event.
        AppUtils.logDebug(message);
        AuditEvent.log("log", message);
    }

    /**
     * Creates the instance on the first call; later calls return that same object and its retry
     * state.
     */
    public static IntegrityChecker getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new IntegrityChecker();
        }
        return INSTANCE;

    }

    private IntegrityChecker() {
        resetState();
    }

}
