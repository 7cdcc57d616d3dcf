/*
 * Builds the settings screen from a view binding and saves each choice through SecurePrefs or the
 * related helper. It covers theme, language, fingerprint lock, tips, NFC payment tag, map
 * transliteration and route refresh period, QR location, and links for account removal and
 * feedback. The NFC flow runs as follows: turning on the switch checks that NFC is on, requests a
 * QR code for the selected tag, and on a good reply stores the tag and code in QrCrypto; an empty
 * reply turns the switch back off. Fingerprint lock is enabled only by a successful scan, started
 * through cancelFingerprint and startFingerprint. Language changes need confirmation and restart
 * the activity.
 */
package com.garratro.billet.clientv2;

import fingerprint.FingerprintAuthenticator;
import fingerprint.FingerprintException;
import fingerprint.SelectionStore;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.query.NfcTagQueries;
import app.sync.RouteManager;
import app.transit.ui.MainView;
import app.ui.NfcPowerDialog;
import app.ui.binding.FragmentSettingsBinding;
import app.util.LocaleFormats;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.NfcController;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.BaseActivity;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import app.qr.QrCrypto;

public class SettingsFragment extends Fragment implements RemoveAccountDialog.OnAccountRemovedListener {
    private MainView listener;
    private SpinnerNfcTag nfcTagSpinner;
    private SwitchAccent nfcSwitch;
    private SpinnerString localeSpinner;
    /**
     * Holds the signal returned by the running fingerprint scan. It is null when no scan was
     * started or when starting one returned early.
     */
    private CancellationSignal cancelSignal = null;

    /**
     * Its order matters: the position (0 ask, 1 no, 2 yes) is the value stored under
     * "qrPaymentLocationIndex" and read back in onCreateView.
     */
    private final ArrayList<String> qrLocationOptions = new ArrayList<>();

