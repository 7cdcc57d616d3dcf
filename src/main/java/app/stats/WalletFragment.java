/*
 * Shows the total balance of the user's accounts and hosts a ViewPager2 driven by
 * EventListAdapter2, with this fragment acting as the adapter's callbacks. The host MainView is
 * taken in onAttach from the activity or the parent fragment and cleared in onDetach; the
 * no-argument loaders return early while it is null. Fetched accounts replace every stored Account
 * record and are summed into totalBalance, which getBalance returns. A floating button opens a
 * popup that either opens the withdrawals screen or shows a top-up dialog, ignoring repeat taps
 * within 1.5 seconds.
 */
package app.stats;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.events.EventDetailsDialog;
import app.transit.ui.MainView;
import app.ui.binding.FragmentDriverYemenBinding;
import app.util.AppUtils;
import app.util.LocaleFormats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WalletFragment extends Fragment implements EventListAdapter2.ListCallbacks, TopUpDialog.TopUpListener, EventDetailsDialog.DialogHost {


    // data
    private double totalBalance;
    /**
     * Set in onAttach and nulled in onDetach; methods that use it without a check assume the
     * fragment is attached.
     */
    private MainView host;

    // views
    private TextView balanceText;
    private ViewPager2 pager;

    public WalletFragment() {

    }

    /**
     * Passes the tap to the host's onMenuClicked; no dialog is opened here.
     */
    private void onTopUpClick(View view) {
        host.onMenuClicked();
    }

    /**
     * Skips the work when detached or given null. It replaces all stored accounts with the fetched
     * ones and sums their balances, so balances 10.0 and 2.5 show 12.5 in the AppSettings
     * currency, and an empty list empties the store and shows zero.
     */
    private void updateBalance(List<Account> accounts) {
        if (getContext() == null || accounts == null) {
            return;
        }
        App.getBoxStore().boxFor(Account.class).removeAll();
        App.getBoxStore().boxFor(Account.class).put(accounts);
        totalBalance = 0.0;
        for (Account a : accounts) {
            totalBalance += a.getBalance();
        }
        CurrencyUnit formatter = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        balanceText.setText(LocaleFormats.formatDecimalWithUnit(totalBalance, formatter.getFractionDigits(), formatter.getSymbol()));

    }


    /**
     * Reports the number of fetched entries on the host's withdrawals item; it is skipped when
     * detached or given null.
     */
    private void reportEventCount(List<EventEntry> events) {
        if (getContext() == null || events == null) {
            return;
        }
        host.setItemCount(ItemType.WITHDRAW_YEMEN, events.size());
    }


    /**
     * Predicate passed to fetchEvents in loadEvents; it matches entries whose action type is 6.
     */
    private static boolean isWithdrawal(EventEntry entry) {
        return entry.getActionType() == 6;
    }

    /**
     * Ids 1 and 2 are the items added in showActionMenu; any other id does nothing, yet the click
     * is still reported as handled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // open withdrawals screen
            host.onItemSelected(ItemType.WITHDRAW_YEMEN, false);
        } else if (item.getItemId() == 2) {
            // show top-up dialog
            TopUpDialog.newInstance()
                    .show(getChildFragmentManager(), TopUpDialog.class.getCanonicalName());
        }
        return true;
    }


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static WalletFragment newInstance() {
        Bundle args = new Bundle();
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches accounts into updateBalance; the null check matters because onCreateView posts this
     * call to run 300 ms later, possibly after detach.
     */
    private void loadAccounts() {
        if (host == null) {
            return;
        }
        Consumer<List<Account>> listener = accounts -> updateBalance(accounts);
        host.fetchAccounts(null, false, null, listener);
    }

    /**
     * Asks the host for OPEN DEBIT entries, passing 100 and isWithdrawal, and uses the result only
     * for the count shown on the host's withdrawals item.
     */
    private void loadEvents() {
        if (host == null) {
            return;
        }
        Consumer<List<EventEntry>> listener = events -> {
            reportEventCount(events);
        };
        host.fetchEvents(null, false, "OPEN", Collections.singletonList("DEBIT"), null, 100,
                entry -> isWithdrawal(entry), listener);
    }

    /**
     * The last accepted tap time lives in the button's tag, and a null tag counts as 0; after a
     * tap accepted at 10000, a tap at 11000 is dropped because 11500 is later, while one at 11600
     * opens the menu.
     */
    private void showActionMenu(View fab) {
        // exclude trigger on rapid or repetitive request action
        long timestamp = fab.getTag() == null ? 0 : (Long) fab.getTag();
        long currentTime = new Date().getTime();
        if (timestamp + 1500 > currentTime) {
            return;
        }
        fab.setTag(currentTime);

        // construct menu labels
        String withdraw = getString(R.string.lbl_menu_withdraw);
        String topUp = getString(R.string.lbl_menu_topup);

        // setup menu
        PopupMenu menu = new PopupMenu(getContext(), fab);
        // onMenuItemSelected dispatches on item ids 1 and 2; both items share order 1.
        menu.getMenu().add(Menu.NONE, 1, 1, withdraw);
        menu.getMenu().add(Menu.NONE, 2, 1, topUp);
        menu.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        menu.show();

    }

    @Override
    public double getBalance() {
        return totalBalance;
    }

    /**
     * Gives the accounts to the caller's consumer, then runs a second fetch through loadAccounts()
     * to refresh the balance; host is used here without a check.
     */
    @Override
    public void loadAccounts(Consumer<List<Account>> onResult) {
        host.fetchAccounts(null, false, null, onResult);
        loadAccounts();
    }

    @Override
    public void onAppealRequested(long entryId) {

    }

    @Override
    public void openEntry(EventEntry entry) {
        EventDetailsDialog.newInstance(entry.getId(), false)
                .show(getChildFragmentManager(), EventDetailsDialog.class.getSimpleName());
    }

    /**
     * Moves the pager to the other page: from the trailing view type to the leading one, and from
     * any other value to the trailing one.
     */
    @Override
    public void onPageSelected(int viewTypePage) {
        if (viewTypePage == EventListAdapter2.viewTypeTrailing) {
            pager.setCurrentItem(EventListAdapter2.viewTypeLeading, true);
        } else {
            pager.setCurrentItem(EventListAdapter2.viewTypeTrailing, true);
        }
    }

    /**
     * Fetches entries with no status, type or predicate filter for the caller, then after 100 ms
     * runs loadEvents() to refresh the withdrawals count.
     */
    @Override
    public void loadEvents(Consumer<List<EventEntry>> onResult) {
        host.fetchEvents(null, false, null, null, null, 100, null, onResult);

        AppUtils.postToMainDelayed(this::loadEvents, 100);
    }

    @Override
    public AccountStore getAccount() {
        return host.getAccount();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        host.setLoading(loading);
    }

    @Override
    public void onDismissed(long entryId) {

    }

    @Override
    public void onTopUpFinished() {
        host.setProgress(R.string.msg_yemen_topup_success);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // get the host
        Object delegate = null;
        if (context instanceof MainView) {
            delegate = context;
        } else if (getParentFragment() instanceof MainView) {
            delegate = getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() +
                    " can be attached only to " + MainView.class.getSimpleName() +
                    " implementation."
            );
        }

        host = (MainView) delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches the balance view and the pager, which updateBalance and onPageSelected use, and
        // gives the pager adapter this fragment as its callbacks; the first account load is posted
        // to run 300 ms later.
        final FragmentDriverYemenBinding binding = FragmentDriverYemenBinding.inflate(inflater);
        balanceText = binding.textBalance;

        pager = binding.viewPager;
        pager.setAdapter(new EventListAdapter2(this));

        binding.btnMenu.setOnClickListener(this::onTopUpClick);
        binding.fab.setOnClickListener(this::showActionMenu);

        // load initial data
        AppUtils.postToMainDelayed(this::loadAccounts, 300);


        return binding.getRoot();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

}
