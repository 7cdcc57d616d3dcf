/*
 * Shows short messages in a bar that grows from zero height to fit its text and shrinks back. When
 * the isStickyAllowed setting was on at construction, messages go to a dialog instead. Every
 * public setText variant funnels into showMessage, which moves to the main thread if needed. It
 * then either opens the dialog or sets the text, arms a three-second collapse timer for non-sticky
 * messages and calls expand. expand and collapse share one height animator and a state field. A
 * StateAnimatorListener records the final state and posts the end action, so a tap's action runs
 * only after the bar has collapsed.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.DrawableIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.ViewIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.Objects;

public class MessageBar extends LinearLayout {
    /**
     * Read once at construction. When true, every message, sticky or not, is shown in a dialog and
     * the bar itself never expands.
     */
    private final boolean sticky;
    private final TextView textView;

    private final ImageButton closeButton;

    private enum State {
        COLLAPSED, EXPANDING, EXPANDED, COLLAPSING,
    }

    /**
     * Lets collapse ignore repeat calls. It is written by collapse, expand and reset, and by the
     * listener when an animation ends.
     */
    private State state;
    /**
     * Only non-sticky bar messages arm it, and every new bar message cancels it first, so an older
     * timer cannot collapse newer text.
     */
    private CountDownTimer countDownTimer;

    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int foregroundColor;
    private ValueAnimator heightAnimator;
    /**
     * Close action for the current message, run after the close button collapses the bar. Each
     * collapse clears it.
     */
    private Runnable actionRunnable = null;

    public MessageBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        state = State.COLLAPSED;
        // In the layout editor sticky is forced false without reading AppSettings.
        sticky = !isInEditMode() && AppSettings.getInstance().isStickyAllowed();
        int textSize = AppUtils.spToPx(getContext(), 14);
        int maxLines = 5;
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.MessageBar);
            // Each color attribute is first tried as a resource id, resolved through
            // ContextCompat. Otherwise it is read as an inline color with a fixed default.
            int resId = typedArray.getResourceId(StyleableIds.bgColor, 0);
            if (resId != 0) {
                //noinspection ResourceAsColor
                backgroundColor = ContextCompat.getColor(getContext(), resId);
            } else {
                backgroundColor = typedArray.getColor(StyleableIds.bgColor, Color.parseColor("#ff0099cc"));
            }
            resId = typedArray.getResourceId(StyleableIds.fgColor, 0);
            if (resId != 0) {
                //noinspection ResourceAsColor
                foregroundColor = ContextCompat.getColor(getContext(), resId);
            } else {
                foregroundColor = typedArray.getColor(StyleableIds.fgColor, Color.WHITE);
            }
            resId = typedArray.getResourceId(StyleableIds.textSize, 0);
            // The fallback is the 14 sp pixel size, and only a positive result replaces it, so a
            // zero dimension keeps the default.
            float fltSize = resId != 0 ? getResources().getDimension(resId) : typedArray.getDimension(StyleableIds.textSize, textSize);
            if (fltSize > 0) {
                textSize = Math.round(fltSize);
            }
            maxLines = typedArray.getInt(StyleableIds.maxLines, 5);
            typedArray.recycle();
        } else {
            //noinspection ResourceAsColor
            backgroundColor = ContextCompat.getColor(getContext(), android.R.color.holo_blue_dark);
            //noinspection ResourceAsColor
            foregroundColor = ContextCompat.getColor(getContext(), android.R.color.white);
        }

        final int iconPad = AppUtils.dpToPx(context, 12);
        final int textPad = AppUtils.dpToPx(context, 16);

        final int iconSize = AppUtils.dpToPx(context, 48);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        // The size is already in pixels, hence COMPLEX_UNIT_PX.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setMaxLines(maxLines);
        textView.setPadding(textPad, textPad, textPad, textPad);
        textView.setClickable(true);
        addView(textView);

        layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        closeButton = new ImageButton(context);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setImageResource(DrawableIds.closeIcon);
        closeButton.setPadding(iconPad, iconPad, iconPad, iconPad);
        closeButton.setOnClickListener(this::onCloseClick);

        addView(closeButton);

        setColorBackground(backgroundColor);
        setColorForeground(foregroundColor);
        getId();
    }

    private void showMessage(String text, Runnable action, Runnable closeAction, boolean isStickyRequested) {
        // Off the main thread, the call is reposted to the view's handler and rerun from the top,
        // so every view change below happens on the main thread.
        if(!Objects.equals(Looper.getMainLooper().getThread(), Thread.currentThread())) {
            getHandler().post(() -> postShowMessage(text,action,closeAction,isStickyRequested));
            return;
        }

        actionRunnable = closeAction;
        if (sticky) {
            showDialog(text, action);
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        textView.setText(text);
        textView.setOnClickListener(view -> onTextClick(action, view));
        View closeView = closeButton;
        // Sticky bar messages show the close button and stay until tapped. Other messages hide the
        // button and collapse after 3000 ms. For example, setText called at t=0 collapses the bar
        // at about t=3 s, unless a newer message cancels the timer first.
        if (isStickyRequested) {
            closeView.setVisibility(VISIBLE);
        } else {
            closeView.setVisibility(GONE);
            // The interval equals the total duration, so onTick does no work and only onFinish
            // matters.
            countDownTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    AppUtils.runOnMainThread(this::finishTimer);
                }

                private void finishTimer() {
                    // A null end action means an automatic collapse runs no callback.
                    collapse(null);
                }
            };
            countDownTimer.start();
        }
        // Runs even when the bar is already expanded, re-measuring so the height follows the new
        // text.
        expand();
    }

    private void showDialog(String text, Runnable action) {
        Context context = App.getContext();
        int radius = AppUtils.dpToPx(context, 16);
        AlertDialog dlg = new AlertDialog.Builder(getContext())
                .setView(LayoutIds.messageDialog)
                .create();
        // Must be requested before show, while the dialog's content is not yet installed.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout's views are looked up in the show listener, after the dialog has installed
        // its content.
        dlg.setOnShowListener(dialogInterface -> onDialogShow(dlg, radius, text, action, dialogInterface));
        dlg.show();
    }

    private void collapse(Runnable endAction) {
        // Cleared before the guard, so even a collapse that does nothing drops the close action.
        // onCloseClick still hands the action over, because its argument is read before this line
        // runs.
        actionRunnable = null;
        // A collapse already running or finished is left alone: a second tap neither restarts it
        // nor posts its own end action.
        if (state == State.COLLAPSED || state == State.COLLAPSING) {
            return;
        }
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }
        // Starts from the current height, so collapsing in the middle of an expansion continues
        // from wherever the bar is.
        heightAnimator = ValueAnimator.ofInt(getHeight(), 0);
        heightAnimator.setDuration(300);
        heightAnimator.setInterpolator(new AccelerateInterpolator());
        heightAnimator.addUpdateListener(this::onCollapseUpdate);
        heightAnimator.addListener(new StateAnimatorListener(State.COLLAPSED, endAction));
        // State is set after any cancel, because the canceled listener's end callback writes its
        // own target state.
        state = State.COLLAPSING;
        heightAnimator.start();
    }

    private void expand() {
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }

        // Measuring with the current width fixed and the height unbounded gives the content's
        // natural height at this width, which becomes the animation's target.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);
        int targetHeight = getMeasuredHeight();
        heightAnimator = ValueAnimator.ofInt(getHeight(), targetHeight);
        heightAnimator.setDuration(300);
        // A tension of 1.5 makes the height briefly pass the target before settling on it.
        heightAnimator.setInterpolator(new OvershootInterpolator(1.5f));
        heightAnimator.addUpdateListener(this::onExpandUpdate);
        heightAnimator.addListener(new StateAnimatorListener(State.EXPANDED));
        state = State.EXPANDING;
        heightAnimator.start();
    }

    private void onCollapseUpdate(ValueAnimator valueAnimator) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) valueAnimator.getAnimatedValue();
        requestLayout();
    }

    private void onExpandUpdate(ValueAnimator valueAnimator) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) valueAnimator.getAnimatedValue();
        requestLayout();
    }

    /**
     * Passes the message's close action, so it runs once the bar has fully collapsed.
     */
    private void onCloseClick(View view) {
        collapse(actionRunnable);
    }

    private void postShowMessage(String text, Runnable action, Runnable closeAction, boolean isStickyRequested) {
        showMessage(text, action,  closeAction, isStickyRequested);
    }

    /**
     * Tapping the text collapses the bar and then runs that message's action. With no action, the
     * tap only collapses the bar.
     */
    private void onTextClick(Runnable action, View view) {
        collapse(action);
    }

    private static void dismissOnAccent(DialogInterface dialog, View view1) {
        dialog.dismiss();
    }

    private static void dismissOnLight(DialogInterface dialog, View view1) {
        dialog.dismiss();
    }

    private static void dismissAndRun(DialogInterface dialog, Runnable action, View view1) {
        dialog.dismiss();
        action.run();
    }

    /**
     * Colors the title with the bar's current colors and rounds its top corners, fills in the
     * message text, and gives the footer a white background with rounded bottom corners. A title,
     * message or footer view that is not found is skipped.
     */
    private void onDialogShow(AlertDialog dlg, int radius, String text, Runnable action, DialogInterface dialogInterface) {
        // The transparent window background lets the rounded corners of the title and footer show.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView t = dlg.findViewById(ViewIds.dialogTitle);
        GradientDrawable titleBg = new GradientDrawable();
        titleBg.setShape(GradientDrawable.RECTANGLE);
        titleBg.setColor(backgroundColor);
        titleBg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        if (t != null) {
            t.setBackground(titleBg);
            t.setTextColor(foregroundColor);
        }
        t = dlg.findViewById(ViewIds.dialogMessage);
        if (t != null) {
            t.setText(text);
        }
        LinearLayout footer = dlg.findViewById(ViewIds.dialogFooter);
        GradientDrawable footerBg = new GradientDrawable();
        footerBg.setShape(GradientDrawable.RECTANGLE);
        footerBg.setColor(Color.WHITE);
        footerBg.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        if (footer != null) {
            footer.setBackground(footerBg);
            CommonButtonLightAccent accentButton = footer.findViewById(ViewIds.dialogCancelButton);
            // Without an action, the accent button is hidden and the light button only dismisses.
            // With an action, the accent button dismisses and the light button dismisses and then
            // runs the action.
            if (action == null) {
                accentButton.setVisibility(GONE);
            } else {
                accentButton.setOnClickListener(view -> dismissOnAccent(dialogInterface, view));
            }
            CommonButtonLight lightButton = footer.findViewById(ViewIds.dialogOkButton);
            if (action == null) {
                lightButton.setOnClickListener(view -> dismissOnLight(dialogInterface, view));
            } else {
                lightButton.setOnClickListener(view -> dismissAndRun(dialogInterface, action, view));
            }
        }
    }

    public void setTextStickyWithAction(String text, Runnable action) {
        showMessage(text, action, null, true);
    }

    public void setTextSize(int unit, int size) {
        textView.setTextSize(unit, size);
    }

    public void reset() {
        // Stops any animation, so no end action is posted, and snaps the bar to zero height.
        if (heightAnimator != null) {
            if (heightAnimator.isRunning()) {
                heightAnimator.cancel();
            }
        }
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = 0;
        requestLayout();
        // Set after cancel, since cancel's end callback writes the animator's own target state.
        state = State.COLLAPSED;
    }

    public void setColorBackground(@ColorInt int color) {
        backgroundColor = color;
        setBackgroundColor(color);
    }


    public void setColorForeground(@ColorInt int color) {
        foregroundColor = color;

        // Pressed overlays use the foreground color at low alpha: 45 of 255 (about 18%) for the
        // close button and 33 (about 13%) for the text. Both fade out over 250 ms.
        final StateListDrawable s = new StateListDrawable();
        s.setExitFadeDuration(250);
        s.setAlpha(45);
        s.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        s.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        closeButton.setBackground(s);
        closeButton.setColorFilter(color);

        final StateListDrawable ts = new StateListDrawable();
        ts.setExitFadeDuration(250);
        ts.setAlpha(33);
        ts.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        ts.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        textView.setBackground(ts);
        textView.setTextColor(color);
    }

    public void setText(@StringRes int resId) {
        setText(getContext().getString(resId));
    }

    public void setText(String text) {
        showMessage(text, null, null, false);
    }

    public void setTextSticky(@StringRes int resId) {
        setTextSticky(getContext().getString(resId));
    }

    public void setTextSticky(String text) {
        showMessage(text, null, null, true);
    }

    public void setTextWithAction(@StringRes int resId, Runnable action) {
        showMessage(getContext().getString(resId), action, null, false);
    }

    public void setTextWithAction(String text, Runnable action) {
        showMessage(text, action, null, false);
    }

    public void setTextStickyWithAction(@StringRes int resId, Runnable action) {
        setTextStickyWithAction(getContext().getString(resId), action);
    }

    // Sets the bar state when a height animation ends and posts the end action unless the animation was canceled
    private class StateAnimatorListener implements Animator.AnimatorListener {
        /**
         * Written when the animation ends, whether it finished or was canceled.
         */
        private final State targetState;
        private final Runnable endAction;
        private boolean animationCanceled = false;

        StateAnimatorListener(State targetState) {
            this(targetState, null);
        }

        StateAnimatorListener(State targetState, Runnable endAction) {
            this.targetState = targetState;
            this.endAction = endAction;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            MessageBar.this.state = targetState;
            if (endAction != null && !animationCanceled) {
                // Posted rather than run inline, so the action runs after the animator's callbacks
                // have returned.
                MessageBar.this.getHandler().post(endAction);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Only blocks the end action. onAnimationEnd still follows and sets the target state.
            animationCanceled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