    /**
     * Any earlier session is cancelled before startFingerprint replaces cancelSignal. The store is
     * enabled only by onSucceeded.
     */
    private void cancelFingerprint() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        startFingerprint();
    }

    private void onQrResult(NfcTag tag, QrResponse response, RequestException error) {
        if (getContext() == null) {
            return;
        }

        // The spinner was showing progress since the request, so it is re-enabled for every
        // outcome. An error leaves the switch on and QrCrypto unchanged. An empty code turns the
        // switch off and clears the tag. A good code stores the tag before its QR.
        nfcTagSpinner.setEnabled(true);
        if (error != null) {
            listener.showError(error.getUserMessage(getContext()));
        } else if (response == null || TextUtils.isEmpty(response.qr)) {
            disableNfc();
            QrCrypto.setTag(null);
        } else {
            QrCrypto.setTag(tag);
            QrCrypto.setQr(response.qr);
        }
    }

    private void onNfcToggled(CompoundButton buttonView, boolean isChecked) {
        if (getContext() == null) {
            return;
        }

        // Turning off clears the stored tag locally; no request is made.
        if (!isChecked) {
            QrCrypto.setTag(null);
            nfcTagSpinner.setEnabled(false);
            return;
        }

        // The host activity is cast to ActivitySplash here, so this path needs that activity. If
        // NFC is off, the switch is reset and the spinner locked.
        boolean isEnabled = NfcController.checkNfcEnabled(getContext(), (ActivitySplash) getActivity());
        if (!isEnabled) {
            disableNfc();
            nfcTagSpinner.setEnabled(false);
            return;
        }

        // The tag is captured now, so the callback stores the tag the QR was requested for even if
        // the spinner changes in the meantime.
        NfcTag tag = nfcTagSpinner.getItem();
        TransportApiClient.ResultCallback<QrResponse> qrCallback = (r, e) -> onQrResult(tag, r, e);
        nfcTagSpinner.showProgress();
        TransportApiClient.getInstance().requestQrCode(tag, qrCallback);
    }

    private void onTransliterateToggled(CompoundButton buttonView, boolean isChecked) {
        if (getContext() == null) {
            return;
        }

        // Saved on every change, both on and off, and RouteManager.clearAllAsync follows each
        // save.
        SecurePrefs.putBooleanPref("mapTransliterate", isChecked);
        RouteManager.clearAllAsync();
    }

    private final LabeledSpinner.OnSelectListener<String> localeSelectListener = this::confirmLocaleChange;

    private final LabeledSpinner.OnSelectListener<NfcTag> nfcTagSelectListener = new LabeledSpinner.OnSelectListener<NfcTag>() {
        // The spinner item after the last finished request. A choice that gets an empty code falls
        // back to it, and choosing no tag resets it to null.
        private NfcTag lastTag;

        private void onResult(NfcTag tag, QrResponse result, RequestException error) {
            if (getContext() == null) {
                return;
            }

            // Example: lastTag is A, the user picks B, and the server returns an empty code. The
            // switch is reset, the tag cleared and the spinner put back to A, so lastTag stays A.
            // An error instead keeps B selected but leaves QrCrypto as it was.
            if (error != null) {
                listener.showError(error.getUserMessage(getContext()));
            } else if (result == null || TextUtils.isEmpty(result.qr)) {
                disableNfc();
                QrCrypto.setTag(null);
                if (lastTag != null) {
                    nfcTagSpinner.selectItem(lastTag);
                }
            } else {
                QrCrypto.setTag(tag);
                QrCrypto.setQr(result.qr);
            }
            nfcTagSpinner.setEnabled(true);
            lastTag = nfcTagSpinner.getItem();
        }

        @Override
        public void onItemChosen(NfcTag item) {
            if (getContext() == null) {
                return;
            }

            // Choosing no tag clears the stored tag without a request.
            if (item == null) {
                QrCrypto.setTag(null);
                lastTag = null;
            } else {
                TransportApiClient.ResultCallback<QrResponse> qrCallback = (r, e) -> onResult(item, r, e);
                nfcTagSpinner.showProgress();
                TransportApiClient.getInstance().requestQrCode(item, qrCallback);
            }
        }
    };

    private void onRouteRefreshChanged(String label) {
        List<String> labelArray = Arrays.asList(getResources().getStringArray(R.array.f_settings_route_refresh_values));

        // Stores the label's position in the resource array, for example 1 for its second entry.
        // indexOf gives -1 for a label not in the array. onCreateView uses this value as an index
        // into the same array.
        SecurePrefs.putIntPref("mapRouteUpdatePeriod", labelArray.indexOf(label));
    }

    private void showQrInfo(View view) {
        if (getContext() == null) {
            return;
        }

        // Opens the account removal dialog as a child fragment, so its onAccountRemoved comes back
        // to this fragment.
        RemoveAccountDialog
                .newInstance()
                .show(getChildFragmentManager(), RemoveAccountDialog.class.getSimpleName());
    }

    private void changeLocale(String localeCode) {
        // The code is saved before the relaunch so that the restarted activity reads the new
        // locale.
        SecurePrefs.putStringPref("locale", localeCode);
        BaseActivity activity = (ActivitySplash) getActivity();
        if (activity != null) {
            activity.relaunchOn(getActivity());
        }
    }

    /**
     * Used when the restart is cancelled: it puts the spinner back to the stored locale and undoes
     * the user's pick.
     */
    private void restoreLocaleSelection() {
        String storedLocale = LocaleFormats.toSecondaryLabel(SecurePrefs.getStringPref("locale"));
        if (storedLocale != null && localeSpinner != null) {
            localeSpinner.selectItem(storedLocale);
        }
    }

    private void confirmLocaleChange(String secondaryLabel) {
        // Empty labels, or labels with no matching locale code, are ignored with no dialog. Only
        // confirming saves and restarts; cancelling calls restoreLocaleSelection.
        if (TextUtils.isEmpty(secondaryLabel)) {
            return;
        }

        String localeCode = LocaleFormats.toPrimaryLabel(secondaryLabel);
        if (localeCode == null) {
            return;
        }

        String title = getString(R.string.dlg_title_warning);
        String message = getString(R.string.locale_msg_restart, secondaryLabel);
        String button = getString(R.string.btn_restart);
        Runnable positive = () -> changeLocale(localeCode);
        Runnable negative = this::restoreLocaleSelection;
        AppUtils.showConfirmCancelDialog(getActivity(), title, message, button, R.drawable.ic_warning_yellow_48dp, positive, negative);
    }

    private void applyDarkMode(String modeLabel) {
        // Any label other than system or light, which includes the dark label, maps to
        // MODE_NIGHT_YES. The mode is saved first and then applied for the whole app.
        int mode = AppCompatDelegate.MODE_NIGHT_YES;
        if (getString(R.string.dark_mode_system).equals(modeLabel)) {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        } else if (getString(R.string.dark_mode_light).equals(modeLabel)) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        }

        SecurePrefs.setDarkMode(mode);
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    private void onBioToggled(CompoundButton compoundButton, boolean isChecked) {
        toggleFingerprint(isChecked);
    }

    private static void onResetTipToggled(CompoundButton compoundButton, boolean isChecked) {
        // The tip reset receives the inverse of the switch: checked passes false, unchecked passes
        // true.
        App.resetTipSettings(!isChecked);
    }

    private final CompoundButton.OnCheckedChangeListener nfcCheckedListener = this::onNfcToggled;
    private final CompoundButton.OnCheckedChangeListener mapTransliterateListener = this::onTransliterateToggled;
    private final LabeledSpinner.OnSelectListener<String> routeRefreshListener = this::onRouteRefreshChanged;

    private void showNfcHint(FragmentSettingsBinding binding) {
        showNfcSection(binding.nfcContainer);
    }

    private void onQrLocationChanged(String value) {
        // Stores the option's position in qrLocationOptions, which is -1 if the value is not in
        // the list.
        SecurePrefs.putIntPref("qrPaymentLocationIndex", qrLocationOptions.indexOf(value));
    }

    private void showAbout(View view) {
        String text = "v5.16721.enr.release-26446";
        text += ("-" + AppSettings.getInstance().getHostUrl().replace("https://", ""));
        listener.openPurchase(null, null, text, true, true, true, false, true);
    }

    private final View.OnClickListener settingsClickListener = this::showQrInfo;

    private void attachNfcListener() {
        if (nfcSwitch != null) {
            nfcSwitch.setOnCheckedChangeListener(nfcCheckedListener);
        }
    }

    /**
     * showNfcSection sets nfcTagSpinner before nfcSwitch, so a non-null switch means the spinner
     * exists too. The listener is removed before unchecking so setChecked does not call
     * onNfcToggled, and it is reattached in a later main-thread task.
     */
    private void resetNfcSwitch() {
        if (getContext() != null && nfcSwitch != null) {
            nfcTagSpinner.setEnabled(false);

            nfcSwitch.setOnCheckedChangeListener(null);
            nfcSwitch.setChecked(false);
            AppUtils.runOnMainThread(this::attachNfcListener);
        }
    }

    /**
     * The switch and spinner are set from the stored tag before any listener is attached, so
     * restoring the state sends no QR request. Both listeners are attached only here.
     */
    private void initNfcState() {
        if (getContext() == null) {
            return;
        }
        NfcTag stored = QrCrypto.getTag();
        if (stored != null) {
            nfcSwitch.setChecked(true);
            nfcTagSpinner.selectItem(stored);
            nfcTagSpinner.setEnabled(true);
        } else {
            nfcSwitch.setChecked(false);
            QrCrypto.setTag(null);
            nfcTagSpinner.setEnabled(false);
        }
        nfcSwitch.setEnabled(true);
        nfcSwitch.setOnCheckedChangeListener(nfcCheckedListener);
        nfcTagSpinner.setOnSelectListener(nfcTagSelectListener);
    }

    public static SettingsFragment newInstance() {

        Bundle args = new Bundle();

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turning off disables SelectionStore at once. Turning on goes through cancelFingerprint, and
     * only onSucceeded calls enable().
     */
    private void toggleFingerprint(boolean toggle) {
        if (!toggle) {
            SelectionStore.disable();
        } else {
            cancelFingerprint();
        }
    }

    /**
     * Goes through runOnMainThread because it is also called from request callbacks.
     */
    private void disableNfc() {
        AppUtils.runOnMainThread(this::resetNfcSwitch);
    }

    private void showNfcSection(LinearLayout container) {
        if (getContext() == null) {
            return;
        }

        // The container is shown before the tag list is checked. With a null list the switch is
        // never found and no listeners are attached. With an empty list the hint asks the user to
        // add a tag and initNfcState is never scheduled. Only a non-empty list gets the power link
        // and the delayed init.
        container.setVisibility(View.VISIBLE);
        nfcTagSpinner = container.findViewById(R.id.f_settings_nfc_tag);
        List<NfcTag> tags = NfcTagQueries.getPaymentTags(false);
        if (tags == null) {
            QrCrypto.setTag(null);
            return;
        }
        nfcTagSpinner.setItems(tags);

        nfcSwitch = container.findViewById(R.id.f_settings_nfc_switch);
        TextView hint = container.findViewById(R.id.f_settings_nfc_hint);
        if (tags.size() == 0) {
            QrCrypto.setTag(null);
            int hintResId;
            // Both kinds allowed gives the add-any hint, virtual only gives add-virtual, and every
            // other case gives add-transport.
            if (AppSettings.getInstance().isNfcPayVirtualAllowed() && AppSettings.getInstance().isNfcPayTransportAllowed()) {
                hintResId = R.string.f_settings_nfc_hint_add_any;
            } else if (AppSettings.getInstance().isNfcPayVirtualAllowed()) {
                hintResId = R.string.f_settings_nfc_hint_add_virtual;
            } else {
                hintResId = R.string.f_settings_nfc_hint_add_transport;
            }
            hint.setText(hintResId);
        } else {
            hint.setText(R.string.f_settings_nfc_hint);

            TextView powerInfo = container.findViewById(R.id.f_settings_nfc_power);
            powerInfo.setVisibility(View.VISIBLE);
            powerInfo.setMovementMethod(LinkMovementMethod.getInstance());
            String firstPart = getString(R.string.f_settings_nfc_power);
            String secondPart = getString(R.string.f_settings_nfc_power_link);
            SpannableString spannable = new SpannableString(firstPart + " " + secondPart);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showNfcPowerInfo();
                }
            };
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppSettings.getInstance().getPrimaryDarkColor());

            // The span starts at the end of firstPart and covers the joining space plus
            // secondPart, hence the +1. For example, with lengths 10 and 4 the text has 15
            // characters and the span covers 10 up to 15, end exclusive.
            spannable.setSpan(clickableSpan, firstPart.length(), firstPart.length() + secondPart.length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(colorSpan, firstPart.length(), firstPart.length() + secondPart.length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            powerInfo.setText(spannable);

            // initNfcState runs 400 ms later and checks getContext again.
            hint.postDelayed(this::initNfcState, 400);
        }
    }

    private void showNfcPowerInfo() {
        NfcPowerDialog
                .newInstance()
                .show(getChildFragmentManager(), NfcPowerDialog.class.getSimpleName());
    }

    private void startFingerprint() {
        // cancelSignal is cleared first, so it is non-null only when authenticate returned a
        // signal. No supported store, no enrolled fingerprints or no cipher all end the method
        // silently, and the store stays disabled.
        cancelSignal = null;
        if (getContext() == null || getActivity() == null ||
                !SelectionStore.isSupported()) {
            return;
        }

        FingerprintManager fpm = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        if (fpm == null || !fpm.hasEnrolledFingerprints()) {
            return;
        }
        try {
            Cipher cipher = SelectionStore.getCipher();
            if (cipher == null) {
                return;
            }

            FingerprintAuthenticator function = new FingerprintAuthenticator(getActivity());
            FingerprintManager.CryptoObject crypto = new FingerprintManager.CryptoObject(cipher);
            cancelSignal = function.authenticate(fpm, crypto, fingerprintCallback);
        } catch (FingerprintException e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Only onSucceeded changes state; errors are logged at debug level, and failures and help
     * messages are ignored.
     */
    private final FingerprintAuthenticator.Callback fingerprintCallback = new FingerprintAuthenticator.Callback() {
        @Override
        public void onFailed() {
        }

        @Override
        public void onError(int code, String message) {
            AppUtils.logDebug("ERROR: " + code + " " + message);
        }

        @Override
        public void onSucceeded() {
            SelectionStore.enable();
        }

        @Override
        public void onHelp(int code, String message) {
        }
    };

    @Override
    public void onAccountRemoved() {
        // Asks the host to show its refreshing state once the account is removed.
        listener.setRefreshing(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host may be the activity or a parent fragment; anything else fails at attach time.
        if (context instanceof MainView) {
            listener = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            listener = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSettingsBinding binding = FragmentSettingsBinding.inflate(inflater);
        // Set in the common header
        new NavigationHeader(binding.getRoot().findViewById(R.id.header_inner),
                getString(R.string.action_drawer_settings),
                () -> listener.onMenuClicked());

        LabeledSpinner<String> darkSpinner = binding.darkSpinner;
        List<String> darkModes = new ArrayList<>();
        darkModes.add(getString(R.string.dark_mode_system));
        darkModes.add(getString(R.string.dark_mode_light));
        darkModes.add(getString(R.string.dark_mode_dark));
        darkSpinner.setItems(darkModes);
        // Any stored mode other than follow-system or no selects the dark label. The select
        // listener is set after selectItem, so that call runs before any listener exists.
        int mode = SecurePrefs.getDarkMode();
        String currentSelection;
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            currentSelection = getString(R.string.dark_mode_system);
        } else if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            currentSelection = getString(R.string.dark_mode_light);
        } else {
            currentSelection = getString(R.string.dark_mode_dark);
        }
        darkSpinner.selectItem(currentSelection);
        darkSpinner.setOnSelectListener(this::applyDarkMode);

        localeSpinner = binding.language;
        // The language choice is hidden unless at least two labels exist. The stored locale is
        // selected before the listener is set, just as for the theme.
        if (LocaleFormats.getSecondaryLabels().length < 2) {
            localeSpinner.setVisibility(View.GONE);
        } else {
            localeSpinner.setItems(Arrays.asList(LocaleFormats.getSecondaryLabels()));
            String storedLocale = LocaleFormats.toSecondaryLabel(SecurePrefs.getStringPref("locale"));
            if (storedLocale != null) {
                localeSpinner.selectItem(storedLocale);
            }
            localeSpinner.setOnSelectListener(localeSelectListener);
        }

        // The switch is disabled when fingerprint is not supported, and its checked state mirrors
        // the store. The listener is attached after setChecked, so restoring the state does not
        // start a scan. The promo hint shows only when the switch is usable but off.
        binding.bioSwitch.setEnabled(SelectionStore.isSupported());
        binding.bioSwitch.setChecked(SelectionStore.isEnabled());
        if (binding.bioSwitch.isEnabled() && !binding.bioSwitch.isChecked()) {
            binding.bioHint.setText(R.string.f_settings_hint_bio_promo);
        }
        binding.bioSwitch.setOnCheckedChangeListener(this::onBioToggled);

        binding.hintSwitch.setOnCheckedChangeListener(SettingsFragment::onResetTipToggled);

        // When isMojaCardAllowed is true the NFC section is hidden. Otherwise it is built 250 ms
        // later only if the "s7" pref equals 2 and instant NFC is allowed; in all other cases it
        // keeps its layout visibility.
        if (AppSettings.getInstance().isMojaCardAllowed()) {
            binding.nfcContainer.setVisibility(View.GONE);
        } else if (SecurePrefs.getIntPref("s7") == 2 &&
                AppSettings.getInstance().isInstantNfcAllowed()) {
            binding.nfcContainer.postDelayed(() -> showNfcHint(binding), 250);
        }

        // Transliteration and route refresh are both shown only when the host shows the routes map
        // item.
        if (listener != null && listener.isItemVisible(ItemType.ROUTES_MAP)) {
            binding.transliterateSwitch.setChecked(SecurePrefs.getBooleanPref("mapTransliterate"));
            binding.transliterateSwitch.setOnCheckedChangeListener(mapTransliterateListener);
        } else {
            binding.transliterateSwitch.setVisibility(View.GONE);
        }

        if (listener != null && listener.isItemVisible(ItemType.ROUTES_MAP)) {
            String[] labelArray = getResources().getStringArray(R.array.f_settings_route_refresh_values);
            binding.routeRefresh.setItems(Arrays.asList(labelArray));
            // The stored position indexes the label array directly, matching how
            // onRouteRefreshChanged saves it.
            binding.routeRefresh.selectItem(labelArray[SecurePrefs.getIntPref("mapRouteUpdatePeriod")]);
            binding.routeRefresh.setOnSelectListener(routeRefreshListener);
        } else {
            binding.routeRefresh.setVisibility(View.GONE);
        }

        if (AppSettings.getInstance().hasQrPrefixes()) {
            binding.qrContainer.setVisibility(View.VISIBLE);
            LabeledSpinner<String> qrLocationSpinner = binding.qrIndexSpinner;
            // The list is a field, and onCreateView can run again for the same fragment, so it is
            // cleared before being refilled at fixed positions.
            qrLocationOptions.clear();
            qrLocationOptions.add(0, getString(R.string.f_settings_qr_location_ask));
            qrLocationOptions.add(1, getString(R.string.f_settings_qr_location_no));
            qrLocationOptions.add(2, getString(R.string.f_settings_qr_location_yes));
            qrLocationSpinner.setItems(qrLocationOptions);
            // The stored position picks the option directly, for example 2 selects the yes option.
            qrLocationSpinner.selectItem(qrLocationOptions.get(SecurePrefs.getIntPref("qrPaymentLocationIndex")));
            qrLocationSpinner.setOnSelectListener(this::onQrLocationChanged);
        }

        AppUtils.underlineText(binding.removeAccountText);
        // This link opens the account removal dialog through showQrInfo.
        binding.removeAccountText.setOnClickListener(settingsClickListener);

        AppUtils.underlineText(binding.sendFeedback);
        binding.sendFeedback.setOnClickListener(this::showAbout);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
