/*
 * Runs the app's startup sequence and then routes between login, registration and main screens
 * inside one activity. onCreate installs a splash screen that stays up while showStartup is true.
 * On a fresh start it chains these steps: an integrity check (onSecondCheckResult), server
 * settings and city merge (checkUserSettings, verifyCity), a second integrity check
 * (onFirstCheckResult), the update check, and the device check in proceedAfterUpdateCheck. A
 * failing check shows ErrorFragment. After that, the ScreenView methods each build the next
 * fragment and hand it to replaceCurrentFragment, which records currentFragment and posts the
 * transaction; onBackPressed and onResume read currentFragment to choose back targets and the PIN
 * timeout.
 */
package com.garratro.billet.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.accounts.AccountListFragment;
import app.accounts.AccountStore;
import app.accounts.CurrentLoginSource;
import app.core.SecurePrefs;
import app.tips.TipQueue;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.IntegrityChecker;
import app.util.LocaleFormats;
import app.util.StringPair;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.FieldDto;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.dsk.OtpRegistrationFragment;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.model.settings.ServerSettingsLoader;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.garratro.billet.countrypicker.Country;
import com.garratro.billet.countrypicker.CountryPicker;

import java.util.Date;
import java.util.List;

import view.ScreenView;
import view.SessionSource;
import view.TitleSource;

/**
 * Also listens to MessageDialog and SendLogDialogFragment, so dialog results come back through
 * onDialogDismissed and send.
 */
public class BaseActivity extends AppCompatActivity implements ScreenView, MessageDialog.DialogListener, SendLogDialogFragment.SendLogListener {
    /**
     * Built lazily by getTransitionHelper over fragmentContainer. It is cleared on every fragment
     * change and on pause, and dismissed by dismissOverlay.
     */
    private TipQueue transitionHelper;
    /**
     * Created in onCreate, so it is null before that. showToast calls reloadLogin on it and
     * getNavigator returns it.
     */
    protected AccountStore accountManager;
    private CustomFragmentContainerRelative fragmentContainer;
    /**
     * The fragment most recently passed to replaceCurrentFragment. After a restore it is the first
     * non-null fragment held by the fragment manager. Duplicate skipping, back navigation and the
     * resume timeout all depend on it.
     */
    protected Fragment currentFragment;
    LinearLayout contentLayout;
    private MessageBar errorBar;
    private MessageBar infoBar;
    private MessageBar statusBar;
    /**
     * Set by showField, then saved and restored through the instance state Bundle together with
     * blockAddCardField.
     */
    protected boolean hasUserBlockAddCard;
    protected FieldDto blockAddCardField;
    /**
     * Made visible by proceedAfterUpdateCheck; left null-checked because it comes from
     * findViewById.
     */
    private View loadingView;
    /**
     * True between a first back press and either the 2000 ms reset, a second press, or onResume.
     */
    private boolean exitPending;
    /**
     * relaunchOn builds its Intent from this class, so setActivityClass must be called first.
     */
    private Class<? extends BaseActivity> activityClass;
    /**
     * Zero or below turns off the resume PIN check, since onResume requires a value above 0.
     */
    private long sessionTimeoutMillis = 0;
    /**
     * Polled by the splash screen keep condition; each path that shows a dialog or a first real
     * screen sets it to false so the splash goes away.
     */
    private boolean showStartup = true;

    /**
     * Runs at construction, before onCreate, so the locale is applied before any view is inflated.
     */
    public BaseActivity() {
        StartupTasks.applyLocale(this);
        AuditEvent.log("log", "VERSION: 26446 v5.16721 enr.transit.maf");
    }

    /**
     * Compares the server's two minimal versions with the fixed number 26446. For example, a
     * minimal block version of 26447 gives requireBlock true and shows dialog code 2, whose OK
     * leads to forceUpdate. Otherwise Play is asked for update info, and requireUpdate is captured
     * for onUpdateCheckResult.
     */
    private void checkForUpdates() {
        boolean requireUpdate = AppSettings.getInstance().getMinimalVersion() > 26446;
        boolean requireBlock = AppSettings.getInstance().getMinimalVersionBlock() > 26446;
        if (requireBlock) {
            // Clearing the flag releases the splash screen so the dialog can be seen.
            showStartup = false;
            String appName = getString(StringIds.appName);
            MessageDialog dialog = MessageDialog.newInstance(2, getString(StringIds.updateTitle),
                    getString(StringIds.updateMessageFormat, appName),
                    appName,
                    false, false, null);
            dialog.show(getSupportFragmentManager(), MessageDialog.class.getCanonicalName());
        }
        else {
            Task<AppUpdateInfo> task = AppUpdateManagerFactory.create(this).getAppUpdateInfo();
            task.addOnSuccessListener(info -> onUpdateCheckResult(requireUpdate, info));
            // A failed query still continues startup, so the app does not stall when update info
            // cannot be fetched.
            task.addOnFailureListener(this::onUpdateCheckFailed);
        }
    }

    /**
     * Picks the number entry screen. OtpLoginFragment wins when isCodeWasSentEnabled is true, then
     * AccountListFragment when pref "b21" is set, else PhoneAuthFragment. Only the last one
     * receives mode; all three receive title.
     */
    private Fragment createFragment(PhoneAuthFragment.Mode mode, String title) {
        if (AppSettings.getInstance().isCodeWasSentEnabled())
            return OtpLoginFragment.newInstance(title);
        else
            return SecurePrefs.getBooleanPref("b21") ?
                    AccountListFragment.newInstance(title) :
                    PhoneAuthFragment.newInstance(mode, title);
    }

