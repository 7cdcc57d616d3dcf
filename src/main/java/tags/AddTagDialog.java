/*
 * Collects a transport card number, an optional code, a display name and an account, then either
 * saves the card through TransportApiClient or, in check-balance mode, only fetches and shows its
 * balance. The card mask from AppSettings is loaded in onCreateView. It decides which input fields
 * appear and is read again by every validation and focus path, so the view must be created before
 * any input is handled. Numbers can be typed, filled from NFC reader mode in scan mode 1, or
 * received from a camera dialog through onQueryChanged. Save results arrive in onTagCreated, and
 * the host attached as AddTagListener is told about success, the retry limit and dismissal.
 */
package tags;

import android.content.Context;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.core.CurrencyUnit;
import app.query.NfcTagQueries;
import app.topup.NfcCardReader;
import app.transit.ui.MainView;
import app.transit.ui.RefreshListener;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.ResponseTagBalance;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountEntityInfo;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.model.settings.DelimiterCount;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Dialog for adding new tags, accepts user input for tag parameters.
 */
public class AddTagDialog extends DialogFragment implements RefreshListener {

    /**
     * Implemented by the host activity or parent fragment that onAttach resolves; onTagAdded and
     * onRetryLimitReached are each called right after dismiss().
     */
    public interface AddTagListener {

        void onTagAdded(NfcTag tag);

        void onRetryLimitReached();

        void onAddTagDialogDismissed();
    }
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the dialog is not attached.
     */
    private AddTagListener listener = null;

    /**
     * Number of failed save attempts; once it reaches the configured limit the dialog is closed.
     */
    private int transportErrorFailureCount = 0;

    private CommonText nameField;
    private CommonText aliasField;
    private CommonText codeField;
    private CommonMaskedNumber maskedNumberField;
    private CommonMaskedNumber maskedCodeField;
    private MessageBar messageBar;
    private SpinnerAccount accountSpinner;
    private CommonButtonLight saveButton;
    private TextView nfcHeaderView;
    /**
     * Card mask read in onCreateView. A null first text means a free-text number, otherwise a
     * masked number of firstCount characters. A non-null suffix replaces the code input entirely.
     * A null second text picks the plain code field over the masked one.
     */
    private DelimiterCount tagSettings;

    /**
     * Taken from the arguments but forced false in check-balance mode; when false the account
     * spinner and the balance hint are hidden.
     */
    private boolean useAccounts;
    /**
     * Default card name from the arguments, prefilled into nameField when saving.
     */
    private String name;
    /**
     * When true the dialog only checks a balance: name and account inputs are hidden, the save
     * button is relabelled, and a masked number already stored is still accepted.
     */
    private boolean checkBalanceOnly;
    /**
     * Hidden while a balance request runs and shown again with the formatted amount on success.
     */
    private LinearLayout balanceLayout;

    /**
     * Only subCode 4 save errors reach here. With a limit of 3, the first two failures show a
     * message and keep the dialog open, and the third dismisses it and notifies the host.
     */
    private void handleSaveFailure() {
        transportErrorFailureCount++;
        if (transportErrorFailureCount >= AppSettings.getInstance().getAddTransportErrorLimit()) {
            dismiss();
            listener.onRetryLimitReached();

        } else {
            // show Message Bar error and allow saving again.
            showMessage(R.string.err_saving_tag_4);
        }
    }

    /**
     * Held in a field so every balance request reuses one callback that routes into
     * onBalanceResult.
     */
    private final TransportApiClient.ResultCallback<ResponseTagBalance> balanceResultCallback
            = (result, e) -> onBalanceResult(result, e);

    /**
     * Shows the loading state and hides any earlier balance before the request; onBalanceResult
     * re-enables the button.
     */
    private void checkBalance(String name) {
        saveButton.showLoading();
        AppUtils.animateVisibility(balanceLayout, View.INVISIBLE);
        TransportApiClient.getInstance().getTagBalance(name, balanceResultCallback);
    }

