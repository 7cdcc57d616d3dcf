/*
 * Shows the user's cards and tags as a horizontal, one-card-per-page list, with the recent events
 * of the focused card listed below it. Loading is a chain: onViewStateRestored schedules
 * loadAccounts, whose callback replaces the stored accounts and then requests tags, and the tags
 * callback saves them and rebuilds the list from local storage. The adapter reports focus through
 * onTagFocused, which sets selectedTagId; pull-to-refresh and the event and account callbacks all
 * work from that id. The add button's popup and the card actions open dialogs, and those dialogs
 * report back through the listener methods, several of which tell their dialogs apart by request
 * code. QR payment first settles whether to send a location, then opens a code or scan dialog, and
 * a scanned code becomes a fare lookup and a pay dialog.
 */
package tags;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import app.debts.DebtsDialogFragment;
import app.events.EventDetailsDialog;
import app.events.EventListAdapter;
import app.events.EventListDialog;
import app.fare.Fare;
import app.moja.TopupMojaDialog;
import app.payment.CodePayDialog;
import app.payment.QrPayDialog;
import app.query.NfcTagQueries;
import app.tips.TooltipConfig;
import app.topup.TopUpHelper;
import app.topup.dialog.SumInputDialog;
import app.train.adapter.NfcTagAdapter;
import app.train.adapter.PageIndicatorDecoration;
import app.transit.RouteStopQuery;
import app.transit.ui.MainHost;
import app.transit.ui.MainView;
import app.transit.ui.TaskControl;
import app.transit.ui.TaskHandle;
import app.ui.Confirm3DsDialog;
import app.ui.EditCardDialog;
import app.ui.NewCardDialog;
import app.ui.QrDialog;
import app.ui.QrScanDialog;
import app.ui.TopUpCardDialog;
import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;
import view.StateFlag;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.clientv2.control.NfcController;
import com.garratro.billet.clientv2.control.QrController;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.subscriptions.FareListDialog;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.HtmlBottomSheet;
import com.garratro.billet.commonlib.TagInputDialog;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.LinkFareTag;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.PurchasedSubscription;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo;
import com.garratro.billet.commonlib.data.dto.LinkFareTagEntityInfo;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves as the listener for every dialog it opens and for the tag adapter. Many callbacks are
 * asynchronous network results, so they check getContext() or the lifecycle state before touching
 * views or host.
 */
