/*
 * Runs a four-digit PIN screen in two modes chosen by the isCheck argument: enrolling a new PIN,
 * typed on the first keypad and confirmed on the second, or checking the stored PIN with optional
 * fingerprint unlock. Keypad listeners drive a small state machine held in stage, firstPin and
 * failedAttempts, and delayed tasks posted to the main thread move it between steps. switchKeypads
 * flips the two keypads with reused animator sets. Every successful path ends in
 * returnCredentials, which hands the argument credentials and tokens to the attached ScreenView.
 * onAttach must set the listener and onViewCreated must bind the views before any keypad callback
 * runs.
 */
package com.garratro.billet.commonlib;

import fingerprint.FingerprintAuthenticator;
import fingerprint.FingerprintException;
import fingerprint.SelectionStore;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.StringPair;

import com.garratro.billet.commonlib.control.PinKeypadNew;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.finger.FingerPrintView;

import view.ScreenView;

import javax.crypto.Cipher;

/**
 * Create it through newInstance so that onCreate can read its arguments; without arguments it
 * defaults to enrollment mode with null credentials and tokens.
 */
public class PinFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String argIsCheck = "argIsCheck";
    private static final String argCredentials = "argCredentials";
    private static final String argTokens = "argTokens";

    /**
     * Packs the mode flag and the two parcelable values into the fragment arguments, which
     * onCreate restores into fields.
     */
    public static PinFragment newInstance(boolean isCheck, Credentials credentials, StringPair tokens) {

        PinFragment fragment = new PinFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(argIsCheck, isCheck);
        arguments.putParcelable(argTokens, tokens);
        arguments.putParcelable(argCredentials, credentials);
        fragment.setArguments(arguments);

        return fragment;
    }

    // -------------------------------------------------------------------------------------------- non-android

    private boolean isSequentialPin(String pin) {
        // PINs shorter than two characters count as too simple; an empty string also returns here,
        // so chars[0] below is never read on an empty array.
        if (pin.length() < 2) return true;
        char[] chars = pin.toCharArray();
        // First rule: a PIN whose characters are all equal, such as 1111, counts as too simple.
        boolean isSame = true;
        char ch0 = chars[0];
        for (char ch : chars) {
            if (ch != ch0) {
                isSame = false;
                break;
            }
        }
        if (isSame) return true;

        // Second rule: each digit must be exactly one more than the one before, so 7890 passes (7
        // to 8, 8 to 9, then the 9 to 0 wrap) and 1357 fails at 1 to 3. Descending runs such as
        // 4321 give a difference of minus one and are not flagged.
        boolean isSequence = true;
        for (int i = 1; i < chars.length; i ++) {
            char ch1 = chars[i - 1];
            char ch2 = chars[i];
            // 9 -> 0 wraps around and still counts as a sequence
            if (ch1 == '9' && ch2 == '0') continue;
            else if (ch1 == '0' && ch2 == '9') isSequence = false;
            else if (ch2 - ch1 != 1) isSequence = false;
        }

        // True only when every adjacent pair passed; one failing pair leaves the flag false, even
        // though the loop keeps running.
        return isSequence;
    }

    // -------------------------------------------------------------------------------------------- runnables

    private final Runnable resetTask = this::resetToFirstPin;

    // -------------------------------------------------------------------------------------------- pin keypad input listeners

    private final PinKeypadNew.PinReadyListener enterPinListener = this::onPinEntered;
    /**
     * Check mode routes finished PINs to onPinChecked; enrollment, and the confirm keypad in every
     * mode, use onPinEntered, as wired in onViewCreated.
     */
    private final PinKeypadNew.PinReadyListener checkPinListener = this::onPinChecked;

    /**
     * Returns enrollment to its first step after a mismatch. It runs delayed, so the context check
     * skips it if the fragment detached meanwhile; resetting firstPin and stage makes the next
     * complete PIN count as a new first entry.
     */
    private void resetToFirstPin() {
        if (getContext() == null) return;
        firstPin = "";
        stage = 1;
        firstPinKeypad.setPin("");
        switchKeypads(1);
    }

    /**
     * Posted 300 ms after a rejected simple PIN, so the shake starts before the digits are
     * cleared.
     */
    private void clearPinInput() {
        firstPinKeypad.setPin("");
    }

    /**
     * Posted 700 ms after the first PIN is accepted; the context guard keeps the flip from
     * touching views after detach.
     */
    private void switchToConfirmStage() {
        if (getContext() == null) return;
        switchKeypads(2);
    }

    /**
     * Stage 1 validates and stores the first PIN; any other stage compares the typed PIN against
     * it as the confirmation.
     */
    private void onPinEntered(String pin) {

        if (stage == 1) {

            // The simplicity rule applies only when the setting enables it; a rejected PIN leaves
            // stage at 1, so the user retypes the first PIN.
            if (AppSettings.getInstance().isCreatePinCheck() && isSequentialPin(pin)) {

                listener.showStatus(StringIds.pinTooSimple);
                firstPinKeypad.shake();
                AppUtils.postToMainDelayed(this::clearPinInput, 300);

            } else {
                // Stage becomes 2 before the 700 ms flip delay, so any PIN completed in that
                // window is already handled as a confirmation.
                firstPin = pin;
                stage = 2;

                // Clears the confirm keypad so digits from an earlier attempt do not show when it
                // flips in.
                secondPinKeypad.setPin("");
                secondPinKeypad.postDelayed(this::switchToConfirmStage, 700);
            }

        } else {

            // A mismatch restarts enrollment from the first PIN after 700 ms through resetTask,
            // not just the confirmation.
            if (!firstPin.equals(pin)) {

                secondPinKeypad.shake();
                listener.showStatus(StringIds.pinMismatch);
                AppUtils.postToMainDelayed(resetTask, 700);

            } else {

                // On a match the PIN is stored and the screen left only while a listener is
                // attached; otherwise nothing is saved.
                if (listener != null) {
                    if (SelectionStore.isFingerprintEnabled()) SelectionStore.enableFingerprint();
                    else SelectionStore.disableFingerprint();

                    SecurePrefs securePrefs = SecurePrefs.getInstance();
                    securePrefs.storePacketName(pin);

                    SecurePrefs.putLongPref("regCityId", 0L);

                    // returnCredentials rechecks the context itself because it runs after this 400
                    // ms delay.
                    AppUtils.postToMainDelayed(this::returnCredentials, 400);
                }
            }
        }
    }

    /**
     * Same effect as clearPinInput; in check mode it runs 400 ms after the shake for a wrong PIN.
     */
    private void clearPinAfterDelay() {
        firstPinKeypad.setPin("");
    }

    /**
     * Runs when a lockout delay ends: hides the lock hint, shows a banner with the remaining
     * tries, then clears and re-enables the keypad so the next PIN can be checked.
     */
    private void showLockoutTimer(TextView lockTitleView) {
        if (getContext() == null) return;
        firstPinKeypad.shake();
        AppUtils.animateVisibility(hintContainer, View.INVISIBLE);
        lockTitleView.setText(StringIds.lockoutTitle);
        // With 5 retries allowed and 3 failures this gives 2; it is at least 1 while the retry
        // setting is unchanged, since reaching the limit returns before any timer is posted.
        int attemptsLeft = AppSettings.getInstance().getValidatePinRetries() - failedAttempts;
        String attemptsMsg = getString(StringIds.attemptsLeft, attemptsLeft);
        listener.showBanner(getString(StringIds.wrongPin) + "\n\n" + attemptsMsg);
        firstPinKeypad.setPin("");
        firstPinKeypad.setInputEnabled(true);
    }

    /**
     * Checks the typed PIN against the stored one. With the timeout setting off, every failure
     * only shakes and shows a status, with no limit. With it on, the first failure is handled the
     * same way, later ones lock input for a growing delay, and reaching the retry count locks it
     * with no timer.
     */
    private void onPinChecked(String pin) {

        // Once the limit is reached under the timeout setting, input is ignored before the stored
        // PIN is even checked.
        if (AppSettings.getInstance().isValidatePinTimeout()
                && failedAttempts >= AppSettings.getInstance().getValidatePinRetries()) return;
        boolean isCorrect = SecurePrefs.getInstance().checkPacketName(pin);
        if (isCorrect) AppUtils.postToMainDelayed(this::returnCredentials, 400);
        else {
            // failedAttempts is never reset in this class, so delays keep growing for the life of
            // the fragment instance.
            failedAttempts ++;
            if (!AppSettings.getInstance().isValidatePinTimeout() || failedAttempts == 1) {
                firstPinKeypad.shake();
                listener.showStatus(StringIds.wrongPin);
                AppUtils.postToMainDelayed(this::clearPinAfterDelay, 400);
            } else {
                // At the limit the keypad stays disabled, a help message shows and loading is
                // switched on; nothing posted here re-enables input.
                if (failedAttempts >= AppSettings.getInstance().getValidatePinRetries()) {
                    firstPinKeypad.setInputEnabled(false);
                    listener.showHelp(getString(StringIds.tooManyAttempts));
                    listener.setLoading(true);
                    return;
                }

                // The lock title shows the locked hint while the container is visible;
                // showLockoutTimer later replaces that text and hides the container.
                TextView lockTitleView = hintContainer.findViewById(ResIds.lockTitle);
                lockTitleView.setText(StringIds.lockedHint);
                AppUtils.animateVisibility(hintContainer, View.VISIBLE);
                firstPinKeypad.setInputEnabled(false);
                long timeoutDelay;
                // The delay grows with failures: second 5 s, third 20 s, fourth 60 s, fifth and
                // later 5 minutes, so with 6 retries the fifth failure waits 300000 ms.
                if (failedAttempts == 2) timeoutDelay = 5 * 1000L;
                else if (failedAttempts == 3) timeoutDelay = 20 * 1000L;
                else if (failedAttempts == 4) timeoutDelay = 60 * 1000L;
                else timeoutDelay = 5 * 60 * 1000L;
                // The lambda captures lockTitleView so the delayed task updates it without another
                // lookup.
                AppUtils.postToMainDelayed(() -> showLockoutTimer(lockTitleView), timeoutDelay);
            }
        }
    }

    // -------------------------------------------------------------------------------------------- menu listeners

    private boolean onCheckButtonAction(int menuKey) {

        // Returns true for every key; when detached or without a listener nothing else happens.
        if (getContext() == null || listener == null) return true;

        // Either cancel key clears the loading state; the info key opens an info view with fixed
        // text and flags.
        if (menuKey == ResIds.cancel || menuKey == ResIds.cancel2) listener.setLoading(false);
        else if (menuKey == ResIds.info) listener.showInfo(null, null,
                "26446 v5.16721 - enr.transit.maf", true, true, false,
                true, true);

        return true;
    }

    /**
     * Enrollment counterpart of onCheckButtonAction: only the second cancel key clears loading,
     * and the info text differs.
     */
    private boolean onEnrollButtonAction(int menuKey) {

        if (getContext() == null || listener == null) return true;

        if (menuKey == ResIds.cancel2) listener.setLoading(false);
        else if (menuKey == ResIds.info) listener.showInfo(null, null,
                "enr.transit.maf", true, true, false,
                true, true);

        return true;
    }

    // -------------------------------------------------------------------------------------------- fingerprint

    private final FingerprintAuthenticator.Callback fingerprintCallback = new FingerprintAuthenticator.Callback() {

        // Success dismisses any open header menu and leaves the screen the same way a correct PIN
        // does.
        @Override
        public void onSucceeded() {
            if (header != null) header.dismissMenu();
            returnCredentials();
        }

        @Override
        public void onError(int code, String errString) {
            // Errors and failed matches are only logged and shown on the fingerprint view; the PIN
            // keypad is left as it is.
            AppUtils.logDebug("ERROR: " + code + " " + errString);
            if (fingerPrintView != null) fingerPrintView.showError();
        }

        @Override
        public void onHelp(int code, String helpString) {
            // nothing
        }

        @Override
        public void onFailed() {
            AppUtils.logDebug("ERROR: " + "FAIL");
            if (fingerPrintView != null) fingerPrintView.showError();
        }
    };

    /**
     * Set when a scan starts and cancelled in onPause; null means there is no scan to cancel.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Does nothing when the fingerprint view is missing from the layout or was already released by
     * returnCredentials or onDetach.
     */
    private void setFingerPrintListening(boolean listening) {
        if (fingerPrintView != null) {
            if (listening) {
                fingerPrintView.setVisibility(View.VISIBLE);
                fingerPrintView.startAnimation();
            } else {
                fingerPrintView.stopAnimation();
                fingerPrintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void startFingerprintAuth() {

        // Cleared first so any early return below leaves no stale signal for onPause to cancel.
        cancellationSignal = null;
        if (getContext() == null || getActivity() == null) return;
        // A scan starts only when fingerprint use is enabled, a manager exists, a fingerprint is
        // enrolled and SelectionStore yields a cipher; otherwise only the PIN keypad is used.
        if (!SelectionStore.isFingerprintEnabled()) return;
        FingerprintManager manager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);

        if (manager == null || !manager.hasEnrolledFingerprints()) return;
        try {
            Cipher cipher = SelectionStore.createCipher();
            if (cipher == null) return;
            FingerprintAuthenticator auth = new FingerprintAuthenticator(getActivity());
            // The returned signal is kept for onPause; a FingerprintException is only logged and
            // leaves the signal null.
            cancellationSignal = auth.authenticate(manager, new FingerprintManager.CryptoObject(cipher), fingerprintCallback);
        } catch (FingerprintException e) {
            AppUtils.logError(e);
        }
    }

    // -------------------------------------------------------------------------------------------- animation

    private AnimatorSet firstAnimatorSet = null, secondAnimatorSet = null;
    /**
     * Zero means the keypads' camera distance is not set yet; the first flip sets it once.
     */
    private int cameraDistance = 0;

    /**
     * The first animator set plays on the outgoing keypad and the second on the incoming one.
     * toStage 2 flips from entry to confirmation, any other value flips back, and the header shows
     * the matching title once the flip ends.
     */
    private void switchKeypads(int toStage) {
        int titleKey = toStage == 2 ? StringIds.confirmPin : StringIds.enterPin;
        final String hint = getString(titleKey);

        // The animator sets are loaded once and reused on every flip, which is why their targets
        // and listeners are reset below.
        if (firstAnimatorSet == null)
            firstAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), FragmentTransitions.firstAnimator);

        if (secondAnimatorSet == null)
            secondAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), FragmentTransitions.secondAnimator);

        // The distance is scaled by screen density; with density 2.0 both keypads get 8000.
        if (cameraDistance == 0) {
            cameraDistance = 4000;
            float scale = getResources().getDisplayMetrics().density * cameraDistance;
            firstPinKeypad.setCameraDistance(scale);
            secondPinKeypad.setCameraDistance(scale);
        }

        final View outgoing, incoming;
        if (toStage == 2) {
            outgoing = firstPinKeypad;
            incoming = secondPinKeypad;
        } else {
            outgoing = secondPinKeypad;
            incoming = firstPinKeypad;
        }

        firstAnimatorSet.setTarget(outgoing);
        // Removing old listeners stops handlers from earlier flips, which captured other outgoing
        // and incoming views, from firing again.
        firstAnimatorSet.removeAllListeners();
        firstAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                outgoing.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Both keypads refuse input while the flip runs, so no PIN can complete
                // mid-animation.
                firstPinKeypad.setInputEnabled(false);
                secondPinKeypad.setInputEnabled(false);
            }
        });


        secondAnimatorSet.setTarget(incoming);
        secondAnimatorSet.removeAllListeners();
        secondAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The incoming keypad becomes visible as its animation starts, so its entrance is
                // drawn.
                incoming.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Input is re-enabled and the title updated only when the incoming half finishes;
                // onAnimationCancel routes here so a cancelled flip does not leave both keypads
                // disabled.
                firstPinKeypad.setInputEnabled(true);
                secondPinKeypad.setInputEnabled(true);
                header.setText(hint);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        });

        // Both sets start together; their timing comes from the loaded animator resources.
        firstAnimatorSet.start();
        secondAnimatorSet.start();
    }

    // -------------------------------------------------------------------------------------------- return results

    public void returnCredentials() {
        // Runs from delayed tasks and the fingerprint callback, so it returns quietly once the
        // fragment has no context.
        if (getContext() == null) return;
        // In check mode the fingerprint view is reset and released, so later pauses and detaches
        // skip it.
        if (isCheck && fingerPrintView != null) {
            fingerPrintView.reset();
            fingerPrintView = null;
        }
        // Passes on the credentials and tokens from the arguments; this class assigns them only in
        // onCreate.
        listener.openScreen(credentials, tokens);
    }

    // -------------------------------------------------------------------------------------------- lifecycle

    private Credentials credentials;
    private StringPair tokens;
    /**
     * Filled in onCreate from the arguments; isCheck selects check mode over enrollment.
     */
    private boolean isCheck;
    /**
     * Set in onAttach and set to null in onDetach.
     */
    private ScreenView listener;

    @Override
    public String toString() {
        // Reports only the simple class name, such as PinFragment.
        return PinFragment.this.getClass().getSimpleName();
    }

    /**
     * Bound in onViewCreated; fingerPrintView may be null and is also set to null once released.
     */
    private FingerPrintView fingerPrintView;
    private ViewGroup hintContainer;
    private PinKeypadNew firstPinKeypad, secondPinKeypad;
    private ToolbarButtons header;

    /**
     * Enrollment step: 1 while the first PIN is typed, 2 while it is confirmed; firstPin carries
     * the first entry between steps.
     */
    private int stage = 1;
    private String firstPin = "";

    /**
     * Counts wrong PINs in check mode; compared with the retry setting to choose the lockout
     * delays.
     */
    private int failedAttempts = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.logDebug("FRAGMENT PIN ON ATTACH");
        // The host must implement ScreenView, tried on the activity first and then the parent
        // fragment; any other host fails at once with a RuntimeException.
        if (context instanceof ScreenView) listener = (ScreenView) context;
        else if (getParentFragment() instanceof ScreenView) listener = (ScreenView) getParentFragment();
        else throw new RuntimeException(getClass().getSimpleName() +  " can be attached only to " + ScreenView.class.getSimpleName() + " implementation.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("FRAGMENT PIN ON CREATE");
        // Without arguments the fields keep their defaults: enrollment mode with null credentials
        // and tokens.
        if (getArguments() != null) {
            isCheck = getArguments().getBoolean(argIsCheck);
            tokens = getArguments().getParcelable(argTokens);
            credentials = getArguments().getParcelable(argCredentials);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.logDebug("FRAGMENT PIN ON CREATE VIEW");
        // Inflated without attaching to the container, which the fragment manager does itself.
        return inflater.inflate(LayoutIds.pinFragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
         AppUtils.logDebug("FRAGMENT PIN ON DETACH");
        // With the listener gone, the menu handlers and the matched-PIN branch of onPinEntered do
        // nothing.
        listener = null;
        if (fingerPrintView != null) {
            fingerPrintView.reset();
            fingerPrintView = null;
        }
    }

    @Override
    public void onPause() {
        AppUtils.logDebug("FRAGMENT PIN ON PAUSE");
        super.onPause();
        // Stops any running fingerprint scan while paused; onResume starts a new one.
        if (cancellationSignal != null) cancellationSignal.cancel();
        if (isCheck) setFingerPrintListening(false);
        // Closes any header menu left open when the screen pauses.
        if (header != null) header.dismissMenu();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        AppUtils.logDebug("FRAGMENT PIN ON RESUME");
        super.onResume();
        // Only check mode uses fingerprint, and only when SelectionStore reports it both enabled
        // and set up.
        if (!isCheck) return;
        if (SelectionStore.isFingerprintEnabled() && SelectionStore.isFingerprintSetUp()) {
            startFingerprintAuth();
            setFingerPrintListening(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.logDebug("FRAGMENT PIN ON VIEW CREATED");
        // Returns before any field is bound if there is no view.
        if (getView() == null) return;

        // Check mode gets the check menu and handler, enrollment the enroll menu and handler.
        header = new ToolbarButtons(getView().findViewById(ResIds.toolbar), "");
        header.setMenu(isCheck ? KeyIds.checkMenu : KeyIds.enrollMenu,
                isCheck ? this::onCheckButtonAction : this::onEnrollButtonAction);

        this.fingerPrintView = getView().findViewById(ResIds.fingerPrintView);

        this.hintContainer = getView().findViewById(ResIds.hintContainer);

        this.firstPinKeypad = getView().findViewById(ResIds.firstPinKeypad);
        // In check mode the first keypad checks PINs and hides its digits; in enrollment it feeds
        // onPinEntered and shows them in short form.
        this.firstPinKeypad.setOnReadyListener(isCheck ? checkPinListener : enterPinListener);

        this.header.setText(getString(isCheck ? StringIds.checkPin : StringIds.enterPin));
        this.firstPinKeypad.setPinSize(4);
        this.firstPinKeypad.setDisplay(isCheck ? PinKeypadNew.DisplayMode.HIDDEN : PinKeypadNew.DisplayMode.SHORT);

        // The second keypad is reached only in enrollment, through switchKeypads, and always
        // reports to onPinEntered as the confirmation step.
        this.secondPinKeypad = getView().findViewById(ResIds.secondPinKeypad);
        this.secondPinKeypad.setOnReadyListener(enterPinListener);
        this.secondPinKeypad.setPinSize(4);
        this.secondPinKeypad.setDisplay(PinKeypadNew.DisplayMode.SHORT);
    }
}
