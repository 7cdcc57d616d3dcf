/*
 * Phone entry screen: the user picks a country and types a number, and validatePhone joins the
 * dial code and number digits and checks them with libphonenumber. The result goes to host.openUrl
 * on sign up, or to the host's CHECK_NUMBER dialog on sign in. The last valid country code and
 * number are kept in SecurePrefs and put back in onViewStateRestored, which also clears the host
 * override preferences, resets the transport client and shows the host label. The toolbar button
 * opens a one-item enrollment menu, and a long press turns on extended login.
 */
package com.garratro.billet.commonlib.dsk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.ui.binding2.PhoneCodeBinding;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.PhoneAuthFragment;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SpinnerPhoneCode;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.garratro.billet.countrypicker.Country;
import com.garratro.billet.countrypicker.CountryPicker;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import view.ScreenView;
import view.SessionSource;

/**
 * Login entry screen where the user enters a phone number.
 */
public class PhoneLoginFragment extends Fragment implements SessionSource {

    private ScreenView host;
    private ToolbarButtons topBanner;
    private SpinnerPhoneCode countrySpinner;
    private CommonText phoneInput;
    private TextView versionText;
    private PhoneNumberUtil phoneUtils;

    /**
     * Phone argument, used as a fallback for the country lookup and shown by the long-press
     * action; it stays empty when there are no arguments.
     */
    private String phone = "";
    /**
     * Guards against opening a second popup menu while one is shown; it is reset when the menu is
     * dismissed.
     */
    private boolean menuShown = false;

    public PhoneLoginFragment() {
    }

    private final View.OnClickListener signUpListener = (v) -> onSignUpClick(v);

    private final View.OnClickListener signInListener = (v) -> onSignInClick(v);

    @Override
    public PhoneAuthFragment.Mode getSession() {
        return PhoneAuthFragment.Mode.CHECK_NUMBER;
    }

    /**
     * The host is the activity when it implements ScreenView, else the parent fragment; otherwise
     * attaching throws.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            phone = getArguments().getString("argPhone");
        }

        // autoPassword is cleared every time this fragment is created.
        SecurePrefs.putBooleanPref("autoPassword", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhoneCodeBinding binding = PhoneCodeBinding.inflate(inflater);

        topBanner = new ToolbarButtons(binding.getRoot().findViewById(ResourceIds.toolbar), "");
        topBanner.setAction(() -> showMenu());
        // A long press sets b21, warns that extended login is on, disables the host and shows the
        // phone argument as its label.
        topBanner.setLongPressAction(() -> {
            SecurePrefs.putBooleanPref("b21", true);
            host.showWarning("Extended login enabled");
            host.setEnabled(false);
            host.showLabel(phone);
        });

        this.phoneInput = binding.titleText;
        this.phoneUtils = PhoneNumberUtil.createInstance(App.getContext());
        this.versionText = binding.label;
        this.countrySpinner = binding.phoneCode;

        CountryPicker picker
                = new CountryPicker.CountryPickerBuilder()
                .with(requireContext())
                .style(3).build();

        this.countrySpinner.setItems(picker.getAllCountries());

        binding.accentText.setText(AppSettings.getInstance().getSupportEmail());
        AppUtils.underlineText(binding.accentText);
        binding.accentText.setOnClickListener(this::openTransitEnrollment);

        binding.backButton.setOnClickListener(signInListener);
        binding.nextButton.setOnClickListener(signUpListener);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    /**
     * Keeps the typed number in the saved state under fn_keyPhone.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.phoneInput != null) {
            outState.putString("fn_keyPhone", this.phoneInput.getText());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        CountryPicker picker
                = new CountryPicker.CountryPickerBuilder()
                .with(requireContext())
                .style(3).build();

        // The country comes from the dial code last saved by validatePhone, with a lookup on the
        // phone argument as fallback; when neither matches, the selection is left alone.
        Country country = picker.findCountry(SecurePrefs.getStringPref("s30"));
        if (country != null) {
            this.countrySpinner.selectItem(country);
        } else {
            country = picker.findCountry(this.phone);
            if (country != null) {
                countrySpinner.selectItem(country);
            }
        }

        // The number field is refilled from the last valid number, replacing what the view
        // restored.
        this.phoneInput.setText(SecurePrefs.getStringPref("s36"));

        // Clear preferences
        SecurePrefs.putBooleanPref("overrideHostEnable", false);
        SecurePrefs.putStringPref("overrideHostUrl", "");

        TransportApiClient.getInstance().resetInstance();
        String label = AppSettings.getInstance().getHostUrl()
                .replace("https://", "")
                .replace("http://", "");
        label += " / " + host.getInput();
        this.versionText.setText(label);
    }

    /**
     * Takes only the digits from both parts and parses them with a leading plus; for example, dial
     * code "+1" and "(202) 555-0123" give "12025550123", parsed as +12025550123. A parse error
     * leaves the number null. Only a number that is possible as a mobile is saved to s30 and s36
     * and returned. Anything else, including no selected country, shows the invalid-phone status
     * and returns null. The local phone hides the field of the same name.
     */
    private String validatePhone() {
        Country country = countrySpinner.getItem();
        if (country != null) {
            String code = AppUtils.extractDigits(country.getDialCode());
            String phone = AppUtils.extractDigits(phoneInput.getText());
            String canonical = code + phone;
            Phonenumber.PhoneNumber p = null;

            try {
                p = phoneUtils.parse("+" + canonical, null);
            } catch (NumberParseException ex) {
            }

            if (p != null) {
                if (phoneUtils.isPossibleNumberForType(p, PhoneNumberUtil.PhoneNumberType.MOBILE)) {
                    SecurePrefs.putStringPref("s30", code);
                    SecurePrefs.putStringPref("s36", phone);

                    return canonical;
                }
            }
        }
        host.showStatus(StringIds.invalidPhone);
        return null;
    }

