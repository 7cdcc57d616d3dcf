/*
 * Registration screen for a phone number passed in as an argument. It checks three text fields,
 * then calls AuthApi.checkRegistration; on an OK status it saves the send time and the number and
 * asks the host for the number check dialog in CHECK_NUMBER mode. The text fields and three
 * switches are saved to and restored from SecurePrefs. A resend wait of smsTimer seconds from
 * lastOtpTime is shown by a Timer whose CountdownTask runs each second off the main thread and
 * posts text changes back to it. The host is a ScreenView found in onAttach and cleared in
 * onDetach.
 */
package com.garratro.billet.commonlib.dsk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.ui.binding2.SettingsScreenBinding;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.HtmlBottomSheet;
import com.garratro.billet.commonlib.IdConstants;
import com.garratro.billet.commonlib.KeyIds;
import com.garratro.billet.commonlib.PhoneAuthFragment;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.data.dto.ServerCity;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import retrofit2.Call;

import view.ScreenView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OtpRegistrationFragment extends Fragment implements HtmlBottomSheet.DismissListener {

    /**
     * Holds the phone number from the argAccessToken argument; it is sent in the registration
     * request and formatted for display.
     */
    private String accessToken;
    private ScreenView host;
    private SettingsScreenBinding binding;
    /**
     * Volatile because both the timer thread and the main thread replace it through stopCountdown.
     */
    private volatile Timer countdownTimer;

    Call<AuthApi.AuthResponse> pendingCall;

    private final CompoundButton.OnCheckedChangeListener checkboxListener
            = (v, s) -> onCheckboxChanged(v, s);

    private final View.OnClickListener infoListener
            = (v) -> onInfoClick(v);

    /**
     * Stores phone under argAccessToken; onCreate reads it back into accessToken, and the fragment
     * arguments keep it across recreation.
     */
    public static OtpRegistrationFragment newInstance(String phone) {
        OtpRegistrationFragment fragment = new OtpRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argAccessToken", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses the activity context as host when it implements ScreenView, else the parent fragment;
     * with neither, attaching throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object looked = context;
        if (!(context instanceof ScreenView)) {
            if (!(getParentFragment() instanceof ScreenView)) {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                        + ScreenView.class.getSimpleName() + " implementation.");
            }
            looked = getParentFragment();
        }
        this.host = (ScreenView) looked;
    }

    /**
     * Reads the access token argument.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accessToken = getArguments().getString("argAccessToken");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsScreenBinding.inflate(inflater);

        ToolbarButtons alt
                = new ToolbarButtons(binding.getRoot()
                .findViewById(ResourceIds.toolbar), getString(StringIds.registrationTitle));
        alt.setMenu(KeyIds.registrationMenu, v -> {
            return onEditorAction(v);
        });

        binding.darkText.setText(AppUtils.formatPhoneNumber(requireContext(), accessToken));
        showRemainingTime(getRemainingSeconds());

        // three switch states stored as '0'/'1' characters
        String prefs = SecurePrefs.getStringPref("s38");
        // A missing or malformed value falls back to all three switches off.
        if (prefs.length() != 3) {
            prefs = "000";
        }

        // Each switch is set before its listener is attached, so restoring it does not write the
        // preference back.
        binding.firstSwitch.setChecked(prefs.charAt(0) != '0');
        binding.firstSwitch.setOnCheckedChangeListener(this.checkboxListener);
        binding.secondSwitch.setChecked(prefs.charAt(1) != '0');
        binding.secondSwitch.setOnCheckedChangeListener(this.checkboxListener);
        binding.thirdSwitch.setChecked(prefs.charAt(2) != '0');
        binding.thirdSwitch.setOnCheckedChangeListener(this.checkboxListener);

        AppUtils.underlineText(binding.subtitleText);
        binding.subtitleText.setOnClickListener(this.infoListener);
        binding.accentText.setText(AppSettings.getInstance().getSupportEmail());
        AppUtils.underlineText(binding.accentText);
        binding.accentText.setOnClickListener(v -> openEnrollment(v));

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after the framework restores view state, so the values saved to SecurePrefs in
        // onStop replace whatever the views restored.
        binding.primaryText.setText(SecurePrefs.getStringPref("s32"));
        binding.tertiaryText.setText(SecurePrefs.getStringPref("s34"));
        binding.secondaryText.setText(SecurePrefs.getStringPref("s31"));

        // Register click
        binding.secondButton.setOnClickListener(this.registerListener);
        // Back click
        binding.firstButton.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public void onResume() {
        super.onResume();

        TextView text;
        int visibility;
        // While the wait is running, the countdown restarts and the summary fades in. Otherwise
        // the summary is hidden, and nothing happens when no view exists.
        if (getRemainingSeconds() > 0L && binding != null) {
            startCountdown();
            text = binding.summaryText;
            visibility = View.VISIBLE;
        } else {
            if (binding == null) {
                return;
            }
            text = binding.summaryText;
            visibility = View.INVISIBLE;
        }
        AppUtils.animateVisibility(text, visibility);
    }

    /**
     * Cancels any pending call and the timer, then saves the three text fields that
     * onViewStateRestored reads back.
     */
    @Override
    public void onStop() {
        super.onStop();

        // possibly cancel the call
        if (pendingCall != null) {
            pendingCall.cancel();
        }

        stopCountdown();
        SecurePrefs.putStringPref("s31", binding.secondaryText.getText());
        SecurePrefs.putStringPref("s34", binding.tertiaryText.getText());
        SecurePrefs.putStringPref("s32", binding.primaryText.getText());
    }

    @Override
    public void onSheetDismissed() {

    }

    /**
     * Static wrappers through which CountdownTask reaches the fragment's binding, remaining time,
     * text update and timer stop.
     */
    static SettingsScreenBinding getBinding(OtpRegistrationFragment v) {
        return v.binding;
    }

    static long remainingSecondsOf(OtpRegistrationFragment v) {
        return v.getRemainingSeconds();
    }

    static void onCountdownTick(OtpRegistrationFragment v, long tick) {
        v.showRemainingTime(tick);
    }

    static void onCountdownEnd(OtpRegistrationFragment v) {
        v.stopCountdown();
    }

    /**
     * The deadline is lastOtpTime plus smsTimer seconds. For example, smsTimer 60 and a send 15.5
     * s ago leave 44500 ms, returned as 44. A passed deadline gives -1, and callers treat anything
     * not above 0 as expired.
     */
    private long getRemainingSeconds() {
        long tick = (AppSettings.getInstance().getSmsTimer() * 1000L) + SecurePrefs.getLongPref("lastOtpTime");
        tick -= (new Date()).getTime();
        if (tick < 0) {
            return -1;
        } else {
            return tick / 1000;
        }
    }

    /**
     * True when the number stored under s16 after the last OK registration equals phone.
     */
    private boolean isCurrentAccessToken(String phone) {
        String v = SecurePrefs.getStringPref("s16");
        return v.equals(phone);
    }

    /**
     * Rebuilds all three characters from the current switches, whichever one changed; first and
     * third on gives "101".
     */
    private void onCheckboxChanged(CompoundButton button, boolean isChecked) {
        String prefs = String.valueOf(binding.firstSwitch.isChecked() ? '1' : '0')
                + (binding.secondSwitch.isChecked() ? '1' : '0')
                + (binding.thirdSwitch.isChecked() ? '1' : '0');
        SecurePrefs.putStringPref("s38", prefs);
    }

    /**
     * Shows the raw info HTML resource in a bottom sheet; nothing opens when the resource reads as
     * null.
     */
    private void onInfoClick(View view) {
        String html = AppUtils.readRawResource(view.getContext(), IdConstants.infoHtml);
        if (html != null) {
            HtmlBottomSheet.newInstance(getString(StringIds.infoTitle), html)
                    .show(getChildFragmentManager(), HtmlBottomSheet.class.getCanonicalName());
        }
    }

    /**
     * Returns at once when detached, since the messages need a context. An error, an empty
     * response or a non-OK status each shows a message and re-enables both buttons. A status
     * message containing "User " and " already exist" selects the already-exists text, and a null
     * message counts as empty. Only on OK are lastOtpTime and s16 written and the check dialog
     * opened, and the buttons then stay disabled.
     */
    private void onRegisterResponse(AuthApi.AuthResponse response, RequestException ex) {
        if (getContext() == null) {
            return;
        }
        if (ex != null) {
            this.host.showError(ex.getUserMessage(getContext()));
        } else {
            // if status is OK, continue to OTP
            if (response != null) {
                if (!"OK".equals(response.status)) {
                    if (response.message == null) {
                        response.message = "";
                    }

                    if (response.message.contains("User ") && response.message.contains(" already exist")) {
                        this.host.showStatus(StringIds.userAlreadyExists);
                    } else {
                        this.host.showStatus(StringIds.registrationFailed);
                    }
                    binding.secondButton.setEnabled(true);
                    binding.firstButton.setEnabled(true);
                } else {
                    SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
                    SecurePrefs.putStringPref("s16", accessToken);
                    openCheckNumber(accessToken);
                }

                return;
            } else {
                this.host.showStatus(StringIds.emptyResponse);
            }
        }

        binding.secondButton.setEnabled(true);
        binding.firstButton.setEnabled(true);
    }

    /**
     * Checks the email, then the second and third fields, and focuses the first that fails. While
     * an earlier wait runs, the same number skips the request and goes straight to the check
     * dialog. A different number is refused only when the timer is enforced.
     */
    private void onRegisterClick(View view) {
        if (!AppUtils.isValidEmail(binding.primaryText.getText())) {
            host.showStatus(StringIds.invalidEmail);
            binding.primaryText.focusEditText();
        } else if (TextUtils.isEmpty(binding.secondaryText.getText())) {
            host.showStatus(StringIds.secondaryFieldRequired);
            binding.secondaryText.focusEditText();
        } else if (TextUtils.isEmpty(binding.tertiaryText.getText())) {
            host.showStatus(StringIds.tertiaryFieldRequired);
            binding.tertiaryText.focusEditText();
        } else {
            if (getRemainingSeconds() > 0L) {
                if (isCurrentAccessToken(accessToken)) {
                    openCheckNumber(accessToken);
                    return;
                }
                if (AppSettings.getInstance().isSmsTimerEnforce()) {
                    host.showError(getString(StringIds.otpSentToOtherNumber,
                            AppUtils.formatPhoneNumber(App.getContext(),
                                    SecurePrefs.getStringPref("s16"))));
                    return;
                }
            }
            TransportApiClient.ResultCallback<AuthApi.AuthResponse> callback
                    = (response, error) -> onRegisterResponse(response, error);
            // The current city id is saved as regCityId before the request and is sent with it.
            long cityId = ServerCity.getCurrentCityId();
            SecurePrefs.putLongPref("regCityId", cityId);
            if (pendingCall != null) {
                pendingCall.cancel();
            }
            // The register button shows loading and back is disabled until onRegisterResponse
            // re-enables them on failure.
            binding.secondButton.showLoading();
            binding.firstButton.setEnabled(false);
            AuthApi.createDefault()
                    .checkRegistration(accessToken, cityId, callback);
        }
    }

    private final View.OnClickListener registerListener
            = (v) -> onRegisterClick(v);

    /**
     * Only the enrollment menu item does anything, and only while attached with a host; every item
     * is reported as handled.
     */
    private boolean onEditorAction(int itemId) {

        if (getContext() != null && host != null) {
            if (itemId == ResourceIds.enrollmentAction) {
                openEnrollment(null);
            }
        }

        return true;
    }

    private void onBackClick(View view) {
        host.showNumberEntry();
    }

    private void setCountdownText(String text) {
        binding.summaryText.setText(text);
    }

    /**
     * Runs on the Timer thread once a second. It stops the timer when the fragment is detached or
     * has no view. Otherwise it updates the text while seconds remain, and once they run out it
     * stops and fades the summary out on the main thread.
     */
    private class CountdownTask extends TimerTask {
        CountdownTask() {
        }

        @Override
        public void run() {
            if (OtpRegistrationFragment.this.getContext() != null
                    && OtpRegistrationFragment.getBinding(OtpRegistrationFragment.this) != null) {
                long tick = OtpRegistrationFragment.remainingSecondsOf(OtpRegistrationFragment.this);
                if (tick > 0L) {
                    OtpRegistrationFragment.onCountdownTick(OtpRegistrationFragment.this, tick);
                } else {
                    OtpRegistrationFragment.onCountdownEnd(OtpRegistrationFragment.this);
                    final TextView summary = OtpRegistrationFragment.getBinding(OtpRegistrationFragment.this).summaryText;
                    AppUtils.runOnMainThread(() -> AppUtils.animateVisibility(summary, View.INVISIBLE));
                }
            } else {
                OtpRegistrationFragment.onCountdownEnd(OtpRegistrationFragment.this);
            }

        }
    }

    /**
     * Clears flag b22, then asks the host for the number check dialog for phone, with false as its
     * second argument.
     */
    private void openCheckNumber(String phone) {
        SecurePrefs.putBooleanPref("b22", false);
        host.showDialog(phone, false, PhoneAuthFragment.Mode.CHECK_NUMBER);
    }

    /**
     * Ignores eventSource; the host gets a fixed string and fixed flags.
     */
    private void openEnrollment(View eventSource) {
        host.showInfo(null, null, "26446 v5.16721 - enr.transit.maf", true, true, false, true, true);
    }

    /**
     * Skips values below 1. getString runs on the calling thread, which may be the timer thread,
     * while the text change is posted to the main thread. The number shown is the stored s16, not
     * accessToken.
     */
    private void showRemainingTime(long tick) {
        if (tick >= 1L) {
            String phone = AppUtils.formatPhoneNumber(App.getContext(), SecurePrefs.getStringPref("s16"));
            final String text = this.getString(StringIds.otpCountdown, phone, tick);
            AppUtils.runOnMainThread(() -> setCountdownText(text));
        }

    }

    /**
     * Stops any running timer first so only one CountdownTask ticks. The first tick is immediate,
     * then one follows every 1000 ms.
     */
    private void startCountdown() {
        this.stopCountdown();
        this.countdownTimer = new Timer();
        this.countdownTimer.schedule(new CountdownTask(), 0L, 1000L);
    }

    /**
     * cancel ends the timer after any tick already running, and purge drops the cancelled task.
     * The field is nulled so that startCountdown and later stops see no timer.
     */
    private void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer.purge();
        }

        this.countdownTimer = null;
    }


}
