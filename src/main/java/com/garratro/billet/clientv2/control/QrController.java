/*
 * Shows a payment QR code in a panel that slides open. setMessage renders the text into a 280 dp
 * bitmap, applies the scale from settings to the code and its surrounding bars, then expands the
 * container to 296 dp. When the expansion ends, it wires the close and lock buttons, pulses the
 * code when the scale is near full size, enables swipe navigation for a ScreenView host and spins
 * the bars continuously. stop reverses these steps. The lock button, visible only after
 * setBusy(true), freezes the bars and swipe until it is pressed again.
 */
package com.garratro.billet.clientv2.control;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import com.google.zxing.WriterException;
import app.transit.ui.MainHost;
import app.transit.ui.TaskControl;
import view.ScreenView;

public class QrController implements TaskControl {

    private MainHost host;

    private RelativeLayout container;
    private ImageView qrImage;
    private ImageView qrBars;
    private ImageButton closeButton;
    private ImageButton lockButton;
    private SeekBar batteryScaleBar;

    private boolean running;
    /**
     * Read once in the constructor, so later settings changes apply only to a new controller.
     */
    private float scale;

    private ValueAnimator expandAnimator = null;

    public QrController(View view, MainHost host) {
        this.host = host;
        container = view.findViewById(R.id.f_tags_qr_container);
        qrImage = view.findViewById(R.id.c_qr_image);
        qrBars = view.findViewById(R.id.c_qr_bars);
        closeButton = view.findViewById(R.id.c_qr_btn_close);
        lockButton = view.findViewById(R.id.c_qr_btn_lock);
        batteryScaleBar = view.findViewById(R.id.c_qr_btn_bat_scale);


        running = false;
        scale = AppSettings.getInstance().getScaleQrPay();
    }

    private void onExpandFrame(ValueAnimator va) {
        // Unlike the NFC panel, there is no null check here, so this relies on the container being
        // set.
        container.getLayoutParams().height = (int) va.getAnimatedValue();
        container.requestLayout();
    }

    private void onCollapseFrame(ValueAnimator va) {
        container.getLayoutParams().height = (int) va.getAnimatedValue();
        container.requestLayout();
    }

    @Override
    public void setMessage(String msg) {
        if (container == null) return;

        Bitmap qr_code_bmp;
        try {
            // If encoding fails, the method returns without setting running or expanding the
            // panel.
            qr_code_bmp = AppUtils.createQrBitmap(msg, AppUtils.dpToPx(App.getContext(), 280));
            qrImage.setImageBitmap(qr_code_bmp);
            qrImage.setScaleX(scale);
            qrImage.setScaleY(scale);

            qrBars.setScaleX(scale);
            qrBars.setScaleY(scale);

            running = true;
        } catch (WriterException e) {
            return;
        }

        // Built once and reused; the 296 dp target leaves room around the 280 dp code.
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofInt(0, AppUtils.dpToPx(App.getContext(), 296));
            expandAnimator.setDuration(200).setInterpolator(new AccelerateInterpolator());
            expandAnimator.setRepeatCount(0);
            expandAnimator.addUpdateListener(a -> onExpandFrame(a));
            expandAnimator.addListener(new Animator.AnimatorListener() {
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                private void closeClicked(View v) {
                    stop();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) return;
                    if (closeButton != null) {
                        closeButton.setOnClickListener((v) -> closeClicked(v));
                    }
                    if (lockButton != null) {
                        lockButton.setOnClickListener(lockListener);
                    }
                    // Only a scale above 0.99 gets the pulse, which reuses the NFC logo animator,
                    // inflated fresh each time.
                    if (scale > 0.99F) {
                        Context ctx = container.getContext();
                        AnimatorSet logoAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(ctx, R.animator.nfc_logo_anim);
                        logoAnimator.setTarget(qrImage);
                        logoAnimator.start();
                    }
                    if (host.getSplashActivity() instanceof ScreenView) {
                        host.getNavigator().setSwipeEnabled(true);
                    }
                    // Spins the bars a full turn about their centre every 600 ms, at constant
                    // speed and without end.
                    Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(600);
                    rotate.setRepeatMode(Animation.RESTART);
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setInterpolator(new LinearInterpolator());
                    qrBars.startAnimation(rotate);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled expansion collapses at once and skips the setup in
                    // onAnimationEnd.
                    cancelled = true;
                    container.getLayoutParams().height = 0;
                    container.requestLayout();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        expandAnimator.start();
    }

    @Override
    public void setBusy(boolean greyScreen) {
        if (lockButton != null) {
            lockButton.setVisibility(greyScreen ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        if (container == null) return;

        // Stops the bar spin before collapsing.
        if (qrBars.getAnimation() != null) {
            qrBars.getAnimation().cancel();
        }
        if (expandAnimator != null && expandAnimator.isRunning()) {
            // Cancelling triggers the listener's reset to zero height just before the collapse
            // animation starts from 296 dp.
            expandAnimator.cancel();
        }

        ValueAnimator collapseAnimator = ValueAnimator.ofInt(AppUtils.dpToPx(App.getContext(), 296), 0);
        collapseAnimator.setDuration(200).setInterpolator(new AccelerateInterpolator());
        collapseAnimator.setRepeatCount(0);
        collapseAnimator.addUpdateListener(a -> onCollapseFrame(a));
        collapseAnimator.start();

        if (host != null) {
            host.setLoading(false);
        }

        // Cleared even though the collapse animation is still running.
        running = false;

        if (host.getSplashActivity() instanceof ScreenView) {
            host.getNavigator().setSwipeEnabled(false);
        }
    }

    /**
     * A single listener instance is kept so each expansion attaches the same one.
     */
    private final View.OnClickListener lockListener = (v) -> onLockToggle(v);

    // Toggles the lock state kept in the button tag: locked hides the rotating bars
    private void onLockToggle(View v) {
        // A missing tag counts as unlocked. For example, null gives false, which flips to true:
        // the button turns red, the bars hide, swipe is disabled and the tag becomes true.
        boolean toggling = v.getTag() != null && ((Boolean) v.getTag());
        toggling = !toggling;
        if (toggling) {
            ((ImageButton) v).setColorFilter(Color.RED);
            if (qrBars != null) {
                if (qrBars.getAnimation() != null) {
                    qrBars.getAnimation().cancel();
                }
                qrBars.setVisibility(View.INVISIBLE);
            }
            host.getNavigator().setSwipeEnabled(false);
        } else {
            ((ImageButton) v).setColorFilter(Color.WHITE);
            host.getNavigator().setSwipeEnabled(true);
            if (qrBars != null) {
                qrBars.setVisibility(View.VISIBLE);
                Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(600);
                rotate.setRepeatMode(Animation.RESTART);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                qrBars.startAnimation(rotate);
            }
        }
        // The new state is stored only after it has been applied, so the next press reads it.
        v.setTag(toggling);
    }
}
