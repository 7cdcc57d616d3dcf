/*
 * Shows the user's accounts, first from the local ObjectBox store and then from the server, and
 * handles the account actions raised by the list adapter and by the edit, top-up, transfer and
 * Moja dialogs. Save and delete follow one path: a banner text is set through the host MainView, a
 * TransportApiClient call is made with a lambda callback, and the result handler writes the local
 * store, updates the adapter and clears the banner. The host is set in onAttach and cleared in
 * onDetach, so result handlers check the context or host before touching the UI. The add button's
 * click listener is removed while the edit dialog is open and put back by onDialogDismissed.
 */
package com.garratro.billet.clientv2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.train.adapter.AccountAdapter;
import app.ui.binding.FragmentAccountsBinding;
import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import app.moja.TopupMojaDialog;
import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.transit.ui.MainView;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountEntityInfo;
import com.garratro.billet.commonlib.data.dto.AccountLimit;
import com.garratro.billet.commonlib.data.dto.AccountLimitEntityInfo;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialogs' listener interfaces so that dialogs shown through
 * getChildFragmentManager can find it through getParentFragment, as TransferDialog does in its
 * onAttach.
 */
public class AccountListFragment extends Fragment implements DialogAccountEdit.AccountEditListener, AccountAdapter.AccountListener, DialogAccountTopup.TopupListener, TransferDialog.TransferListener, TopupMojaDialog.AccountSelectListener {

    /**
     * Listener
     */
    private MainView listener;

    /**
     * Data adapter
     */
    private AccountAdapter accountAdapter;

    /**
     * Refresh layout
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Add button
     */
    private FabAccent fab;

    /**
     * Fragments are recreated by the framework through this public no-argument constructor, so
     * arguments go through newInstance instead.
     */
    public AccountListFragment() {
    }

    /**
     * Add clicked
     */
    private final View.OnClickListener fabClickListener = this::onAddClicked;

    /**
     * Remove account from adapter
     */
    private void removeFromAdapter(final Account account) {
        // The adapter exists only after onCreateView, so a result arriving before the view is
        // built changes only the store.
        if (accountAdapter != null) {
            accountAdapter.removeItem(account);
        }
    }

