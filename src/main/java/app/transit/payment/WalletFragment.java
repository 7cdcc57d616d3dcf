/*
 * Shows the user's wallet balance and drives two flows through the host MainView and the transport
 * client. When no account or virtual card is stored locally, pressing create runs a callback
 * chain. It loads virtual fares and keeps the first, loads accounts or creates one, then loads
 * virtual cards or adds one, and finally refreshes the views. Topping up goes from the amount
 * input through an MPesa commission request to a confirmation dialog, whose misc button hands the
 * amount to TopUpHelper. The host's search query text serves as the busy message and is cleared by
 * hideProgress.
 */
package app.transit.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import app.core.CurrencyUnit;
import app.fare.Fare;
import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.topup.TopUpHelper;
import app.transit.ui.MainView;
import app.ui.binding.LipaWalletFragmentBinding;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.ResponseCommissionMpesa;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.Date;
import java.util.List;

public class WalletFragment extends Fragment implements ZoomDashDialog.DecimalInputListener, MessageDialog.DialogListener {

    /**
     * Set in onAttach and cleared in onDetach; later callbacks guard with getContext or a null
     * check before using it.
     */
    private MainView host;

    private CommonButtonRightIcon
            addCardButton,
            refreshButton, payButton;
    private TextView balanceLabelView, balanceView, emptyStateView;

    /**
     * Created in onCreateView from the app currency and read by later callbacks, so those depend
     * on the view having been created.
     */
    private CurrencyUnit currencyFormatter;
    private Account account;
    private Fare selectedFare;
    /**
     * topUpAmount holds the entered amount in major units; commission holds the minor-unit charge
     * from the commission response.
     */
    private long topUpAmount, commission;

    /**
     * Builds a current, zero-balance account in the app currency and sends it to the server; the
     * result arrives in onAccountCreated.
     */
    private void createWallet() {
        // When the fragment is no longer attached, the chain stops and the busy message is
        // cleared.
        if(getContext() == null) {
            hideProgress();
            return;
        }
        Account newAccount = new Account();
        newAccount.setCurrency(AppSettings.getInstance().getCurrencyCode());
        newAccount.setCurrent(true);
        newAccount.setName("My Wallet");
        newAccount.setBalance(0d);

        TransportApiClient.ResultCallback<AccountRaw> callback = this::onAccountCreated;
        TransportApiClient.getInstance().addAccount(newAccount, callback);
    }

    private void addVirtualCard() {
        if(getContext() == null) {
            hideProgress();
            return;
        }
        TransportApiClient.ResultCallback<TagRaw> callback = this::onTagAdded;
        // The chosen account is passed for both account arguments, together with the fare picked
        // in onVirtualFaresLoaded.
        TransportApiClient.getInstance().addVirtualCard("My Virtual Card", selectedFare, account, account, callback);
    }

    private void onPayClick(@Nullable View sender) {
        if(sender != null){
            // The button tag stores the last accepted click time; before the first click it is not
            // a Long and counts as 0, so that click passes.
            long lastClick = sender.getTag() instanceof Long? (Long) sender.getTag() : 0;
            // Repeat clicks within 2000 ms are ignored: with a last click at 10000, a click at
            // 11500 returns and one at 12100 is accepted.
            if ((lastClick + 2000) > (new Date()).getTime()) return;
            sender.setTag((new Date()).getTime());
        }
        // Check if accounts present
        if(AccountQueries.getAllAccounts().size() > 0 &&
                NfcTagQueries.countVirtualCards() > 0){
            AppUtils.postToMainDelayed(this::updateViews, 100l);
        } else {
            host.setSearchQuery("creating wallet...");
            AppUtils.runOnMainThread(this::loadVirtualFares);
        }
    }

