/*
 * Runs a transparent, dialog-like screen that pays with one stored NFC tag by loading a QR code
 * for it from the server. On each resume it checks login, device security, NFC and HCE state in
 * that order. The first failure shows a message and stops there. When all checks pass, the tag is
 * loaded, then the QR is requested. When the QR arrives, a QrSession is started that reports back
 * through onProgress and onResult. onStop cancels the pending request, stops the session and
 * releases the token, so onResume always starts the flow again from the tag.
 */
package com.garratro.billet.clientv2.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettings;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;

import app.core.SecurePrefs;
import app.query.NfcTagQueries;
import app.transit.ui.ProgressListener;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.NfcController;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import retrofit2.Call;

import bpc.billet.transport.bpclibrary.nfclibrary.DeviceSecurityUtils;
import nfc.NfcState;

import app.qr.QrCrypto;
import app.qr.QrSession;

import enr.transit.maf.R;

import java.util.List;
import java.util.Locale;

public class ActivityPayNfc extends androidx.appcompat.app.AppCompatActivity implements ProgressListener {

    private MessageBar errorBar;
    private MessageBar warningBar;
    private MessageBar messageBar;
    private View bannerView;

    private NfcTag nfcTag;
    private Call<QrResponse> qrRequest;
    private QrSession qrSession;
    private String encodedQr;

    private NfcSettings nfcService;

    /**
     * The override configuration is applied in the constructor, before resources are first read,
     * which is when it must be set to take effect. The stored "locale" preference replaces the
     * system locale only when it is non-empty.
     */
    public ActivityPayNfc() {
        LocaleFormats.initSystemFormats(App.getContext());

        if (!TextUtils.isEmpty(SecurePrefs.getStringPref("locale"))) {
            Configuration conf = new Configuration();
            conf.setLocale(new Locale(SecurePrefs.getStringPref("locale")));
            applyOverrideConfiguration(conf);
        }
    }

    /**
     * Request to load QR from server, called by user or automatically
     */
    private void loadQr() {
        // The Call is kept in qrRequest so that onStop can cancel it. The banner stays visible
        // until onQrLoaded succeeds.
        final TransportApiClient.ResultCallback<QrResponse> qrCallback = this::onQrLoaded;

        AppUtils.animateVisibility(bannerView, View.VISIBLE);

        qrRequest = TransportApiClient.getInstance()
                .requestQrCode(nfcTag, qrCallback);
    }

    /**
     * QR received, start the QR session with it
     *
     * @param response QR response
     * @param e        exception
     */
    private void onQrLoaded(QrResponse response, RequestException e) {
        // A canceled request, such as one canceled by onStop, produces no error. Any other failure
        // shows an error whose action retries loadQr.
        if (e != null || response == null || TextUtils.isEmpty(response.qr)) {
            if (e == null || !e.isCanceled()) {
                showErrorMessage(R.string.a_pay_nfc_error_load, this::loadQr, errorBar);
            }
        } else {
            AppUtils.animateVisibility(bannerView, View.INVISIBLE);

            // The session is created lazily and reused across resumes. It receives this activity
            // as its ProgressListener.
            if (qrSession == null) {
                qrSession = new QrSession();
            }

            qrSession.start(this);

            encodedQr = QrCrypto.createToken(response.qr);

            if (messageBar != null) {
                messageBar.setText(R.string.nfc_msg_apply_phone);
            }
        }
    }

    @SuppressWarnings("unused")
    private void onCancelClicked(View view) {
        finish();
    }