    /**
     * Validation runs before the keyboard is hidden, and a valid number is passed to host.openUrl.
     */
    private void onSignUpClick(View v) {
        AppUtils.logDebug("----- SIGN UP");
        phoneInput.clearFocus();
        String v1 = validatePhone();
        AppUtils.hideKeyboard(phoneInput);
        if (v1 != null) {
            host.openUrl(v1);
        }
    }

    /**
     * Same steps as sign up, but a valid number opens the host dialog in CHECK_NUMBER mode, with
     * true as its second argument.
     */
    private void onSignInClick(View v) {
        AppUtils.logDebug("----- SIGN IN");
        phoneInput.clearFocus();
        String v1 = validatePhone();
        AppUtils.hideKeyboard(phoneInput);
        if (v1 != null) {
            host.showDialog(v1, true, PhoneAuthFragment.Mode.CHECK_NUMBER);
        }
    }

    /**
     * Id 5 is the enrollment item added in showMenu; returning false leaves the click unconsumed.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == 5) {
            openTransitEnrollment(null);
        }
        return false;
    }

    private void onMenuDismissed(PopupMenu menu) {
        this.menuShown = false;
    }

    /**
     * Builds the menu anew each time, anchored to the toolbar button, and only while attached and
     * while no menu is open.
     */
    private void showMenu() {
        if (!menuShown && getContext() != null) {
            menuShown = true;
            PopupMenu menu
                    = new PopupMenu(getContext(), topBanner.getButton());
            menu.getMenu().add(0, 5, 5, getString(StringIds.enrollmentMenuItem));
            menu.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            menu.setOnDismissListener(pm -> onMenuDismissed(pm));
            menu.show();
        }
    }

    /**
     * Ignores eventSource and passes the host a fixed string and fixed flags.
     */
    private void openTransitEnrollment(View eventSource) {
        host.showInfo(null, null, "26446 v5.16721 - enr.transit.maf", true, true, false, true, true);
    }


}
