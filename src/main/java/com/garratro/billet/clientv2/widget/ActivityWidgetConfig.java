/*
 * Configures one home-screen widget: the user picks an action (balance, NFC payment or QR scan)
 * and the account or card it uses. Choices are stored in shared preferences under "WC_" plus the
 * widget id plus a name. onCreate reads the widget id, restores earlier choices and runs
 * onTypeSelected once to set up the controls. onClick checks the input, saves it, updates the
 * widget and returns RESULT_OK. getWidgetPref and isLoggedIn are static so other classes can read
 * the same keys and login state; ActivityScanQr uses isLoggedIn.
 */
package com.garratro.billet.clientv2.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.SecurePrefs;
import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.widget.WidgetAction;
import app.accounts.AccountStore;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nfc.NfcState;

public class ActivityWidgetConfig extends Activity implements View.OnClickListener {
    /**
     * Stays invalid unless the launching intent supplies a widget id; every preference key built
     * here includes it.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private MessageBar errorMessage;
    private SpinnerString typeSpinner;
    private SpinnerAccount accountSpinner;
    private SpinnerNfcTag tagSpinner;

    /**
     * Maps the shown label back to an action. The account spinner is enabled only for balance, the
     * card spinner only for the two payment actions.
     */
    private void onTypeSelected(String localizedType) {
        WidgetAction action = WidgetAction.fromLocalizedLabel(this, localizedType);

        accountSpinner.setEnabled(action == WidgetAction.BALANCE);
        tagSpinner.setEnabled((action == WidgetAction.PAY_NFC) || (action == WidgetAction.SCAN_QR));

        // Select suitable payment cards in the list of available tags
        List<NfcTag> allTags = NfcTagQueries.getAllTags();
        List<NfcTag> tags = new ArrayList<>();
        // NFC payment lists virtual cards only, QR scanning also lists QR cards, and any other
        // action leaves the card list empty.
        if (action == WidgetAction.PAY_NFC) {
            for (NfcTag t : allTags) {
                if (t.isVirtualCard()) {
                    tags.add(t);
                }
            }
        } else if (action == WidgetAction.SCAN_QR) {
            for (NfcTag t : allTags) {
                if (t.isVirtualCard() || t.isQr()) {
                    tags.add(t);
                }
            }
        }

        tagSpinner.setItems(tags);
        String tagId = getWidgetPref(this, "Tag", appWidgetId);
        // The stored value is written by onClick from a numeric id; a saved card that no longer
        // exists leaves the default selection.
        if (!TextUtils.isEmpty(tagId) && (tagId != null)) {
            long theTagId = Long.parseLong(tagId);
            NfcTag theTag = NfcTagQueries.findTagById(theTagId);
            if (theTag != null) {
                tagSpinner.selectItem(theTag);
            }
        }
    }

    /**
     * Returns null when nothing was saved. E.g. widget 17 and name "Tag" read the key "WC_17Tag".
     */
    public static String getWidgetPref(Context context, String id, int appWidgetId) {
        SharedPreferences prefs =
                context.getSharedPreferences("enr.transit.maf.prefs", Context.MODE_PRIVATE);
        return prefs.getString("WC_" + appWidgetId + id, null);
    }

    private void saveWidgetPref(String key, String value) {
        SharedPreferences prefs = getSharedPreferences("enr.transit.maf.prefs", Context.MODE_PRIVATE);
        // apply() writes in the background, so saved values are visible at once in memory but
        // reach disk later.
        prefs.edit().putString("WC_" + appWidgetId + key, value).apply();
    }