public class TagsFragment extends Fragment implements NfcTagAdapter.NfcTagListener, StateFlag,
        TagEditDialog.TagSaveListener, AddTagDialog.AddTagListener, EditCardDialog.EditCardListener,
        NewCardDialog.NewCardListener, VirtualCardDialog.VirtualCardListener,
        EventListAdapter.EventSelectionListener, MainHost, TagInputDialog.TagInputListener,
        QrScanDialog.ScanListener, CodePayDialog.PayCodeListener, QrPayDialog.PaymentListener,
        ChoiceDialogFragment.ChoiceDialogListener, ZoomDashDialog.DecimalInputListener,
        Confirm3DsDialog.Listener, TopupMojaDialog.AccountSelectListener,
        FareListDialog.FareListHost, DebtsDialogFragment.DebtsDialogListener, EventDetailsDialog.DialogHost,
        EventListDialog.EventListListener, TopUpCardDialog.Listener, SumInputDialog.Listener,
        MessageDialog.DialogListener, QrDialog.QrListener, HtmlBottomSheet.DismissListener {

    /**
     * Set by onMenuAction just before startQrPayment. showPaymentDialog reads it later, possibly
     * after the location prompt or permission request, to choose CodePayDialog for TYPE_CODE or
     * QrScanDialog for TYPE_SCAN.
     */
    public enum PayMode { TYPE_CODE, TYPE_SCAN }

    /**
     * The fragment's required owner, which is either the activity or the parent fragment.
     * showBalance is the only addition to MainView and is used by onAccountSelected.
     */
    public interface TagsHost extends MainView {
        void showBalance(String balance);
    }

    /**
     * Item ids for the add popup, matched in onMenuAction. They are final ints with constant
     * initializers, so Java treats them as constants and allows them as case labels. They must
     * stay distinct.
     */
    private final int menuVirtual = 1;
    private final int menuTransport = 2;
    private final int menuSaptcoOld = 3;
    private final int menuBalance = 4;
    private final int menuAddBank = 5;
    private final int menuScanQr = 6;
    private final int menuAddBankCard = 7;
    private final int menuPayCode = 8;
    private final int menuMojaTopUp = 9;

    /**
     * Looked up lazily by setupFab, which can run more than once.
     */
    private FloatingActionButton addFab;
    /**
     * Rebuilt on each showLocalTags call, so any reference to it is only valid until the next
     * reload.
     */
    private NfcTagAdapter tagAdapter;
    private RecyclerView tagList;

    /**
     * Shows the focused card's events. showLocalTags also uses it as the view that schedules the
     * delayed debt check and tutorial.
     */
    private ListView eventList;
    private SwipeRefreshLayout swipeRefresh;

    // QR / NFC animator support
    private TaskHandle qrAnimator = null;
    /**
     * Both stay null until inflatePaymentContainer inflates the payment stub. After that,
     * qrAnimator holds an NfcController and scanAnimator a QrController. showQrCode and
     * showQrResult depend on being queued after that inflation step.
     */
    private TaskControl scanAnimator = null;

    /**
     * Holds the AddTagDialog helper from the last add-tag or check-balance menu action. onCreate
     * resets it.
     */
    private AddTagDialog paymentHelper;

    /**
     * Set in onAttach and cleared in onDetach. Code that runs after detach must not reach it
     * without a guard.
     */
    private TagsHost host;

    private NavigationHeader header;
    /**
     * Id of the card currently in focus, or 0 when there is none. Only onTagFocused writes it.
     * loadRemoteData, onEventsLoaded and onAccountLoaded read it.
     */
    private long selectedTagId = 0L;
    private View rootView;
    /**
     * True while the add popup is showing, so a second tap on the button does not open another
     * popup.
     */
    private boolean menuOpen = false;
    private PayMode payMode = PayMode.TYPE_CODE;

    /**
     * Built once in the constructor, so the same listener instances are reused. onConfirm3dsResult
     * and onTopUpSuccess call refreshListener directly to start a refresh from code.
     */
    private final View.OnClickListener fabClickListener;
    private final SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * The final callback fields, including eventsCallback and accountCallback declared further
     * down, must be assigned here. Each is a method reference bound to this instance.
     */
    public TagsFragment() {
        accountCallback = this::onAccountLoaded;
        eventsCallback = this::onEventsLoaded;
        refreshListener = this::loadRemoteData;
        fabClickListener = this::showAddMenu;
    }

    /**
     * Passes an empty arguments bundle, because the fragment needs no arguments.
     */
    public static TagsFragment newInstance() {
        TagsFragment fragment = new TagsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // ---------------------------------------------------------------
    // Attach & lifecycle
    // ---------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        // Looks for the host first in the attaching context and then in the parent fragment.
        // Throws when neither implements TagsHost, because most of the fragment's callbacks use
        // host.
        super.onAttach(context);
        if (context instanceof TagsHost) {
            host = (TagsHost) context;
        } else if (getParentFragment() instanceof TagsHost) {
            host = (TagsHost) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + TagsHost.class.getSimpleName() + " implementation.");
        }
        AppUtils.logDebug("----- ON ATTACH");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears any AddTagDialog helper left from an earlier menu action.
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("----- ON CREATE");

        paymentHelper = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("----- ON CREATE VIEW");
        // Only builds views here. Data loading is scheduled later from onViewStateRestored.
        rootView = inflater.inflate(R.layout.fragment_tags, container, false);

        // The header button forwards to host.onMenuClicked.
        header = new NavigationHeader(rootView.findViewById(R.id.header_inner),
                getString(R.string.drawer_menu_mytags_title),
                () -> host.onMenuClicked());

        tagList = rootView.findViewById(R.id.ac_main_tags_list);
        // Keeps up to 20 card views cached off-screen, so swiping back and forth does not rebind
        // them.
        tagList.setItemViewCacheSize(20);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tagList.setLayoutManager(horizontalLayoutManager);
        tagList.addItemDecoration(new PageIndicatorDecoration(getContext()));
        // Snaps the horizontal list so one card settles per page. PageIndicatorDecoration draws
        // the page indicator.
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(tagList);

        eventList = rootView.findViewById(R.id.ac_main_tag_events);

        swipeRefresh = rootView.findViewById(R.id.f_tags_swipe_holder);
        swipeRefresh.setColorSchemeColors(AppSettings.getInstance().getAccentColor());
        swipeRefresh.setOnRefreshListener(refreshListener);
        // The spinner is on from the start. It is turned off by loadRemoteData when there is
        // nothing to load, by the event and account callbacks, or by onTagFocused.
        swipeRefresh.setRefreshing(true);

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The delays order the startup: the keyboard is hidden right away, accounts and then tags
        // start loading at 350 ms, and the add button is wired at 400 ms.
        super.onViewStateRestored(savedInstanceState);
        AppUtils.logDebug("----- ON VIEW STATE RESTORED");

        AppUtils.runOnMainThread(this::hideLoadingView);
        AppUtils.postToMainDelayed(this::loadAccounts, 350);
        AppUtils.postToMainDelayed(this::setupFab, 400);
    }

    @Override
    public void onResume() {
        AppUtils.logDebug("----- ON RESUME");
        super.onResume();
    }

    @Override
    public void onPause() {
        AppUtils.logDebug("----- ON PAUSE");
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stops the NFC and QR animations when the fragment stops. qrAnimator is put into the busy
        // state, and scanAnimator is stopped only when it is running.
        super.onStop();
        AppUtils.logDebug("----- ON STOP");

        // on host stop we also stop all the animations
        if (qrAnimator != null) qrAnimator.setBusy(true);
        if (scanAnimator != null && scanAnimator.isRunning()) scanAnimator.stop();
    }

    @Override
    public void onDetach() {
        // After detach, host is null and getContext() returns null. Late network callbacks
        // therefore rely on their getContext() or lifecycle checks to return early.
        super.onDetach();
        AppUtils.logDebug("----- ON DETACH");

        host = null;

        // Turns off a spinner left on by a load still in flight.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        if (qrAnimator != null) qrAnimator.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 comes from ensureLocationPermission. An empty result array, as on a
        // cancelled request, is ignored. If permission is granted, the payment flow resumes with
        // the last known location, just as after the location prompt.
        if (requestCode == 1) {
            if (grantResults.length == 0) return;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                host.showError(getString(R.string.err_location_not_granted_qr));
            } else {
                NullSafePair<Double, Double> location = getLastLocation();
                showPaymentDialog(location.first, location.second);
            }
        }
    }

    // ---------------------------------------------------------------
    // Setup
    // ---------------------------------------------------------------

    private void setupFab() {
        // The button is looked up only once. If the layout has no such view, the method quietly
        // does nothing.
        if (addFab == null) {
            addFab = rootView.findViewById(R.id.f_tags_fab);
        }
        if (addFab == null) return;
        addFab.setVisibility(View.VISIBLE);
        addFab.setOnClickListener(fabClickListener);
    }

    private void showAddMenu(View anchor) {
        // Builds the popup from settings, so each entry appears only when its feature is enabled.
        // The third argument of add is the display order.
        if (menuOpen) return;

        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);

        if (TopUpHelper.isTopUpAvailable()) {
            popupMenu.getMenu().add(Menu.NONE, menuMojaTopUp, 10, R.string.d_topup_moja_header);
        }
        if (AppSettings.getInstance().hasQrPrefixes()) {
            popupMenu.getMenu().add(Menu.NONE, menuScanQr, 20, R.string.menu_item_add_scan_qr);
        }
        if (AppSettings.getInstance().isPayCodeAllowed()) {
            popupMenu.getMenu().add(Menu.NONE, menuPayCode, 10, R.string.menu_item_pay_code);
        }
        if (AppSettings.getInstance().isQrOrNfcPayAvailable()) {
            popupMenu.getMenu().add(Menu.NONE, menuVirtual, 30, getString(R.string.menu_item_add_vurtual));
        }
        if (!AppSettings.getInstance().isHideAddTransport()) {
            popupMenu.getMenu().add(Menu.NONE, menuTransport, 40, getString(R.string.menu_item_add_transport));
        }
        // The legacy transport entry appears only when the tag number scan mode is exactly 2.
        if (AppSettings.getInstance().getTagNumberScanMode() == 2) {
            popupMenu.getMenu().add(Menu.NONE, menuSaptcoOld, 40, getString(R.string.menu_item_add_transport_saptco_old));
        }
        if (AppSettings.getInstance().isTransportCheckBalanceAllowed()) {
            popupMenu.getMenu().add(Menu.NONE, menuBalance, 40, getString(R.string.menu_item_transport_card_check_balance));
        }
        if (!AppSettings.getInstance().isHideAddBank()) {
            popupMenu.getMenu().add(Menu.NONE, menuAddBank, 50, getString(R.string.menu_item_add_bank));
        }

        // a single entry is executed right away instead of showing the menu
        if (popupMenu.getMenu().size() == 1) {
            // No popup is shown in this branch, so menuOpen stays false.
            onMenuAction(popupMenu.getMenu().getItem(0).getItemId());
        } else {
            // Set before show() so that taps arriving while the popup is up are ignored.
            // onPopupDismissed resets it.
            menuOpen = true;
            popupMenu.setOnMenuItemClickListener(this::onPopupItemClicked);
            popupMenu.setOnDismissListener(this::onPopupDismissed);
            popupMenu.show();
        }
    }

    private boolean onPopupItemClicked(MenuItem item) {
        return onMenuAction(item.getItemId());
    }

    private void onPopupDismissed(PopupMenu menu) {
        menuOpen = false;
    }

    /**
     * Always returns true, so the popup counts every click as handled. Only the transport, legacy
     * transport and check-balance entries break out of the switch to store their AddTagDialog
     * helper in paymentHelper. The other branches return early and leave the previous helper in
     * place.
     */
    private boolean onMenuAction(int itemId) {
        AddTagDialog helper = null;
        switch (itemId) {
            case menuMojaTopUp:
                TopUpHelper.showTopUpForMode(this, host);
                return true;
            case menuTransport:
                helper = AddTagDialog.showAddTag(host, this);
                break;

            // Opens the same add-tag dialog as menuTransport.
            case menuSaptcoOld:
                helper = AddTagDialog.showAddTag(host, this);
                break;

            case menuBalance:
                helper = AddTagDialog.showCheckBalance(host, this);
                break;

            case menuVirtual:
                // The top-up action is offered inside the virtual card dialog only when top-up is
                // available; otherwise null is passed.
                Runnable onTopUp = null;
                if (TopUpHelper.isTopUpAvailable()) {
                    onTopUp = this::openTopUpFlow;
                }
                VirtualCardDialog.showDialog(host, this, onTopUp);
                return true;

            case menuAddBank:
                showBankCardDialog(false);
                return true;

            case menuAddBankCard:
                showBankCardDialog(true);
                return true;

            case menuScanQr:
                // payMode must be set before startQrPayment, because showPaymentDialog may run
                // much later, after the location prompt or permission request.
                payMode = PayMode.TYPE_SCAN;
                startQrPayment();
                return true;

            case menuPayCode:
                payMode = PayMode.TYPE_CODE;
                startQrPayment();
                return true;
            default:
                return true;
        }
        paymentHelper = helper;
        return true;
    }

    /**
     * Names the new card from a template filled with the transport card count plus one. For
     * example, with 2 transport cards stored, the template gets 3. Does nothing once the fragment
     * has no context.
     */
    private void showBankCardDialog(boolean is3d) {
        if (getContext() == null) return;
        NewCardDialog dialog = NewCardDialog.newInstance(getString(R.string.bank_card_name_template,
                        NfcTagQueries.countTransportCards() + 1),
                is3d);

        dialog.show(getChildFragmentManager(), NewCardDialog.class.getCanonicalName());
    }

    private void openTopUpFlow() {
        TopUpHelper.showTopUpForMode(this, host);
    }

    // ---------------------------------------------------------------
    // DB helpers
    // ---------------------------------------------------------------

    public static long countAccounts() {
        // Counts the accounts in the local box store, not on the server. onTagShared uses this
        // count to refuse editing when there are none.
        return App.getBoxStore().boxFor(Account.class).count();
    }

    // ---------------------------------------------------------------
    // Server loading - accounts, debts, events
    // ---------------------------------------------------------------

    private void loadAccounts() {
        // Tags are requested once the accounts response has been handled
        TransportApiClient.ResultCallback<List<TagRaw>> tagsCb = this::onTagsLoaded;
        // Wraps the tags callback so that onAccountsListLoaded can decide, after handling
        // accounts, whether and when to request tags.
        TransportApiClient.ResultCallback<List<AccountRaw>> accountsCb = (result, err) ->
                onAccountsListLoaded(tagsCb, result, err);
        // Start with accounts load
        TransportApiClient.getInstance().getAccounts(accountsCb);
    }

    /**
     * Asks for OPEN entries with the AUTHORIZATION action, with no tag filter and 1 as the fourth
     * argument. onDebtsLoaded treats any returned content as an open debt.
     */
    private void loadDebts() {
        TransportApiClient.ResultCallback<Paged<EventEntryRaw>> cb = this::onDebtsLoaded;
        TransportApiClient.getInstance().getEventEntries(
                "OPEN",
                java.util.Collections.singletonList("AUTHORIZATION"),
                null,
                1,
                cb);
    }

    /**
     * Runs on pull-to-refresh. With no card in focus it just stops the spinner. Otherwise it
     * requests the card's recent events (the top actions, this tag, 50) and, when the card has an
     * account id above 0, that account's details too. Each callback stops the spinner.
     */
    private void loadRemoteData() {
        if (swipeRefresh == null) return;
        if (selectedTagId == 0) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // A focused id whose tag is no longer stored only stops the spinner.
        NfcTag tag = NfcTagQueries.findTagById(selectedTagId);
        if (tag != null) {
            TransportApiClient.getInstance().getEventEntries(
                    null,
                    Arrays.asList(EventEntry.getActionsTopRaw()),
                    java.util.Collections.singletonList(tag.getId()),
                    50,
                    eventsCallback);
            if (tag.getAccountId() > 0) {
                TransportApiClient.getInstance().getAccountDetails(tag.getAccountId(), accountCallback);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    private final TransportApiClient.ResultCallback<Paged<EventEntryRaw>> eventsCallback;
    private final TransportApiClient.ResultCallback<AccountRaw> accountCallback;

    /**
     * Errors and empty pages are silent. When at least one entry comes back, host.runWithDelay
     * shows the debt message and then opens the debts dialog for all cards.
     */
    private void onDebtsLoaded(Paged<EventEntryRaw> paged, RequestException error) {
        if (getContext() == null) return;
        if (error == null && paged != null && paged.content != null
                && paged.content.size() > 0 && host != null) {
            host.runWithDelay(R.string.msg_debt_found, this::showDebtDialog);
        }
    }

    private void onEventsLoaded(Paged<EventEntryRaw> result, RequestException error) {
        // Results that arrive while the fragment is below STARTED, or detached, are dropped, and
        // nothing is stored.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || getContext() == null) return;
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            AppUtils.runOnMainThread(this::stopRefreshingEvents);
        }
        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        if (result == null || result.content == null) {
            host.showError(getString(R.string.err_server_neutral));
            return;
        }
        // Converts the page, stores it, and then reloads from the store. Which list is shown is
        // decided by the card focused now, even if focus changed while the request was running.
        ArrayList<EventEntry> entries = new ArrayList<>();
        for (EventEntryRaw raw : result.content) {
            entries.add(EventEntry.fromRaw(raw));
        }
        App.getBoxStore().boxFor(EventEntry.class).put(entries);
        // Reload events for current tag
        NfcTag tag = NfcTagQueries.findTagById(selectedTagId);
        if (tag != null && tagAdapter != null) {
            loadEventsForTag(tag.getId());
        }
    }

    private void stopRefreshingEvents() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Stores the fresh account, then redraws the focused card so it shows the stored account data.
     * Errors or a null body only report a message.
     */
    private void onAccountLoaded(AccountRaw result, RequestException error) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || getContext() == null) return;
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            AppUtils.runOnMainThread(this::stopRefreshingAccounts);
        }
        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        if (result == null) {
            host.showError(getString(R.string.err_server_neutral));
            return;
        }
        Account account = Account.fromRaw(result);
        App.getBoxStore().boxFor(Account.class).put(account);
        NfcTag tag = NfcTagQueries.findTagById(selectedTagId);
        if (tag != null && tagAdapter != null) {
            tagAdapter.postReplaceTag(tag);
        }
    }

    private void stopRefreshingAccounts() {
        swipeRefresh.setRefreshing(false);
    }

    // ---------------------------------------------------------------
    // Tags - payment & check balance
    // ---------------------------------------------------------------

    private void startQrPayment() {
        // The stored index follows the chooser's button order: 0 means nothing is stored yet, so
        // the user is asked, and 1 means No, so no location is sent. Any other value goes to the
        // location path. The chooser uses request code 2, and onButtonSelected handles its answer.
        int option = SecurePrefs.getIntPref("qrPaymentLocationIndex");
        if (option == 0) {
            // Buttons are Cancel, No and Yes, at indexes 0, 1 and 2. onButtonSelected relies on
            // this order.
            ChoiceDialogFragment chooser = ChoiceDialogFragment.newInstance(2,
                    getString(R.string.f_tags_qr_location_header),
                    getString(R.string.f_tags_qr_location_message),
                    getString(R.string.f_tags_qr_location_checkbox),
                    false,
                    new String[]{
                            getString(R.string.btn_cancel),
                            getString(R.string.btn_no),
                            getString(R.string.btn_yes)},
                    2);
            chooser.show(getChildFragmentManager(), ChoiceDialogFragment.class.getSimpleName());
        } else {
            if (option == 1) {
                showPaymentDialog(0, 0);
            } else {
                // Stops here if location is off, in which case a settings dialog is offered, or if
                // permission has just been requested. The permission case continues in
                // onRequestPermissionsResult.
                if (!checkLocationEnabled() || !ensureLocationPermission()) return;
                NullSafePair<Double, Double> location = getLastLocation();
                showPaymentDialog(location.first, location.second);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void showPaymentDialog(double latitude, double longitude) {
        DialogFragment payTypeDialog;
        if (payMode == PayMode.TYPE_CODE) {
            payTypeDialog = CodePayDialog.newInstance(null, latitude, longitude);
            payTypeDialog.show(getChildFragmentManager(), CodePayDialog.class.getSimpleName());
        } else {
            payTypeDialog = QrScanDialog.newInstance(latitude, longitude);
            payTypeDialog.show(getChildFragmentManager(), QrScanDialog.class.getSimpleName());
        }
    }

    // ---------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------

    private void setNoTagsVisible(boolean enabled) {
        if (rootView == null) return;
        TextView textUpper = rootView.findViewById(R.id.f_tags_label_no_tags_upper);
        TextView textLower = rootView.findViewById(R.id.f_tags_label_no_tags_lower);
        if (textUpper == null || textLower == null) return;
        int visibility = enabled ? View.VISIBLE : View.INVISIBLE;
        AppUtils.animateVisibility(textUpper, visibility);
        AppUtils.animateVisibility(textLower, visibility);
    }

    // ---------------------------------------------------------------
    // Tag helpers
    // ---------------------------------------------------------------

    private boolean isBlocked() {
        // Returns false, so the isBlocked checks in onAccentChange and onAccentSelect never stop
        // the request.
        return false;
    }

    /**
     * Deletes the card's fare links and events, then the card itself. onTagDeleted runs this
     * inside runInTx, so the three removals commit together.
     */
    private static void removeTagRecords(NfcTag tag) {
        App.getBoxStore().boxFor(LinkFareTag.class).query().equal(
                LinkFareTagEntityInfo.tagIdProperty, tag.getId()).build().remove();
        App.getBoxStore().boxFor(EventEntry.class).query().equal(
                EventEntryEntityInfo.idTagIdProperty, tag.getId()).build().remove();
        NfcTagQueries.deleteTag(tag.getId());
    }

    /**
     * onTagDeleted handles the result after the user confirms in onTagRead.
     */
    private static void requestDeleteTag(NfcTag tag, TransportApiClient.ResultCallback<Void> callback) {
        TransportApiClient client = TransportApiClient.getInstance();
        client.deleteTag(tag, callback);
    }

    /**
     * Sends the unblock with no reason. The result goes to onTagUnblocked.
     */
    private static void requestUnblockTag(NfcTag tag, TransportApiClient.ResultCallback<Void> callback) {
        TransportApiClient.getInstance().setTagBlocked(tag.getKeyHash(), false, null, callback);
    }

    /**
     * Focusing null sets the id to 0, which empties the event list and disables refresh.
     */
    private void clearSelectedTag() {
        onTagFocused(null);
    }

    /**
     * Clears the host text with setSearchQuery(null), the same call the QR callbacks use to clear
     * their loading text.
     */
    private void hideProgress() {
        if (host != null) {
            host.setSearchQuery(null);
        }
    }

    private void reloadLocalTags() {
        AppUtils.logDebug("----- SHOW LOCAL TAGS");
        // Always runs on the main thread, because showLocalTags replaces the adapter.
        AppUtils.runOnMainThread(this::showLocalTags);
    }

    private void showLocalTags() {
        if (getContext() == null) return;
        // The adapter gets its own copy of the stored card tags. Stable ids let the list keep item
        // views across updates.
        List<NfcTag> cardTags = NfcTagQueries.getCardTags();
        tagAdapter = new NfcTagAdapter(getContext(), this,
                new ArrayList<>(cardTags));
        tagAdapter.setHasStableIds(true);
        tagList.setAdapter(tagAdapter);

        // Selection mode needs either layout setting to be on, and also the stored value under
        // "s7" to equal 2.
        boolean altLayout = (AppSettings.getInstance().isAltLayoutEnabled()
                || AppSettings.getInstance().isAltLayoutForced())
                && SecurePrefs.getIntPref("s7") == 2;
        if (altLayout && tagAdapter != null && tagList != null) {
            tagAdapter.setSelectionMode(true, tagList);
        }

        // Pull-to-refresh is enabled only when at least one card exists, and the empty-state
        // labels show only when none do.
        AppUtils.runOnMainThread(() -> setRefreshEnabled(cardTags));
        setNoTagsVisible(cardTags.size() == 0);

        // The debt check runs at 100 ms and the tutorial at 500 ms, after the new list has had
        // time to lay out its first card.
        eventList.postDelayed(this::loadDebts, 100);
        eventList.postDelayed(this::showTutorial, 500);
    }

    /**
     * Clearing the stop list is done with a payDebt request for the card's key hash.
     * onStoplistRemoved reports the result.
     */
    private void removeFromStoplist(NfcTag tag) {
        TransportApiClient client = TransportApiClient.getInstance();
        TransportApiClient.ResultCallback<Void> callback = this::onStoplistRemoved;
        client.payDebt(tag.getKeyHash(), callback);
    }

    /**
     * Checks fine location permission. If it is missing, requests it with code 1 and returns
     * false, and the flow resumes in onRequestPermissionsResult.
     */
    private boolean ensureLocationPermission() {
        int result = androidx.core.content.ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        }
    }

    /**
     * When location services are off, shows a dialog that can open system settings and returns
     * false. The payment is not resumed afterwards, so the user has to start it again.
     */
    private boolean checkLocationEnabled() {
        if (getContext() == null) return false;
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            String title = getString(R.string.dlg_enable_location_title);
            String msg = getString(R.string.dlg_enable_location_message);
            String btn = getString(R.string.dlg_enable_location_btn);
            AppUtils.showConfirmCancelDialog(getContext(), title, msg, btn,
                    android.R.drawable.ic_dialog_alert, this::openLocationSettings, null);
            return false;
        }
        return true;
    }

    private void openLocationSettings() {
        getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @SuppressLint("MissingPermission")
    private NullSafePair<Double, Double> getLastLocation() {
        // Tries the GPS provider first, then the network provider. If both have no fix, it returns
        // (0, 0), which is the same as the no-location choice. Callers check the permission first,
        // which is why MissingPermission is suppressed.
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        double lat = location == null ? 0.0 : location.getLatitude();
        double lon = location == null ? 0.0 : location.getLongitude();
        return NullSafePair.of(lat, lon);
    }

    /**
     * Builds a new adapter from a copy of the list on every call.
     */
    private void showEvents(List<EventEntry> events) {
        if (eventList != null) {
            ArrayList<EventEntry> entries = new ArrayList<>(events);
            eventList.setAdapter(new EventListAdapter(eventList.getContext(), this, entries));
        }
    }

    /**
     * Id 0 gives an empty list, which clears the display. Otherwise it reads the stored events for
     * the tag, ordered on sortDate with flags 9, and takes rows from offset 0 up to 15. The result
     * is posted to the main thread, because this is also called from network callbacks.
     */
    private void loadEventsForTag(long tagId) {
        List<EventEntry> events = new ArrayList<>();
        if (tagId != 0) {
            events = App.getBoxStore().boxFor(EventEntry.class)
                    .query().equal(EventEntryEntityInfo.idTagIdProperty, tagId)
                    .order(EventEntryEntityInfo.sortDateProperty, 9)
                    .build().find(0, 15);
        }
        AppUtils.logDebug("tag id:" + tagId + " events found: " + events.size());
        List<EventEntry> finalEvents = events;
        AppUtils.runOnMainThread(() -> showEvents(finalEvents));
    }

    /**
     * Returns a warning, or null when payment may go ahead. It applies only when paying from an
     * empty account is allowed and tagId is at least 1. With a threshold of 0 and balance 0, it
     * gives the empty-account text. With a threshold of 5 and balance 3, it gives the extended
     * text with the balance and the formatted 5. A balance of 5 against 5, or a threshold of 0
     * with balance 2, returns null.
     */
    public static String getNfcPayWarning(Context context, long tagId) {
        if (AppSettings.getInstance().isPayFromEmptyAllowed() && tagId >= 1) {
            NfcTag tag = NfcTagQueries.findTagById(tagId);
            if (tag == null) return null;
            Account account = tag.getAccount();
            if (account == null) return null;
            double amount = AppSettings.getInstance().getAmountPayFromEmpty();
            if (amount == 0 && account.getBalance() == 0) {
                return context.getString(R.string.wrn_qr_nfc_pay_empty_account);
            } else if (amount > 0 && account.getBalance() < amount) {
                String limit = LocaleFormats.formatAmount(CurrencyUnit.of(account.getCurrency()), amount);
                return context.getString(R.string.wrn_qr_nfc_pay_empty_account_ext, account.formatBalance(), limit);
            }
        }
        return null;
    }

    /**
     * Refresh is allowed only when there is at least one card.
     */
    private void setRefreshEnabled(List<NfcTag> tags) {
        swipeRefresh.setEnabled(tags.size() > 0);
    }

    /**
     * Dropped below STARTED or after detach. On success the host title shows the removal message.
     */
    private void onStoplistRemoved(Void result, RequestException error) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || getContext() == null) return;
        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
        } else {
            host.setTitleRes(R.string.f_tags_stoplist_remove_success);
        }
    }

    /**
     * Sends the card to the adapter as an added item.
     */
    private void refreshTagItem(NfcTag tag) {
        if (tagAdapter != null) {
            tagAdapter.postAddTag(tag);
        }
    }

    /**
     * Hides the empty-state labels only while an adapter exists and the fragment is attached.
     */
    private void hideNoTags() {
        if (tagAdapter != null && getContext() != null) {
            setNoTagsVisible(false);
        }
    }

    /**
     * Collects anchors for four tooltips: the header button, the add button (only when adding a
     * bank or transport card is shown), the first visible card, and its action icon. An anchor
     * stays null if its view is absent. The tooltips are queued on the host router in that order,
     * and poll() starts showing them.
     */
    private void showTutorial() {
        if (getContext() == null) return;
        View addFabView = null;
        View eventsView = null;
        View eventActionView = null;

        if (rootView != null) {
            boolean shouldShowFab = !AppSettings.getInstance().isHideAddBank()
                    || !AppSettings.getInstance().isHideAddTransport();
            if (shouldShowFab) {
                addFabView = rootView.findViewById(R.id.f_tags_fab);
            }
        }
        if (tagList != null) {
            LinearLayoutManager lm = (LinearLayoutManager) tagList.getLayoutManager();
            if (lm != null) {
                int firstVisible = lm.findFirstVisibleItemPosition();
                if (firstVisible != RecyclerView.NO_POSITION) {
                    View firstItem = lm.findViewByPosition(firstVisible);
                    if (firstItem != null) {
                        eventsView = firstItem;
                        eventActionView = firstItem.findViewById(R.id.item_tag_action_icon);
                    }
                }
            }
        }

        host.getRouter()
                .enqueue(TooltipConfig.builder()
                        .setAnchor(header != null ? header.getButton() : null)
                        .setCancelable(true)
                        .setHideMode(0)
                        .setGravity(R.string.hint_drawer_text)
                        .setOutsideTouchable(false)
                        .setText("hsDrawer")
                        .build())
                .enqueue(TooltipConfig.builder()
                        .setAnchor(addFabView)
                        .setCancelable(true)
                        .setHideMode(8)
                        .setGravity(R.string.hint_tag_add_text)
                        .setOutsideTouchable(true)
                        .setText("hsTagAdd")
                        .build())
                .enqueue(TooltipConfig.builder()
                        .setAnchor(eventsView)
                        .setCancelable(false)
                        .setHideMode(8)
                        .setGravity(R.string.hint_tag_item_text)
                        .setOutsideTouchable(false)
                        .setText("hsTagItem")
                        .build())
                .enqueue(TooltipConfig.builder()
                        .setAnchor(eventActionView)
                        .setCancelable(true)
                        .setHideMode(8)
                        .setGravity(R.string.hint_tag_action_text)
                        .setOutsideTouchable(false)
                        .setText("hsTagAction")
                        .build())
                .poll();
    }

    // ---------------------------------------------------------------
    // Server responses - tags, QR, debts
    // ---------------------------------------------------------------

    private void onAccountsListLoaded(TransportApiClient.ResultCallback<List<TagRaw>> tagsCallback,
                                      List<AccountRaw> result, RequestException error) {
        // On failure, the error is shown and local tags are reloaded, unless the moja card setting
        // is on, in which case tags are still requested. On success, the accounts are converted
        // and sorted, the stored set is replaced in one transaction, and then tags are requested.
        if (getContext() == null) return;
        if (error != null || result == null) {
            if (!AppSettings.getInstance().isMojaCardAllowed()) {
                host.showError(error != null
                        ? error.getUserMessage(getContext())
                        : getString(R.string.err_server_neutral));
                AppUtils.postToMainDelayed(this::reloadLocalTags, 100);
            } else {
                TransportApiClient.getInstance().getTags(tagsCallback);
            }
            return;
        }
        ArrayList<Account> accounts = new ArrayList<>();
        for (AccountRaw raw : result) {
            accounts.add(Account.fromRaw(raw));
        }
        Collections.sort(accounts);
        App.getBoxStore().runInTx(() -> saveAccounts(accounts));
        TransportApiClient.getInstance().getTags(tagsCallback);
    }

    /**
     * Deletes every stored account before saving the new list. Running inside runInTx keeps the
     * store from being seen empty between the two steps.
     */
    private static void saveAccounts(List<Account> accounts) {
        App.getBoxStore().boxFor(Account.class).removeAll();  // delete old
        App.getBoxStore().boxFor(Account.class).put(accounts);  // save new
    }

    /**
     * hideProgress and reloadLocalTags are posted before any checks, so stored cards are shown
     * even when the request fails. On success, saveTags runs right now, before those posted tasks,
     * so the reload sees the new tags.
     */
    private void onTagsLoaded(List<TagRaw> result, RequestException error) {
        if (getContext() == null) return;
        AppUtils.postToMainDelayed(this::hideProgress, 50);
        AppUtils.postToMainDelayed(this::reloadLocalTags, 100);

        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        if (result == null) {
            host.showError(getString(R.string.err_server_neutral));
            return;
        }
        ArrayList<NfcTag> tags = new ArrayList<>();
        for (TagRaw raw : result) {
            // Raw tags that fromTagRaw cannot convert come back as null and are skipped.
            NfcTag tag = NfcTag.fromTagRaw(raw);
            if (tag != null) {
                tags.add(tag);
            }
        }
        Collections.sort(tags);
        NfcTagQueries.saveTags(tags);
    }

    /**
     * Puts the QR string on the QrController, which must already be inflated.
     */
    private void showQrCode(QrResponse response) {
        scanAnimator.setMessage(response.qr);
    }

    /**
     * Puts the text on the NfcController, which must already be inflated.
     */
    private void showQrResult(String textQr) {
        qrAnimator.setMessage(textQr);
    }

    /**
     * Shows the banner, inflates the payment container if needed, and queues the text. Both steps
     * go through runOnMainThread in that order, so the controllers exist before showQrResult runs.
     */
    private void showQrBanner(String textQr) {
        LinearLayout banner = rootView.findViewById(R.id.ac_main_tags_list_banner);
        AppUtils.animateVisibility(banner, View.VISIBLE);
        if (qrAnimator == null) {
            AppUtils.runOnMainThread(this::inflatePaymentContainer);
        }
        AppUtils.runOnMainThread(() -> showQrResult(textQr));
    }

    private void showQrDelayed(String textQr) {
        AppUtils.runOnMainThread(() -> showQrBanner(textQr));
    }

    /**
     * The ViewStub can inflate only once. Later calls find a non-stub view and do nothing, so each
     * controller is created at most once.
     */
    private void inflatePaymentContainer() {
        if (getView() == null) return;
        View view = getView().findViewById(R.id.f_tags_payment_container);
        if (view instanceof ViewStub) {
            FrameLayout container = (FrameLayout) ((ViewStub) view).inflate();
            qrAnimator = new NfcController(container.findViewById(R.id.f_tags_nfc_container), this);
            scanAnimator = new QrController(container.findViewById(R.id.f_tags_qr_container), this);
            scanAnimator.setBusy(false);
        }
    }

    /**
     * Local records are removed only after the server confirms the delete. When the card being
     * removed is the last one, the empty-state labels are shown and the selection is cleared.
     * setupFab runs again afterwards.
     */
    private void onTagDeleted(NfcTag tag, Void result, RequestException error) {
        if (getContext() == null) return;
        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        Runnable runnable = () -> removeTagRecords(tag);
        App.getBoxStore().runInTx(runnable);
        if (tagAdapter != null) {
            if (tagAdapter.getItemCount() == 1) {
                setNoTagsVisible(true);
                AppUtils.runOnMainThread(this::clearSelectedTag);
            }
            tagAdapter.postRemoveTag(tag);
        }
        setupFab();
    }

    /**
     * Runs after a confirmed unblock. It clears the flag on the in-memory tag, passes the tag to
     * NfcTagQueries.removeTag, and redraws the card.
     */
    private void onTagUnblocked(NfcTag tag, Void result, RequestException error) {
        if (getContext() == null) return;

        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        tag.setUserBlocked(false);
        NfcTagQueries.removeTag(tag);
        tagAdapter.postReplaceTag(tag);
    }

    /**
     * The blocking counterpart of onTagUnblocked. It runs after onConfirmed sends a block request,
     * then sets the flag, passes the tag to NfcTagQueries.removeTag, and redraws the card.
     */
    private void onTagBlocked(NfcTag tag, Void result, RequestException error) {
        if (getContext() == null) return;

        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        tag.setUserBlocked(true);
        NfcTagQueries.removeTag(tag);
        tagAdapter.postReplaceTag(tag);
    }

    /**
     * Clears the loading text first, so it is removed on error too. An error or an empty QR string
     * shows a message. Otherwise the banner is shown, the container is inflated if needed, and the
     * code goes to the QrController.
     */
    private void onQrBannerLoaded(QrResponse response, RequestException error) {
        if (getContext() == null) return;
        host.setSearchQuery(null);

        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        if (response == null || TextUtils.isEmpty(response.qr)) {
            host.showError(getString(R.string.err_server_neutral));
            return;
        }
        LinearLayout banner = rootView.findViewById(R.id.ac_main_tags_list_banner);
        AppUtils.animateVisibility(banner, View.VISIBLE);
        if (qrAnimator == null) {
            AppUtils.runOnMainThread(this::inflatePaymentContainer);
        }
        AppUtils.runOnMainThread(() -> showQrCode(response));
    }

    /**
     * Same checks as onQrBannerLoaded, but the text goes to the NfcController through
     * showQrDelayed.
     */
    private void onQrPaymentLoaded(QrResponse response, RequestException error) {
        if (getContext() == null) return;
        host.setSearchQuery(null);

        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        if (response == null || TextUtils.isEmpty(response.qr)) {
            host.showError(getString(R.string.err_server_neutral));
            return;
        }
        showQrDelayed(response.qr);
    }

    /**
     * Handles the open authorizations that onTagRemoved requests for one card. If there are any,
     * the user is offered that card's debts dialog; if there are none, the user is offered removal
     * from the stop list. A card deleted locally in the meantime produces no dialog.
     */
    private void onDebtLoaded(long tagId, Paged<EventEntryRaw> paged, RequestException error) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || getContext() == null) return;

        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
            return;
        }
        if (paged == null || paged.content == null) {
            host.showError(getString(R.string.err_server_neutral));
            return;
        }
        NfcTag tag = NfcTagQueries.findTagById(tagId);
        if (tag == null) return;
        if (paged.content.size() > 0) {
            String title = getString(R.string.f_tags_debt_card_title);
            String message = getString(R.string.f_tags_debt_card_msg, tag.getName());
            String btnOk = getString(R.string.btn_open);
            Runnable runnable = () -> showDebtCardDialog(tagId);
            AppUtils.showConfirmCancelDialog(getContext(), title, message, btnOk,
                    R.drawable.ic_help_thin_white_24, runnable, null);
        } else {
            String title = getString(R.string.f_tags_stoplist_remove_title);
            String message = getString(R.string.f_tags_stoplist_remove_msg, tag.getName());
            String btnOk = getString(R.string.btn_continue);
            Runnable runnable = () -> confirmStoplistRemove(tag);
            AppUtils.showConfirmCancelDialog(getContext(), title, message, btnOk,
                    R.drawable.ic_help_thin_white_24, runnable, null);
        }
    }

    /**
     * Opens the debts dialog limited to one card.
     */
    private void showDebtCardDialog(long tagId) {
        DebtsDialogFragment dialog = DebtsDialogFragment.newInstance(tagId);
        dialog.show(getChildFragmentManager(), DebtsDialogFragment.class.getSimpleName());
    }

    private void confirmStoplistRemove(NfcTag tag) {
        removeFromStoplist(tag);
    }

    /**
     * Passing null opens the debts dialog for all cards.
     */
    private void showDebtDialog() {
        if (getContext() == null) return;
        DebtsDialogFragment dialog = DebtsDialogFragment.newInstance(null);
        dialog.show(getChildFragmentManager(), DebtsDialogFragment.class.getSimpleName());
    }

    /**
     * An error result returns silently. An empty fare list or no account able to pay shows an
     * error. Otherwise QrPayDialog gets a copy of the fares, the stop label and name, and the
     * coordinates.
     */
    private void showFareCodeDialog(RouteStopQuery query, double latitude, double longitude, Result<List<Fare>> result) {
        if (getContext() == null || result.error != null) return;
        if (result.getValue().size() == 0) {
            host.showError(getString(R.string.error_no_qr_fare));
            return;
        }
        if (!NfcTagQueries.anyAccountMatches(result.getValue())) {
            host.showError(getString(R.string.err_insufficient_funds));
            return;
        }
        QrPayDialog dialog = QrPayDialog.newInstance(new ArrayList<>(result.getValue()),
                query.stopLabel, query.stopName, latitude, longitude);
        dialog.show(getChildFragmentManager(), QrPayDialog.class.getSimpleName());
    }

    /**
     * Same checks as showFareCodeDialog, for a QR without a route number. Here the fares and stop
     * name go into CodePayDialog instead.
     */
    private void showFareTransportDialog(RouteStopQuery query, double latitude, double longitude, Result<List<Fare>> result) {
        if (getContext() == null || result.error != null) return;
        if (result.getValue().size() == 0) {
            host.showError(getString(R.string.error_no_qr_fare));
            return;
        }
        if (!NfcTagQueries.anyAccountMatches(result.getValue())) {
            host.showError(getString(R.string.err_insufficient_funds));
            return;
        }
        DialogFragment dialog = CodePayDialog.newInstance(
                new CodePayDialog.FareArgs(new ArrayList<>(result.getValue()), query.stopName),
                latitude, longitude);
        dialog.show(getChildFragmentManager(), CodePayDialog.class.getSimpleName());
    }

    // ---------------------------------------------------------------
    // MainHost / interface callbacks
    // ---------------------------------------------------------------

    @Override
    public void onConfirm3dsResult(String message) {
        // A non-empty message means the 3-D Secure step failed. An empty or null message counts as
        // success, so the spinner is shown and a refresh is run by calling refreshListener,
        // because setRefreshing(true) does not notify the listener.
        if (!TextUtils.isEmpty(message)) {
            host.showError(message);
        } else {
            swipeRefresh.setRefreshing(true);
            refreshListener.onRefresh();
            host.setTitleRes(R.string.f_tags_tag_topped_msg);
        }
    }

    @Override
    public void onTopUpSuccess() {
        // Starts the same refresh as a successful 3-D Secure result.
        host.setTitleRes(R.string.msg_stt_topup_success);
        swipeRefresh.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onAmountConfirmed(int fetchMode, double amount) {
        // Sends the amount to a TopUpHelper method chosen by fetchMode: 5, 8 and 6 go to their own
        // helpers, and 7 goes to topUp with the amount rounded to an int (12.5 becomes 13) and the
        // long stored under "s1". Any other mode is ignored.
        if (fetchMode == 5) {
            TopUpHelper.topUpVictoria(this, host, amount);
        } else if (fetchMode == 8) {
            TopUpHelper.topUpAccount(this, host, amount);
        } else if (fetchMode == 6) {
            TopUpHelper.topUpByCard(this, host, amount);
        } else if (fetchMode == 7) {
            TopUpHelper.topUp(getSplashActivity(), null, (int) Math.round(amount),
                    SecurePrefs.getLongPref("s1"), host);
        }
    }

    @Override
    public void onSumConfirmed(int fetchMode, String dateTime, long reason) {
        // Sets the host text and goes back before starting the top-up.
        host.setSearchQuery(getString(R.string.d_webview_khales_banner));
        host.goBack();
        TopUpHelper.topUp(getSplashActivity(), dateTime, fetchMode, reason, host);
    }

    @Override
    public String getHintText() {
        // Formats host.getSelectedId(), converted with toMajor, in the configured currency.
        CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        return LocaleFormats.formatAmount(unit, unit.toMajor(host.getSelectedId()));
    }

    @Override
    public String validateInput(int requestCode, String cvv) {
        // Accepts any input.
        return null;
    }

    /**
     * Request code 3 belongs to the block-comment dialog opened by onTagOpened.
     */
    @Override
    public void onConfirmed(int requestCode, NfcTag tag, String reason) {
        // Sends the block with the comment the user typed. The result goes to onTagBlocked.
        if (requestCode == 3) {
            TransportApiClient client = TransportApiClient.getInstance();
            TransportApiClient.ResultCallback<Void> callback = (result, error) -> onTagBlocked(tag, result, error);
            client.setTagBlocked(tag.getKeyHash(), true, reason, callback);
        }
    }

    @Override
    public void onSkipped(int requestCode, NfcTag tag) {
        // Skipping the comment still blocks the card, just without a reason.
        if (requestCode == 3) {
            onConfirmed(requestCode, tag, null);
        }
    }

    @Override
    public void onDismissed(long tagId) {
    }

    @Override
    public void onAddTagDialogDismissed() {
    }

    @Override
    public void onDismissWithoutChoice(int requestCode, boolean isPaymentAction) {
    }

    @Override
    public void onSkipped(int requestCode) {
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onLoadingChanged(boolean enabled) {
        // Forwards the loading state to the host.
        host.setLoading(enabled);
    }

    @Override
    public ActivitySplash getSplashActivity() {
        // The cast throws if the activity is not an ActivitySplash. It returns null while
        // detached.
        return (ActivitySplash) getActivity();
    }

    @Override
    public AccountStore getSession() {
        return host.getAccount();
    }

    @Override
    public MainView getNavigator() {
        return host;
    }

    @Override
    public void loadFares(Predicate<Fare> filter, Consumer<Result<List<Fare>>> callback) {
        // Passes the filter and callback straight to the host's ticket fetch, with every other
        // criterion left empty.
        host.fetchTickets(null, null, null, false, filter, callback);
    }

    @Override
    public void checkCode(String code, Consumer<Result<List<Fare>>> callback) {
        // Looks up fares for a typed code, keeping only fares that allow QR payment.
        host.fetchTickets(null, code, null, false, Fare::isQrPayment, callback);
    }

    @Override
    public void onAppealRequested(long tagId) {
        host.selectAccount(tagId);
    }

    @Override
    public void onScanned(String qrString, double latitude, double longitude) {
        // An unparsable QR shows an error. A QR with a route number keeps only the QR fare with
        // that id, uses the stop label as the origin, and opens QrPayDialog. Without a route
        // number, any QR fare is kept and CodePayDialog is used.
        RouteStopQuery query = RouteStopQuery.parse(qrString);
        if (query == null) {
            host.showError(getString(R.string.error_unexpected_server_response, "invalid QR"));
            return;
        }
        final Consumer<Result<List<Fare>>> callback;
        final Predicate<Fare> filter;
        final String from;
        if (query.routeNumber != null) {
            filter = fare -> isSameFare(query, fare);
            callback = result -> showFareCodeDialog(query, latitude, longitude, result);
            from = query.stopLabel;
        } else {
            filter = Fare::isQrPayment;
            callback = result -> showFareTransportDialog(query, latitude, longitude, result);
            from = null;
        }

        host.fetchTickets(
                from, query.stopName,
                null, true, filter, callback);
    }

    /**
     * Only called when routeNumber is not null. For example, route number 42 matches a QR-payment
     * fare whose id is 42.
     */
    private static boolean isSameFare(RouteStopQuery query, Fare fare) {
        return fare.isQrPayment() && fare.getId() == query.routeNumber.longValue();
    }

    @Override
    public void onPaid(EventEntry arg) {
        onCodePaid(arg);
    }

    @Override
    public void onAccountSelected(Account account) {
        // Stores the chosen account, then shows its formatted balance through the host twice: once
        // as the balance and once through openUrl.
        App.getBoxStore().boxFor(Account.class).put(account);
        host.showBalance(account.formatBalance());
        host.openUrl("Current balance: " + account.formatBalance());
    }

    @Override
    public boolean isReady() {
        // Stops at most one running animation per call, checking the NFC one first. Returns true
        // when something was stopped and false when nothing was running.
        if (qrAnimator != null && qrAnimator.isRunning()) {
            qrAnimator.setBusy(false);
            return true;
        }

        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.stop();
            return true;
        }
        return false;
    }

    @Override
    public String validateAmount(int requestCode, double amount) {
        // Rejects zero or negative amounts, and amounts above the configured maximum. For example,
        // with a maximum of 500, 600 is rejected and 500 is accepted.
        if (amount <= 0) {
            return getString(R.string.ac_addcard_err_sum);
        } else if (amount > AppSettings.getInstance().getMaxTopupAmount()) {
            return getString(R.string.err_topup_amount_over_limit,
                    LocaleFormats.formatAmount(CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode()),
                            AppSettings.getInstance().getMaxTopupAmount()));
        }
        return null;
    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onNewCardDialogDismissed() {

    }

    @Override
    public void onDebtsDialogDismissed() {

    }

    @Override
    public void onVirtualCardDialogDismissed() {

    }

    @Override
    public void onDialogDismissed(int requestCode, boolean isNewUser, boolean hasDebts, Bundle dialogArgs) {
        // Only request code 4, dismissed with debts present, opens the fare list.
        if (requestCode == 4
                && hasDebts) {
            FareListDialog
                    .newInstance()
                    .show(getChildFragmentManager(), FareListDialog.class.getCanonicalName());
        }
    }

    @Override
    public void onDialogShown(int requestCode, MessageDialog dialog) {

    }

    @Override
    public void onAccentChange(NfcTag tag, ImageButtonAccent accent) {
        // A pay-from-empty warning goes to host.openScreen and stops the flow. Otherwise the
        // loading text is set and a QR code is requested for the card, with the result handled by
        // onQrBannerLoaded.
        if (getContext() == null) return;
        String warningMessage = getNfcPayWarning(requireContext(), tag.getId());
        if (warningMessage != null) {
            host.openScreen(warningMessage);
            return;
        }
        if (isBlocked()) {
            return;
        }

        TransportApiClient.ResultCallback<QrResponse> listener = this::onQrBannerLoaded;
        host.setSearchQuery(getString(R.string.banner_load_qr));
        TransportApiClient.getInstance().requestQrCode(tag, listener);
    }

    @Override
    public void onAccentSelect(NfcTag tag, ImageButtonAccent accent) {
        // Requires NFC to be enabled first. Then it runs the same warning check as onAccentChange,
        // but the QR result goes to onQrPaymentLoaded.
        if (!NfcController.checkNfcEnabled(getContext(), getSplashActivity())) return;
        String warningMessage = getNfcPayWarning(requireContext(), tag.getId());
        if (warningMessage != null) {
            host.openScreen(warningMessage);
            return;
        }
        if (isBlocked()) {
            return;
        }

        TransportApiClient.ResultCallback<QrResponse> listener = this::onQrPaymentLoaded;
        host.setSearchQuery(getString(R.string.banner_load_bfc_payment));
        TransportApiClient.getInstance().requestQrCode(tag, listener);
    }

    @Override
    public void onEventSelected(EventEntry entry) {
        // Opens the details for the event's id. The true argument is passed through to
        // EventDetailsDialog.
        EventDetailsDialog dialog = EventDetailsDialog.newInstance(entry.getId(), true);
        dialog.show(getChildFragmentManager(), EventDetailsDialog.class.getSimpleName());
    }

    @Override
    public void onEventPicked(long id) {
        onAppealRequested(id);
    }

    @Override
    public void onCodePaid(EventEntry result) {
        // Reports the formatted amount, stores the paid event, and opens its QR dialog using the
        // event's parametersQr.
        if (getContext() == null) return;
        CurrencyUnit currencyUnit = CurrencyUnit.of(result.getAmountCurrency());
        String textSum = LocaleFormats.formatAmount(currencyUnit, result.getAmount());
        host.openUrl(getString(R.string.msg_payment_qr_success, textSum));
        App.getBoxStore().boxFor(EventEntry.class).put(result);
        QrDialog qrDialog = QrDialog.newInstanceForEvent(getContext(), result.getId(),
                result.parametersQr, getString(R.string.d_event_qr_show));
        qrDialog.show(getChildFragmentManager(), QrDialog.class.getSimpleName());
    }

    @Override
    public void onTagRemoved(long tagId) {
        // Asks for the card's OPEN AUTHORIZATION entries, passing 10. onDebtLoaded decides from
        // the result whether to offer debts or stop-list removal.
        TransportApiClient.ResultCallback<Paged<EventEntryRaw>> callback = (result, error) -> onDebtLoaded(tagId, result, error);
        TransportApiClient.getInstance().getEventEntries(
                "OPEN",
                java.util.Collections.singletonList("AUTHORIZATION"),
                Collections.singletonList(tagId),
                10,
                callback);
    }

    @Override
    public void onTagUnlocked(NfcTag tag) {
        TopUpHelper.showTopUpForTag(this, host, tag);
    }

    @Override
    public void onTagSaved(NfcTag tag) {
        // Redraws the saved card. Ignored after detach.
        if (getContext() == null) return;
        if (tagAdapter != null) {
            tagAdapter.postReplaceTag(tag);
        }
    }

    @Override
    public void onTagSelected(NfcTag tag) {
        // Asks for confirmation before unblocking. The request runs only after the user accepts,
        // and its result goes to onTagUnblocked.
        TransportApiClient.ResultCallback<Void> callback = (result, error) -> onTagUnblocked(tag, result, error);
        if (getContext() != null) {
            AppUtils.showConfirmCancelDialog(getContext(), getString(R.string.dlg_title_warning),
                    getString(R.string.warning_unblock_tag, tag.getName()),
                    getString(R.string.btn_unblock), R.drawable.ic_warning_red_48dp,
                    () -> requestUnblockTag(tag, callback), null);
        }
    }

    @Override
    public void onTagOpened(NfcTag tag) {
        // Opens the block-comment input under request code 3, prefilled with the card's data.
        // onConfirmed or onSkipped receives the answer.
        TagInputDialog.newInstance(3, tag,
                getString(R.string.f_tags_block_dlg_title),
                getString(R.string.f_tags_block_dlg_msg),
                getString(R.string.f_tags_block_dlg_label),
                tag.getData(),
                android.text.InputType.TYPE_CLASS_TEXT,
                false)
                .show(getChildFragmentManager(), "dlgBlockComment");
    }

    @Override
    public void onTagDeleted(long tagId) {
        // Shows an information dialog under request code 1. Deleting a card goes through onTagRead
        // instead.
        MessageDialog dialog = MessageDialog.newInstance(
                1,
                getString(R.string.txt_header_tag_info),
                getString(R.string.txt_header_tag_text),
                getString(R.string.btn_close),
                true,
                false,
                null);
        dialog.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
    }

    @Override
    public void onTagMoved(long tagId) {
        // Looks up the card before the guards, so a card no longer stored produces no message.
        NfcTag tag = NfcTagQueries.findTagById(tagId);
        if (getContext() == null || host == null || tag == null) return;
        host.openUrl(getString(R.string.msg_set_as_default_qr, tag.getName()));
    }

    @Override
    public void onTagPositionChanged(long tagId) {
        FareListDialog
                .newInstance()
                .show(getChildFragmentManager(), FareListDialog.class.getSimpleName());
    }

    @Override
    public void onTagFocused(NfcTag tag) {
        // Refocusing the same id does nothing, so no duplicate request is made. Otherwise cached
        // events are shown at once, the spinner is stopped, refresh is enabled only for a real
        // card, and fresh events are requested for it. selectedTagId is updated last, before any
        // callback can arrive.
        if (getContext() == null) return;

        long newTagId = tag == null ? 0 : tag.getId();
        if (newTagId == selectedTagId) return;

        loadEventsForTag(newTagId);
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            swipeRefresh.setEnabled(newTagId > 0);
        }
        if (newTagId != 0) {
            TransportApiClient.getInstance().getEventEntries(null,
                    Arrays.asList(EventEntry.getActionsTopRaw()),
                    java.util.Collections.singletonList(newTagId),
                    50,
                    eventsCallback);
        }
        selectedTagId = newTagId;
    }

    @Override
    public void onTagAdded(NfcTag tag) {
        // Adds the new card to the list and shows the success title. Skipped when detached.
        if (getContext() != null && host != null) {
            host.setTitleRes(R.string.f_tags_save_success);
            if (tagAdapter != null) {
                tagAdapter.postAddTag(tag);
            }
        }
    }

    @Override
    public void onButtonSelected(int requestCode, int which, boolean isNoAnswerSelected) {
        // Handles the location chooser from startQrPayment. When the flag is set, the pressed
        // index is stored, so "Yes" (2) makes later payments go straight to the location path.
        // Otherwise 0 is stored and the question is asked again. Index 1 pays without location,
        // index 2 checks location and permission, and 0 (Cancel) does nothing.
        if (requestCode == 2) {
            if (isNoAnswerSelected) {
                SecurePrefs.putIntPref("qrPaymentLocationIndex", which);
            } else {
                SecurePrefs.putIntPref("qrPaymentLocationIndex", 0);
            }
            if (which == 1) {
                showPaymentDialog(0, 0);
            } else if (which == 2) {
                if (checkLocationEnabled() && ensureLocationPermission()) {
                    NullSafePair<Double, Double> location = getLastLocation();
                    showPaymentDialog(location.first, location.second);
                }
            }
        }
    }

    @Override
    public void onDismissed(boolean is3d) {

    }

    @Override
    public void onRemoved(long id) {
        // Forwards the removed id to host.selectAccount.
        host.selectAccount(id);
    }

    @Override
    public void onRetryLimitReached() {
        // Shows the blocked message and hides the loading state, but only while attached.
        if (getContext() != null && host != null) {
            host.setPosition(R.string.err_add_transport_card_blocked);
            if (host != null) {
                host.hideLoading();
            }
        }
    }

    @Override
    public void onCardCreated(NfcTag tag) {
        // Both updates are posted to the main thread, because the card may be created off it.
        AppUtils.runOnMainThread(() -> refreshTagItem(tag));
        AppUtils.runOnMainThread(this::hideNoTags);
    }

    @Override
    public void onCardSaved(NfcTag tag) {
        // Passes the card to NfcTagQueries.removeTag, then adds it to the list and hides the
        // empty-state labels.
        NfcTagQueries.removeTag(tag);
        if (tagAdapter != null) {
            tagAdapter.postAddTag(tag);
            setNoTagsVisible(false);
        }
        if (host != null) {
            host.setTitleRes(R.string.f_tags_save_success_card);
        }
    }

    @Override
    public void onCardEdited(NfcTag tag) {
        // Redraws the edited card and hides the empty-state labels.
        if (getContext() == null) return;

        if (tagAdapter != null) {
            tagAdapter.postReplaceTag(tag);
            setNoTagsVisible(false);
        }
    }

    @Override
    public void onTagRead(NfcTag tag) {
        // Confirms before deleting. requestDeleteTag runs only after the user accepts, and
        // onTagDeleted clears local data after the server responds.
        TransportApiClient.ResultCallback<Void> callback = (result, error) -> onTagDeleted(tag, result, error);
        AppUtils.showConfirmCancelDialog(getActivity(), getString(R.string.dlg_title_warning),
                getString(R.string.warning_delete_tag, tag.getName()),
                getString(R.string.btn_delete), android.R.drawable.ic_dialog_alert,
                () -> requestDeleteTag(tag, callback), null);
    }

    @Override
    public void onTagShared(NfcTag tag) {
        // Non-bank cards can be edited only when at least one account is stored locally. Virtual
        // cards use TagEditDialog, bank and QR cards use EditCardDialog, and all other cards use
        // TagEditDialog. The dialog is shown under the EditCardDialog tag in every case.
        if (countAccounts() < 1 && !tag.isBankCard()) {
            if (getContext() != null) host.showError(getString(R.string.f_tags_error_no_accounts));
            return;
        }
        boolean includeBalance = host.isItemVisible(ItemType.ACCOUNTS);
        DialogFragment dialog = tag.isVirtualCard()
                ? TagEditDialog.newInstance(tag, includeBalance)
                : tag.isBankCard() || tag.isQr() ? EditCardDialog.newInstance(tag) : TagEditDialog.newInstance(tag, includeBalance);
        dialog.show(getChildFragmentManager(), EditCardDialog.class.getSimpleName());
    }

    @Override
    public void onFareBought(TicketRaw ticket) {
        // Stores the purchase, stamped with the current time, and its stub, skipping either one
        // when conversion returns null. Then it shows the success title.
        PurchasedSubscription subscription = PurchasedSubscription.fromTicketRaw(ticket);
        if (subscription != null) {
            subscription.purchaseDate = new Date();
            App.getBoxStore().boxFor(PurchasedSubscription.class).put(subscription);
        }
        SubscriptionStub stub = SubscriptionStub.stubFromTicket(ticket);
        if (stub != null) {
            App.getBoxStore().boxFor(SubscriptionStub.class).put(stub);
        }
        host.setTitleRes(R.string.msg_purchase_success);
    }

    @Override
    public void onQrScanDialogDismissed(boolean active) {
    }

    @Override
    public void onSheetDismissed() {
    }

    @Override
    public void setLoading(boolean enabled) {
        // In both branches the banner ends INVISIBLE: true hides it at once, and false hides it
        // through the animation helper. Returns quietly when there is no view or no banner.
        if (getView() == null) return;
        LinearLayout layout = getView().findViewById(R.id.ac_main_tags_list_banner);
        if (layout == null) return;
        if (enabled) {
            layout.setVisibility(View.INVISIBLE);
        } else {
            AppUtils.animateVisibility(layout, View.INVISIBLE);
        }
    }

    private void hideLoadingView() {
        // Hides the soft keyboard, using the root view.
        AppUtils.hideKeyboard(rootView);
    }

    @Override
    public boolean hasAccounts() {
        // Answers according to whether the host shows the accounts item.
        return host.isItemVisible(ItemType.ACCOUNTS);
    }

    @Override
    public String toString() {
        // Returns the simple class name.
        return getClass().getSimpleName();
    }
}
