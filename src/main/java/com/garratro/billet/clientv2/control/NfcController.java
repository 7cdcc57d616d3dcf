/*
 * Drives the NFC tag panel. setMessage checks device security and NFC, stores the token and
 * expands the container. When the expansion ends, it starts polling through a QrSession, arms a
 * 30-second timeout, wraps the token with QrCrypto and shows a prompt. The session reports back
 * through onProgress and onResult, which swap the idle logo for the green or red one, vibrate and
 * show a message; once a report sets finished, later reports are ignored. setBusy undoes all of
 * this and collapses or instantly hides the panel, and destroy drops every view reference.
 */
package com.garratro.billet.clientv2.control;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettings;

import app.util.AppUtils;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import enr.transit.maf.R;

import app.qr.QrCrypto;
import app.qr.QrSession;

import bpc.billet.transport.bpclibrary.nfclibrary.DeviceSecurityUtils;
import nfc.NfcState;

import app.transit.ui.MainHost;
import app.transit.ui.ProgressListener;
import app.transit.ui.TaskHandle;

/**
 * Acts as the task handle the host drives and as the progress listener that setPolling hands to
 * the QrSession.
 */
public class NfcController implements TaskHandle, ProgressListener {

    private MainHost host;

    private QrSession session;

    private ImageView logo;
    private ImageView redLogo;
    private ImageView greenLogo;
    private TextView errorText;
    private TextView closeButton;

    private RelativeLayout container;

    // Placeholder token used while no scan is active
    private String token = "123=";
    /**
     * Created only when the expansion finishes and released in setBusy, so it is null if setBusy
     * runs before the first expansion completes.
     */
    private String encryptedToken;

    /**
     * True only between the end of an expansion and the next setBusy.
     */
    private boolean running = false;

    /**
     * Holds at most one pending timeout, because scheduleTimeout clears the old handler before
     * posting a new one.
     */
    private Handler timeoutHandler = null;

    /**
     * Inflated once and retargeted on each start, so the idle, green and red logos share one
     * animator set.
     */
    private AnimatorSet logoAnimator = null;
    private ValueAnimator expandAnimator = null;

    /**
     * Set by onProgress or a true onResult and cleared by setMessage; while set, showMessage and
     * both callbacks return early.
     */
    private boolean finished = false;

    public NfcController(View rootView, MainHost host) {
        this.host = host;
        container = rootView.findViewById(R.id.f_tags_nfc_container);
        closeButton = rootView.findViewById(R.id.c_nfc_close);
        logo = rootView.findViewById(R.id.c_nfc_logo);
        redLogo = rootView.findViewById(R.id.c_nfc_logo_red);
        greenLogo = rootView.findViewById(R.id.c_nfc_logo_green);
        errorText = rootView.findViewById(R.id.c_nfc_error);

        // A non-enabled state is only logged and audited; construction continues either way.
        int initCode = NfcSettingsFactory.getInstance(App.getContext()).checkNfcState();
        if (initCode != NfcSettings.NFC_STATE_ENABLED) {
            String error_msg = "HCE INIT ERROR CODE: " + initCode;
            AuditEvent.log("nfc", error_msg);
            AppUtils.logDebug(error_msg);
        }
    }

    private void hideError() {
        AppUtils.animateVisibility(errorText, View.INVISIBLE);
    }

    private void onExpandFrame(ValueAnimator va) {
        if (container != null) {
            // ofInt yields Integer values, and requestLayout is needed for the new height to take
            // effect.
            container.getLayoutParams().height = (int) va.getAnimatedValue();
            container.requestLayout();
        }
    }

    private void onCollapseFrame(ValueAnimator va) {
        if (container != null) {
            container.getLayoutParams().height = (int) va.getAnimatedValue();
            container.requestLayout();
        }
    }

    private void onTimeout() {
        setBusy(false);
    }

    /**
     * With stopAfterMessageDelay, the delay replaces the pending timeout, so the whole panel
     * closes through setBusy(false); otherwise only the text is hidden. A delay of zero or less
     * leaves the text showing.
     */
    private void showMessage(int message, int hideAfterMs, boolean stopAfterMessageDelay) {
        if (errorText == null || finished) return;

        errorText.setText(message);
        AppUtils.animateVisibility(errorText, View.VISIBLE);

        if (hideAfterMs > 0) {
            if (stopAfterMessageDelay) {
                scheduleTimeout(true, hideAfterMs);
            } else {
                errorText.postDelayed(() -> hideError(), hideAfterMs);
            }
        }
    }