    //region NFC
    //region NFC Settings
    @SuppressWarnings("unused")
    private void openSecuritySettings() {
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    @SuppressWarnings("unused")
    private void openNfcSettings() {
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }
    //endregion

    //region Common

    /**
     * Read NFC tag and show it with its account. Show errors if tag is not available.
     */
    private void loadTag() {
        // A missing extra gives 0, which is treated the same as an unknown tag. The error action
        // finishes the activity.
        long id = getIntent().getLongExtra("com.garratro.billet.clientv2.TAG_ID", 0L);
        if (id <= 0) {
            showErrorMessage(R.string.a_pay_nfc_widget_tag_not_found, this::finish, errorBar);
            return;
        }

        NfcTag tag = NfcTagQueries.findTagById(id);
        if (tag == null) {
            showErrorMessage(R.string.a_pay_nfc_widget_tag_not_found, this::finish, errorBar);
            return;
        }

        // show tag and its account
        ((TextView)findViewById(R.id.item_tag_card_name)).setText(tag.getName());

        TextView txtNumber;
        txtNumber = findViewById(R.id.item_tag_card_number);
        // The chunks are joined with two spaces. For example, ["1234", "5678"] is shown as "1234
        // 5678". When there are no chunks, the number field keeps its layout text.
        List<String> numbers = AppUtils.splitByLength(tag.getAlias(), 4);

        if (numbers.size() > 0) {
            StringBuilder temp = new StringBuilder(numbers.get(0));
            for (int i = 1; i < numbers.size(); i++) {
                temp.append("  ").append(numbers.get(i));
            }
            txtNumber.setText(temp.toString());
        }

        Account a;
        TextView txtAccount = findViewById(R.id.item_tag_account);

        // An account id of 0 means the tag has no account, and so does an id that is no longer in
        // the store. In both cases the deleted-account label is shown and the balance field is
        // left untouched.
        if (tag.getAccountId() == 0L) {
            a = null;
        } else {
            a = App.getBoxStore().boxFor(Account.class).get(tag.getAccountId());
        }
        if (a == null) {
            txtAccount.setText(getString(R.string.item_tag_deleted_account_name));
        } else {
            txtAccount.setText(a.getName());
            TextView txtBalance = findViewById(R.id.item_tag_balance);
            txtBalance.setText(a.formatBalance());
        }

        // nfcTag must be set before loadQr runs, because the QR request is made for this tag.
        nfcTag = tag;

        AppUtils.runOnMainThread(this::loadQr);
    }

    /**
     * Show error message with optional callback
     *
     * @param resId code
     * @param cb    callback
     * @param b     bar
     */
    private void showErrorMessage(int resId, Runnable cb, MessageBar b) {
        String text = getString(resId);
        showMessage(text, cb, b);
    }

    /**
     * Show message
     *
     * @param text text
     * @param cb   callback
     * @param b    message bar
     */
    private void showMessage(String text, Runnable cb, MessageBar b) {
        // A null bar, for example one missing from the layout, makes the message silently skipped.
        if (b != null) {
            b.setTextStickyWithAction(text, cb);
        }
    }

    /**
     * Track successful NFC result
     *
     * @param code success code
     */
    @Override
    public void onProgress(int code) {
        // The code is treated as a string resource id and shown in the message bar, not the error
        // bar. Its action closes the screen.
        long[] p = NfcController.VibrationPattern.SUCCESS.getPattern();
        showErrorMessage(code, this::finish, messageBar);
        AppUtils.vibratePattern(this, p);
    }

    /**
     * Track HCE tag result: ok or error
     *
     * @param error error flag
     * @param code  error code
     */
    @Override
    public void onResult(boolean error, int code) {
        long[] p;
        Runnable cb = null;

        // A hard error gets the hard vibration and an action that closes the screen. A soft error
        // vibrates softly and shows its message with no action, so the user can try the tap again.
        if (error) {
            p = NfcController.VibrationPattern.FAIL_HARD.getPattern();
            cb = this::finish;
        } else {
            p = NfcController.VibrationPattern.FAIL_SOFT.getPattern();
        }

        AppUtils.vibratePattern(this, p);
        showErrorMessage(code, cb, errorBar);
    }

    //endregion

    //region Default Activity methods

    @Override
    public void onCreate(Bundle b) {
        // The night mode is set before super.onCreate so that this activity is created with it.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(SecurePrefs.getDarkMode());

        super.onCreate(b);

        // requestWindowFeature must come before setContentView. The transparent background and
        // finish-on-touch-outside make the activity behave like a dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setFinishOnTouchOutside(true);

        setContentView(R.layout.activity_pay_nfc);

        errorBar = findViewById(R.id.common_msg_error);
        warningBar = findViewById(R.id.common_msg_warning);
        messageBar = findViewById(R.id.common_msg_message);
        bannerView = findViewById(R.id.a_pay_nfc_banner);

        CommonButtonLightAccent btnCancel = findViewById(R.id.a_scan_qr_btn_cancel);
        btnCancel.setOnClickListener(this::onCancelClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The bars are reset so that messages from an earlier resume do not stay visible when the
        // checks run again.
        if (errorBar != null) {
            errorBar.reset();
        }

        if (warningBar != null) {
            warningBar.reset();
        }

        if (messageBar != null) {
            messageBar.reset();
        }

        // If no user is logged in, no cards are available.
        if (!ActivityWidgetConfig.isLoggedIn(this)) {
            showErrorMessage(R.string.err_widget_login, this::finish, errorBar);
            return;
        }

        if (!DeviceSecurityUtils.isSecure(this)) {
            // Security and NFC problems go to the warning bar, and their actions open the matching
            // system settings instead of closing the screen.
            showErrorMessage(R.string.a_pay_nfc_msg_device_security, this::openSecuritySettings, warningBar);
            return;
        }

        if (!NfcState.isEnabled(this)) {
            showErrorMessage(R.string.a_pay_nfc_msg_nfc_off, this::openNfcSettings, warningBar);
            return;
        }

        if (nfcService == null) {
            nfcService = NfcSettingsFactory.getInstance(App.getContext());
        }

        // Any state other than NFC_STATE_ENABLED is logged with its numeric code, and the activity
        // then closes through the error action.
        int resultCode = nfcService.checkNfcState();
        if (resultCode != NfcSettings.NFC_STATE_ENABLED) {
            String text = "HCE INIT ERROR CODE: " + resultCode;
            AuditEvent.log("nfc", text);
            AppUtils.logDebug(text);

            showErrorMessage(R.string.a_pay_nfc_err_init, this::finish, errorBar);
            return;
        }

        AppUtils.runOnMainThread(this::loadTag);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The request is canceled here so that a late response cannot start a session after the
        // screen is stopped. The cancellation reaches onQrLoaded as a canceled exception, which
        // shows no error.
        if (qrRequest != null) {
            qrRequest.cancel();
        }

        if (qrSession != null) {
            qrSession.stop();
        }

        // encodedQr is still null if no QR was ever loaded.
        QrCrypto.releaseToken(encodedQr);
    }

    //endregion
}
