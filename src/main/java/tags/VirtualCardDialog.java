/*
 * Sells a new virtual card: the user picks a fare, names the card and chooses which account pays
 * and which account the card is linked to. showDialog is the entry point: it enforces the
 * configured card limit, asks MainView to fetch virtual-card fares and, in onFaresLoaded, keeps
 * only fares that some account can afford before creating the dialog. Inside the dialog, choosing
 * a fare refills both account spinners by currency and refreshes the balance preview, and Buy
 * validates the inputs, asks for confirmation and calls the transport client. onBuyResult passes
 * the created tag to the VirtualCardListener resolved in onAttach, which is also told when the
 * dialog is dismissed.
 */
package tags;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import app.fare.Fare;
import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.transit.ui.MainView;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.SpinnerFareBase;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountEntityInfo;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VirtualCardDialog extends DialogFragment {

    /**
     * When false, the account spinners and their hints are hidden but still filled, and Buy still
     * requires both selections.
     */
    private boolean useAccounts;
    private CommonText nameText;
    private SpinnerFareBase fareSpinner;
    private CommonButtonLight buyButton;
    private LabeledTextView aftermathView;

    /**
     * Fares from the arguments, limited to those at least one account could afford when showDialog
     * ran.
     */
    private List<Fare> fares;
    private SpinnerAccount payFromSpinner;
    private SpinnerAccount linkAccountSpinner;
    private MessageBar messageBar;

    /**
     * The button enters its loading state before the request; onBuyResult re-enables it.
     */
    private void buyVirtualCard(String cardName, Fare fare, Account account, Account payFromAccount) {
        TransportApiClient.ResultCallback<TagRaw> callback = this::onBuyResult;
        buyButton.showLoading();
        TransportApiClient.getInstance().addVirtualCard(cardName, fare, account, payFromAccount, callback);
    }

    private void onBuyResult(TagRaw tag, RequestException error) {

        // A result arriving after the fragment has lost its context is ignored entirely, including
        // re-enabling the button.
        if (getContext() == null)
            return;

        buyButton.setEnabled(true);

        if (error == null && tag != null) {
            NfcTag nfcTag = NfcTag.fromTagRaw(tag);
            // A successful response that cannot be turned into an NfcTag is treated as a save
            // failure and keeps the dialog open.
            if (nfcTag == null) {
                showErrorResource(R.string.err_saving_tag);
                return;
            }
            NfcTagQueries.removeTag(nfcTag);
            // The dialog closes before the listener hears about the new card.
            dismiss();
            if (listener != null) {
                listener.onCardCreated(nfcTag);
            }
        } else if (error != null) {
            // Server errors are shown with the exception's own user-facing text; a result with
            // neither tag nor error gets a neutral server message.
            showError(error.getUserMessage(getContext()));
        } else {
            showErrorResource(R.string.err_server_neutral);
        }
    }

    // Shows the balance left on the account after paying for the selected fare
    private void updateAftermath(Account account) {
        // Cleared first so a missing account or fare leaves the preview blank rather than stale.
        aftermathView.setText(null);
        if (    account == null) {
            return;
        }
        if (fareSpinner.getItem() == null) {
            return;
        }
        // For example, balance 50 and fare price 20 give 30, formatted using the fare's price
        // object.
        double aftermath = account.getBalance() - fareSpinner.getItem().getPriceValue();
        aftermathView.setText(LocaleFormats.formatAmount(fareSpinner.getItem().getPrice(), aftermath));
    }

    private void onFareSelected(Fare item) {

        if (item == null) {
            return;
        }

        // Accounts whose currency matches the fare price symbol, ignoring case, are the ones the
        // card can be linked to.
        List<Account> accounts = App.getBoxStore().boxFor(Account.class).query().equal(AccountEntityInfo.currencyProperty, item.getPrice().getSymbol(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().find();
        linkAccountSpinner.setItems(accounts);

        // Only matching accounts holding at least the price can pay: with price 20, balances 20
        // and 35 qualify while 15 does not, though all three can be linked.
        List<Account> accountsForPurchase = new ArrayList<>();
        for (Account account : accounts) {
            if (account.getBalance() >= item.getPriceValue()) {
                accountsForPurchase.add(account);
            }
        }
        payFromSpinner.setItems(accountsForPurchase);
        // Recomputes the balance preview for whatever pay-from account is now selected, which may
        // be null when no matching account can pay.
        accountSelectListener.onItemChosen(payFromSpinner.getItem());
    }

    private void startPurchase() {
        // Runs only from the confirmation dialog, after onBuyClicked has checked each value passed
        // here.
        buyVirtualCard(nameText.getText(), fareSpinner.getItem(), linkAccountSpinner.getItem(), payFromSpinner.getItem());
    }

    private void onBuyClicked(View view) {
        // Checks run in this order and stop at the first failure, so only one message shows at a
        // time.
        if (fareSpinner.getItem() == null) {
            showErrorResource(R.string.error_select_vcard_fare);
        } else if (TextUtils.isEmpty(nameText.getText())) {
            nameText.focusEditText();
            nameText.applyErrorColors();
            showErrorResource(R.string.err_empty_card_name);
        } else if (payFromSpinner.getItem() == null) {
            showErrorResource(R.string.error_select_vcard_purchase_account);
        } else if (linkAccountSpinner.getItem() == null) {
            showErrorResource(R.string.error_select_vcard_link_account);
        } else {
            String title = getString(R.string.dlg_title_warning);
            String text = getString(R.string.dlg_add_vcard_msg);
            String buttonText = getString(R.string.btn_purchase);
            // The purchase starts only from the confirm button; no cancel action is given.
            AppUtils.showConfirmCancelDialog(getContext(),
                    title,
                    text,
                    buttonText,
                    R.drawable.ic_warning_yellow_48dp,
                    () -> startPurchase(),
                    null);
        }
    }

    /**
     * The handlers are kept as fields so onCreateView can both register them and call them
     * directly for the initial fare.
     */
    private final LabeledSpinner.OnSelectListener<Fare> fareSelectListener = (item) -> onFareSelected(item);

    private final LabeledSpinner.OnSelectListener<Account> accountSelectListener = (item) -> updateAftermath(item);

    private final View.OnClickListener buyClickListener = (view) -> onBuyClicked(view);

    /**
     * Done key handler: marks an empty name as an error, otherwise just drops focus; it never
     * starts a purchase.
     */
    private void validateName() {
        if (TextUtils.isEmpty(nameText.getText())) {
            nameText.applyErrorColors();
        } else {
            nameText.clearFocus();
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    // Opens the dialog only with fares that at least one account can pay for
    private static void onFaresLoaded(Fragment fragment, MainView mainView, Runnable onNoFunds, Result<List<Fare>> result) {
        // Does nothing on a failed fetch or when the fragment is below STARTED, so no dialog is
        // opened for a host that is not started.
        if (result.error == null && fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (result.getValue().size() == 0) {
                // An empty fare list is reported through mainView.selectTab with an error string
                // instead of opening the dialog.
                mainView.selectTab(R.string.error_no_vcard_fare);
            } else {
                List<Account> accounts = AccountQueries.getAllAccounts();
                Set<Fare> faresForPurchaseSet = new HashSet<>();
                for (Fare fare : result.getValue()) {
                    for (Account account : accounts) {
                        // A fare qualifies as soon as one account can afford its price in its
                        // currency; the break skips the remaining accounts and the set keeps each
                        // fare once.
                        if (account.canAfford(fare.getPriceValue(), fare.getPrice().getSymbol())) {
                            faresForPurchaseSet.add(fare);
                            break;
                        }
                    }
                }
                // When nothing is affordable, a supplied onNoFunds lets the user confirm a top-up;
                // without it only the insufficient-funds message is shown.
                if (faresForPurchaseSet.size() == 0) {
                    if (onNoFunds != null)
                        mainView.askConfirm(R.string.err_insufficient_funds_virtual_card_topup, onNoFunds);
                    else
                        mainView.selectTab(R.string.err_insufficient_funds_virtual_card);
                } else {
                    // HashSet has no defined order, so the fare list may not follow the fetched
                    // order; account controls appear only if MainView shows the accounts item.
                    VirtualCardDialog dialog = VirtualCardDialog.newInstance(new ArrayList<>(faresForPurchaseSet), mainView.isItemVisible(ItemType.ACCOUNTS));
                    // Showing through the child fragment manager makes the calling fragment the
                    // parent, so it must implement VirtualCardListener unless the activity does.
                    dialog.show(fragment.getChildFragmentManager(), VirtualCardDialog.class.getCanonicalName());
                }
            }
        }
    }

    public static VirtualCardDialog newInstance(List<Fare> fares, boolean useAccounts) {
        VirtualCardDialog fragment = new VirtualCardDialog();

        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle stores parcelable lists as ArrayList.
        args.putParcelableArrayList(ARG_FARES, new ArrayList<>(fares));
        args.putBoolean(ARG_USE_ACCOUNTS, useAccounts);
        fragment.setArguments(args);

        return fragment;
    }

    public static void showDialog(MainView mainView, Fragment fragment, Runnable onNoFunds) {
        int limit = AppSettings.getInstance().getVirtualCardLimit();
        // With a limit of 3 and three existing virtual cards, the toast is shown and no fares are
        // fetched.
        if (NfcTagQueries.countVirtualCards() >= limit) {
            mainView.showToast(fragment.getString(R.string.err_virtual_cards_limit_reached, limit));
        } else {
            Consumer<Result<List<Fare>>> callback = (result) -> onFaresLoaded(fragment, mainView, onNoFunds, result);
            // Fetched tickets are filtered to virtual-card fares and the result goes to
            // onFaresLoaded; the string is passed as the loading banner text.
            mainView.fetchTickets(null, null, fragment.getString(R.string.f_tags_banner_load_fares), true, Fare::isVirtualCard, callback);
        }
    }

    /**
     * Both message helpers do nothing until onCreateView has set messageBar.
     */
    private void showErrorResource(int resId) {
        if (messageBar != null) {
            messageBar.setText(resId);
        }
    }

    private void showError(String error) {
        if (messageBar != null) {
            messageBar.setText(error);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is tried first, then the parent fragment; if neither implements the
        // listener, attaching throws.
        if (context instanceof VirtualCardListener) {
            listener = (VirtualCardListener) context;
        } else {
            if (getParentFragment() instanceof VirtualCardListener) {
                listener = (VirtualCardListener) getParentFragment();
            } else {
                throw new RuntimeException(getClass().getSimpleName()
                        + " can be attached only to " + VirtualCardListener.class.getSimpleName() + " implementation.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);

        // Without arguments, fares and useAccounts keep their defaults; newInstance always sets
        // both.
        if (getArguments() != null) {
            useAccounts = getArguments().getBoolean(ARG_USE_ACCOUNTS);
            fares = getArguments().getParcelableArrayList(ARG_FARES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_vcard_new, container, false);

        messageBar = (MessageBar) v.findViewById(R.id.common_msg_error);

        nameText = (CommonText) v.findViewById(R.id.d_add_vcard_name);
        // The default name counts from existing virtual cards: with two of them the template
        // receives 3.
        String name = getString(R.string.virtual_card_name_template, NfcTagQueries.countVirtualCards() + 1L);
        nameText.setText(name);
        nameText.setEditorAction(EditorInfo.IME_ACTION_DONE, ()->validateName());

        // These views must be bound before the fare spinner is filled, because the initial
        // onFareSelected call below fills both account spinners and the preview.
        payFromSpinner = v.findViewById(R.id.d_add_vcard_pay_from);
        payFromSpinner.setOnSelectListener(accountSelectListener);
        linkAccountSpinner = v.findViewById(R.id.d_add_vcard_account);
        aftermathView = v.findViewById(R.id.d_add_vcard_aftermath);
        if (!useAccounts) {
            payFromSpinner.setVisibility(View.GONE);
            v.findViewById(R.id.d_add_vcard_pay_from_hint).setVisibility(View.GONE);

            linkAccountSpinner.setVisibility(View.GONE);
            v.findViewById(R.id.d_add_vcard_account_hint).setVisibility(View.GONE);
        }
        fareSpinner = (SpinnerFareBase) v.findViewById(R.id.d_add_vcard_vcard);
        fareSpinner.setOnSelectListener(fareSelectListener);
        fareSpinner.setItems(fares);
        // Run explicitly for the initially shown fare so the account spinners are filled before
        // the user picks anything.
        fareSelectListener.onItemChosen(fareSpinner.getItem());

        buyButton = (CommonButtonLight) v.findViewById(R.id.d_add_vcard_btn_buy);
        buyButton.setOnClickListener(buyClickListener);

        CommonButtonLightAccent cancelButton = (CommonButtonLightAccent) v.findViewById(R.id.d_add_vcard_btn_cancel);
        cancelButton.setOnClickListener((view)->{ onCancelClicked(view);});

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onBuyResult checks it for null before calling onCardCreated.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports dismissal, whether by cancel, after a purchase or otherwise, to the listener.
        listener.onVirtualCardDialogDismissed();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Implemented by the host activity or by the parent fragment that showed the dialog.
     */
    public interface VirtualCardListener {
        void onCardCreated(NfcTag tag);
        void onVirtualCardDialogDismissed();
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_USE_ACCOUNTS = "argUseAccounts";

    private static final String ARG_FARES = "argFares";

    private VirtualCardListener listener = null;
}
