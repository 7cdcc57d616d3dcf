/*
 * Runs one phone-verified account screen in three modes: registration, account restore and
 * password change. The user types a password twice and a six-digit SMS code, plus personal and
 * document data when registering. When the autoPassword preference is set, the password fields are
 * hidden and a random password is generated instead. Next validates these in order and sends one
 * confirm call through AuthApi; the result either shows an error through the ScreenView callback
 * or hands the credentials and tokens to it. A Timer-driven countdown, measured from the stored
 * lastOtpTime, gates the resend button, and the SMS Retriever with SmsReceiver fills the code
 * field on its own. The password, otpCode and pendingCall fields are written by the validation and
 * resend steps and read later by the submit step.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import retrofit2.Call;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import app.sync.SmsReceiver;
import com.google.android.gms.tasks.Task;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.StringPair;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonPassword;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.data.FieldDto;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import view.ScreenView;
import view.TitleSource;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountFlowFragment extends Fragment implements TitleSource {

    /**
     * Chosen once through newInstance. REGISTER also shows and checks personal data and resends
     * codes through requestCities, while the other two modes resend through checkPasswordChange
     * and confirm with confirmPasswordChange.
     */
    public enum Mode {
        REGISTER, RESTORE_ACCOUNT, CHANGE_PASSWORD
    }

    /**
     * Runs on the Timer's own thread once per second, so every change to the button is posted to
     * the main thread. It stops its timer once the fragment has no context, the button is gone, or
     * the button is already enabled.
     */
    private class CountdownTask extends TimerTask {

        private void showResendEnabled() {
            resendButton.setText(getString(StringIds.resend_code));
            resendButton.setEnabled(true);
        }

        private void showCountdownText(String text) {
            resendButton.setText(text);
        }

        @Override
        public void run() {

            // An enabled button means the countdown has finished or a failed request turned it
            // back on, so more ticks would only overwrite its label.
            if (getContext() == null || resendButton == null || resendButton.isEnabled()) {
                cancelCountdown();
                return;
            }

            long secondsLeft = remainingOtpSeconds();
            if (secondsLeft < 1) {
                cancelCountdown();
                // The timer is cancelled before the label is posted, so no later tick can replace
                // the plain resend text.
                AppUtils.runOnMainThread(this::showResendEnabled);
            } else {
                // With 14 seconds left, the label reads the resend text followed by " (14)".
                String resendString = getString(StringIds.resend_code) + " (" + secondsLeft + ")";
                AppUtils.runOnMainThread(() -> showCountdownText(resendString));
            }
        }
    }

    private static final String ARG_MODE = "argMode";
    private static final String ARG_NUMBER = "argNumber";

    private Mode mode;
    /**
     * Display form of the number, formatted in onCreate when parsing succeeds; phoneNumber keeps
     * the argument form used in every request.
     */
    private String rawPhoneNumber;
    private String phoneNumber;
    /**
     * Written by isPasswordValid even when the input fails, or by generatePassword. It is read by
     * submitRegistration and again by onSubmitResult to build the stored credentials.
     */
    private String password = "";
    /**
     * Set only by isCodeValid, so it holds the code checked just before submitRegistration runs.
     */
    private String otpCode = "";
    private ScreenView callback;
    private CommonText firstNameField, patronymicField, lastNameField, docNumberField;
    private SpinnerString genderSpinner;
    private SwitchAccent docNumberSwitch, foreignerSwitch;
    private CommonPassword passwordField, passwordConfirmField;
    private CommonMaskedNumber codeField;
    /**
     * Volatile because CountdownTask reads it from the timer thread.
     */
    private volatile CommonButtonRightIcon resendButton;
    private CommonButtonRightIcon nextButton;
    /**
     * Filled field by field in validatePersonalData and sent with the registration confirm.
     */
    private TrainPerson person;
    /**
     * Volatile because startCountdown replaces it on the main thread while CountdownTask cancels
     * it from the timer thread.
     */
    private volatile Timer countdownTimer;
    private ToolbarButtons headerView;

    /**
     * Needs at least seven non-whitespace characters with a digit, a Latin letter and one of the
     * listed specials. For example, "abc123!" passes and "abcdefg1" fails for lack of a special.
     */
    private final String passwordPattern = "(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[!@#$%*^&+=])(?=\\S+$).{7,}";
    private final View.OnClickListener nextClickListener = view -> onNextClick(view);
    private final View.OnClickListener resendClickListener = view -> onResendClick(view);

    private boolean isRegistration = false;
    /**
     * Latest checkRegistration or confirm call; submitRegistration cancels it before sending a new
     * one, so only the newest request stays active.
     */
    private Call<AuthApi.AuthResponse> pendingCall;
    /**
     * Non-null only between onCreateView and onDetach; onStart uses it to decide whether to
     * register SmsReceiver.
     */
    private Task<Void> smsRetrieverTask;

    /**
     * The mode is stored by its enum name so onCreate can restore it with Mode.valueOf. onCreate
     * prepends a plus before parsing, so the phone is passed without one.
     */
    public static AccountFlowFragment newInstance(Mode mode, String phone) {
        AccountFlowFragment fragment = new AccountFlowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode.toString());
        args.putString(ARG_NUMBER, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is checked before a parent fragment; a host that implements neither
        // fails at once.
        if (context instanceof ScreenView) {
            callback = (ScreenView) context;
        } else if (getParentFragment() instanceof ScreenView) {
            callback = (ScreenView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() +
                    " can be attached only to " + ScreenView.class.getSimpleName() +
                    " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = Mode.valueOf(getArguments().getString(ARG_MODE));
            rawPhoneNumber = phoneNumber = getArguments().getString(ARG_NUMBER);
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(requireContext());
                // Formats the number in international style with spaces between groups. On any
                // parse failure, rawPhoneNumber keeps the unformatted argument set on the line
                // above.
                rawPhoneNumber = phoneUtil.format(phoneUtil.parse("+" + phoneNumber, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (Exception ignore) {
            }
        }
        isRegistration = mode == Mode.REGISTER;
        person = new TrainPerson();
        SecurePrefs.putStringPref("s41", "");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(LayoutIds.fragment_account_flow, container, false);
        headerView = new ToolbarButtons(view.findViewById(ResourceIds.toolbar), "");
        headerView.setMenu(KeyIds.menu_info, actionId -> onImeAction(actionId));

        RelativeLayout autoPasswordLayout = (RelativeLayout)view.findViewById(ResourceIds.password_layout);
        passwordField = (CommonPassword) view.findViewById(ResourceIds.password);
        passwordConfirmField = (CommonPassword) view.findViewById(ResourceIds.password_confirm);

        // With generated passwords the entry fields are hidden, and isCodeValid skips the password
        // checks under the same preference.
        if (SecurePrefs.getBooleanPref("autoPassword")) {
            autoPasswordLayout.setVisibility(View.GONE);
        }

        codeField = (CommonMaskedNumber) view.findViewById(ResourceIds.sms_code);
        codeField.setMask("######", '#');

        resendButton = (CommonButtonRightIcon) view.findViewById(ResourceIds.resend_button);
        // Disabled before startCountdown, so the first tick does not see an enabled button and
        // stop itself. If no code is pending, that same tick enables it.
        resendButton.setEnabled(false);
        resendButton.setOnClickListener(resendClickListener);

        nextButton = (CommonButtonRightIcon) view.findViewById(ResourceIds.next_button);
        nextButton.setOnClickListener(nextClickListener);

        startCountdown();

        // Listens for an incoming verification SMS. A failure is only logged, and the code can
        // still be typed by hand.
        smsRetrieverTask = SmsRetriever.getClient(requireContext()).startSmsRetriever();
        smsRetrieverTask.addOnFailureListener(e -> onSmsRetrieverError(e));

        // The registration views are bound only here, so in the other modes those fields stay null
        // and validatePersonalData must not run.
        if (isRegistration) {
            bindRegistrationViews(view);
        }

        bindHelpLink(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        // Clearing the task keeps onStart from registering the receiver until onCreateView starts
        // a new retriever.
        smsRetrieverTask = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The typed passwords and code are saved with the number so onViewStateRestored can refill
        // a recreated view.
        outState.putString("fr_keyPhone", phoneNumber);
        if (passwordField != null) {
            String pass = passwordField.getText();
            outState.putString("fr_keyPass1", pass);
        }
        if (passwordConfirmField != null) {
            String pass = passwordConfirmField.getText();
            outState.putString("fr_keyPass2", pass);
        }
        if (codeField != null) {
            String sms = codeField.getText();
            outState.putString("fr_keySms", sms);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (smsRetrieverTask != null && getContext() != null) {
            // Registered on each start and removed in onStop, so codes are filled in only while
            // the fragment is started.
            SmsReceiver.register(getContext(), sms -> onSmsReceived(sms));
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
            String phone = savedInstanceState.getString("fr_keyPhone");
            if (phone != null) {
                phoneNumber = phone;
            }
            String pass1 = savedInstanceState.getString("fr_keyPass1");
            if (!TextUtils.isEmpty(pass1) && passwordField != null) {
                passwordField.setText(pass1);
            }
            String pass2 = savedInstanceState.getString("fr_keyPass2");
            if (!TextUtils.isEmpty(pass2) && passwordConfirmField != null) {
                passwordConfirmField.setText(pass2);
            }
            String sms = savedInstanceState.getString("fr_keySms");
            if (!TextUtils.isEmpty(sms) && codeField != null) {
                codeField.setText(sms);
            }
        }

        String n = rawPhoneNumber;
        if ("ar".equals(getString(StringIds.language_code))) {
            n = n.replace(' ', '\u00A0').replace('+', ' ');
        }

        // The header shows the formatted number, and the Next label depends on the mode.
        switch (mode) {
            case REGISTER:
                headerView.setText(getString(StringIds.register_header, n));
                nextButton.setText(getString(StringIds.register_button));
                break;
            case CHANGE_PASSWORD:
                headerView.setText(getString(StringIds.change_password_header, n));
                nextButton.setText(getString(StringIds.change_password_button));
                break;
            case RESTORE_ACCOUNT:
                headerView.setText(getString(StringIds.restore_account_header, n));
                nextButton.setText(getString(StringIds.restore_account_button));
                break;
            default:
                throw new RuntimeException("Invalid mode: " + mode.name());
        }

        // Chains the keyboard actions: the first password moves to the confirmation, the
        // confirmation moves to the code, and Go on the code presses Next.
        passwordField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onPassword1Filled());
        passwordConfirmField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onPassword2Filled());

        codeField.setEditorAction(EditorInfo.IME_ACTION_GO, () -> onCodeFilled());
        codeField.setTextEnteredListener(text -> onCodeEntered(text));
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public String getTitle() {
        return phoneNumber;
    }

    /**
     * Shows the help block only when a support address is configured. Tapping the address opens
     * the default info through the callback.
     */
    private void bindHelpLink(View view) {

        String email = AppSettings.getInstance().getSupportEmail();
        if (getContext() == null || view == null || TextUtils.isEmpty(email)) {
            return;
        }

        View group = view.findViewById(ResourceIds.help_layout);
        group.setVisibility(View.VISIBLE);
        TextView emailView = (TextView) group.findViewById(ResourceIds.help_email);
        emailView.setText(email);
        AppUtils.underlineText(emailView);
        emailView.setOnClickListener(v -> onTitleClick(v));
    }

    private void bindRegistrationViews(View view) {

        LinearLayout docLayout = (LinearLayout) view.findViewById(ResourceIds.registration_layout);
        docLayout.setVisibility(View.VISIBLE);

        foreignerSwitch = (SwitchAccent) view.findViewById(ResourceIds.foreigner_switch);
        foreignerSwitch.setOnCheckedChangeListener((v, checked) -> onForeignerChanged(v, checked));
        firstNameField = (CommonText) view.findViewById(ResourceIds.first_name);
        patronymicField = (CommonText) view.findViewById(ResourceIds.patronymic_name);
        lastNameField = (CommonText) view.findViewById(ResourceIds.last_name);
        docNumberSwitch = (SwitchAccent) view.findViewById(ResourceIds.doc_type_switch);
        docNumberSwitch.setOnCheckedChangeListener((v, checked) -> onDocTypeChanged(v, checked));

        genderSpinner = (SpinnerString) view.findViewById(ResourceIds.gender_spinner);
        List<String> items = new ArrayList<String>();
        // The blank first entry stands for no choice, which validatePersonalData rejects.
        items.add("");
        items.add(getString(StringIds.gender_male));
        items.add(getString(StringIds.gender_female));
        genderSpinner.setItems(items);
        docNumberField = (CommonText) view.findViewById(ResourceIds.doc_number);
    }

    private void onSmsReceived(String smsCode) {
        // Takes the first run of six consecutive digits anywhere in the message, so "Your code
        // 123456 expires" yields "123456". A message without such a run is ignored.
        Pattern pattern = Pattern.compile("\\d{6}");
        Matcher matcher = pattern.matcher(smsCode);
        if (matcher.find()) {
            smsCode = smsCode.substring(matcher.start(), matcher.end());
            if (codeField != null) {
                codeField.setMaskedText(smsCode);
            }
        }
    }

    private void startCountdown() {
        // Any running timer is cancelled first so only one countdown ticks; the first tick runs at
        // once, then every second.
        cancelCountdown();
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }
    }

    private void onOtpSent(AuthApi.AuthResponse response, RequestException error) {
        if (getContext() == null) {
            return;
        }

        if (error == null) {
            // On success, the send time is stored so the countdown, even after the view is
            // recreated, measures from it. On failure, the button is re-enabled so the user can
            // retry at once.
            SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
            startCountdown();
        } else {
            resendButton.setEnabled(true);
            callback.showError(error.getUserMessage(getContext()));
        }
    }

    /**
     * Chains two requests. The city field list is fetched and the selected city's id is looked up
     * in it and saved under regCityId for submitRegistration. Then checkRegistration asks for a
     * new code for this number and city.
     */
    private void requestCities() {

        TransportApiClient.ResultCallback<AuthApi.AuthResponse> callReg = (r, e) -> {
            onOtpSent(r, e);
        };

        TransportApiClient.ResultCallback<Paged<FieldDto>> callCities = (r, e) -> {

            if (getContext() == null) {
                return;
            }

            // Zero is stored when no city is selected, the fetch fails, the list is missing or the
            // name is not found.
            long cityId = 0;
            String selectedCity = AppSettings.getInstance().getNameEnFromSelection(
                    AppSettings.getInstance().getSelectedCity().second);
            List<FieldDto> cities;

            if (!TextUtils.isEmpty(selectedCity)
                    && e == null
                    && r != null
                    && (cities = r.content) != null) {

                FieldDto city = FieldDto.getCity(selectedCity, cities);
                if (city != null) {
                    cityId = Long.parseLong(city.id);
                }
            }

            SecurePrefs.putLongPref("regCityId", cityId);
            // Kept as pendingCall so a Next press made before it completes cancels it.
            pendingCall = AuthApi.createDefault().checkRegistration(phoneNumber, cityId, callReg);
        };

        AuthApi.createDefault().fetchFields(false, Collections.singletonList("city"), callCities);
    }

    private void onResendResult(AuthApi.AuthResponse response, RequestException error) {

        if (getContext() == null) {
            return;
        }

        // Same handling as onOtpSent, for codes resent through checkPasswordChange.
        if (error == null) {
            SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
            startCountdown();
        } else {
            resendButton.setEnabled(true);
            callback.showError(error.getUserMessage(getContext()));
        }
    }

    private void onSubmitResult(AuthApi.AuthResponse response, RequestException error) {

        if (getContext() == null || callback == null) {
            return;
        }
        // Next is re-enabled for every outcome once the fragment is attached and has a callback.
        if (nextButton != null) {
            nextButton.setEnabled(true);
        }

        if (error != null) {
            callback.showError(error.getUserMessage(getContext()));
        } else if (response == null) {
            callback.showStatus(StringIds.error_unknown);
        } else if (!"OK".equals(response.status)) {
            // Each known server message must match in full, since Pattern.matches tests the whole
            // string; any other non-empty message is shown as it is.
            if (response.message != null && Pattern.matches("Invalid confirmation code", response.message)) {
                callback.showStatus(StringIds.error_invalid_code);
            } else if (response.message != null && Pattern.matches("Invalid password", response.message)) {
                callback.showMenu(StringIds.error_invalid_password);
            } else if (response.message != null && Pattern.matches("Password has already been used", response.message)) {
                if (callback != null)
                    callback.showMenu(StringIds.error_password_used);
            } else if (response.message != null && Pattern.matches("Confirmation code has expired", response.message)) {
                callback.showStatus(StringIds.error_code_expired);
            } else if (response.message != null && !TextUtils.isEmpty(response.message)) {
                callback.showError(response.message);
            } else if (callback != null){
                callback.showStatus(StringIds.error_unknown);
            }
        } else {
            // On OK, the number and the password that was just sent, together with the returned
            // access and refresh tokens, go to the host.
            callback.replaceScreen(
                    Credentials.of(phoneNumber, password.getBytes()),
                    StringPair.of(response.accessToken, response.refreshToken)
            );
        }
    }

    private void submitRegistration() {

        TransportApiClient.ResultCallback<AuthApi.AuthResponse> callReg = (r, e) -> {
            onSubmitResult(r, e);
        };

        // Expects isCodeValid to have just filled otpCode and, unless passwords are generated,
        // password.
        nextButton.showLoading();

        // Cancels a resend still in flight so its callback cannot arrive after the confirm has
        // started.
        Call<AuthApi.AuthResponse> call = pendingCall;
        if (call != null) {
            call.cancel();
        }

        if (SecurePrefs.getBooleanPref("autoPassword")) {
            // The generated password replaces the field value, so onSubmitResult stores the same
            // password that was sent.
            password = generatePassword();
        }

        if (mode == Mode.CHANGE_PASSWORD || mode == Mode.RESTORE_ACCOUNT) {
            byte[] confirmPassword = password.getBytes(StandardCharsets.UTF_8);
            call = AuthApi.createDefault().confirmPasswordChange(otpCode, phoneNumber, confirmPassword, callReg);
            pendingCall = call;
            return;
        }

        // Reads the city id last saved by requestCities.
        long cityId = SecurePrefs.getLongPref("regCityId");
        TrainPerson p = isRegistration ? person : null;
        byte[] confirmPassword =  password.getBytes(StandardCharsets.UTF_8);
        call = AuthApi.createDefault().confirmRegistration(otpCode, phoneNumber, confirmPassword, cityId, p, callReg);
        pendingCall = call;
    }

    private boolean onImeAction(int actionId) {

        // Returns true for every item, so the toolbar treats all menu clicks as handled.
        if (callback != null && actionId == ResourceIds.action_info) {
            callback.showDefaultInfo();
        }
        return true;
    }

    private void onResendClick(View v) {

        TransportApiClient.ResultCallback<AuthApi.AuthResponse> callResend = (r, e) -> {
            onResendResult(r, e);
        };

        // Disabled at once to block repeated taps. A failed request re-enables it, or the
        // countdown does after a successful one.
        resendButton.setEnabled(false);

        if (mode == Mode.CHANGE_PASSWORD || mode == Mode.RESTORE_ACCOUNT) {
            AuthApi.createDefault().checkPasswordChange(phoneNumber, false, callResend);
        } else {
            requestCities();
        }
    }

    private void onNextClick(View v) {

        // Personal data is checked first, then passwords and code, so the first faulty field is
        // the one highlighted.
        if (isRegistration && !validatePersonalData()) {
            return;
        }
        if (!isCodeValid()) {
            return;
        }

        AppUtils.hideKeyboard(codeField);
        submitRegistration();
    }

    /**
     * Builds ten characters in fixed order: three uppercase, two digits, three lowercase and two
     * specials, each drawn with SecureRandom, for example "QWE47abc!%". Every special here is also
     * allowed by passwordPattern, so the result always satisfies it.
     */
    private String generatePassword() {

        final String upper =     "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final String lower =     "abcdefghijklmnopqrstuvwxyz";
        final String digits =     "0123456789";
        final String specials =   "!@#$%^&";

        Random rnd = new SecureRandom();

        StringBuilder result1 = new StringBuilder();
        for (int i=0; i<3; i++) {
            result1.append(upper.charAt(rnd.nextInt(upper.length())));
        }
        for (int i=0; i<2; i++) {
            result1.append(digits.charAt(rnd.nextInt(digits.length())));
        }
        for (int i=0; i<3; i++) {
            result1.append(lower.charAt(rnd.nextInt(lower.length())));
        }
        for (int i=0; i<2; i++) {
            result1.append(specials.charAt(rnd.nextInt(specials.length())));
        }

        return result1.toString();
    }

    private boolean validatePersonalData() {
        // Checks fields from top to bottom and stops at the first failure, focusing and
        // highlighting it. Accepted values are copied into person as they pass, so person may be
        // partly filled after a failure.
        person.setForeigner(foreignerSwitch.isChecked());

        if (TextUtils.isEmpty(firstNameField.getText())) {
            firstNameField.focusEditText();
            firstNameField.applyErrorColors();
            callback.showStatus(StringIds.error_first_name_empty);
            return false;
        } else if (containsDigits(firstNameField.getText())) {
            firstNameField.focusEditText();
            firstNameField.applyErrorColors();
            callback.showStatus(StringIds.error_first_name_digits);
            return false;
        }
        person.firstName = firstNameField.getText();

        if (TextUtils.isEmpty(patronymicField.getText())) {
            patronymicField.focusEditText();
            patronymicField.applyErrorColors();
            callback.showStatus(StringIds.error_patronymic_empty);
            return false;
        } else if (containsDigits(patronymicField.getText())) {
            patronymicField.focusEditText();
            patronymicField.applyErrorColors();
            callback.showStatus(StringIds.error_patronymic_digits);
            return false;
        }
        person.patronymicName = patronymicField.getText();

        if (TextUtils.isEmpty(lastNameField.getText())) {
            lastNameField.focusEditText();
            lastNameField.applyErrorColors();
            callback.showStatus(StringIds.error_last_name_empty);
            return false;
        } else if (containsDigits(lastNameField.getText())) {
            lastNameField.focusEditText();
            lastNameField.applyErrorColors();
            callback.showStatus(StringIds.error_last_name_digits);
            return false;
        }
        person.lastName = lastNameField.getText();

        // The blank entry fails; the two localized labels map to male and female, and any other
        // text clears the gender.
        if (TextUtils.isEmpty(genderSpinner.getItem())) {
            callback.showStatus(StringIds.error_gender_empty);
            return false;
        } else if (getString(StringIds.gender_male).equals(genderSpinner.getItem())) {
            person.setMale();
        } else if (getString(StringIds.gender_female).equals(genderSpinner.getItem())) {
            person.setFemale();
        } else {
            person.setNoGender();
        }

        // A checked document switch means a free-form document number; unchecked means a personal
        // number that must also pass isInvalidPersonalNumber.
        if (TextUtils.isEmpty(docNumberField.getText())) {
            docNumberField.focusEditText();
            docNumberField.applyErrorColors();
            callback.showStatus(docNumberSwitch.isChecked() ? StringIds.error_doc_number_empty : StringIds.error_personal_number_empty);
            return false;
        } else if (!docNumberSwitch.isChecked() && isInvalidPersonalNumber(docNumberField.getText())) {
            docNumberField.focusEditText();
            docNumberField.applyErrorColors();
            callback.showStatus(StringIds.error_personal_number_invalid);
            return false;
        }
        person.setMainDocNumber(docNumberField.getText(), docNumberSwitch.isChecked());
        person.email = phoneNumber.trim();

        return true;
    }

    private void onPassword1Filled() {
        if (isPasswordValid(true)) {
            passwordConfirmField.focusEditText();
        }
    }

    private void onPassword2Filled() {
        if (arePasswordsValid(true)) {
            codeField.focusEditText();
        }
    }

    private void onCodeFilled() {
        if (isCodeValid()) {
            nextButton.performClick();
        }
    }

    /**
     * Runs as the code is entered and hides the keyboard only when both passwords already pass; no
     * errors are shown.
     */
    private void onCodeEntered(String text) {
        if (arePasswordsValid(false)) {
            AppUtils.hideKeyboard(codeField);
        }
    }

    private boolean isPasswordValid(boolean showErrorMessage) {
        // Stores the field text in password before checking it. An empty value is highlighted
        // without a message, while a bad format also shows the format error.
        password = passwordField.getText();
        if (TextUtils.isEmpty(password)) {
            if (showErrorMessage) {
                passwordField.focusEditText();
                passwordField.applyErrorColors();
            }
            return false;
        } else if (! Pattern.matches(passwordPattern, password)) {
            if (showErrorMessage) {
                passwordField.focusEditText();
                passwordField.applyErrorColors();
                callback.showStatus(StringIds.error_password_format);
            }
            return false;
        }
        return true;
    }

    private boolean arePasswordsValid(boolean showErrorMessage) {
        // The first field must pass on its own before the confirmation is compared with it.
        if (! isPasswordValid(showErrorMessage)) {
            return false;
        }

        String pass2 = passwordConfirmField.getText();
        if (!password.equals(pass2)) {
            if (showErrorMessage) {
                passwordConfirmField.focusEditText();
                passwordConfirmField.applyErrorColors();
                callback.showStatus(StringIds.error_password_mismatch);
            }
            return false;
        } else if (TextUtils.isEmpty(pass2)) {
            if (showErrorMessage) {
                passwordConfirmField.focusEditText();
                passwordConfirmField.applyErrorColors();
            }
            return false;
        } else if (! Pattern.matches(passwordPattern, pass2)) {
            if (showErrorMessage) {
                passwordConfirmField.focusEditText();
                passwordConfirmField.applyErrorColors();
                callback.showStatus(StringIds.error_password_format);
            }
            return false;
        }
        return true;
    }

    private boolean isCodeValid() {

        // With autoPassword the hidden password fields are skipped. The code must be exactly six
        // characters, the length of the mask set in onCreateView.
        if (!SecurePrefs.getBooleanPref("autoPassword") && !arePasswordsValid(true)) {
            return false;
        }

        otpCode = codeField.getText();
        if (TextUtils.isEmpty(otpCode) || otpCode.length() != 6) {
            codeField.focusEditText();
            codeField.applyErrorColors();
            return false;
        }
        return true;
    }

    private boolean containsDigits(String str) {
        // True when extractDigits finds at least one digit, so "Anna2" is rejected as a name.
        return AppUtils.extractDigits(str).length() > 0;
    }

    /**
     * Returns true when the number fails any of the personal number checks.
     */
    public static boolean isInvalidPersonalNumber(String number) {

        // Only exactly fourteen characters can be valid.
        if (number == null || number.length() != 14) {
            return true;
        }
        String numberNorm = AppUtils.normalizeDigits(number);
        String test = AppUtils.extractDigits(numberNorm);
        // The normalized string must equal its own extractDigits result, so any character that
        // extractDigits drops makes the number invalid.
        if (!numberNorm.equals(test)) {
            return true;
        }
        test = "";

        // The first digit selects the century, 2 for 19xx and 3 for 20xx, and any other first
        // digit is invalid. Digits 1–2 give the year, 3–4 the month and 5–6 the day.
        int gender = numberNorm.charAt(0);
        if (gender == '2' || gender == '3') {
            if (numberNorm.charAt(0) == '2') {
                test += "19";
            } else {
                test += "20";
            }
            test += numberNorm.substring(1, 3);
            String monthStr = numberNorm.substring(3, 5);
            String dayStr = numberNorm.substring(5, 7);

            long date = 0;

            try {
                Calendar calendar = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based, hence the minus one) and
                // DAY_OF_MONTH. Being non-lenient, an impossible date such as month 13 or 30
                // February makes getTime throw, which counts as invalid.
                calendar.setLenient(false);
                calendar.set(1, Integer.parseInt(test));
                calendar.set(2, Integer.parseInt(monthStr) - 1);
                calendar.set(5, Integer.parseInt(dayStr));
                date = calendar.getTime().getTime();
            } catch (Exception ignored) {
                return true; //for invalid date
            }

            long currentDate = new Date().getTime();
            // A birth date later than now is invalid.
            if (date > currentDate) {
                return true;
            }
            if (numberNorm.charAt(13) == '0') {
                return true;
            }
            // Digits 9–12 must not all be zero. For example, "30512150001234" gives 15 December
            // 2005, ends in 4 and has "0123" at 9–12, so it is valid and false is returned.
            return numberNorm.substring(9, 13).equals("0000");
        }

        return true;
    }

    //Foreigner Switch Changed
    private void onForeignerChanged(CompoundButton buttonView, boolean isChecked) {

        // Foreigners must give a document number, so the switch is forced on and hidden.
        // Unchecking shows it again but leaves it on.
        if (docNumberSwitch != null) {
            if (isChecked) {
                docNumberSwitch.setChecked(true);
            }
            docNumberSwitch.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
    }

    //Document Switch Changed
    private void onDocTypeChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the label changes; the typed text is kept and checked against the new type on the
        // next Next press.
        docNumberField.setLabel(isChecked ? StringIds.doc_number_label : StringIds.personal_number_label);
    }

    private void onTitleClick(View v) {
        callback.showDefaultInfo();
    }

    private static void onSmsRetrieverError(Exception e) {
        // Only logs and records the error, leaving the code to be entered by hand.
        AppUtils.logDebug("--- ERROR starting sms retriever task");
        AuditEvent.logException(e);
        AppUtils.logError(e);
    }

    private long remainingOtpSeconds() {
        long otpTime = SecurePrefs.getLongPref("lastOtpTime");

        long countdownSeconds = AppSettings.getInstance().getSmsTimer();
        // With an SMS timer of 60 and a code sent 45.5 seconds ago, 60000 − 45500 = 14500 ms,
        // returned as 14. Under one second left gives 0, and a past deadline gives −1;
        // CountdownTask treats both as finished.
        long secondsLeft = otpTime + countdownSeconds*1000 - new Date().getTime();
        if (secondsLeft < 0) return -1;

        secondsLeft = secondsLeft / 1000;
        return secondsLeft;
    }

}
