/*
 * Drives a sign-in screen where the user enters either a phone number or a login, and then asks
 * the backend to register the user, check the user or send a one-time code. A text watcher formats
 * the phone as it is typed, picks a flag and enables the Next button. The Next click handler
 * validates the input, reuses a still-running code timer for the same number, and then runs one of
 * two chains: check number (optional integrity check, city lookup, then registration check) or
 * request code (password-change request). Both chains end in proceedWithResult, which hands the
 * phone and a registered flag to the host ScreenView. A Timer-driven countdown shows how long the
 * last code stays valid, using the time and phone stored in SecurePrefs.
 */
package com.garratro.billet.commonlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.ui.binding2.SwitchFormBinding;
import app.util.AppUtils;
import app.util.IntegrityChecker;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.data.FieldDto;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.garratro.billet.countrypicker.Country;
import com.garratro.billet.countrypicker.CountryPicker;

import retrofit2.Call;

import io.michaelrocks.libphonenumber.android.AsYouTypeFormatter;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;
import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import view.ScreenView;
import view.SessionSource;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SessionSource is met by returning the mode read from the arguments. The host reached through
 * callbacks is needed by most handlers, so they first check getContext() before they touch it.
 */
public class PhoneAuthFragment extends Fragment implements SessionSource {
    public enum Mode {
        CHECK_NUMBER,
        CHANGE_PASSWORD
    }

    private CommonText nameInput;
    private TextView hostInfo;
    private TextView timerText;
    private LinearLayout contentLayout;
    private EditText phoneInput;

    private CountryPicker countryPicker;
    private ImageView flagIcon;
    private CommonButtonRightIcon nextButton;
    private SwitchAccent accountSwitch;
    private ToolbarButtons titleBar;

    /**
     * Set in onAttach and cleared in onDetach. Asynchronous results guard on getContext() so that
     * they do not reach this field after detach.
     */
    private ScreenView callbacks;
    private PhoneNumberUtil authService;
    /**
     * Holds the trimmed login or the digit-only phone once Next passes validation. That value is
     * sent to the API and stored under "s16" on success.
     */
    private String phone = "";
    private Mode mode;

    private SwitchAccent toggleSwitch;
    private boolean alphaAccount;

    /**
     * Volatile because the countdown task stops and clears this field from the Timer thread, while
     * onResume and onStop use it on the main thread.
     */
    private volatile Timer countdownTimer;
    Call<AuthApi.AuthResponse> pendingCall;