    /**
     * Points at this package's details page and pins the intent to package com.android.vending.
     * The flags start it as a new task on top of any existing one.
     */
    private Intent buildStoreIntent(){
        String pkgName = getPackageName();
        String url = "https://play.google.com/store/apps/details?id=" + pkgName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * When requireUpdate is true the dialog uses code 2, the same as the blocking case, so only OK
     * does anything. Otherwise it uses code 1 with both flags true; there OK calls forceUpdate and
     * a back dismissal resumes startup through proceedAfterUpdateCheck.
     */
    private void onUpdateCheckResult(boolean requireUpdate, AppUpdateInfo appUpdateInfo) {
        AuditEvent.log("log", "check for updates succeeded");
        // Only updateAvailability() == 2 leads to a dialog. Any other value goes straight on with startup.
        if (appUpdateInfo.updateAvailability() == 2) {
            showStartup = false;
            MessageDialog dialog;
            if (requireUpdate) {
                String appName = getString(StringIds.appName);
                dialog = MessageDialog.newInstance(2, getString(StringIds.updateTitle),
                        getString(StringIds.updateMessageFormat, appName),
                        appName,
                        false, false, null);
            } else
                dialog = MessageDialog.newInstance(1, getString(StringIds.updateTitle), getString(StringIds.updateMessage),
                        getString(StringIds.appName),
                        true, true, null);
            dialog.show(getSupportFragmentManager(), MessageDialog.class.getCanonicalName());
        } else
            proceedAfterUpdateCheck();
    }

    /**
     * Only the message is logged. Startup goes on as if no update were available.
     */
    private void onUpdateCheckFailed(Exception e) {
        AuditEvent.log("log", "check for updates fail: " + e.getMessage());
        proceedAfterUpdateCheck();
    }

    /**
     * Passing false to replaceCurrentFragment takes the addFragmentAnimated path.
     */
    private void showHomeScreen() {
        LocaleCheckFragment fragment = LocaleCheckFragment.newInstance();
        replaceCurrentFragment(fragment, false);
    }

    /**
     * Logs out first, then posts LocaleCheckFragment to the main thread. Reached when a dialog
     * with code -1121342334 is confirmed.
     */
    private void restartApp() {
        clearSession();
        AppUtils.runOnMainThread(this::showHomeScreen);
    }

    private void showAccountScreen() {
        CityFieldsFragment fragment = CityFieldsFragment.newInstance(null, null);
        replaceCurrentFragment(fragment, true);
    }

    private void showLockScreen() {
        PinFragment pinFragment = PinFragment.newInstance(true, null, null);
        replaceCurrentFragment(pinFragment, true);
    }

    /**
     * Hands the dial code to showToast, which does the license, account and number entry routing.
     */
    private void continueWithNumber(String numberIn) {
        showToast(numberIn);
    }

    private void showIntroScreen() {
        CountryPickerFragment fragment = CountryPickerFragment.newInstance();
        replaceCurrentFragment(fragment, true);
    }

    /**
     * Both session starters go through replaceScreen to StartupTasks.showMainScreen. The default
     * one passes no credentials.
     */
    private void startSession(Credentials credentials) {
        replaceScreen(credentials, null);
    }

    private void startDefaultSession() {
        replaceScreen(null, null);
    }

    /**
     * Reached only from the confirm dialog in showHint. The call time is stored under
     * "lastOtpTime" before navigating. Pref "autoPassword" picks RegistrationFragment in
     * change-password mode; otherwise AccountFlowFragment in restore mode is used.
     */
    private void requestOtp(String numberToCall) {
        AuthApi.createDefault().checkPasswordChange(numberToCall, false, null);
        SecurePrefs.putLongPref("lastOtpTime", new Date().getTime());
        Fragment fragment;
        if (SecurePrefs.getBooleanPref("autoPassword"))
            fragment = RegistrationFragment.newInstance(RegistrationFragment.Mode.CHANGE_PASSWORD, numberToCall);
        else
            fragment = AccountFlowFragment.newInstance(AccountFlowFragment.Mode.RESTORE_ACCOUNT, numberToCall);
        replaceCurrentFragment(fragment, true);
    }

    /**
     * Three outcomes: null shows ErrorFragment(true), false shows ErrorFragment(false), and true
     * moves on to checkForUpdates. This callback belongs to the integrity check started from
     * verifyCity.
     */
    private void onFirstCheckResult(Boolean success) {
        if (success == null || !success)
            setKeepScreenOn(success == null);
        else
            checkForUpdates();
    }

    /**
     * The old city is read before appendCityConfigs, which can change the selection. A user whose
     * city is missing after a successful merge is logged out, and that city is kept under "s5".
     */
    private void verifyCity(boolean mergeSuccess) {
        String oldCity = AppSettings.getInstance().getSelectedCity().second;
        boolean currentCityMerged = AppSettings.getInstance().appendCityConfigs();
        // mergeSuccess comes from the settings loader. When the load failed, a missing city does
        // not log the user out.
        if (mergeSuccess && !currentCityMerged && oldCity != null) {
            SecurePrefs.putStringPref("s5", oldCity);
            clearSession();
            AuditEvent.log("log", "City " + oldCity + " not found, logging out user");
        }

        // Runs whether or not the user was logged out above, so startup continues in both cases.
        IntegrityChecker.getInstance().checkIntegrity(this::onFirstCheckResult, AppSettings.getInstance().getIntegrityProtection1());
    }

    /**
     * Back target from OtpRegistrationFragment; it uses an empty number and the
     * addFragmentAnimated path.
     */
    private void returnToNumberEntry() {
        Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, "");
        replaceCurrentFragment(fragment, false);
    }