    private void onAccountCreated(AccountRaw newAccount, RequestException ex) {
        if(getContext() == null) {
            hideProgress();
            return;
        }
        if(newAccount != null && ex == null){
            // Stored locally so the later updateViews check finds an account, then the chain moves
            // on to the cards.
            account = Account.fromRaw(newAccount);
            // Save to local database
            App.getBoxStore().boxFor(Account.class).put(account);
            AppUtils.runOnMainThread(this::loadTags);
        } else {
            // A request error shows its user message, and a null account without an error shows
            // the generic server error page; either way the chain ends.
            if(ex != null) {
                host.showError("Create Account error:\n" + ex.getUserMessage(getContext()));
            } else {
                host.showPage(R.string.err_server_neutral);
            }
            hideProgress();
        }
    }

    private void onTagAdded(TagRaw card, RequestException ex){
        // This is the last step of the chain, so the busy message is cleared before the attachment
        // check.
        hideProgress();
        if(getContext() == null) return;
        if(card != null && ex == null) {
            NfcTag tag = NfcTag.fromTagRaw(card);
            if (tag != null) NfcTagQueries.removeTag(tag);
            AppUtils.runOnMainThread(this::updateViews);
        } else {
            if(ex != null){
                host.showError(ex.getUserMessage(getContext()));
            } else {
                host.showPage(R.string.err_server_neutral);
            }
        }
    }

    /**
     * Reached after onAmountConfirmed; on success it asks the user to confirm the amount and
     * commission before any payment starts.
     */
    private void onCommissionReceived(ResponseCommissionMpesa payment, RequestException ex) {
        if(getContext() == null) {
            return;
        }
        if(host != null) {
            if (ex != null) {
                host.showError(ex.getUserMessage(getContext()));
                // The buttons are re-enabled on failure so the user can try again.
                addCardButton.setEnabled(true);
                refreshButton.setEnabled(true);
            } else {
                if (payment == null || payment.getChargeCents() == null) {
                    host.showPage(R.string.err_server_neutral);
                    addCardButton.setEnabled(true);
                    refreshButton.setEnabled(true);
                } else {
                    // The top-up amount is already in major units and is shown as is, while the
                    // commission goes through toMajor; both are shown with no fraction digits.
                    commission = payment.getChargeCents();
                    MessageDialog confirmDialog = MessageDialog.newInstance(
                            0,
                            "Confirm Top-up",
                            "Top-up Amount: " + LocaleFormats.formatDecimalWithUnit(topUpAmount, 0, currencyFormatter.getSymbol()) +
                                    "\n\nCommission: " + LocaleFormats.formatDecimalWithUnit(currencyFormatter.toMajor(commission), 0, currencyFormatter.getSymbol()) +
                                    "\n\nContinue?",
                            "Top-up",
                            true, true, null);
                    // Shown through the child fragment manager, which makes this fragment the
                    // dialog's parent.
                    confirmDialog.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
                }
            }
        }
    }

    private void onAccountsLoaded(List<Account> accounts) {
        // A null list ends the chain without an error message.
        if(getContext() == null || accounts == null){
            hideProgress();
            return;
        }
        if(accounts.size() > 0) {
            App.getBoxStore().boxFor(Account.class).put(accounts);
            // Continue - load/create default tag
            account = accounts.get(0);
            AppUtils.runOnMainThread(this::loadTags);
            return;
        } else {
            // With no accounts on the server, one is created first.
            AppUtils.runOnMainThread(this::createWallet);
        }
    }

    private void onTagsLoaded(List<NfcTag> cards) {
        if(getContext() == null){
            hideProgress();
            return;
        }
        // Cards are saved before updateViews runs so its virtual-card count sees them; an empty
        // list leads to adding a virtual card, and a null list just ends the chain.
        if(cards != null) {
            if(cards.size() > 0){
                NfcTagQueries.saveTags(cards);

                // Update UI views
                AppUtils.runOnMainThread(this::updateViews);
                hideProgress();
            } else {
                // No cards. Add virtual card!
                AppUtils.runOnMainThread(this::addVirtualCard);
            }
        } else {
            hideProgress();
        }
    }

