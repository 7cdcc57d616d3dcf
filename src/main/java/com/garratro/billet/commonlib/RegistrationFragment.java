/*
 * Screen for checking an SMS one-time code, used to register a number or to change its password
 * depending on the Mode in its arguments. The six-digit code comes from the keypad or from an SMS
 * read through the SMS Retriever API. Both paths end in submitRegistration, which sends the code
 * with a newly generated password and, on an OK status, passes the number and that password to
 * host.replaceScreen. A resend button stays disabled while a Timer counts down from lastOtpTime in
 * SecurePrefs, and a resend requests a new code and restarts the count.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.sync.SmsReceiver;
import app.ui.binding2.PinScreenBinding;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.StringPair;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.PinKeypadNew;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.data.FieldDto;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import com.google.android.gms.tasks.Task;

import view.ScreenView;
import view.TitleSource;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationFragment extends Fragment implements TitleSource {
    //data
    private String number;
    /**
     * Password made in submitRegistration; these bytes become the credential handed to the host
     * after a successful confirmation.
     */
    private byte[] codeBytes = new byte[0];
    private String smsCode = "";
    /**
     * Non-null once onCreateView has started the retriever, and onStart registers the SMS receiver
     * only in that case.
     */
    private Task<Void> smsRetrieverTask;
    private Mode mode;

    //ui
    private PinKeypadNew pinKeypad;
    private ScreenView host;
    /**
     * This field and resendButton are volatile because ResendTimerTask reads them on the Timer's
     * background thread.
     */
    private volatile Timer resendTimer;
    private View progressView;
    private volatile CommonButtonRightIcon resendButton;

    /**
     * Resend path for registration: city fields are fetched first, onCitiesLoaded finds the city
     * id and calls checkRegistration, and that result goes to onOtpRequested.
     */
    private void requestCityList() {
        TransportApiClient.ResultCallback<AuthApi.AuthResponse> cb = this::onOtpRequested;
        TransportApiClient.ResultCallback<Paged<FieldDto>> cb1 = (paged, error) -> onCitiesLoaded(cb, paged, error);
        AuthApi.createDefault().fetchFields(false, Collections.singletonList("city"), cb1);
    }

    private void submitRegistration() {
        TransportApiClient.ResultCallback<AuthApi.AuthResponse> registrationCallback = this::onRegisterResponse;
        pinKeypad.setInputEnabled(false);
        AppUtils.animateVisibility(progressView, View.VISIBLE);
        // A new password is made for each attempt and kept in codeBytes, so a successful response
        // passes on the same bytes that were sent.
        codeBytes = generateRandomPassword();
        if (mode == Mode.CHANGE_PASSWORD) {
            AuthApi.createDefault().confirmPasswordChange(smsCode, number, codeBytes, registrationCallback);
        } else {
            AuthApi.createDefault().confirmRegistration(smsCode, number, codeBytes, SecurePrefs.getLongPref("regCityId"), null, registrationCallback);
        }
    }

    // 4 upper-case letters, 2 digits, 4 lower-case letters and 2 symbols
    public static byte[] generateRandomPassword() {
        // Groups are appended in a fixed order with characters picked by SecureRandom, for 12
        // characters in all, such as QWER48abcd!& (the last two come from a seven-symbol set).
        Random rand = new SecureRandom();
        StringBuilder password = new StringBuilder(4 + 2 + 4 + 2);
        for (int i = 0; i < 4; i++) {
            password.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rand.nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZ".length())));
        }
        for (int i = 0; i < 2; i++) {
            password.append("0123456789".charAt(rand.nextInt("0123456789".length())));
        }
        for (int i = 0; i < 4; i++) {
            password.append("abcdefghijklmnopqrstuvwxyz".charAt(rand.nextInt("abcdefghijklmnopqrstuvwxyz".length())));
        }
        for (int i = 0; i < 2; i++) {
            password.append("!@#$%^&".charAt(rand.nextInt("!@#$%^&".length())));
        }
        return AppUtils.toUtf8Bytes(password, true);
    }

    /**
     * On success the send time is stored as lastOtpTime and the countdown restarts from it; on
     * error the button is enabled again for a retry.
     */
    private void onOtpRequested(AuthApi.AuthResponse result, RequestException error) {
        if (getContext() == null)
            return;
        if (error == null) {
            SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
            startResendTimer();
        } else {
            resendButton.setEnabled(true);
            host.showError(error.getUserMessage(getContext()));
        }
    }

    private void onCitiesLoaded(TransportApiClient.ResultCallback<AuthApi.AuthResponse> next, Paged result, RequestException error) {
        if (getContext() == null)
            return;
        // The city id stays 0 when no city is selected, the request failed or no field matches the
        // selected city's English name. It is stored and sent either way, so the code request
        // still goes out.
        String selectedCity = AppSettings.getInstance().getNameEnFromSelection((String)AppSettings.getInstance().getSelectedCity().second);
        long cityId = 0;
        if (!TextUtils.isEmpty(selectedCity)&& error == null && result != null && result.content != null) {
            FieldDto cityDto = FieldDto.getCity(selectedCity, result.content);
            if (cityDto != null) {
                cityId = Long.parseLong(cityDto.id);
            }
        }
        SecurePrefs.putLongPref("regCityId", cityId);
        AuthApi.createDefault().checkRegistration(number, cityId, next);
    }

    private void onRegisterResponse(AuthApi.AuthResponse res, RequestException error) {
        if (getContext() == null)
            return;
        if (host == null)
            return;
        if (error == null && res != null) {
            if ("OK".equals(res.status)) {
                // The token pair is passed only when both tokens are non-empty; otherwise the host
                // gets null.
                StringPair bearer = (!TextUtils.isEmpty(res.accessToken) && !TextUtils.isEmpty(res.refreshToken)) ? StringPair.of(res.accessToken, res.refreshToken) : null;
                host.replaceScreen(Credentials.of(number, codeBytes), bearer);
                // Returning here leaves the keypad locked and the progress shown while the host
                // replaces the screen.
                return;
            } else {
                // A non-OK status is shown as an invalid code, and the keypad is then enabled
                // again and cleared below.
                pinKeypad.shake();
                host.showStatus(StringIds.invalidCode);
            }
        } else {
            String msg = (error != null ? error.getUserMessage(getContext()) : getString(StringIds.unknownError));
            host.showError(msg);
        }
        pinKeypad.setInputEnabled(true);
        pinKeypad.setPin("");
        AppUtils.animateVisibility(progressView, View.INVISIBLE);
    }

    private final PinKeypadNew.PinReadyListener pinReadyListener = this::onSmsCodeEntered;

    private void onSmsCodeEntered(String code) {
        smsCode = code;
        submitRegistration();
    }

    /**
     * Same handling as onOtpRequested, for the password-change resend path.
     */
    private void onOtpResendResponse(AuthApi.AuthResponse result, RequestException error) {
        if (getContext() == null)
            return;
        if (error == null) {
            SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
            startResendTimer();
        } else {
            resendButton.setEnabled(true);
            host.showError(error.getUserMessage(getContext()));
        }
    }

    private void onResendClicked(View v) {
        TransportApiClient.ResultCallback<AuthApi.AuthResponse> resendCallback = this::onOtpResendResponse;
        // The button stays disabled until the response arrives; it is enabled again on error or
        // when the restarted countdown ends.
        resendButton.setEnabled(false);
        if (mode == Mode.CHANGE_PASSWORD) {
            AuthApi.createDefault().checkPasswordChange(number, false, resendCallback);
        } else {
            requestCityList();
        }
    }

    private boolean onKeypadAction(int id) {
        if (getContext() == null)
            return true;
        if (host == null)
            return true;
        if (id == ResourceIds.menuInfo) {
            host.showInfo(null, null, "26446 v5.16721 - enr.transit.maf", true, true, false, true, false);
        }
        return true;
    }

    private final View.OnClickListener resendClickListener = this::onResendClicked;

    public enum Mode {REGISTER, CHANGE_PASSWORD}

    private static void onSmsRetrieverFailed(Exception e) {
        AppUtils.logDebug("--- ERROR starting sms retriever task");
        AuditEvent.logException(e);
        AppUtils.logError(e);
    }

    public static RegistrationFragment newInstance(Mode mode, String number) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString("argNumber", number);
        args.putString("argMode", mode.name());
        fragment.setArguments(args);
        return fragment;
    }

    private void extractSmsCode(String text) {
        // Takes the first six consecutive digits in the message, so "code 123456 ok" gives 123456.
        // With no match, or before the keypad exists, nothing happens.
        Pattern p = Pattern.compile("\\d{6}");
        Matcher m = p.matcher(text);
        if (m.find()) {
            String code = text.substring(m.start(), m.end());
            if (pinKeypad != null) {
                pinKeypad.setPin(code);
                // Calling the listener directly submits the code just as manual entry would.
                pinReadyListener.onPinReady(code);
            }
        }
    }

    private void startResendTimer() {
        // Any running timer is cancelled first so only one task updates the button.
        stopResendTimer();
        resendTimer = new Timer();
        // Ticks start after 100 ms and repeat every second on the Timer's own thread.
        resendTimer.schedule(new ResendTimerTask(), 100, 1000);
    }

    private void stopResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer.purge();
        }
    }

    @Override
    public String getTitle() {
        return number;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScreenView) {
            this.host = (ScreenView) context;
        } else if (getParentFragment() instanceof ScreenView) {
            this.host = (ScreenView) getParentFragment();
        } else {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " + ScreenView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // argMode must be present, because Mode.valueOf throws on null.
            mode = Mode.valueOf(getArguments().getString("argMode"));
            number = getArguments().getString("argNumber");
        }
        SecurePrefs.putStringPref("s41", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PinScreenBinding ui = PinScreenBinding.inflate(inflater);
        String title;
        if ("1".equals(SecurePrefs.getStringPref("numberUseAlpha"))) {
            title = getString(StringIds.otpHintAlpha);
        } else {
            title = getString(StringIds.otpHintDigits);
        }
        new ToolbarButtons(ui.getRoot().findViewById(ResourceIds.toolbar), title)
                .setMenu(KeyIds.keypadKey, this::onKeypadAction);
        pinKeypad = ui.keypad;
        pinKeypad.setPinSize(6);
        pinKeypad.setDisplay(PinKeypadNew.DisplayMode.ALWAYS);
        pinKeypad.setOnReadyListener(pinReadyListener);
        resendButton = ui.button;
        resendButton.setEnabled(false);
        resendButton.setOnClickListener(resendClickListener);
        // The first countdown is measured from whatever lastOtpTime was stored before this screen
        // opened.
        AppUtils.runOnMainThread(this::startResendTimer);
        SmsRetrieverClient smsClient = SmsRetriever.getClient(pinKeypad.getContext());
        smsRetrieverTask = smsClient.startSmsRetriever();
        // A failure to start the retriever is only logged, and the code can still be typed.
        smsRetrieverTask.addOnFailureListener(RegistrationFragment::onSmsRetrieverFailed);
        progressView = ui.footerLayout;
        return ui.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pinKeypad != null) {
            // The typed pin is saved here and put back in onViewStateRestored, after onCreateView
            // has rebuilt the keypad.
            outState.putString("fo_keySms", pinKeypad.getPin());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (smsRetrieverTask != null && getContext() != null) {
            // The receiver is registered only between onStart and onStop, so SMS codes are picked
            // up only in that span.
            SmsReceiver.register(getContext(), this::extractSmsCode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null) {
            SmsReceiver.unregister(getContext());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String sms = savedInstanceState.getString("fo_keySms");
            if (!TextUtils.isEmpty(sms) && pinKeypad != null) {
                pinKeypad.setPin(sms);
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    private class ResendTimerTask extends TimerTask {
        @Override
        public void run() {
            // The timer is cancelled when the fragment is detached, there is no button, or the
            // button is already enabled, so a countdown never overwrites an enabled button.
            if (getContext() == null || getResendButton(RegistrationFragment.this) == null || getResendButton(RegistrationFragment.this).isEnabled()) {
                resetResendTimer(RegistrationFragment.this);
                return;
            }
            // For example, with a 60-second SMS timer and the last code sent 10,400 ms ago, 60,000
            // − 10,400 = 49,600 ms remain, shown as (49) because of integer division.
            long remaining = AppSettings.getInstance().getSmsTimer()*1000L + SecurePrefs.getLongPref("lastOtpTime") - new Date().getTime();
            if (remaining < 0) {
                resetResendTimer(RegistrationFragment.this);
                // UI changes are posted to the main thread because run executes on the Timer
                // thread.
                AppUtils.runOnMainThread(this::showResendReady);
            } else {
                final String label = getString(StringIds.resendLabel) + " (" + (remaining / 1000) + ")";
                AppUtils.runOnMainThread(() -> showResendCountdown(label));
            }
        }

        private void showResendCountdown(String label) {
            getResendButton(RegistrationFragment.this).setText(label);
        }

        private void showResendReady() {
            getResendButton(RegistrationFragment.this).setText(getString(StringIds.resendLabel));
            getResendButton(RegistrationFragment.this).setEnabled(true);
        }
    }

    /**
     * Static helpers that ResendTimerTask uses to reach the outer fragment's button and timer.
     */
    static CommonButtonRightIcon getResendButton(RegistrationFragment r) {
        return r.resendButton;
    }

    static void resetResendTimer(RegistrationFragment r) {
        r.stopResendTimer();
    }
}