    /**
     * Shows LanguageFragment without the back stack path; used when backing out of
     * CountryPickerFragment.
     */
    private void showPinScreen() {
        LanguageFragment fragment = LanguageFragment.newInstance();
        replaceCurrentFragment(fragment, false);
    }

    /**
     * Back target from PaymentWebDialog.
     */
    private void showWelcomeScreen() {
        CountryPickerFragment fragment = CountryPickerFragment.newInstance();
        replaceCurrentFragment(fragment, false);
    }

    /**
     * Posted 2000 ms after the first back press, which ends the double-press window.
     */
    private void clearBackPressFlag() {
        exitPending = false;
    }

    /**
     * Splash keep condition: the splash stays while this returns true.
     */
    private boolean isShowingStartup() {
        return showStartup;
    }

    /**
     * First startup callback, from the check started in onCreate. It maps null and false the same
     * way as onFirstCheckResult, but success continues to checkUserSettings.
     */
    private void onSecondCheckResult(Boolean success) {
        if (success == null || !success)
            setKeepScreenOn(success == null);
        else
            checkUserSettings();
    }

    /**
     * Same screen as showPinScreen, but through the back stack path. Posted by hideProgress.
     */
    private void showPinScreenAfterReset() {
        LanguageFragment fragment = LanguageFragment.newInstance();
        replaceCurrentFragment(fragment, true);
    }

    /**
     * Shows ErrorFragment(false); chosen when the device check in proceedAfterUpdateCheck fails.
     */
    private void showUnavailableScreen() {
        setKeepScreenOn(false);
    }

    /**
     * Both static helpers target ResourceIds.fragmentContainer. This one passes true to
     * addFragmentOptionalBackStack.
     */
    private static void replaceFragmentNow(FragmentManager fm, Fragment fragment) {
        CustomFragmentContainerRelative.addFragmentOptionalBackStack(ResourceIds.fragmentContainer, fm, fragment, true);
    }

    private static void addFragmentNow(FragmentManager fm, Fragment fragment) {
        CustomFragmentContainerRelative.addFragmentAnimated(ResourceIds.fragmentContainer, fm, fragment);
    }

    /**
     * When config loading is disabled, verifyCity and its integrity check are skipped and startup
     * jumps to the update check. Otherwise the loader reports its success flag to verifyCity.
     */
    private void checkUserSettings() {
        ServerSettingsLoader.LoadCallback callback = this::verifyCity;
        if (AppSettings.getInstance().isDisableLoadConfig()) {
            checkForUpdates();
        } else {
            new ServerSettingsLoader().loadSettings(callback);
        }
    }

    /**
     * Last startup step when the device check passes. It ends the splash and shows
     * LocaleCheckFragment.
     */
    private void showMainScreenNow() {
        showStartup = false;
        replaceCurrentFragment(LocaleCheckFragment.newInstance(), true);
    }

    private void proceedAfterUpdateCheck() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        // Rooted or instrumented devices are refused when the settings ask for it
        boolean fail = AppSettings.getInstance().isCheckTamperedDevice() &&
                (AppUtils.isRooted() || new com.scottyab.rootbeer.RootBeer(this).isRooted() ||
                        AppUtils.hasFridaInMaps() || AppUtils.hasFridaPackage(getPackageManager()) ||
                        AppUtils.hasFridaProcess() || AppUtils.hasFridaFiles());