    private void onVirtualFaresLoaded(Result<List<Fare>> result) {
        if(getContext() == null){
            hideProgress();
            return;
        }
        if(result.error != null) {
            // Retryable errors end the chain silently; others show their message.
            if(!result.retryable)
                host.showError(result.error.getUserMessage(requireContext()));
            hideProgress();
            return;
        }

        List<Fare> fares = result.getValue();
        // Without a virtual fare no card can be created, so an error page is shown instead.
        if (fares.size() == 0) {
            host.showPage(R.string.f_tags_error_get_virtual_fares);
            hideProgress();
            return;
        }

        selectedFare = fares.get(0);
        AppUtils.runOnMainThread(this::loadAccounts);
    }

    /**
     * Handles the refresh result by reordering the stored accounts and showing their total
     * balance; unlike the chain callbacks it has no attachment check.
     */
    private void onBalanceLoaded(List<Account> result) {
        if(result == null){
            return;
        }

        AccountQueries.reorderAccounts(result);

        // Skips the label when the views were never created.
        if(balanceLabelView == null) return;
        balanceLabelView.setText(LocaleFormats.formatDecimalWithUnit(
                AccountQueries.getTotalBalance(), currencyFormatter.getFractionDigits(), currencyFormatter.getSymbol()));
    }

    private void loadAccounts() {
        Consumer<List<Account>> callback = this::onAccountsLoaded;
        // No busy message is passed here because the chain already shows one; the result goes to
        // onAccountsLoaded.
        host.fetchAccounts(null,false, null, callback);
    }

    private void loadTags() {
        Consumer<List<NfcTag>> callback = this::onTagsLoaded;
        // Only virtual cards pass the filter.
        host.fetchCards(null, false, NfcTag::isVirtualCard, callback);
    }

    private void loadVirtualFares() {
        Consumer<Result<List<Fare>>> callback = this::onVirtualFaresLoaded;
        // Only fares for virtual cards pass the filter.
        host.fetchTickets(null, null, null, true, Fare::isVirtualCard,callback);
    }

    public static WalletFragment newInstance(){
        WalletFragment fragment = new WalletFragment();
        Bundle inArgs = new Bundle();
        fragment.setArguments(inArgs);
        return fragment;
    }

    private void onRefreshClick(View view) {
        Consumer<List<Account>> callback = this::onBalanceLoaded;
        // Shows a busy message while the accounts, and with them the balance, are fetched.
        host.fetchAccounts("refreshing balance...", false, null, callback);
    }

    private void hideProgress(){
        // The host may already be gone after onDetach; passing null clears the busy message.
        if(host != null) {
            host.setSearchQuery(null);
        }
    }

    private void updateViews(){
        if(getContext() == null) return;
        hideProgress();
        // This is the same local check as in onPayClick. With a wallet, the balance and top-up
        // controls show and the create controls hide; without one it is the reverse.
        if(
                AccountQueries.getAllAccounts().size() > 0 &&
                        NfcTagQueries.countVirtualCards() > 0
        ) {
            AppUtils.animateVisibility(balanceView, View.VISIBLE);
            AppUtils.animateVisibility(balanceLabelView, View.VISIBLE);
            AppUtils.animateVisibility(addCardButton, View.VISIBLE);
            AppUtils.animateVisibility(refreshButton, View.VISIBLE);
            AppUtils.animateVisibility(emptyStateView, View.INVISIBLE);
            AppUtils.animateVisibility(payButton, View.INVISIBLE);
            // The balance shown is the total over all stored accounts.
            balanceLabelView.setText(LocaleFormats.formatDecimalWithUnit(
                    AccountQueries.getTotalBalance(), currencyFormatter.getFractionDigits(), currencyFormatter.getSymbol()));
        } else {
            AppUtils.animateVisibility(balanceView, View.INVISIBLE);
            AppUtils.animateVisibility(balanceLabelView, View.INVISIBLE);
            AppUtils.animateVisibility(addCardButton, View.INVISIBLE);
            AppUtils.animateVisibility(refreshButton, View.INVISIBLE);
            AppUtils.animateVisibility(emptyStateView, View.VISIBLE);
            AppUtils.animateVisibility(payButton, View.VISIBLE);
        }
    }