    private void onBalanceResult(ResponseTagBalance result, RequestException e) {
        // A result can arrive after the dialog has left its host; with no context the views are
        // left alone.
        if (getContext() == null) {
            return;
        }
        saveButton.setEnabled(true);

        if (e != null) {
            // subCode 4 gets a fixed message; any other request error shows the server's user
            // message.
            if (e.subCode == 4) {
                showMessage(R.string.err_saving_tag_4);
            } else {
                showError(e.getUserMessage(messageBar.getContext()));
            }
            return;
        }
        // A null result with no error is reported as a neutral server error.
        if (result == null) {
            showMessage(R.string.err_server_neutral);
            return;
        }

        CurrencyUnit currency;
        long value;
        // A balance string that parseLong rejects, such as "12.5", or any exception from
        // CurrencyUnit.of ends here with the network error message.
        try {
            currency = CurrencyUnit.of(result.currency);
            value = Long.parseLong(result.balance);
        } catch (Exception ex) {
            // parsing error
            showMessage(R.string.err_network);
            return;
        }

        // The parsed whole number goes through currency.toMajor and is formatted with that
        // currency's fraction digits and symbol.
        String amount = LocaleFormats.formatDecimalWithUnit(currency.toMajor(value), currency.getFractionDigits(), currency.getSymbol());
        ((TextView) balanceLayout.findViewById(R.id.d_addtag_balance_amount)).setText(amount);
        AppUtils.animateVisibility(balanceLayout, View.VISIBLE);
    }

    /**
     * Case-insensitive, so "ab12" typed and "AB12" stored count as the same number.
     */
    private boolean matchesNumber(NfcTag t) {
        return maskedNumberField.getText().equalsIgnoreCase(t.getAlias());
    }

    /**
     * Case-insensitive name match used by the duplicate-name check.
     */
    private boolean matchesName(NfcTag t) {
        return nameField.getText().equalsIgnoreCase(t.getName());
    }