    /**
     * Mode is stored by name and restored with Mode.valueOf in onCreate. Any name stored here must
     * therefore match an enum constant.
     */
    public static PhoneAuthFragment newInstance(Mode mode, String phone) {
        PhoneAuthFragment fragment = new PhoneAuthFragment();
        Bundle args = new Bundle();
        args.putString("argMode", mode.name());
        args.putString("argPhone", phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the host activity or the parent fragment must implement ScreenView
        if (context instanceof ScreenView) {
            callbacks = (ScreenView) context;
        } else if (getParentFragment() instanceof ScreenView) {
            callbacks = (ScreenView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + ScreenView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments lack "argMode", valueOf receives null and throws instead of falling
            // back to CHECK_NUMBER.
            mode = Mode.valueOf(getArguments().getString("argMode"));
            phone = getArguments().getString("argPhone");
        } else {
            // With no arguments the screen starts empty in the number-check flow.
            phone = null;
            mode = Mode.CHECK_NUMBER;
        }
    }

    private static final String KEY_PHONE = "fn_keyPhone";
    private static final String KEY_NAME = "fn_keyName";
    private static final String KEY_ACC_TYPE = "fn_keyAccountType";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwitchFormBinding binding = SwitchFormBinding.inflate(inflater);

        titleBar = new ToolbarButtons(binding.getRoot().findViewById(ResourceIds.toolbar), "");
        titleBar.setAction(this::showMenu);
        // A long press on the title sets the "b21" flag, shows a warning, disables the host screen
        // and shows the current phone as its label.
        titleBar.setLongPressAction(() -> {
            SecurePrefs.putBooleanPref("b21", true);
            callbacks.showWarning("Extended login enabled");
            callbacks.setEnabled(false);
            callbacks.showLabel(phone);
        });
        nameInput = binding.commonText;
        timerText = binding.footer;
        contentLayout = binding.bottomLayout;
        flagIcon = binding.icon;
        nextButton = binding.button;
        nextButton.setOnClickListener(nextClickListener);
        nextButton.setEnabled(false);
        phoneInput = binding.editText;
        phoneInput.addTextChangedListener(phoneWatcher);
        // Clearing the menu and returning false from onCreateActionMode stops the copy/paste
        // toolbar. Together with the long-click consumer below, this keeps the phone field from
        // taking pasted text.
        phoneInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.clear();
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                menu.clear();
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        phoneInput.setOnLongClickListener(PhoneAuthFragment::consumeLongClick);

        authService = PhoneNumberUtil.createInstance(App.getContext());
        countryPicker = new CountryPicker(getContext());

        toggleSwitch = binding.secondSwitch;

        // Only the exact string "1" selects login mode. Any other stored value, including none,
        // gives phone mode.
        alphaAccount = "1".equals(SecurePrefs.getStringPref("numberUseAlpha"));
        applyMode(alphaAccount);
        if (alphaAccount) {
            nameInput.setText(phone);
        } else {
            phoneInput.setText(phone);
        }
        // The active input is forced fully visible at once, so it does not depend on the fade
        // started by applyMode.
        View targetView = alphaAccount ? nameInput : contentLayout;
        targetView.setVisibility(View.VISIBLE);
        targetView.setAlpha(1f);

        // The switch between phone and login is offered only when the login type setting is above
        // 1. The popup menu items that flip this switch are added under the same condition, so
        // accountSwitch is set whenever they can be chosen.
        if (AppSettings.getInstance().getLoginType() > 1) {
            accountSwitch = binding.thirdSwitch;
            accountSwitch.setVisibility(View.VISIBLE);
            accountSwitch.setChecked(alphaAccount);
            accountSwitch.setOnCheckedChangeListener(this::onAlphaToggled);
        }

        SwitchAccent autoPasswordSwitch = binding.firstSwitch;
        // Setting value 1 lets the user choose auto password. For any other value the stored
        // choice is reset to false, and isAutoPasswordEnabled then decides from the setting alone.
        if (AppSettings.getInstance().getAutoPassword() == 1) {
            autoPasswordSwitch.setVisibility(View.VISIBLE);
            binding.label.setVisibility(View.VISIBLE);
            autoPasswordSwitch.setChecked(SecurePrefs.getBooleanPref("autoPassword"));
            autoPasswordSwitch.setOnCheckedChangeListener(autoPasswordListener);
        } else {
            SecurePrefs.putBooleanPref("autoPassword", false);
        }

        hostInfo = binding.subtitle;
        updateHostInfo();
        setupHelp(binding.getRoot());
        // Fills the timer text once before onResume starts the periodic countdown. updateTimer
        // skips values below 1.
        updateTimer(getRemainingOtpSeconds());
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown only runs while a sent code is still valid. If it has expired, the label
        // fades out.
        long remaining = getRemainingOtpSeconds();
        if (remaining > 0) {
            startCountdown();
            AppUtils.animateVisibility(timerText, View.VISIBLE);
        } else {
            AppUtils.animateVisibility(timerText, View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (phoneInput != null) {
            outState.putString(KEY_PHONE, phoneInput.getText().toString());
        }
        if (nameInput != null) {
            outState.putString(KEY_NAME, nameInput.getText());
        }
        outState.putBoolean(KEY_ACC_TYPE, alphaAccount);
    }

    private final View.OnClickListener nextClickListener = view -> {
        AppUtils.logDebug("----- NEXT!");
        // In login mode the text is trimmed back into the field before reading. An empty value
        // only marks the field red, while a non-email value also shows the invalid-login status.
        if (alphaAccount) {
            nameInput.setTextAndMoveCursor(nameInput.getText().trim(), true);
            nameInput.clearFocus();
            phone = nameInput.getText();
            if (phone.length() < 1) {
                nameInput.applyErrorColors();
                return;
            }
            if (!AppUtils.isValidEmail(phone)) {
                callbacks.showStatus(StringIds.invalidLogin);
                nameInput.applyErrorColors();
                return;
            }
        } else {
            phoneInput.clearFocus();
            // Non-digits are stripped and a plus sign is prefixed so libphonenumber can find the
            // country code without a default region. A parse failure leaves number null, which the
            // final branch rejects.
            phone = AppUtils.extractDigits(phoneInput.getText().toString());
            PhoneNumber number = null;
            try {
                number = authService.parse("+" + phone, null);
            } catch (NumberParseException e) {
                // ignore, handled below
            }
            // This exact digit string skips all phone checks. Digits starting with 225 and exactly
            // 13 long are also accepted as they are.
            if (!phone.equals("5063333333333")) {
                if (phone.startsWith("225") && phone.length() == 13) {
                    // accepted without further validation
                } else if (phone.startsWith("9660")) {
                    // For digits starting with 9660, the character at index 3 is dropped. For
                    // example, "966012345678" becomes "96612345678". The field is then refilled in
                    // formatted form, and the number is accepted without a type check.
                    phone = phone.substring(0,3) + phone.substring(4);
                    String formatted = AppUtils.formatPhoneNumber(phoneInput.getContext(), phone);
                    phoneInput.setText(formatted);
                } else {
                    // Any other number must parse and be classed as MOBILE. Fixed-line or unknown
                    // types are refused with the invalid-phone status.
                    if (number == null || authService.getNumberType(number) != PhoneNumberUtil.PhoneNumberType.MOBILE) {
                        callbacks.showStatus(StringIds.invalidPhone);
                        return;
                    }
                }
            }
        }
        AppUtils.hideKeyboard(alphaAccount ? nameInput : phoneInput);
        long remaining = getRemainingOtpSeconds();
        // While a previous code is still valid, the same phone skips the network and reuses the
        // registered flag saved as "b22". A different phone is blocked only when the timer is
        // enforced; otherwise a new request goes ahead.
        if (remaining > 0) {
            //if same number - simulate good result
            if (isSamePhone(phone)) {
                proceedWithResult(SecurePrefs.getBooleanPref("b22"));
                return;
            } else if (AppSettings.getInstance().isSmsTimerEnforce()) {
                callbacks.showError(getString(StringIds.otpAlreadySent, AppUtils.formatPhoneNumber(App.getContext(), SecurePrefs.getStringPref("s16"))));
                return;
            }
        }

        nextButton.showLoading();
        // CHECK_NUMBER goes through the registration chain. CHANGE_PASSWORD asks directly for a
        // code.
        if (Mode.CHECK_NUMBER.equals(mode)) {
            checkNumber();
        } else {
            requestOtp();
        }
    };

    private void requestOtp(){
        // The result goes to onCheckNumberResult, which treats "OK" as an existing user.
        TransportApiClient.ResultCallback<AuthApi.AuthResponse> resultCallback = this::onCheckNumberResult;

        if (pendingCall != null) {
            pendingCall.cancel();
        }

        nextButton.showLoading();
        AuthApi api = AuthApi.createDefault();
        // The toggle switch value is sent with the request. applyMode shows that switch only in
        // change-password mode for phone input, and only when email codes are allowed.
        api.checkPasswordChange(phone, toggleSwitch.isChecked(), resultCallback);
    }

    private void checkNumber(){
        // The registration result is wrapped into the city callback, so the chain runs fetch
        // cities, then onRegCityResult, then checkRegistration, then onRegisterResult.
        TransportApiClient.ResultCallback<AuthApi.AuthResponse> resultCallback = this::onRegisterResult;
        final TransportApiClient.ResultCallback<Paged<FieldDto>> cityCallback = (data, error) -> onRegCityResult(resultCallback, data, error);

        if (pendingCall != null) {
            pendingCall.cancel();
        }

        nextButton.showLoading();
        // Check if already registered
        if (cityLoaded || AppSettings.getInstance().getIntegrityProtection2() == 0) {
            AuthApi api = AuthApi.createDefault();
            api.fetchFields(false, Collections.singletonList("city"), cityCallback);
        } else {
            Consumer<Boolean> callback = result -> onAccountCheck(cityCallback, result);
            IntegrityChecker.getInstance().checkIntegrity(
                    callback,
                    AppSettings.getInstance().getIntegrityProtection2());
        }
    }

    private final TextWatcher phoneWatcher = new TextWatcher() {
        // lastValue holds the last text that was formatted. edited marks that the next callback
        // comes from this watcher's own setText.
        String lastValue = null;
        boolean edited = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void afterTextChanged(Editable s) {
            // The text set by the watcher fires this callback again. That pass only moves the
            // cursor to the end, which prevents an endless format loop.
            if (edited) {
                edited = false;
                phoneInput.setSelection(s.length());
                return;
            }
            if (TextUtils.isEmpty(s)) return;
            String value = s.toString();
            String digitsValue = AppUtils.extractDigits(value);
            // Digits starting with 506 and containing ten 3s enable Next only for the exact
            // special string. Digits starting with 225 enable it at exactly 13 digits and show the
            // flag for ISO "CI". Both branches return before libphonenumber formatting.
            if (digitsValue.startsWith("506")
                    && digitsValue.contains("3333333333")) {
                nextButton.setEnabled(digitsValue.equals("5063333333333"));
                return;
            } else if (digitsValue.startsWith("225")) {
                nextButton.setEnabled(digitsValue.length() == 13);
                flagIcon.setImageResource(countryPicker.getCountryByIso("CI").getFlagResId());
                return;
            }

            // The flag comes first from the picker's prefix match. If that fails, it comes from
            // the region of the parsed country code, skipping "ZZ" and codes that are not two
            // letters.
            Country country = countryPicker.getCountryByPhone(digitsValue);
            PhoneNumber number = null;
            try {
                number = authService.parse("+" + digitsValue, null);
                String regionCode = number != null ? authService.getRegionCodeForCountryCode(number.getCountryCode()) : null;
                if (country == null && regionCode != null && regionCode.length() == 2 && !"ZZ".equals(regionCode)) {
                    country = countryPicker.getCountryByIso(regionCode);
                }
            } catch (NumberParseException e) {
                // keep country from prefix; number stays null
            }

            if (country != null) {
                flagIcon.setImageResource(country.getFlagResId());
            } else {
                flagIcon.setImageDrawable(null);
            }

            // Next follows the mobile check only when parsing worked. After a parse failure, the
            // button keeps its previous state.
            if(number != null) {
                nextButton.setEnabled(authService.getNumberType(number) == PhoneNumberUtil.PhoneNumberType.MOBILE);
            }
            // If only punctuation changed, for example after the user deletes a space, the text is
            // not reformatted. This keeps the user's edit.
            if (lastValue != null && AppUtils.extractDigits(lastValue).equals(digitsValue)) {
                return;
            }
            lastValue = value;
            // The formatter is fed a plus sign and then each digit, so it formats in international
            // form whatever the device region is. The field is rewritten only if the result
            // differs.
            AsYouTypeFormatter formatter = authService.getAsYouTypeFormatter(Locale.getDefault().getCountry());
            String output = formatter.inputDigit('+');
            for (char ch : value.toCharArray()) {
                if (ch >= '0' && ch <= '9') {
                    output = formatter.inputDigit(ch);
                }
            }
            if (!output.equals(value)) {
                edited = true;
                phoneInput.setText(output);
            }
        }
    };

    private static void setAutoPassword(CompoundButton view, boolean isChecked) {
        SecurePrefs.putBooleanPref("autoPassword", isChecked);
    }

    private void onRegCityResult(TransportApiClient.ResultCallback<AuthApi.AuthResponse> resultCallback, Paged data, RequestException exception) {
        if (getContext() == null) return;

        // The selected city's display name is mapped to its English name, and that is looked up in
        // the fetched city list. City id 0 is used when the name is empty, the request failed or
        // no city matches.
        String name = (String) AppSettings.getInstance().getSelectedCity().second;
        long cityId = 0;
        String cityNameEn = AppSettings.getInstance().getNameEnFromSelection(name);
        List content;
        if (!TextUtils.isEmpty(cityNameEn) && exception == null && data != null && (content = data.content) != null) {
            FieldDto city = FieldDto.getCity(cityNameEn, content);
            if (city != null) {
                cityId = Long.parseLong(city.id);
            }
        }
        // The chosen city id is stored before the registration request is sent, whatever that
        // request returns.
        SecurePrefs.putLongPref("regCityId", cityId);
        AuthApi api = AuthApi.createDefault();
        api.checkRegistration(phone, cityId, resultCallback);
    }

    private boolean cityLoaded = false;

    private void onAccountCheck(TransportApiClient.ResultCallback<Paged<FieldDto>> cityCallback, Boolean result) {
        if (getContext() == null) return;

        // A null result sets keep-screen-on, while false clears it. Either way Next is enabled
        // again so the user can retry, and no request is sent.
        if (result == null || !result) {
            callbacks.setKeepScreenOn(result == null);
            nextButton.setEnabled(true);
            return;
        }
        cityLoaded = true;
        AuthApi api = AuthApi.createDefault();
        api.fetchFields(false, Collections.singletonList("city"), cityCallback);
    }

    private boolean menuShown = false;

    private boolean onMenuItemSelected(MenuItem menuItem) {
        // Item ids 3 and 4 come from showMenu. They flip the account switch, whose listener
        // switches the input mode. Id 5 opens help, but still returns false.
        if (menuItem.getItemId() == 3) {
            accountSwitch.setChecked(false);
            return true;
        } else if (menuItem.getItemId() == 4) {
            accountSwitch.setChecked(true);
            return true;
        } else if (menuItem.getItemId() == 5) {
            callbacks.showInfo(null, null, "enr.transit.maf", true, true, false, true, true);
        }
        return false;
    }

    private void onMenuDismissed(PopupMenu popup) {
        menuShown = false;
    }

    private void onCheckNumberResult(AuthApi.AuthResponse response, RequestException error) {
        if (getContext() == null) return;

        nextButton.setEnabled(true);
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
            return;
        }
        if (response == null) {
            return;
        }
        // Success records the send time and the phone. This starts the countdown window that
        // getRemainingOtpSeconds and isSamePhone rely on, and then continues as a registered user.
        if("OK".equals(response.status)){
            SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
            SecurePrefs.putStringPref("s16", phone);
            proceedWithResult(true);
        }
        else {
            if(response.message == null) response.message = "";
            // A message containing "User " and " not found" continues as a new user when auto
            // password is on, and otherwise shows user-not-found. In every non-OK case the
            // request-failed status is shown as well.
            if (response.message.contains("User ") && response.message.contains(" not found")) {
                if(isAutoPasswordEnabled()) {
                    proceedWithResult(false);
                } else {
                    callbacks.showError(getString(StringIds.userNotFound, AppUtils.formatPhoneNumber(App.getContext(), phone)));
                }
            }
            callbacks.showStatus(StringIds.otpRequestFailed);
        }
    }

    private void onRegisterResult(AuthApi.AuthResponse response, RequestException error) {
        if (getContext() == null) return;

        nextButton.setEnabled(true);
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
            return;
        }
        if (response == null) {
            return;
        }
        // In this flow "OK" means the number is not registered yet, so the user goes on as new.
        if("OK".equals(response.status)){
            SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
            SecurePrefs.putStringPref("s16", phone);
            proceedWithResult(false);
        } else {
            if(response.message == null) response.message = "";
            // For an existing user, auto password goes on to request a code through the
            // password-change request. Without auto password, the user continues as registered.
            if (response.message.contains("User ") && response.message.contains(" already exist")) {
                if (isAutoPasswordEnabled()) {
                    requestOtp();
                } else {
                    proceedWithResult(true);
                }
            } else {
                callbacks.showStatus(StringIds.registrationFailed);
            }

        }
    }

    /**
     * Setting 2 forces auto password on and 0 forces it off. Any other value, such as 1, uses the
     * user's stored switch choice.
     */
    public static boolean isAutoPasswordEnabled() {
        if (AppSettings.getInstance().getAutoPassword() == 2) {
            return true;
        } else if (AppSettings.getInstance().getAutoPassword() == 0) {
            return false;
        }
        return SecurePrefs.getBooleanPref("autoPassword");
    }

    private void proceedWithResult(boolean registered) {
        // Saved so that a second Next with the same phone, while the timer is still running, can
        // repeat this result without a request.
        SecurePrefs.putBooleanPref("b22", registered);
        nextButton.setEnabled(true);
        callbacks.showDialog(phone, registered, mode);
    }

    private static boolean consumeLongClick(View v) {
        return true;
    }

    private void showMenu() {
        // menuShown stops a second popup from opening while one is already showing.
        // onMenuDismissed clears it.
        if (menuShown || getContext() == null) {
            return;
        }
        menuShown = true;
        PopupMenu popup = new PopupMenu(getContext(), titleBar.getButton());
        if (AppSettings.getInstance().getLoginType() > 1) {
            if (alphaAccount) {
                popup.getMenu().add(0, 3, 3, StringIds.menuUsePhone);
            } else {
                popup.getMenu().add(0, 4, 4, getString(StringIds.menuUseLogin));
            }
        }
        popup.getMenu().add(0, 5, 5, getString(StringIds.menuHelp));
        popup.setOnMenuItemClickListener(this::onMenuItemSelected);
        popup.setOnDismissListener(this::onMenuDismissed);
        popup.show();
    }

    private void onAlphaToggled(CompoundButton compoundButton, boolean checked) {
        SecurePrefs.putStringPref("numberUseAlpha", checked ? "1" : "0");
        alphaAccount = checked;
        applyMode(alphaAccount);
    }

    private void updateHostInfo() {
        // The http or https scheme is removed from the host URL, and the host's input value is
        // added after a slash.
        hostInfo.setText(AppSettings.getInstance().getHostUrl().replace("https://", "").replace("http://", "") + " / " + callbacks.getInput());
    }

    private void applyMode(boolean alphaAccount) {
        if (alphaAccount) {
            AppUtils.animateVisibility(contentLayout, View.INVISIBLE);
            AppUtils.animateVisibility(nameInput, View.VISIBLE);
            nextButton.setEnabled(true);
        } else {
            AppUtils.animateVisibility(contentLayout, View.VISIBLE);
            AppUtils.animateVisibility(nameInput, View.INVISIBLE);
        }
        // The title depends on two choices, mode and input type. For example, CHANGE_PASSWORD in
        // phone mode gives titleChangePasswordPhone, and CHECK_NUMBER in login mode gives
        // titleSignInLogin.
        titleBar.setText(getString(mode == Mode.CHANGE_PASSWORD ? alphaAccount ? StringIds.titleChangePasswordLogin : StringIds.titleChangePasswordPhone : alphaAccount ? StringIds.titleSignInLogin : StringIds.titleSignInPhone));
        if (AppSettings.getInstance().isEmailOtpAllowed()) {
            toggleSwitch.setVisibility(alphaAccount || mode != Mode.CHANGE_PASSWORD ? View.GONE : View.VISIBLE);
        }
    }

    private void setTimerText(String text) {
        timerText.setText(text);
    }

    private long getRemainingOtpSeconds() {
        final AppSettings settings = AppSettings.getInstance();
        // The SMS timer setting is in seconds. For example, a 60 s timer with the last request 10
        // s ago leaves 50,000 ms, which gives 50. Any past end time gives -1, while the last
        // partial second gives 0.
        long otpTimeout = settings.getSmsTimer() * 1000L;
        long lastRequest = SecurePrefs.getLongPref("lastOtpTime");
        Date now = new Date();
        long endTime = lastRequest + otpTimeout;
        long remainingMs = endTime - now.getTime();
        long remaining = remainingMs < 0 ? -1 : remainingMs / 1000L;
        return remaining;
    }

    private boolean isSamePhone(String phone) {
        // Compares against the phone stored as "s16" when the last code request succeeded.
        return SecurePrefs.getStringPref("s16").equals(phone);
    }

    /**
     * Can be called from the Timer thread, so only the text assignment is posted to the main
     * thread.
     */
    private void updateTimer(long timeToExpire) {
        if (timeToExpire < 1) return;

        String remainingPhone = AppUtils.formatPhoneNumber(App.getContext(), SecurePrefs.getStringPref("s16"));

        final String text = getString(StringIds.otpTimer, remainingPhone, timeToExpire);
        AppUtils.runOnMainThread(() -> setTimerText(text));
    }

    private void setupHelp(View view) {
        String supportEmail = AppSettings.getInstance().getSupportEmail();
        // The help row and its icon appear only when a support email is set. Tapping the email
        // opens the same info screen as the help menu item.
        if (getContext() != null && view != null && !TextUtils.isEmpty(supportEmail)) {
            View helpContainer = view.findViewById(ResourceIds.helpContainer);
            helpContainer.setVisibility(View.VISIBLE);
            TextView helpText = helpContainer.findViewById(ResourceIds.helpText);
            helpText.setText(supportEmail);
            AppUtils.underlineText(helpText);
            helpText.setOnClickListener(this::onHelpClick);
            View icon = view.findViewById(ResourceIds.helpIcon);
            icon.setVisibility(View.VISIBLE);
        }
    }

    private void onHelpClick(View view) {
        callbacks.showInfo(null, null, "26446 v5.16721 - enr.transit.maf", true, true, false, true, true);
    }

    /**
     * Any earlier timer is stopped first, so only one countdown task runs. The task runs at once
     * and then every second.
     */
    private void startCountdown() {
        stopCountdown();
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }
        countdownTimer = null;
    }

    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread. It stops itself once the fragment loses its
            // context or has no view, and again when the code expires, and then fades the label on
            // the main thread.
            if (getContext() == null || timerText == null) {
                stopCountdown();
                return;
            }
            long remaining = getRemainingOtpSeconds();
            updateTimer(remaining);
            if (remaining < 1) {
                stopCountdown();
                final TextView text = timerText;
                AppUtils.runOnMainThread(() -> AppUtils.animateVisibility(text, View.INVISIBLE));
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Saved values replace whatever onCreateView filled in, and the cursor goes to the end of
        // the restored text. applyMode then runs again for the restored input type.
        if (savedInstanceState != null) {
            alphaAccount = savedInstanceState.getBoolean(KEY_ACC_TYPE);
            if (alphaAccount) {
                String name = savedInstanceState.getString(KEY_NAME);
                if (!TextUtils.isEmpty(name)) {
                    nameInput.setText(name);
                    nameInput.getEditText().setSelection(name.length());
                }
            } else {
                String phone = savedInstanceState.getString(KEY_PHONE);
                if (!TextUtils.isEmpty(phone)) {
                    phoneInput.setText(phone);
                    phoneInput.setSelection(phone.length());
                }
            }
        }
        applyMode(alphaAccount);
        // A host override, if set, is cleared and the transport client is reset. This happens
        // before the host label is redrawn, so the label shows the host without the override.
        if (SecurePrefs.getBooleanPref("overrideHostEnable") || !TextUtils.isEmpty(SecurePrefs.getStringPref("overrideHostUrl"))) {
            SecurePrefs.putBooleanPref("overrideHostEnable", false);
            SecurePrefs.putStringPref("overrideHostUrl", "");
            TransportApiClient.getInstance().resetInstance();
            updateHostInfo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any pending request and stops the timer thread when the screen is no longer
        // visible. onResume starts the countdown again if needed.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        stopCountdown();
    }

    @Override
    public Mode getSession() {
        return mode;
    }

    /**
     * Only stores the user's auto-password choice. The switch is wired to it only when the setting
     * is 1.
     */
    private final CompoundButton.OnCheckedChangeListener autoPasswordListener = (compoundButton, aBoolean) -> setAutoPassword(compoundButton, aBoolean);
}