        // isCheckTamperedDevice being false short-circuits the expression, so none of the probes
        // run.
        AppUtils.runOnMainThread(!fail ? this::showMainScreenNow : this::showUnavailableScreen);
    }

    /**
     * Opens the store page and finishes this activity. Reached by confirming dialog code 1 or 2.
     */
    private void forceUpdate() {
        AppUtils.logBilletDebug("----- START REQUIRED UPDATE");
        startActivity(buildStoreIntent());
        AppUtils.logBilletDebug("----- FINISH REQUIRED UPDATE");
        finish();
    }

    /**
     * All MessageBar methods below are skipped while the bar is null, which is the case before
     * setContentView in onCreate.
     */
    @Override
    public void schedule(int hintResId, Runnable callback) {
        if (errorBar != null) {
            errorBar.setTextWithAction(hintResId, callback);
        }
    }

    /**
     * Methods on statusBar: plain text here and in showMessage, sticky text in showHelp, and
     * sticky text with an action in showStickyHint and showProgressDelayed.
     */
    @Override
    public void showTitleRes(int strId) {
        if (statusBar != null)
            statusBar.setText(strId);
    }

    @Override
    public void showMessage(String msg) {
        if (statusBar != null)
            statusBar.setText(msg);
    }

    /**
     * sendImmediately skips the dialog and sends at once. Otherwise SendLogDialogFragment asks
     * first and reports back through send.
     */
    @Override
    public void showInfo(String title, String stackTrace, String thisVersion, boolean hasPackage,
                         boolean hasData, boolean hasConfig, boolean saveConfig, boolean sendImmediately) {
        if (sendImmediately) {
            ActivityCrash.sendCrashReport(this, title, stackTrace, thisVersion, hasPackage, hasData, hasConfig, saveConfig);
        } else {
            SendLogDialogFragment fragment = SendLogDialogFragment.newInstance(title, stackTrace, thisVersion, hasPackage, hasData, hasConfig, saveConfig);
            fragment.show(getSupportFragmentManager(), SendLogDialogFragment.class.getCanonicalName());
        }
    }

    public void clearSession() {
        StartupTasks.logOut(this);
    }

    /**
     * Posts the LanguageFragment screen via showPinScreenAfterReset; nothing progress-related
     * happens here.
     */
    @Override
    public void hideProgress() {
        AppUtils.runOnMainThread(this::showPinScreenAfterReset);
    }

    /**
     * Does not change window flags. It ends the splash and shows ErrorFragment with the given
     * flag, which is how the integrity callbacks report failure.
     */
    @Override
    public void setKeepScreenOn(boolean on) {
        this.showStartup = false;
        ErrorFragment fragment = ErrorFragment.newInstance(on);
        replaceCurrentFragment(fragment, true);
    }

    /**
     * When getAutoPassword returns 1, pref "autoPassword" is reset to false. With a single city
     * auto-selected, the city's first field is looked up as a country and its dial code, or "" if
     * none matches, goes to continueWithNumber; otherwise the country picker opens.
     */
    @Override
    public void continueAfterLocale() {
        if (AppSettings.getInstance().getAutoPassword() == 1)
            SecurePrefs.putBooleanPref("autoPassword", false);

        if (AppSettings.getInstance().selectFirstCityIfSingle()) {
            String title = AppSettings.getInstance().getSelectedCity().first;
            CountryPicker picker = new CountryPicker.CountryPickerBuilder().with(this).build();
            Country country = picker.findCountry(title);
            String dial = country != null ? country.getDialCode() : "";
            AppUtils.runOnMainThread(() -> continueWithNumber(dial));
        }
        else
            AppUtils.runOnMainThread(this::showIntroScreen);
    }

    /**
     * Central login routing. It resets the transport client, then tries in order: the license
     * screen, the account list, a current login from CurrentLoginSource, a stored login, and
     * finally number entry. The number is blanked when "numberUseAlpha" is "1", but the account
     * list still gets the original phone.
     */
    @Override
    public void showToast(String phone) {
        TransportApiClient.getInstance().resetInstance();

        String number = phone;
        if ("1".equals(SecurePrefs.getStringPref("numberUseAlpha")))
            number = "";

        // The license screen comes first only while assets exist and "licenseAccepted" is unset.
        // showTitle sets that pref and calls back here.
        if (AppSettings.getInstance().getLicenseAssets().size() > 0 && !SecurePrefs.getBooleanPref("licenseAccepted")) {
            PaymentWebDialog documentFragment = PaymentWebDialog.newInstance(number);
            replaceCurrentFragment(documentFragment, true);
        }
        else if (SecurePrefs.getBooleanPref("b21")) {
            AccountListFragment accountListFragment = AccountListFragment.newInstance(phone);
            replaceCurrentFragment(accountListFragment, true);
        }
        else {
            if (AppSettings.getInstance().isCursorAccessAllowed()) {
                CurrentLoginSource loginSource = new CurrentLoginSource();
                Credentials credentials = loginSource.getCurrentLogin();
                // External credentials are used only when no stored login reloads. The return
                // keeps control from reaching the stored-login branch.
                if (credentials != null && accountManager.reloadLogin() == null) {
                    AppUtils.runOnMainThread(() -> startSession(credentials));
                    return;
                }
            }
            if (accountManager.reloadLogin() != null)
                AppUtils.runOnMainThread(this::startDefaultSession);
            else {
                Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, number);
                replaceCurrentFragment(fragment, true);
            }
        }
    }

    /**
     * Stores the block flags before posting onReadyForInteraction, so subclasses see the new
     * values in that hook.
     */
    @Override
    public void showField(boolean hasBlock, FieldDto field) {
        hasUserBlockAddCard = hasBlock;
        blockAddCardField = field;
        AppUtils.runOnMainThread(this::onReadyForInteraction);
    }

    /**
     * Always returns an empty string.
     */
    @Override
    public String getInput() {
        return "";
    }

    @Override
    public void setInput(String title) {
        LoginFragment fragment = LoginFragment.newInstance(title);
        replaceCurrentFragment(fragment, true);
    }

    /**
     * true acts as if the restart dialog had been confirmed, so restartApp runs at once. false
     * shows that dialog with code -1121342334, and pressing OK later restarts.
     */
    @Override
    public void setLoading(boolean on) {
        if (on)
            onDialogDismissed(-1121342334, false, true, null);
        else {
            String title = getString(StringIds.errorTitle);
            String message = getString(StringIds.errorMessage);
            MessageDialog fragment = MessageDialog.newInstance(-1121342334,
                    title, message, getString(android.R.string.ok), true, true, null);
            fragment.show(getSupportFragmentManager(), MessageDialog.class.getCanonicalName());
        }
    }

    /**
     * mask true forces PhoneAuthFragment and ignores createFragment's OTP and account list
     * choices.
     */
    @Override
    public void setFieldValue(String value, boolean mask) {
            Fragment fragment;
            if (mask)
                fragment = PhoneAuthFragment.newInstance(PhoneAuthFragment.Mode.CHECK_NUMBER, value);
            else
                fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, value);
            replaceCurrentFragment(fragment, true);
    }

    @Override
    public void clearInput() {
    }

    /**
     * Shows number entry with an empty number, like returnToNumberEntry but without posting.
     */
    @Override
    public void showNumberEntry() {
        Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, "");
        replaceCurrentFragment(fragment, false);
    }

    /**
     * Pref "s12" picks CityFieldsFragment; otherwise a locked PinFragment(true) is shown.
     */
    @Override
    public void hideKeyboard() {
        Runnable action = SecurePrefs.getBooleanPref("s12") ?
                this::showAccountScreen : this::showLockScreen;
        AppUtils.runOnMainThread(action);
    }

    @Override
    public void onDialogShown(int command, MessageDialog dialog) {
    }

    @Override
    public void openScreen(Credentials credentials, StringPair stringPair) {
        CityFieldsFragment fragment = CityFieldsFragment.newInstance(credentials, stringPair);
        replaceCurrentFragment(fragment, true);
    }

    /**
     * The dialog's confirm action runs requestOtp with the same number that appears in the
     * message.
     */
    @Override
    public void showHint(String numberToCall) {
        Runnable runnable = () -> requestOtp(numberToCall);
        AppUtils.showConfirmDialog(this, getString(StringIds.errorTitle),
                getString(StringIds.confirmMessageFormat, numberToCall), getString(StringIds.confirmLabel), DrawableIds.iconAlert,
                runnable);
    }

    /**
     * Opens OtpRegistrationFragment with the given url.
     */
    @Override
    public void openUrl(String url) {
            OtpRegistrationFragment fragment = OtpRegistrationFragment.newInstance(url);
            replaceCurrentFragment(fragment, true);
    }

    @Override
    public void showLabel(String title) {
        AccountListFragment fragment = AccountListFragment.newInstance(title);
        replaceCurrentFragment(fragment, true);
    }

    /**
     * An empty title falls back to the login name held by accountManager. CHANGE_PASSWORD only
     * takes effect when createFragment returns PhoneAuthFragment.
     */
    @Override
    public void showSubtitle(String title) {
        String phone = TextUtils.isEmpty(title) ? getNavigator().getLoginName() : title;
        Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHANGE_PASSWORD, phone);
        replaceCurrentFragment(fragment, false);
    }

    @Override
    public AccountStore getNavigator() {
        return accountManager;
    }

    /**
     * Same "s12" switch as hideKeyboard, but this one forwards credentials and an unlocked
     * PinFragment(false).
     */
    @Override
    public void openDialogScreen(Credentials credentials, StringPair stringPair) {
        Fragment fragment = SecurePrefs.getBooleanPref("s12") ?
                CityFieldsFragment.newInstance(credentials, stringPair) :
                PinFragment.newInstance(false, credentials, stringPair);
        replaceCurrentFragment(fragment, true);

    }

    /**
     * Request code table: -1121342334 with OK restarts, 1 or 2 with OK force-updates, and 1
     * dismissed by back continues startup. Anything else does nothing. For example, code 2
     * dismissed without OK leaves the app on the blocking dialog.
     */
    @Override
    public void onDialogDismissed(int requestCode, boolean byBack, boolean ok, Bundle params) {
        Runnable action = null;
        if (requestCode == -1121342334 && ok)
            action = this::restartApp;
        else if (requestCode == 2 && ok)
            action = this::forceUpdate;
        else if (requestCode == 1 && ok)
            action = this::forceUpdate;
        else if (requestCode == 1 && byBack)
            action = this::proceedAfterUpdateCheck;
        if (action != null)
            AppUtils.runOnMainThread(action);
    }

    /**
     * Routes after the number check. A demo user gets LoginFragment when the number is being
     * checked and any condition of the trial flag holds. Otherwise three cases follow: existing
     * number with change-password or auto password, new number, or existing number with plain
     * login. Example: phoneExists false with isHideRegister true shows an error and stays on the
     * current screen.
     */
    @Override
    public void showDialog(String phone, boolean phoneExists, PhoneAuthFragment.Mode mode) {
        Fragment fragment;
        boolean trial = phoneExists || AppSettings.getInstance().isCodeWasSentEnabled() ||
                AppSettings.getInstance().getHostUrl().startsWith("https://app-test");
        if (trial && mode == PhoneAuthFragment.Mode.CHECK_NUMBER && AppSettings.getInstance().isDemoUser(phone))
            fragment = LoginFragment.newInstance(phone);
        else {
            if (phoneExists && (PhoneAuthFragment.isAutoPasswordEnabled() || mode == PhoneAuthFragment.Mode.CHANGE_PASSWORD)) {
                if (!PhoneAuthFragment.isAutoPasswordEnabled())
                    fragment = AccountFlowFragment.newInstance(AccountFlowFragment.Mode.CHANGE_PASSWORD, phone);
                else
                    fragment = RegistrationFragment.newInstance(RegistrationFragment.Mode.CHANGE_PASSWORD, phone);
            }
            else if (!phoneExists) {
                if (AppSettings.getInstance().isHideRegister()) {
                    showError(getString(StringIds.blockedMessage));
                    return;
                }
                else {
                    if (PhoneAuthFragment.isAutoPasswordEnabled())
                        fragment = RegistrationFragment.newInstance(RegistrationFragment.Mode.REGISTER, phone);
                    else
                        fragment = AccountFlowFragment.newInstance(AccountFlowFragment.Mode.REGISTER, phone);
                }
            }
            else {
                if (!PhoneAuthFragment.isAutoPasswordEnabled())
                    fragment = LoginFragment.newInstance(phone);
                else
                    fragment = RegistrationFragment.newInstance(RegistrationFragment.Mode.CHANGE_PASSWORD, phone);
            }
        }
        // Not reached on the hide-register path, which returns after showing the error.
        replaceCurrentFragment(fragment, true);
    }

    @Override
    public void showStickyHint(int hintResId, Runnable callback) {
        if (statusBar != null)
            statusBar.setTextStickyWithAction(hintResId, callback);
    }

    /**
     * Records acceptance before calling showToast again, so that pass skips the license branch.
     */
    @Override
    public void showTitle(String name) {
        SecurePrefs.putBooleanPref("licenseAccepted", true);
        showToast(name);
    }

    @Override
    public void replaceScreen(Credentials credentials, StringPair stringPair) {
        StartupTasks.showMainScreen(this, credentials, stringPair);
    }

    @Override
    public void showHelp(String hint) {
        if (statusBar != null)
            statusBar.setTextSticky(hint);
    }

    /**
     * fragmentContainer is set in onCreate, so calling this earlier builds the helper over null.
     */
    public TipQueue getTransitionHelper() {
        if (transitionHelper == null)
            transitionHelper = new TipQueue(fragmentContainer);
        return transitionHelper;
    }

    /**
     * SendLogListener callback; it passes the dialog's context and fields unchanged to the crash
     * sender.
     */
    @Override
    public void send(Context context, String title, String stackTrace, String localResId, boolean hasPackage, boolean hasData, boolean hasConfig, boolean saveConfig) {
        ActivityCrash.sendCrashReport(context, title, stackTrace, localResId, hasPackage, hasData, hasConfig, saveConfig);
    }

    @Override
    public AssetManager getAssets() {
        return super.getAssets();
    }

    /**
     * Returns true only when a showing overlay was dismissed, which lets a caller treat the event
     * as handled.
     */
    protected boolean dismissOverlay() {
        if (transitionHelper != null && transitionHelper.isShowing()) {
            transitionHelper.dismiss(true);
            return true;
        }
        return false;
    }

    /**
     * Methods on errorBar: plain text here and in showError, and sticky text in showMenu and
     * showBanner.
     */
    @Override
    public void showStatus(int strId) {
        if (errorBar != null)
            errorBar.setText(strId);
    }

    /**
     * Methods on infoBar: plain text here and in showWarningRes, sticky text in showIcon and
     * showNote, and text with an action in showConfirm and showCountdown.
     */
    @Override
    public void showWarning(String message) {
        if (infoBar != null)
            infoBar.setText(message);
    }

    @Override
    public void showWarningRes(int strId) {
        if (infoBar != null)
            infoBar.setText(strId);
    }

    /**
     * Skips the transaction when the new fragment has the same class name as the current one, even
     * if its arguments differ. For example, a second LoginFragment with a new title is dropped.
     * The helper is cleared before that check, so it is cleared even when nothing changes.
     * currentFragment is updated before the posted transaction runs.
     */
    protected void replaceCurrentFragment(Fragment fragment, boolean add) {
        AuditEvent.log("log", "ActivityBase.replaceCurrentFragment: " + fragment.getClass().getCanonicalName());
        if (transitionHelper != null)
            transitionHelper.clear();

        Fragment curFragment = currentFragment;
        if (curFragment != null && curFragment.getClass().getName().equals(fragment.getClass().getName()))
            return;

        currentFragment = fragment;
        if (transitionHelper != null)
            transitionHelper.clear();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // add true takes the back stack variant in replaceFragmentNow; false takes
        // addFragmentAnimated.
        Runnable action = add ? () -> replaceFragmentNow(fragmentManager, fragment) : () -> addFragmentNow(fragmentManager, fragment);
        AppUtils.runOnMainThread(action);
    }

    /**
     * Finishes the caller before starting the new intent; CLEAR_TOP drops activities above an
     * existing instance.
     */
    public void relaunchOn(Activity from) {
        Intent intent = new Intent(from, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        from.finish();
        from.startActivity(intent);
    }

    @Override
    public void showCountdown(int hintResId, Runnable callback) {
        if (infoBar != null)
            infoBar.setTextStickyWithAction(hintResId, callback);
    }

    public void setActivityClass(Class<? extends BaseActivity> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Applies the same size arguments to all three bars, skipping any that are null.
     */
    @Override
    public void setRange(int level, int maxValue) {
        if (errorBar != null)
            errorBar.setTextSize(level, maxValue);
        if (infoBar != null)
            infoBar.setTextSize(level, maxValue);
        if (statusBar != null)
            statusBar.setTextSize(level, maxValue);
    }

    protected void setSessionTimeoutMillis(long sessionTimeoutMillis) {
        this.sessionTimeoutMillis = sessionTimeoutMillis;
    }

    /**
     * Branches on the current fragment type. Each branch that navigates returns. Anything else
     * falls through to the double-press exit, for example a SessionSource at CHECK_NUMBER with one
     * city and a single locale.
     */
    @Override
    public void onBackPressed() {
        AppUtils.logDebug("BASE ON BACK PRESSED");

        if (currentFragment instanceof RegistrationFragment) {
            String title = ((TitleSource)currentFragment).getTitle();
            Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, title);
            replaceCurrentFragment(fragment, false);
            return;
        }
        else if (currentFragment instanceof OtpRegistrationFragment) {
            AppUtils.runOnMainThread(this::returnToNumberEntry);
            return;
        }
        else if (currentFragment instanceof CountryPickerFragment && LanguageFragment.hasMultipleLocales()) {
            AppUtils.runOnMainThread(this::showPinScreen);
            return;
        }
        else if (currentFragment instanceof PaymentWebDialog) {
            AppUtils.runOnMainThread(this::showWelcomeScreen);
            return;
        }
        else if (currentFragment instanceof SessionSource) {
            SessionSource source = (SessionSource) currentFragment;
            PhoneAuthFragment.Mode stage = source.getSession();
            if (stage == PhoneAuthFragment.Mode.CHECK_NUMBER) {
                if (!AppSettings.getInstance().isSingleCityConfig()) {
                    Fragment fragment = CountryPickerFragment.newInstance();
                    replaceCurrentFragment(fragment, false);
                    return;
                }
                else if (LanguageFragment.hasMultipleLocales()) {
                    Fragment fragment = LanguageFragment.newInstance();
                    replaceCurrentFragment(fragment, false);
                    return;
                }
            }
        }
        else if (currentFragment instanceof LoginFragment) {
            String title = ((TitleSource)currentFragment).getTitle();
            Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, title);
            replaceCurrentFragment(fragment, false);
            return;
        }
        else if (currentFragment instanceof AccountFlowFragment) {
            AccountFlowFragment flow = (AccountFlowFragment) currentFragment;
            flow.getMode();
            AccountFlowFragment.Mode newAccountMode = AccountFlowFragment.Mode.REGISTER;
            // "autoPassword" takes precedence over the flow's mode; with it set, every flow goes
            // back to number entry.
            if (SecurePrefs.getBooleanPref("autoPassword")) {
                Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, flow.getTitle());
                replaceCurrentFragment(fragment, false);
                return;
            }
            else if (flow.getMode() == newAccountMode) {
                Fragment fragment = createFragment(PhoneAuthFragment.Mode.CHECK_NUMBER, flow.getTitle());
                replaceCurrentFragment(fragment, false);
                return;
            }
            else if (flow.getMode() == AccountFlowFragment.Mode.CHANGE_PASSWORD) {
                String title = flow.getTitle();
                Fragment fragment = LoginFragment.newInstance(title);
                replaceCurrentFragment(fragment, false);
                return;
            }
        }
        // The first press only shows a hint and starts a 2000 ms window. A second press inside
        // that window reaches super and leaves.
        if (!exitPending) {
            Toast.makeText(this, StringIds.exitHint, Toast.LENGTH_SHORT).show();
            exitPending = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::clearBackPressFlag, 2000);
        }
        else
            super.onBackPressed();

    }

    /**
     * Splash, account store, locale formats, night mode and status bar colour are all set up
     * before super.onCreate. First-run setup runs only when there is no saved state, and a restore
     * with config loading enabled re-merges the city configs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.logDebug("----- ON CREATE");
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(this::isShowingStartup);
        accountManager = new AccountStore(this);
        LocaleFormats.initSystemFormats(this);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(SecurePrefs.getDarkMode());
        AppUtils.setStatusBarColor(this, AppSettings.getInstance().getPrimaryDarkColor());

        if (savedInstanceState == null)
            StartupTasks.runFirstRunSetup(this);

        if (savedInstanceState != null && !AppSettings.getInstance().isDisableLoadConfig())
            AppSettings.getInstance().appendCityConfigs();

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityBase);
        loadingView = findViewById(ResourceIds.loadingView);
        fragmentContainer = findViewById(ResourceIds.fragmentContainer);
        contentLayout = findViewById(ResourceIds.contentLayout);
        errorBar = findViewById(ResourceIds.errorBar);
        infoBar = findViewById(ResourceIds.infoBar);
        statusBar = findViewById(ResourceIds.statusBar);

        StartupTasks.updateSecurityProvider();

        StartupTasks.updateNumberUseAlpha();

        // A restored fragment counts as the current screen, and the startup checks below are then
        // skipped. Only the first non-null entry of fm.getFragments() is used.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment item : fragments) {
                if (item != null) {
                    currentFragment = item;
                    break;
                }
            }
        }

        // A fresh start begins the startup chain. A restored screen just releases the splash.
        if (currentFragment == null)
            IntegrityChecker.getInstance().checkIntegrity(this::onSecondCheckResult, AppSettings.getInstance().getIntegrityProtection());
        else
            showStartup = false;

        // Applies the thumbnail masking setting to FLAG_SECURE through setEnabled.
        setEnabled(AppSettings.getInstance().isMaskAppThumbnail());
    }

    @Override
    public void onPause() {
        AppUtils.logDebug("ON PAUSE");
        super.onPause();
        // The pause time is stored under "pauseMillis" for the timeout check in onResume.
        SecurePrefs.putLongPref("pauseMillis", new Date().getTime());
        if (transitionHelper != null)
            transitionHelper.clear();
    }

    /**
     * The field bytes are read only when the saved flag is 1, matching what onSaveInstanceState
     * wrote.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String token = savedInstanceState.getString("mAppToken");
        App.setAccessToken(token);
        hasUserBlockAddCard = savedInstanceState.getInt("mHasUserBlockAddCardField") == 1;
        if (savedInstanceState.getInt("mFieldBlockAddCard_flag") == 1) {
            byte[] bytes = savedInstanceState.getByteArray("mFieldBlockAddCard");
            blockAddCardField = AppUtils.createFromBytes(bytes, FieldDto.CREATOR);
        }
    }

    /**
     * Locks with PinFragment when the elapsed time since pause is strictly greater than the
     * timeout, for screens outside the listed auth and startup types and only while "s12" is
     * unset. Example: timeout 60000, paused at t and resumed at t+90000, then 90000 > 60000 so the
     * lock is shown.
     */
    @Override
    protected void onResume() {
        AppUtils.logDebug("ON RESUME");
        super.onResume();
        if (currentFragment != null && sessionTimeoutMillis > 0 && !SecurePrefs.getBooleanPref("s12")) {
            if (!(currentFragment instanceof CredentialsSwitchFragment) && !(currentFragment instanceof LocaleCheckFragment) && !(currentFragment instanceof LanguageFragment) &&
                    !(currentFragment instanceof PaymentWebDialog) && !(currentFragment instanceof CountryPickerFragment) &&
                    !(currentFragment instanceof LoginFragment) && !(currentFragment instanceof PhoneAuthFragment) &&
                    !(currentFragment instanceof RegistrationFragment) && !(currentFragment instanceof PinFragment) &&
                    !(currentFragment instanceof AccountFlowFragment) && !(currentFragment instanceof ErrorFragment) &&
                    !(currentFragment instanceof AccountListFragment) && !(currentFragment instanceof CityFieldsFragment) &&
                    !(currentFragment instanceof OtpRegistrationFragment) && !(currentFragment instanceof OtpLoginFragment) &&
                    !(currentFragment instanceof com.garratro.billet.commonlib.dsk.PhoneLoginFragment)) {
                long pauseMillis = SecurePrefs.getLongPref("pauseMillis");
                if ((new Date().getTime() - pauseMillis) > sessionTimeoutMillis) {
                    Fragment fragment = PinFragment.newInstance(true, null, null);
                    replaceCurrentFragment(fragment, true);
                }
            }
        }
        // Resets the exit window so a back press after returning starts it again.
        exitPending = false;
    }

    /**
     * Writes the keys that onRestoreInstanceState reads. The flag lets restore tell a missing
     * field from an empty one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mAppToken", App.getAccessToken());
        outState.putInt("mHasUserBlockAddCardField", hasUserBlockAddCard ? 1 : 0);
        outState.putInt("mFieldBlockAddCard_flag", blockAddCardField == null ? 0 : 1);
        if (blockAddCardField != null) {
            byte[] bytes = AppUtils.toBytes(blockAddCardField);
            outState.putByteArray("mFieldBlockAddCard", bytes);
        }
    }

    /**
     * Empty here; showField posts it once the block flags are stored.
     */
    protected void onReadyForInteraction() {
    }

    @Override
    public void showMenu(int versionStrId) {
        if (errorBar != null)
            errorBar.setTextSticky(versionStrId);
    }

    @Override
    public void showBanner(String version) {
        if (errorBar != null)
            errorBar.setTextSticky(version);
    }

    @Override
    public void showError(String message) {
        if (errorBar != null)
            errorBar.setText(message);
    }

    /**
     * on adds FLAG_SECURE unless "b21" is set. off clears it only when masking is disabled or
     * "b21" is set. Example: off with masking enabled and "b21" unset leaves the flag unchanged.
     */
    @Override
    public void setEnabled(boolean on) {
        if (getWindow() == null)
            return;
        if (on) {
            if (!SecurePrefs.getBooleanPref("b21"))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        else if (!AppSettings.getInstance().isMaskAppThumbnail() || SecurePrefs.getBooleanPref("b21"))
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void showConfirm(String message, Runnable callback) {
        if (infoBar != null)
            infoBar.setTextWithAction(message, callback);
    }

    /**
     * Passes the hint to StartupTasks.setSubtitleAsync.
     */
    public void showAlert(String hint) {
        StartupTasks.setSubtitleAsync(this, hint);
    }

    @Override
    public void showIcon(int level) {
        if (infoBar != null)
            infoBar.setTextSticky(level);
    }

    @Override
    public void showProgressDelayed(int hintResId, Runnable callback) {
        if (statusBar != null)
            statusBar.setTextStickyWithAction(hintResId, callback);
    }

    @Override
    public void showNote(String hint) {
        if (infoBar != null)
            infoBar.setTextSticky(hint);
    }
}