    /**
     * Checks run in order: number, duplicate number, then, when saving, code, name, duplicate name
     * and account. The first failure marks its field and returns, so at most one field is flagged
     * per click.
     */
    private void onSaveClicked(View view) {
        // Free-text number mode: the alias must be non-empty and must not match any stored tag, in
        // both saving and balance mode.
        if (tagSettings.getFirstText() == null) {
            if (TextUtils.isEmpty(aliasField.getText())) {
                aliasField.applyErrorColors();
                return;
            }
            List<NfcTag> list = NfcTagQueries.getAllTags();
            list = list.stream().filter(t -> matchesAlias(t)).collect(Collectors.toList());
            if (list.size() > 0) {
                // duplicate
                aliasField.applyErrorColors();
                showMessage(R.string.err_saving_tag_duplicate_alias);
                return;
            }
        } else {
            // Masked mode needs at least firstCount characters. A matching stored number is
            // rejected only when saving, so a balance check can look up a card already added.
            if (maskedNumberField.getText().length() < tagSettings.getFirstCount()) {
                maskedNumberField.applyErrorColors();
                return;
            }
            List<NfcTag> list = NfcTagQueries.getAllTags();
            list = list.stream().filter(t -> matchesNumber(t)).collect(Collectors.toList());
            if (list.size() > 0 && !checkBalanceOnly) {
                // duplicate
                maskedNumberField.applyErrorColors();
                showMessage(R.string.err_saving_tag_duplicate_alias);
                return;
            }
        }

        // Balance checks stop here, before the code, name and account rules apply.
        if(checkBalanceOnly) {
            checkBalance(tagSettings.getFirstText() == null ? aliasField.getText() : maskedNumberField.getText());
            return;
        }

        // A code is entered only when the mask has no suffix; masked codes need secondCount
        // characters, plain codes only need to be non-empty.
        if (tagSettings.getSuffix() == null) {
            if (tagSettings.getSecondText() == null) {
                if (TextUtils.isEmpty(codeField.getText())) {
                    codeField.applyErrorColors();
                    return;
                }
            } else {
                if (maskedCodeField.getText().length() < tagSettings.getSecondCount()) {
                    maskedCodeField.applyErrorColors();
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(nameField.getText())) {
            nameField.applyErrorColors();
            return;
        }

        // Names are compared only against getCardTags, while the number checks scan getAllTags.
        List<NfcTag> list = NfcTagQueries.getCardTags();
        list = list.stream().filter(t -> matchesName(t)).collect(Collectors.toList());
        if (list.size() > 0) {
            // duplicate
            nameField.applyErrorColors();
            showMessage(R.string.err_saving_tag_duplicate_name);
            return;
        }


        NfcTag tag = new NfcTag();
        tag.setName(nameField.getText());
        tag.setType("transport_card");
        if (tagSettings.getFirstText() == null) {
            tag.setAlias(aliasField.getText());
        } else {
            // Scan mode 2 needs exactly 11 characters and keeps the first 10 as the alias, so
            // "12345678901" is stored as "1234567890".
            if (AppSettings.getInstance().getTagNumberScanMode() == 2) {
                if (maskedNumberField.getText().length() != 11 ) {
                    maskedNumberField.applyErrorColors();
                    return;
                }
                tag.setAlias(maskedNumberField.getText().substring(0, 10));
            } else {
                tag.setAlias(maskedNumberField.getText());
            }
        }

        // When the mask has a suffix it becomes the code of every card saved; otherwise the code
        // comes from whichever code field is visible.
        tag.setCode(tagSettings.getSuffix() != null ? tagSettings.getSuffix()
                : (tagSettings.getSecondText() == null ? codeField.getText() : maskedCodeField.getText()));

        // With no account selected the click ends without any message.
        if (accountSpinner.getItem() == null) {
            return;
        }
        tag.setAccountId(accountSpinner.getItem().getId());

        saveTag(tag);
    }

    /**
     * Runs on the main thread with the card read from NFC.
     */
    private void onTagDiscoveredUi(NfcTag tag) {
        fillFromTag(tag);
    }

    /**
     * Invoked by NFC reader mode, which does not call back on the main thread, so the card is read
     * here and only the field update is posted to the UI.
     */
    private void onTagDiscovered(Tag tag) {
        AppUtils.logDebug("----- TAG DISCOVERED");
        if (tag == null) {
            return;
        }

        AppUtils.logDebug("---- TAG: " + tag);

        // A card removed mid-read throws TagLostException, which is logged and otherwise ignored;
        // a null read result is dropped too.
        try {
            NfcTag t = NfcCardReader.readTransportCard(tag);
            if (t != null) {
                AppUtils.runOnMainThread(() -> onTagDiscoveredUi(t));
            }

        } catch (TagLostException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
        }
    }

    private boolean matchesAlias(NfcTag t) {
        return aliasField.getText().equalsIgnoreCase(t.getAlias());
    }

    /**
     * Uses the same focus hand-off as the Next actions, without their length check. In balance
     * mode with a suffix nothing follows the number, so the keyboard closes. Otherwise focus moves
     * to the name, masked code or plain code field according to the mask.
     */
    private void onNumberEntered(String code) {

        maskedNumberField.clearFocus();
        if (checkBalanceOnly && tagSettings.getSuffix() != null) {
            // no more inputs
            AppUtils.hideKeyboard(maskedNumberField);
        } else {
            (tagSettings.getSuffix() != null ? nameField
                    : (tagSettings.getSecondText() != null ? maskedCodeField
                    : codeField)).focusEditText();
        }
    }

    /**
     * Accepts the masked code only at secondCount characters or more; balance mode ends input
     * here, while saving moves on to the name.
     */
    private void onMaskedCodeDone() {
        if (maskedCodeField.getText().length() < tagSettings.getSecondCount()) {
            maskedCodeField.applyErrorColors();
            return;
        }

        maskedCodeField.clearFocus();
        if (checkBalanceOnly) {
            // no more inputs
            AppUtils.hideKeyboard(maskedCodeField);
        } else {
            nameField.focusEditText();
        }

    }

    /**
     * Plain-code counterpart of onMaskedCodeDone that needs only non-empty text.
     */
    private void onCodeDone() {
        if (TextUtils.isEmpty(codeField.getText())) {
            codeField.applyErrorColors();
            return;
        }

        codeField.clearFocus();
        if (checkBalanceOnly) {
            // no more inputs
            AppUtils.hideKeyboard(codeField);
        } else {
            nameField.focusEditText();
        }
    }

    /**
     * A valid name only hides the keyboard; saving still waits for the save button.
     */
    private void onNameDone() {
        if (TextUtils.isEmpty(nameField.getText())) {
            nameField.applyErrorColors();
            return;
        }

        nameField.setKeyboardVisible(false);

    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Scan mode 1 button; the scan dialog is given the expected number length.
     */
    private void onScanClicked(View view) {
        CameraScanDialog dialog = CameraScanDialog.newInstance(tagSettings.getFirstCount());
        dialog.show(getChildFragmentManager(), CameraScanDialog.class.getSimpleName());
    }

    /**
     * Scan mode 2 button, shown as a child fragment so CameraScanDialog2 can find this dialog as
     * its RefreshListener parent.
     */
    private void onCameraScanClicked(View view) {
        CameraScanDialog2 dialog = CameraScanDialog2.newInstance();
        dialog.show(getChildFragmentManager(), CameraScanDialog.class.getSimpleName());
    }

    /**
     * On a returned tag the dialog closes and reports it only while a listener and a context
     * exist. Error paths that still have a context end by re-enabling save.
     */
    private void onTagCreated(TagRaw t, RequestException error) {
        if (t != null) {
            NfcTag tag = NfcTag.fromTagRaw(t);

            if (tag != null) {
                NfcTagQueries.removeTag(tag);
                if (listener != null && getContext() != null) {
                    dismiss();
                    listener.onTagAdded(tag);
                }
            }
            return;
        }

        if (getContext() == null)
            return;

        // subCode 4 counts toward the retry limit, subCode 9 has its own message, and other errors
        // show the server text. No tag and no error shows the network message.
        if (error != null) {
            if (error.subCode == 4) {
                handleSaveFailure();
            } else if (error.subCode == 9) {
                showMessage(R.string.err_saving_tag_9);

            } else {
                showError(error.getUserMessage(getContext()));
            }
        } else {
            showMessage(R.string.err_network);
        }

        saveButton.setEnabled(true);
    }

    /**
     * Arguments survive fragment recreation, and onCreate reads them back under the same keys.
     */
    public static AddTagDialog newInstance(String defName, boolean checkAccounts,
                                           boolean checkBalance) {
        AddTagDialog d = new AddTagDialog();
        Bundle a = new Bundle();
        a.putBoolean("argUseAccounts", checkAccounts);
        a.putBoolean("argCheckBalance", checkBalance);
        a.putString("argName", defName);
        d.setArguments(a);
        return d;
    }

    private final TransportApiClient.ResultCallback<TagRaw> tagResultCallback
            = (result, e) -> onTagCreated(result, e);

    private void saveTag(NfcTag tag) {
        saveButton.showLoading();
        TransportApiClient.getInstance().saveTag(tag, tagResultCallback);
    }

    /**
     * Returns the shown dialog, or null when adding cards is blocked and only the main view's
     * notice appears.
     */
    public static AddTagDialog showCheckBalance(MainView mainView, Fragment host) {
        AddTagDialog result = null;
        if (mainView.isAddCardBlocked()) {
            mainView.setPosition(R.string.err_add_transport_card_blocked);
        } else {
            AddTagDialog dlg = AddTagDialog.newInstance("", false, true);
            dlg.show(host.getChildFragmentManager(), AddTagDialog.class.getSimpleName());
            result = dlg;
        }
        return result;
    }

    /**
     * Returns null when blocked or when the stored card count has reached the limit. Otherwise the
     * default name uses count + 1, so with 2 cards stored the template receives 3.
     */
    public static AddTagDialog showAddTag(MainView mainView, Fragment host) {
        AddTagDialog result = null;
        if (mainView.isAddCardBlocked()) {
            mainView.setPosition(R.string.err_add_transport_card_blocked);
        } else {
            if (NfcTagQueries.countTransportCards() >= AppSettings.getInstance().getTransportCardLimit()) {
                String s = host.getString(R.string.err_add_transport_card_limit_reached, NfcTagQueries.countTransportCards());
                mainView.showToast(s);
            } else {
                String name = host.getString(R.string.transport_card_name_template, NfcTagQueries.countTransportCards() + 1L);
                // Accounts are offered only when the main view shows its accounts item.
                AddTagDialog dlg = AddTagDialog.newInstance(name, mainView.isItemVisible(ItemType.ACCOUNTS), false);
                dlg.show(host.getChildFragmentManager(), AddTagDialog.class.getSimpleName());
                result = dlg;
            }
        }
        return result;
    }

    /**
     * Non-transport cards are refused with a message; otherwise the alias fills whichever number
     * field the mask selected.
     */
    private void fillFromTag(NfcTag tag) {
        if (getContext() == null) {
            return;
        }
        if (tag.isTransportCard()) {
            if (tagSettings.getFirstText() == null) {
                aliasField.setText(tag.getAlias());
            } else {
                maskedNumberField.setMaskedText(tag.getAlias());
            }
        } else {
            // not a transport card
            showMessage(R.string.d_addtag_error_bad_discovered);
        }
    }

    /**
     * messageBar is null until onCreateView runs, so messages sent before that are dropped.
     */
    private void showMessage(int stringId) {
        if (messageBar != null) {
            messageBar.setText(stringId);
        }
    }

    private void showError(String message) {
        if (messageBar != null) {
            messageBar.setText(message);
        }
    }

    /**
     * Called by the camera dialog when camera permission is refused.
     */
    @Override
    public void onRefresh() {
        showMessage(R.string.err_camera_permission_required);

    }

    /**
     * Keeps only the digits of the scanned text; a positive firstCount sends them to the masked
     * field, otherwise to the free-text alias.
     */
    @Override
    public void onQueryChanged(String query) {
        AppUtils.logDebug("SCANNED RAW VALUE: " + query);
        if (tagSettings.getFirstCount() > 0) {
            maskedNumberField.setMaskedText(AppUtils.extractDigits(query));
        } else {
            aliasField.setText(AppUtils.extractDigits(query));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is tried before the parent fragment; if neither implements AddTagListener,
        // attaching fails with a RuntimeException.
        if (context instanceof AddTagListener) {
            listener = (AddTagListener) context;
        } else if (getParentFragment() instanceof AddTagListener) {
            // optional attach to owner fragment
            listener = (AddTagListener) getParentFragment();
        } else {
            // cannot attach
            throw new RuntimeException(getClass().getSimpleName()
                    + " can be attached only to "
                    + AddTagListener.class.getSimpleName()
                    + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);

        // Without arguments both flags stay false and the default name stays null.
        if (getArguments() != null) {
            name = getArguments().getString("argName");
            useAccounts = getArguments().getBoolean("argUseAccounts");
            checkBalanceOnly = getArguments().getBoolean("argCheckBalance");
            if (checkBalanceOnly) {
                useAccounts = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tag_new_ex, container, false);

        TextView headerView = (TextView) view.findViewById(R.id.d_tag_new_title);
        if (checkBalanceOnly) {
            headerView.setText(R.string.d_header_check_balance);
        }

        nfcHeaderView = (TextView) view.findViewById(R.id.ac_addtag_header_nfc);

        messageBar = (MessageBar) view.findViewById(R.id.common_msg_error);

        balanceLayout = (LinearLayout) view.findViewById(R.id.d_addtag_balance);
        if (checkBalanceOnly) {
            balanceLayout.setVisibility(View.INVISIBLE); // keep the layout size
        }

        aliasField = (CommonText) view.findViewById(R.id.d_addtag_number);
        codeField = (CommonText) view.findViewById(R.id.d_addtag_code);

        maskedNumberField = (CommonMaskedNumber) view.findViewById(R.id.d_addtag_number_masked);
        maskedCodeField = (CommonMaskedNumber) view.findViewById(R.id.d_addtag_code_masked);

        // Loaded before any handler is set up below, since every validation and focus rule reads
        // it.
        tagSettings = AppSettings.getInstance().getTransportCardMask();

        // Masked mode: the first character of the mask's delimiter separates groups, and the Next
        // action needs firstCount characters before focus moves on.
        if (tagSettings.getFirstText() != null) {
            aliasField.setVisibility(View.GONE);
            ((CommonMaskedNumber) maskedNumberField).setMask(tagSettings.getFirstText(),
                    tagSettings.getDelimiter().charAt(0));

            maskedNumberField.setLabel(R.string.d_addtag_number);

            maskedNumberField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
                        if (maskedNumberField.getText().length() < tagSettings.getFirstCount()) {
                            maskedNumberField.applyErrorColors();
                            return;
                        }

                        maskedNumberField.clearFocus();
                        if (checkBalanceOnly && tagSettings.getSuffix() != null) {
                            // no more inputs
                            AppUtils.hideKeyboard(maskedNumberField);
                        } else {
                            (tagSettings.getSuffix() != null ? nameField
                                    : (tagSettings.getSecondText() != null ? maskedCodeField
                                    : codeField)).focusEditText();
                        }
            });

            maskedNumberField.setTextEnteredListener(text -> onNumberEntered(text));
        } else {
            maskedNumberField.setVisibility(View.GONE);

            // Free-text number: Next needs any non-empty text, then follows the same focus rules
            // as the masked field.
            aliasField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
                        if (TextUtils.isEmpty(aliasField.getText())) {
                            aliasField.applyErrorColors();
                            return;
                        }

                        aliasField.clearFocus();

                        if (checkBalanceOnly && tagSettings.getSuffix() != null) {
                            // no more inputs
                            AppUtils.hideKeyboard(aliasField);
                        } else {
                            (tagSettings.getSuffix() != null ? nameField
                                    : (tagSettings.getSecondText() != null ? maskedCodeField
                                    : codeField)).focusEditText();
                        }
            });
        }

        // Without a suffix exactly one of the two code fields stays visible; with a suffix both
        // are hidden.
        if (tagSettings.getSuffix() == null) {
            if (tagSettings.getSecondText() == null) {
                maskedCodeField.setVisibility(View.GONE);
                codeField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onCodeDone());
            } else {
                codeField.setVisibility(View.GONE);
                maskedCodeField.setMask(tagSettings.getSecondText(),
                        tagSettings.getDelimiter().charAt(0));

                maskedCodeField.setLabel(R.string.d_addtag_code);

                maskedCodeField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onMaskedCodeDone());

            }
        } else {
            codeField.setVisibility(View.GONE);
            maskedCodeField.setVisibility(View.GONE);
        }

        TextView commonBalanceHint = (TextView) view.findViewById(R.id.d_addtag_balance_common_hint);

        accountSpinner = (SpinnerAccount) view.findViewById(R.id.ac_addtag_account);
        accountSpinner.setLabel(R.string.ac_addtag_label_accounts);
        // Filled with every stored Account ordered by name, even when the spinner is hidden below.
        accountSpinner.setItems(App.getBoxStore().boxFor(Account.class).query()
                .order(AccountEntityInfo.nameProperty).build()
                .find());
        if (!useAccounts || checkBalanceOnly) {
            commonBalanceHint.setVisibility(View.GONE);
            accountSpinner.setVisibility(View.GONE);
        }

        nameField = (CommonText) view.findViewById(R.id.ac_addtag_tag_name);
        // In balance mode the name field is neither shown nor validated.
        if (checkBalanceOnly) {
            nameField.setVisibility(View.GONE);
        } else {
            nameField.setText(name);
            nameField.setEditorAction(EditorInfo.IME_ACTION_DONE, () -> onNameDone());
        }

        saveButton = (CommonButtonLight) view.findViewById(R.id.ac_addtag_btn_save);
        if (checkBalanceOnly) {
            saveButton.setText(getString(R.string.btn_check_balance));
        }
        saveButton.setOnClickListener(saveClickListener);

        CommonButtonLightAccent cancelButton = (CommonButtonLightAccent) view.findViewById(R.id.ac_addtag_btn_cancel);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        // Scan mode 1 opens CameraScanDialog and also turns on NFC reader mode in onResume. Scan
        // mode 2 opens the camera dialog and, when saving, makes the number field read-only.
        if (AppSettings.getInstance().getTagNumberScanMode() == 1) {
            ImageButton scanButton = (ImageButton) view.findViewById(R.id.d_tag_new_scan);
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setOnClickListener(v -> onScanClicked(v));

        } else if (AppSettings.getInstance().getTagNumberScanMode() == 2) {
            ImageButton scanButton = (ImageButton) view.findViewById(R.id.d_tag_new_scan);
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setOnClickListener(v -> onCameraScanClicked(v));
            if (!checkBalanceOnly) {
                maskedNumberField.setReadonly(true);
            }

        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach no listener callbacks fire, including onAddTagDialogDismissed.
        listener = null;
    }

    /**
     * Every dismissal, whether by cancel, success, retry limit or the system, reaches the host
     * while it is still attached.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onAddTagDialogDismissed();
    }

    private final View.OnClickListener saveClickListener = view -> onSaveClicked(view);

    /**
     * Kept in a field so the same callback object is handed to enableReaderMode on each resume.
     */
    private final NfcAdapter.ReaderCallback readerCallback = tag -> onTagDiscovered(tag);

    /**
     * Pairs with onResume, so reader mode is active only while this dialog is resumed in scan mode
     * 1.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (AppSettings.getInstance().getTagNumberScanMode() == 1) {
            NfcAdapter ad = NfcAdapter.getDefaultAdapter(getActivity());
            if (ad != null && ad.isEnabled()) {
                ad.disableReaderMode(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.getInstance().getTagNumberScanMode() == 1) {
            NfcAdapter ad = NfcAdapter.getDefaultAdapter(getActivity());
            if (ad != null && ad.isEnabled()) {
                // Polls NFC-A and NFC-B cards and skips the NDEF check; the NFC header is shown
                // only when an enabled adapter exists.
                ad.enableReaderMode(getActivity(), readerCallback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
                nfcHeaderView.setVisibility(View.VISIBLE);
            } else {
                nfcHeaderView.setVisibility(View.GONE);
            }
        }
    }
}
