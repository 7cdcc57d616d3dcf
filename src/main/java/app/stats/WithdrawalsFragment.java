/*
 * Lists withdrawal events in a swipe-to-refresh list under a balance header, with a status switch
 * and a button that starts one of three withdrawal types. Each load asks the host MainView for
 * DEBIT entries; onEventsLoaded then stores them, hands them to EventListAdapter, refreshes the
 * balance from AccountQueries and, while the switch is off, reports the count to the host. The
 * host is set in onAttach and cleared in onDetach, and the delayed first load checks for it.
 * Tapping a row opens EventDetailsDialog, and a successful withdrawal shows a message and reloads
 * the list.
 */
package app.stats;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.events.EventDetailsDialog;
import app.query.AccountQueries;
import app.transit.ui.MainView;
import app.ui.binding.FragmentWithdrawYemenBinding;
import app.util.AppUtils;
import app.util.LocaleFormats;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WithdrawalsFragment extends Fragment implements EventListAdapter.OnEntryClickListener,
        WithdrawDialog.WithdrawListener, EventDetailsDialog.DialogHost {

    // views
    private LabeledTextView balanceLabel;
    /**
     * Currency from AppSettings, set in onCreateView; updateBalance does nothing until both it and
     * the label exist.
     */
    private CurrencyUnit balanceFormat;
    private SwitchAccent statusSwitch;
    private SwipeRefreshLayout refreshLayout;
    private EventListAdapter eventAdapter;
    private MainView host;
    private FabAccent actionFab;
    /**
     * True while the withdrawal type popup is showing; it blocks a second popup until the dismiss
     * listener clears it.
     */
    private boolean menuOpen = false;


    public WithdrawalsFragment() {
        // Required empty public constructor
    }

    /**
     * The item id is a withdrawal type code set in onFabClick; fromCode turns it back into a type,
     * which is opened in WithdrawDialog.
     */
    private boolean onWalletMenuItem(MenuItem item) {
        WithdrawDialog.newInstance(WithdrawDialog.WithdrawType.E_WALLET
                        .fromCode(item.getItemId()))
                .show(getChildFragmentManager(), WithdrawDialog.class.getCanonicalName());
        return true;
    }

    private void onMenuDismissed(PopupMenu menu) {
        menuOpen = false;
    }


    /**
     * Each type's code serves as both item id and order, so the three items sort by code and the
     * id alone tells onWalletMenuItem which type was picked.
     */
    private void onFabClick(View fab) {
        if (menuOpen) {
            return;
        }

        // construct menu
        PopupMenu menu = new PopupMenu(requireContext(), actionFab);

        // add wallet type menu item
        menu.getMenu().add(Menu.NONE,
                WithdrawDialog.WithdrawType.E_WALLET.code,
                WithdrawDialog.WithdrawType.E_WALLET.code,
                WithdrawDialog.WithdrawType.E_WALLET.labelRes);

        // add bank account type
        menu.getMenu().add(Menu.NONE,
                WithdrawDialog.WithdrawType.BANK_ACCOUNT.code,
                WithdrawDialog.WithdrawType.BANK_ACCOUNT.code,
                WithdrawDialog.WithdrawType.BANK_ACCOUNT.labelRes);

        // add agent type
        menu.getMenu().add(Menu.NONE,
                WithdrawDialog.WithdrawType.AGENT.code,
                WithdrawDialog.WithdrawType.AGENT.code,
                WithdrawDialog.WithdrawType.AGENT.labelRes);

        // register listeners
        menu.setOnMenuItemClickListener(this::onWalletMenuItem);
        // Dismissal clears menuOpen, so the button works again however the popup closes.
        menu.setOnDismissListener(this::onMenuDismissed);
        // Set before show so that a second tap while the popup is up returns early.
        menuOpen = true;
        menu.show();
    }

    private void reloadEvents() {
        // load events showing the refresh indicator
        loadEvents(false);
    }

    /**
     * The reload reads the switch state when it runs, so nothing is passed on from here.
     */
    private void onFilterChanged(CompoundButton btn, boolean active) {
        // ensures that reloading call is async from filter state change
        AppUtils.runOnMainThread(this::reloadEvents);
    }

    private void loadInitialEvents() {
        // The delayed start may run after detach, when there is no host to fetch from.
        if (host == null) {
            return;
        }
        loadEvents(false);
    }

    private void onEventsLoaded(List<EventEntry> eventEntries) {
        if (getContext() == null) {
            return;
        }

        // The indicator is stopped before the null check, so a null result does not leave it
        // spinning.
        refreshLayout.setRefreshing(false);

        // A null result leaves the list, the stored events and the balance as they were.
        if (eventEntries == null) {
            return;
        }

        // persist events
        App.getBoxStore().boxFor(EventEntry.class).put(eventEntries);

        // feed adapter
        eventAdapter.submitEvents(eventEntries);

        // update balance
        updateBalance(AccountQueries.getTotalBalance());

        // report events count
        if (statusSwitch.isChecked() == false) {
            // The count is reported only while the switch is off, when the fetch asked for OPEN
            // entries; with the switch on, the list can hold entries of any status and the host's
            // count is left unchanged.
            host.setItemCount(ItemType.WITHDRAW_YEMEN, eventEntries.size());
        }
    }


    /**
     * Predicate passed to fetchEvents; it matches action type 6, the same test WalletFragment
     * uses.
     */
    private static boolean isCompleted(EventEntry entry) {
        return entry.getActionType() == 6;
    }

    public static WithdrawalsFragment newInstance() {
        Bundle args = new Bundle();
        WithdrawalsFragment fragment = new WithdrawalsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses refreshLayout, statusSwitch and host without checks, so it needs onCreateView to have
     * run and the fragment to be attached.
     */
    private void loadEvents(boolean fromSwipe) {

        Consumer<List<EventEntry>> listener = eventEntries -> {
            onEventsLoaded(eventEntries);
        };

        // the swipe gesture shows the indicator by itself
        if (!fromSwipe) {
            refreshLayout.setRefreshing(true);
        }

        // With the switch off only OPEN entries are requested; with it on the status is null. Both
        // requests ask for DEBIT entries with 100 and the isCompleted predicate.
        host.fetchEvents(null, false, statusSwitch.isChecked() ? null : "OPEN",
                Collections.singletonList("DEBIT"), null, 100, entry -> isCompleted(entry), listener);
    }

    /**
     * Guards against calls made before onCreateView has set the format and the label.
     */
    private void updateBalance(double balanceValue) {
        if (balanceFormat == null || balanceLabel == null) {
            return;
        }

        balanceLabel.setText(LocaleFormats.formatDecimalWithUnit(balanceValue,
                balanceFormat.getFractionDigits(), balanceFormat.getSymbol()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAppealRequested(long entryId) {

    }

    /**
     * Reads the total from AccountQueries on each call; no value is cached here.
     */
    @Override
    public double getBalance() {
        return AccountQueries.getTotalBalance();
    }

    @Override
    public void onEntryClick(EventEntry entry) {
        EventDetailsDialog.newInstance(entry.getId(), false)
                .show(getChildFragmentManager(), EventDetailsDialog.class.getCanonicalName());
    }

    /**
     * Called when WithdrawDialog reports success; the reload shows the refresh indicator because
     * fromSwipe is false.
     */
    @Override
    public void onWithdrawSuccess() {
        // show top level message
        host.setProgress(R.string.msg_yemen_withdraw_success);

        // reload events
        loadEvents(false);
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

    /**
     * Sets up views in the order later calls need: the balance format before the first
     * updateBalance, the switch and refresh layout before any load reads them, and the adapter
     * before results arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentWithdrawYemenBinding binding = FragmentWithdrawYemenBinding.inflate(inflater);

        // The header lambda reads host at tap time, not when the header is built.
        new NavigationHeader((ViewGroup) binding.getRoot().findViewById(R.id.header_inner),
                getString(R.string.drawer_menu_withdrawals), () -> host.onMenuClicked());

        
        balanceLabel = binding.textBalance;
        balanceLabel.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
        balanceLabel.setLabelColor(AppSettings.getInstance().getPrimaryDarkColor());

        balanceFormat = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        // Shows the stored total at once, before any fetch returns.
        updateBalance(AccountQueries.getTotalBalance());

        // configure filter controls
        statusSwitch = binding.switchChangeView;
        statusSwitch.setOnCheckedChangeListener(this::onFilterChanged);

        // configure refreshing indicator
        refreshLayout = binding.fAccountsListSwipe;
        // A swipe calls onRefresh, which passes fromSwipe true because the layout is already
        // showing its indicator.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(),
                AppSettings.getInstance().getAccentColor());

        // set up the list adapter
        eventAdapter = new EventListAdapter(requireContext(), this, new ArrayList<>());

        binding.fAccountsList.setAdapter(eventAdapter);
        // The list shows msgNoEvents in its place while the adapter is empty.
        binding.fAccountsList.setEmptyView(binding.msgNoEvents);

        // configure fab
        actionFab = binding.fab;
        actionFab.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        actionFab.setOnClickListener(fabClickListener);


        // start initial loading with a small delay
        AppUtils.postToMainDelayed(this::loadInitialEvents, 300);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        // Clearing host lets the delayed initial load see that the fragment is detached and skip
        // the fetch.
        super.onDetach();
        host = null;
    }

    /**
     * Built when the fragment is constructed, since field initializers run before the constructor
     * body, so it already exists when onCreateView attaches it.
     */
    private final View.OnClickListener fabClickListener = this::onFabClick;


    private void onRefresh() {
        // the swipe gesture already shows the refresh indicator
        loadEvents(true);
    }


}