    /**
     * Logged in means the account store can reload a login, i.e. reloadLogin returns non-null.
     */
    static boolean isLoggedIn(Context context) {
        AccountStore accountStorage = new AccountStore(context);
        return accountStorage.reloadLogin() != null;
    }


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.a_widget_config_btn_cancel) {
            // Cancel leaves the RESULT_CANCELED set in onCreate, so the host receives a canceled
            // result.
            finish();
            return;
        }

        WidgetAction action;
        String id, idKey;

        action = WidgetAction.fromLocalizedLabel(this, typeSpinner.getItem());
        // A label with no matching action is handled as "choose", so the user is asked to pick
        // one.
        if (action == null) {
            action = WidgetAction.CHOOSE;
        }

        switch (action) {
            case CHOOSE:
                errorMessage.setText(R.string.err_widget_choose_action);
                return;

            case BALANCE:
                Account acc = accountSpinner.getItem();
                if (acc == null) {
                    errorMessage.setText(R.string.err_widget_choose_account);
                    return;
                }
                id = String.valueOf(acc.getId());
                idKey = "Account";
                break;

            case PAY_NFC:
            case SCAN_QR:
                NfcTag tag = tagSpinner.getItem();
                if (tag == null) {
                    errorMessage.setText(R.string.err_widget_choose_card);
                    return;
                }
                id = String.valueOf(tag.getId());
                idKey = "Tag";
                break;

            default:
                errorMessage.setText("Unknown widget action: " + action.name());
                return;
        }

        // Both values are saved before the widget update is triggered.
        saveWidgetPref(idKey, id);
        saveWidgetPref("Action", action.name());

        // Update widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        WidgetProvider.updateWidget(this, appWidgetManager, appWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The host needs RESULT_OK with the widget id to accept the configured widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(SecurePrefs.getDarkMode());
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_widget_config);

        // Set first so that leaving the screen any other way reports the configuration as
        // canceled.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        errorMessage = findViewById(R.id.common_msg_error);
        accountSpinner = findViewById(R.id.a_widget_config_account);
        accountSpinner.setItems(AccountQueries.getAllAccounts());

        // Restores the account saved for this widget, if it still exists.
        String accStr = getWidgetPref(this, "Account", appWidgetId);
        if (!TextUtils.isEmpty(accStr) && (accStr != null)) {
            long accId = Long.parseLong(accStr);
            Account account = AccountQueries.findAccountById(accId);
            if (account != null) {
                accountSpinner.selectItem(account);
            }
        }
        tagSpinner = findViewById(R.id.a_widget_config_card);

        LinearLayout buttonBar =
                findViewById(R.id.a_widget_config_container_btn);

        CommonButtonLightAccent cancelButton =
                buttonBar.findViewById(R.id.a_widget_config_btn_cancel);
        cancelButton.setOnClickListener(this);

        CommonButtonLight saveButton =
                buttonBar.findViewById(R.id.a_widget_config_btn_save);
        saveButton.setOnClickListener(this);

        typeSpinner = findViewById(R.id.a_widget_config_type);

        if (isLoggedIn(this)) {
            List<String> types = WidgetAction.getLocalizedLabels(this);
            // Without NFC the NFC payment action is not offered.
            if (!NfcState.isAvailable(this)) {
                types.remove(WidgetAction.PAY_NFC.getLabel(this));
            }

            typeSpinner.setItems(types);

            String typeStr = getWidgetPref(this, "Action", appWidgetId);
            if (!TextUtils.isEmpty(typeStr)) {
                WidgetAction type = null;
                try {
                    // valueOf throws for an unknown stored name; the exception is ignored and no
                    // action is preselected.
                    type = WidgetAction.valueOf(typeStr);
                } catch (Exception ignored) {}

                if (type != null) {
                    typeSpinner.selectItem(type.getLabel(this));
                }
            }
            typeSpinner.setOnSelectListener(typeSelectListener);

        } else {
            // Not logged in
            typeSpinner.setItems(Collections.singletonList(WidgetAction.CHOOSE.getLabel(this)));
            errorMessage.setTextStickyWithAction(R.string.err_widget_login, this::finish);
            saveButton.setVisibility(View.GONE);
        }

        // Called directly once so the spinner states and card list match the initial selection in
        // both branches.
        typeSelectListener.onItemChosen(typeSpinner.getItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set up as a field so it exists before onCreate passes it to the spinner and calls it.
     */
    private final LabeledSpinner.OnSelectListener<String> typeSelectListener =
            this::onTypeSelected;
}