    private void setPolling(boolean on) {
        // The session is created lazily and reused, so later start and stop calls act on the same
        // instance.
        if (session == null) {
            session = new QrSession();
        }
        if (on) {
            session.start(this);
        } else {
            session.stop();
        }
    }

    private void scheduleTimeout(boolean start, long delay) {
        // Clearing first means a call with start false only cancels, and a call with start true
        // restarts the countdown from zero.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (start) {
            // The main looper makes onTimeout, and so setBusy, run on the UI thread.
            timeoutHandler = new Handler(Looper.getMainLooper());
            timeoutHandler.postDelayed(() -> onTimeout(), delay);
        }
    }

    private void vibrate(VibrationPattern pattern) {
        if (container == null || container.getContext() == null) return;

        Vibrator vibrator =
                (Vibrator) container.getContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator()) {
            // A repeat index of -1 plays the waveform once; FAIL_HARD {0, 250, 250, 500} waits 0
            // ms, vibrates 250 ms, pauses 250 ms, then vibrates 500 ms.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern.getPattern(), -1));
        }
    }

    private void startLogoAnimation(ImageView logo) {
        if (logo == null) return;
        if (logoAnimator == null) {
            // The first call needs a non-null container, because its context inflates the
            // animator.
            Context ctx = container.getContext();
            logoAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(ctx, R.animator.nfc_logo_anim);
        }
        logoAnimator.setTarget(logo);
        logoAnimator.start();
    }

    private static void openSecuritySettings(ActivitySplash splash) {
        splash.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    private static void openNfcSettings(ActivitySplash splash) {
        splash.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }

    /**
     * Security is checked before NFC, so a device failing both is first sent to security settings.
     * It returns true only when both pass; otherwise it shows a dialog whose button opens the
     * matching settings screen, with no cancel action, and returns false.
     */
    public static boolean checkNfcEnabled(Context context, ActivitySplash splash) {
        if (context == null || splash == null) return false;
        String title, msg, btn;
        Runnable onPositive;
        if (!DeviceSecurityUtils.isSecure(context)) {
            title = context.getString(R.string.f_tags_nfc_dlg_security_title);
            msg = context.getString(R.string.f_tags_nfc_dlg_security_msg);
            btn = context.getString(R.string.dlg_button_open_settings);
            onPositive = () -> openSecuritySettings(splash);
        } else if (!NfcState.isEnabled(context)) {
            title = context.getString(R.string.f_tags_nfc_dlg_enable_title);
            msg = context.getString(R.string.f_tags_nfc_dlg_enable_msg);
            btn = context.getString(R.string.dlg_button_open_settings);
            onPositive = () -> openNfcSettings(splash);
        } else {
            return true;
        }
        AppUtils.showConfirmCancelDialog(splash, title, msg, btn, android.R.drawable.ic_dialog_info, onPositive, null);

        return false;
    }

    private void animateGreenLogo() {
        startLogoAnimation(greenLogo);
    }

    private void animateRedLogo() {
        startLogoAnimation(redLogo);
    }

    @Override
    public void setMessage(String msg) {
        if (container == null || host == null) return;
        if (!checkNfcEnabled(container.getContext(), host.getSplashActivity())) {
            // When the checks fail, the host is put in its loading state and the panel is never
            // expanded.
            host.setLoading(true);
            return;
        }
        AppUtils.logDebug("NFC TOKEN: <hidden>");

        // The raw token is kept here and encrypted only at the end of the expansion, through
        // getToken.
        token = msg;

        // Built once, from 0 to 296 dp over 200 ms, so its listener and the cancelled flag are
        // reused for every scan.
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofInt(0, AppUtils.dpToPx(App.getContext(), 296));
            expandAnimator.setDuration(200).setInterpolator(new AccelerateInterpolator());
            expandAnimator.setRepeatCount(0);
            expandAnimator.addUpdateListener(a -> onExpandFrame(a));
            expandAnimator.addListener(new Animator.AnimatorListener() {
                // onAnimationEnd also fires after a cancel; this flag, reset on each start, keeps
                // a cancelled expansion from starting a scan.
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                private void closeClicked(View v) {
                    setBusy(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) return;
                    if (closeButton != null) {
                        closeButton.setOnClickListener((v) -> closeClicked(v));
                    }
                    // The 30-second timeout is armed before polling starts, so a scan that never
                    // reports still closes through onTimeout.
                    scheduleTimeout(true, 30000L);
                    setPolling(true);
                    encryptedToken = QrCrypto.createToken(getToken());
                    startLogoAnimation(logo);
                    running = true;
                    // This prompt hides after 2 s without closing the panel.
                    showMessage(R.string.nfc_msg_apply_phone, 2000, false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                    if (container != null) {
                        // A cancelled expansion drops straight to zero height instead of animating
                        // back.
                        container.getLayoutParams().height = 0;
                        container.requestLayout();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Resets the logos and text to the idle state, because a previous result may have left the
        // red or green logo visible.
        logo.setVisibility(View.VISIBLE);
        redLogo.setVisibility(View.INVISIBLE);
        greenLogo.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);

        expandAnimator.start();

        // Cleared after start so that this scan's callbacks are accepted again.
        finished = false;
    }

    @Override
    public void setBusy(boolean greyScreen) {
        scheduleTimeout(false, 0);
        QrCrypto.releaseToken(encryptedToken);

        if (expandAnimator != null && expandAnimator.isRunning()) {
            // Cancelling here triggers onAnimationCancel, which zeroes the height and blocks the
            // end-of-expansion steps.
            expandAnimator.cancel();
        }

        setPolling(false);

        token = "123=";
        running = false;

        if (host != null) {
            host.setLoading(greyScreen);
        }

        if (container == null) return;

        if (greyScreen) {
            container.getLayoutParams().height = 0;
            container.requestLayout();

        } else {
            // Always collapses from the full 296 dp, even when the panel is only partly open.
            ValueAnimator collapseAnimator = ValueAnimator.ofInt(AppUtils.dpToPx(App.getContext(), 296), 0);
            collapseAnimator.setDuration(200).setInterpolator(new AccelerateInterpolator());
            collapseAnimator.setRepeatCount(0);
            collapseAnimator.addUpdateListener(a -> onCollapseFrame(a));
            collapseAnimator.start();
        }
    }

    @Override
    public void destroy() {
        // Polling and the timeout are stopped before the view references are cleared below.
        setPolling(false);

        ViewPropertyAnimator animator = logo != null ? logo.animate() : null;
        if (animator != null) {
            animator.cancel();
        }

        scheduleTimeout(false, 0);

        // After this, the null guards in showMessage, vibrate and the frame handlers turn later
        // callbacks into no-ops.
        logo = null;
        redLogo = null;
        greenLogo = null;
        closeButton = null;
        errorText = null;
        container = null;
        host = null;

        // Cancelled after the container is cleared, so onAnimationCancel skips the height reset.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
    }

    @Override
    public void onProgress(int message) {
        if (finished) return;
        AppUtils.animateVisibilityWithCallback(logo, View.INVISIBLE, null);
        AppUtils.animateVisibilityWithCallback(greenLogo, View.VISIBLE, () -> animateGreenLogo());
        showMessage(message, 3000, true);
        vibrate(VibrationPattern.SUCCESS);
        // Set after showMessage, which would return early if finished were already true.
        finished = true;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onResult(boolean success, int message) {
        if (finished) return;
        // A true flag ends the scan with the red logo, a hard vibration and a closing message. A
        // false flag gives a soft vibration and a transient message, and polling continues.
        if (success) {
            AppUtils.animateVisibilityWithCallback(logo, View.INVISIBLE, null);
            AppUtils.animateVisibilityWithCallback(redLogo, View.VISIBLE, () -> animateRedLogo());
            vibrate(VibrationPattern.FAIL_HARD);
            showMessage(message, 3000, true);
            finished = true;
        } else {
            vibrate(VibrationPattern.FAIL_SOFT);
            showMessage(message, 3000, false);
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Each array alternates wait and vibrate durations in milliseconds, starting with a wait.
     */
    public enum VibrationPattern {
        SUCCESS(new long[]{0, 1000}),
        FAIL_SOFT(new long[]{0, 250}),
        FAIL_HARD(new long[]{0, 250, 250, 500});

        private final long[] pattern;

        VibrationPattern(long[] pattern) {
            this.pattern = pattern;
        }

        public long[] getPattern() {
            return pattern;
        }
    }

}
