package com.garratro.billet.clientv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.tips.TipQueue;
import app.transit.ActivityResultHolder;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.BaseActivity;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher activity: BaseActivity's start-up chain and sign-in screens, then the main screen
 * (MainFragment) once the session is ready (onReadyForInteraction).
 */
public class ActivitySplash extends BaseActivity implements MainFragment.MainHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActivityClass(ActivitySplash.class);
        super.onCreate(savedInstanceState);
    }

    /**
     * The session bootstrap is done (CityFieldsFragment → showField): the main screen replaces the
     * sign-in screens.
     */
    @Override
    protected void onReadyForInteraction() {
        replaceCurrentFragment(MainFragment.newInstance(), true);
    }

    /**
     * The locale is stored by the caller; the activity starts again so that it is applied.
     */
    public void restartForLocale(Activity activity) {
        relaunchOn(activity);
    }

    @Override
    public void onBackPressed() {
        if (dismissOverlay())
            return;
        Fragment fragment = currentFragment;
        if (fragment instanceof MainFragment) {
            if (((MainFragment) fragment).handleBackPressed())
                return;
        }
        super.onBackPressed();
    }

    /**
     * Adding cards is blocked for this user (the server field that showField handed over).
     */
    @Override
    public boolean isAddCardBlocked() {
        return hasUserBlockAddCard;
    }

    @Override
    public TipQueue getMenuHelper() {
        return getTransitionHelper();
    }

    /**
     * The screens ask to go back (MainView.goBack).
     */
    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void hideLoading() {
        View loadingView = findViewById(ResourceIds.loadingView);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        setProgressMessage(null);
    }

    /**
     * A running request's message stays in the status bar until it is cleared with null.
     */
    @Override
    public void setProgressMessage(String message) {
        if (message != null) {
            showHelp(message);
        } else {
            MessageBar bar = findViewById(ResourceIds.statusBar);
            if (bar != null)
                bar.reset();
        }
    }

    @Override
    public void setProgressRes(int resId) {
        showTitleRes(resId);
    }

    @Override
    public void showIconRes(int resId) {
        showWarningRes(resId);
    }

    /** Opens the card-payment checkout; TopUpHelper closes it by this request code (242) on timeout. */
    public void startCheckout(CheckoutSettings settings) {
        startActivityForResult(settings.createCheckoutActivityIntent(this), 242);
    }

    /**
     * Results of the activities that the screens start: posted for the dialogs that wait for them
     * (Google Pay); a paid checkout (242) confirms the order that TopUpHelper kept under
     * LAST_HP_ID, and the answer reaches the current screen as its top-up notice (or the error).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new ActivityResultHolder(requestCode, resultCode, data));
        if (requestCode == 242 && resultCode == RESULT_OK)
            TransportApiClient.getInstance().confirmHyperPayPayment(SecurePrefs.getStringPref(App.LAST_HP_ID), (answer, error) -> {
                if (error != null)
                    showError(error.getUserMessage(this));
                else if (currentFragment instanceof MainFragment)
                    ((MainFragment) currentFragment).refreshCurrent(1);
            });
    }
}