    /**
     * Result of deleting an account from the server
     */
    private void onDeleteResult(final Account account, final AccountRaw data, final RequestException err) {
        // Returns when the fragment has no context or no host, because both the error text and the
        // banner need them.
        if (getContext() == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        listener.setSearchQuery(null);
        if (err == null) {
            // On success the row leaves the store at once, while the adapter change is posted to
            // the main thread.
            App.getBoxStore().boxFor(Account.class).remove(account);
            AppUtils.runOnMainThread(() -> removeFromAdapter(account));
        } else {
            // Sub-code 5 gets its own message only while the fragment is at least STARTED; every
            // other error shows the server's user message.
            if (err.subCode == 5 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                listener.showError(getString(R.string.err_delete_current_account));
            } else {
                listener.showError(err.getUserMessage(getContext()));
            }
        }
    }

    /**
     * Delete account
     */
    private void deleteAccount(final Account account, final TransportApiClient.ResultCallback<AccountRaw> callback) {
        // The banner stays up until onDeleteResult clears it.
        listener.setSearchQuery(getString(R.string.banner_deleting_account));
        TransportApiClient.getInstance().deleteAccount(account.getId(), callback);
    }

    /**
     * Result of saving an account on the server
     */
    private void onSaveResult(final Account account, final AccountRaw data, final RequestException err) {
        if (getContext() == null) {
            return;
        }
        listener.setSearchQuery(null);
        // Success needs no error and a body; no error with a null body falls to the network error
        // page.
        if (err == null && data != null) {
            final Account saved = Account.fromRaw(data);
            App.getBoxStore().boxFor(Account.class).put(saved);
            if (accountAdapter != null) {
                // An id of 0 marks an account not yet on the server (onAccountSaved sent it with
                // addAccount), so the saved copy is appended; any other id replaces the existing
                // row.
                if (account.getId() == 0) {
                    accountAdapter.postAdd(saved);
                } else {
                    accountAdapter.updateAccountAsync(saved);
                }
            }
            // Remove all previous limit, if exist, and add the last
            App.getBoxStore().boxFor(AccountLimit.class).query().equal(AccountLimitEntityInfo.accountId, saved.getId()).build().remove();
            // The limit is read from the edited account, not the server copy: a limit of 0 leaves
            // the account with no AccountLimit row after the removal above, while a limit of 500
            // stores one new row (id 0, so ObjectBox assigns an id) and keeps the notification
            // text in SecurePrefs under accLimitNotifyText.
            if (account.limit > 0) {
                App.getBoxStore().boxFor(AccountLimit.class).put(new AccountLimit(0L, saved.getId(), account.limit, false));
                SecurePrefs.putStringPref("accLimitNotifyText", getString(R.string.notification_account_limit_text));
            }
        } else if (err != null) {
            listener.showError(err.getUserMessage(getContext()));
        } else {
            listener.showPage(R.string.err_network);
        }
    }

    /**
     * Topup account
     */
    private void applyTopup(final Account account, final double amount) {
        // Runs on the worker thread started by onTopupComplete and waits 1.5 s before applying the
        // change.
        AppUtils.sleepQuietly(1500);
        if (getContext() == null) {
            return;
        }
        // The balance changes only locally, e.g. 10.0 plus a top-up of 5.5 is stored as 15.5; no
        // server call is made here.
        account.setBalance(account.getBalance() + amount);
        App.getBoxStore().boxFor(Account.class).put(account);
        if (accountAdapter != null) {
            accountAdapter.updateAccountAsync(account);
        }
        // The banner is a view: it is hidden on the main thread, unless the fragment has detached.
        AppUtils.runOnMainThread(() -> {
            if (listener != null) {
                listener.setSearchQuery(null);
            }
        });
    }

    /**
     * Add clicked
     */
    private void onAddClicked(final View v) {
        // Clearing the listener stops a second tap from opening another dialog until
        // onDialogDismissed restores it.
        fab.setOnClickListener(null);
        // A null account opens the dialog with no existing account to edit.
        final DialogAccountEdit dialog = DialogAccountEdit.newInstance(null);
        dialog.show(getChildFragmentManager(), "dlgAccount");
    }

    /**
     * Load accounts from the server on swipe (refresh indicator is already shown)
     */
    private void refreshAccounts() {
        // A swipe already shows the indicator, so loadAccounts is told not to set it again.
        loadAccounts(true);
    }

    /**
     * Load accounts from the server, showing the refresh indicator
     */
    private void loadAccountsSilently() {
        loadAccounts(false);
    }

    /**
     * Hide banner
     */
    private void hideBanner() {
        listener.setSearchQuery(null);
    }

    /**
     * Accounts from server loaded
     */
    private void onAccountsLoaded(final List<AccountRaw> data, final RequestException err) {
        // The indicator and the error are touched only while the fragment is at least STARTED,
        // since the callback can arrive after it has stopped.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            refreshLayout.setRefreshing(false);
        }
        // A failed call or a null list leaves the local store untouched.
        if (err != null || data == null) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                listener.showError(getString(R.string.err_network));
            }
            return;
        }
        // The store is replaced as a whole, even when the fragment is not visible: all rows are
        // removed and the server list is saved, so accounts gone from the server disappear locally
        // and an empty list empties the store.
        App.getBoxStore().boxFor(Account.class).removeAll();
        final ArrayList<Account> res = new ArrayList<>();
        for (AccountRaw raw : data) {
            res.add(Account.fromRaw(raw));
        }
        App.getBoxStore().boxFor(Account.class).put(res);
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            accountAdapter.setAccounts(res);
            // The add button appears only when the settings do not hide account creation.
            if (!AppSettings.getInstance().isHideAddAccount()) {
                AppUtils.animateVisibility(fab, View.VISIBLE);
            }
        }
    }

    /**
     * Create instance of fragment
     */
    public static AccountListFragment newInstance() {
        // The bundle is empty; it only gives the fragment an arguments object.
        final AccountListFragment instance = new AccountListFragment();
        final Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Load accounts from the server
     */
    private void loadAccounts(final boolean animation) {
        // With animation false the indicator is switched on here; onAccountsLoaded switches it off
        // in both cases.
        final TransportApiClient.ResultCallback<List<AccountRaw>> callback = this::onAccountsLoaded;
        if (!animation) {
            refreshLayout.setRefreshing(true);
        }
        TransportApiClient.getInstance().getAccounts(callback);
    }

    public static void showLimitDialog(long id, FragmentManager fm) {
        // The dialog is keyed by the account id and tagged with its class name.
        final TopupMojaDialog dialog = TopupMojaDialog.newInstance(id);
        dialog.show(fm, TopupMojaDialog.class.getSimpleName());
    }

    @Override
    public void onTopupComplete(final Account account, final double amount) {
        // The banner is set on the calling thread, then applyTopup runs on a new thread because it
        // sleeps for 1.5 s and writes the store.
        Runnable process = () -> applyTopup(account, amount);
        listener.setSearchQuery(getString(R.string.banner_processing_payment));
        final Thread thread = new Thread(process);
        thread.start();
    }

    @Override
    public void onAccountSelected(Account account) {
        // Only the adapter row is refreshed; the store is not written here.
        accountAdapter.updateAccountAsync(account);
    }

    @Override
    public void onItemEdit(long id) {
        // ObjectBox ids start at 1, so smaller ids cannot match a stored row.
        if (id < 1) {
            return;
        }
        // Reads the stored copy so the dialog edits the saved state, not the adapter's row.
        final Account account = App.getBoxStore().boxFor(Account.class).get(id);
        if (account == null) {
            return;
        }
        final DialogAccountEdit dialog = DialogAccountEdit.newInstance(account);
        dialog.show(getChildFragmentManager(), "dlgAccount");
    }

    @Override
    public void onItemTransfer(long id) {
        final Account source = AccountQueries.findAccountById(id);
        // Only the source is preset; the target is left for the user to pick.
        final TransferDialog dialog = TransferDialog.newInstance(source, null);
        dialog.show(getChildFragmentManager(), TransferDialog.class.getSimpleName());
    }

    @Override
    public void onItemDetails(long id) {
        if (id < 1) {
            return;
        }
        final Account account = App.getBoxStore().boxFor(Account.class).get(id);
        if (account == null) {
            return;
        }
        // When the Moja card setting is off the tap does nothing.
        if (AppSettings.getInstance().isMojaCardAllowed()) {
            showLimitDialog(id, getChildFragmentManager());
        }
    }

    @Override
    public boolean isNameTaken(String name, long id) {
        // The name match ignores case, so with "Work" stored as id 3, "work" counts as taken for a
        // new account (id 0) but not when account 3 itself is edited.
        final Account similar = App.getBoxStore().boxFor(Account.class).query().equal(AccountEntityInfo.nameProperty, name, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
        return similar != null && similar.getId() != id;
    }

    @Override
    public void onItemDelete(long id) {
        if (id < 1) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // Deletion is refused, in this order, for the only remaining account, for an account that
        // owns NFC tags and for one with money left, e.g. a balance of 0.01.
        if (App.getBoxStore().boxFor(Account.class).count() == 1) {
            listener.showError(getContext().getString(R.string.f_account_cannot_delete_last));
            return;
        }
        final List<?> tags = NfcTagQueries.getTagsByOwner(id);
        if (tags.size() > 0) {
            listener.showError(getContext().getString(R.string.f_account_cannot_delete_used));
            return;
        }
        final Account account = App.getBoxStore().boxFor(Account.class).get(id);
        if (account == null) {
            return;
        }
        if (account.getBalance() > 0) {
            listener.showError(getContext().getString(R.string.f_account_cannot_delete_with_money));
            return;
        }

        // The callback is built up front so the confirm action only has to start deleteAccount;
        // Cancel passes null and does nothing.
        final TransportApiClient.ResultCallback<AccountRaw> callback = (res, err) -> onDeleteResult(account, res, err);
        AppUtils.showConfirmCancelDialog(getActivity(), getString(R.string.dlg_title_warning), getString(R.string.warning_delete_account, account.getName()), getString(R.string.btn_delete),
                R.drawable.ic_warning_red_48dp, () -> deleteAccount(account, callback), null);
    }

    @Override
    public void onAccountSaved(Account account) {
        if (account == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        final TransportApiClient.ResultCallback<AccountRaw> callback = (res, err) -> onSaveResult(account, res, err);
        listener.setSearchQuery(getString(R.string.banner_saving_account));
        // An id of 0 picks addAccount and any other id picks updateAccount; onSaveResult uses the
        // same test to append or replace the row.
        if (account.getId() == 0) {
            TransportApiClient.getInstance().addAccount(account, callback);
        } else {
            TransportApiClient.getInstance().updateAccount(account, callback);
        }
    }

    @Override
    public void onDialogDismissed() {
        // The button is null until onCreateView, since the dialog can report a dismissal before
        // the view exists.
        if (fab != null) {
            fab.setOnClickListener(fabClickListener);
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // The activity is checked first, then the parent fragment; any other host fails at attach
        // time.
        if (context instanceof MainView) {
            listener = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            listener = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to "
                    + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle state) {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle state) {
        @NonNull final FragmentAccountsBinding b = FragmentAccountsBinding.inflate(inflater);
        // The header is built only to wire the title and menu button; the listener is read when
        // the button is clicked, not now.
        @SuppressWarnings("unused") NavigationHeader header = new NavigationHeader(b.getRoot().findViewById(R.id.header_inner), getString(R.string.drawer_menu_accounts_title),
                /* onMenuClicked */() -> listener.onMenuClicked());
        refreshLayout = b.swipeRefresh;
        refreshLayout.setOnRefreshListener(this::refreshAccounts);
        refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(),
                AppSettings.getInstance().getAccentColor());
        // The adapter starts empty and gets its rows from the delayed tasks below.
        final ArrayList<Account> items = new ArrayList<>();
        accountAdapter = new AccountAdapter(getContext(), this, items);
        @NonNull final ListView list = b.list;
        list.setAdapter(accountAdapter);
        fab = b.fab;
        fab.setOnClickListener(fabClickListener);
        // Cached rows are shown after 250 ms and the server load starts at 300 ms, so the cache
        // appears first and onAccountsLoaded then replaces it.
        list.postDelayed(/* setItemsFromCache */() -> {
            final List<Account> cached = App.getBoxStore().boxFor(Account.class).getAll();
            accountAdapter.setAccounts(cached);
        }, 250);
        list.postDelayed(this::loadAccountsSilently, 300);
        // Any banner still shown is cleared after 250 ms.
        AppUtils.postToMainDelayed(this::hideBanner, 250);
        return b.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Result handlers check the listener or context after this, since server callbacks can
        // still arrive.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onTransferSuccess(double amount, Account target) {
        // The amount is formatted in the target account's currency and the text is handed to the
        // host's openUrl.
        final String msg = LocaleFormats.formatAmount(CurrencyUnit.of(target.getCurrency()), amount);
        final String dialogMsg = getString(R.string.f_accounts_transfer_success, msg, target.getName());
        listener.openUrl(dialogMsg);
        // Balances changed on the server, so the list is loaded again with the indicator shown.
        refreshLayout.setRefreshing(true);
        loadAccounts(false);
    }

}