    private void onAddCardClick(View sender){
        // Uses the same two-second guard as the pay button, kept in this button's own tag.
        if(sender != null) {
            long lastClick = sender.getTag() instanceof Long? (Long) sender.getTag() : 0;
            if ((lastClick + 2000) > (new Date()).getTime()) return;
            sender.setTag((new Date()).getTime());
        }
        TopUpHelper.showTopUpForMode(this, host);
    }

    public WalletFragment() {
        // Required empty public constructor
    }

    //region <Lifecycle>
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity host is used as is, a parent-fragment host additionally gets setRange(2,
        // 20), and any other host is rejected.
        if(context instanceof MainView){
            // Attached to activity - set listeners
            host = (MainView)context;
        } else if(getParentFragment() instanceof MainView) {
            // Attached to parent fragment - set listeners
            host = (MainView)getParentFragment();
            host.setRange(2, 20);
        } else {
            // Not attached to activity or parent fragment - throw exception
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " +
                    MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before any view work because updateViews and later callbacks format amounts with it.
        currencyFormatter = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        LipaWalletFragmentBinding binding = LipaWalletFragmentBinding.inflate(inflater);

        // Set up views
        new NavigationHeader((ViewGroup) binding.getRootView().findViewById(R.id.header_inner), getString(R.string.drawer_wallet), () -> host.onMenuClicked());
        payButton = binding.btnCreate;
        payButton.setOnClickListener(this::onPayClick);
        refreshButton = binding.btnRefresh;
        refreshButton.setOnClickListener(this::onRefreshClick);
        addCardButton = binding.btnTopup;
        addCardButton.setOnClickListener(this::onAddCardClick);
        emptyStateView = binding.labelNoWallet;
        balanceView = binding.labelBalance;
        balanceLabelView = binding.valueBalance;

        // Posted so the first update runs after this method has returned the view.
        AppUtils.postToMainDelayed(this::updateViews, 300l);
        return binding.getRootView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, host-dependent callbacks return early on their null or getContext checks.
        host = null;
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
    //endregion </Lifecycle>

    @Override
    public String validateAmount(int requestId, double sum) {
        // Valid amounts run from 1 up to the configured maximum, both ends included; 0.5 or
        // anything above the maximum returns the error text, and null means valid.
        return (sum < 1 || sum > AppSettings.getInstance().getMaxTopupAmount())?
                getString(R.string.err_invalid_payment_sum) : null;
    }

    @Override
    public void onAmountConfirmed(int requestId, double sum) {
        // Fractions are dropped: 150.7 becomes 150, which toMinor turns into the minor-unit amount
        // sent with the commission request.
        topUpAmount = (long) sum;
        TransportApiClient.ResultCallback<ResponseCommissionMpesa> callback = this::onCommissionReceived;
        TransportApiClient.getInstance().requestMpesaCommission(
                Math.round(currencyFormatter.toMinor(topUpAmount)), callback);
    }

    @Override
    public void onSkipped(int reqCode) {
        // Nothing
    }

    @Override
    public void onDialogShown(int id, MessageDialog dialog) {
        // Enlarges the confirmation dialog's text to size 20.
        dialog.applyTextSize(20);
    }

    @Override
    public void onDialogDismissed(int id, boolean isBtnConfirm, boolean isBtnMisc, Bundle extras) {
        // Only the misc button starts the payment; any other way of closing the dialog ends the
        // top-up flow here.
        if (!isBtnMisc) return;
        final CurrencyUnit currencyFormatter = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        // Pays the amount saved in onAmountConfirmed.
        TopUpHelper.topUpByCard(this, host, topUpAmount);
    }
}
