/*
 * Shows the user's stored NFC tags and cards in a swipe-to-refresh list, and receives the
 * callbacks of the dialogs it opens from that list or from the add button's popup menu. A refresh
 * first fetches accounts from the transport API and replaces the local account box. It then
 * fetches tags, saves them through NfcTagQueries, and rebuilds the adapter from the locally stored
 * card tags, so the list reflects the local store rather than the raw response. User-facing output
 * goes through the host captured in onAttach, which must implement TagsFragment.TagsHost. The mode
 * field, set from the popup menu, decides which payment dialog the location flow finally opens.
 */
package app.payment;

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
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import app.debts.DebtsDialogFragment;
import app.events.EventDetailsDialog;
import app.fare.Fare;
import app.transit.ui.MainView;
import app.moja.TopupMojaDialog;
import app.query.NfcTagQueries;
import app.topup.TopUpHelper;
import app.topup.dialog.SumInputDialog;
import app.train.adapter.NfcTagAdapter;
import app.transit.RouteStopQuery;
import app.ui.Confirm3DsDialog;
import app.ui.EditCardDialog;
import app.ui.NewCardDialog;
import app.ui.QrDialog;
import app.ui.QrScanDialog;
import app.ui.TopUpCardDialog;
import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.subscriptions.FareListDialog;
import com.garratro.billet.clientv2.tiles.NfcPaymentDialog;
import com.garratro.billet.clientv2.tiles.ShowQrDialog;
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
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo;
import com.garratro.billet.commonlib.data.dto.LinkFareTag;
import com.garratro.billet.commonlib.data.dto.LinkFareTagEntityInfo;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.PurchasedSubscription;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tags.AddTagDialog;
import tags.TagEditDialog;
import tags.TagsFragment;
import tags.VirtualCardDialog;

/**
 * Implements many dialog listener interfaces so that child dialogs shown through
 * getChildFragmentManager can report back here; several of these callbacks have empty bodies.
 */
public class NfcTagsFragment extends Fragment implements NfcTagAdapter.NfcTagListener,
        TagEditDialog.TagSaveListener, AddTagDialog.AddTagListener, EditCardDialog.EditCardListener,
        NewCardDialog.NewCardListener, VirtualCardDialog.VirtualCardListener, NfcPaymentDialog.NfcDialogListener,
        ShowQrDialog.QrDialogListener, TagInputDialog.TagInputListener, QrScanDialog.ScanListener,
        CodePayDialog.PayCodeListener, QrPayDialog.PaymentListener, ChoiceDialogFragment.ChoiceDialogListener,
        ZoomDashDialog.DecimalInputListener, Confirm3DsDialog.Listener, TopupMojaDialog.AccountSelectListener,
        FareListDialog.FareListHost, DebtsDialogFragment.DebtsDialogListener, EventDetailsDialog.DialogHost,
        TopUpCardDialog.Listener, SumInputDialog.Listener, MessageDialog.DialogListener,
        QrDialog.QrListener, HtmlBottomSheet.DismissListener {
    /**
     * Host set in onAttach from either the activity or the parent fragment, and cleared in
     * onDetach; the asynchronous result handlers check getContext() before touching it.
     */
    private TagsFragment.TagsHost callbacks;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView tagsList;
    /**
     * Null until the first showLocalTags run and replaced by a new instance on every later run,
     * which is why several listeners check it for null before posting changes.
     */
    private NfcTagAdapter adapter;
    /**
     * Looked up lazily in showFab, because the view may not have been inflated when the field
     * would otherwise be set.
     */
    private FloatingActionButton addFab;
    /**
     * Blocks a second popup while one is showing; set in showAddMenu and cleared only by
     * onPopupDismissed.
     */
    private boolean menuOpen = false;
    /**
     * TYPE_CODE makes showLocationPicker open CodePayDialog; any other value opens QrScanDialog.
     * Menu items 6 and 8 set it before startQrPayment runs.
     */
    private TagsFragment.PayMode mode = TagsFragment.PayMode.TYPE_CODE;
    /**
     * Inflated in onCreateView and reused by showFab and setupAfterRestore.
     */
    private View rootView;

    public NfcTagsFragment() {
    }

    /**
     * Hides the soft keyboard using the root view's window token after view state has been
     * restored.
     */
    private void setupAfterRestore() {
        AppUtils.hideKeyboard(rootView);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Clears the banner text on the host. It casts the host to MainView, so a host that is not
     * also a MainView makes this throw ClassCastException.
     */
    private void resetCallbacks() {
        if (callbacks != null) {
            MainView callbacks = (MainView) this.callbacks;
            callbacks.setBannerText(null);
        }
    }

    /**
     * Result handler for getTags, reached only after accounts loaded successfully. An error shows
     * its user message; a null result with no error shows the neutral server error; otherwise each
     * TagRaw is converted, null conversions are dropped, and the rest is sorted and saved.
     */
    private void onTagsLoaded(List<TagRaw> result, RequestException error) {
        if (getContext() == null)
            return;
        // Clears any banner, such as the one set in onSumConfirmed, 50 ms after the load finishes.
        AppUtils.postToMainDelayed(this::resetCallbacks, 50);
        swipeRefresh.setRefreshing(false);
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
        } else if (result != null) {
            List<NfcTag> tags = new ArrayList<>();
            List<TagRaw> tagsRaw = result;
            for (TagRaw tagRaw : tagsRaw) {
                NfcTag tag = NfcTag.fromTagRaw(tagRaw);
                if (tag != null) {
                    tags.add(tag);
                }
            }
            // Sorts by NfcTag's own Comparable order before saving, so the stored list is already
            // ordered.
            Collections.sort(tags);
            NfcTagQueries.saveTags(tags);
        } else {
            callbacks.showError(getString(R.string.err_server_neutral));
        }
        // Runs in every branch after the context check, so a failed refresh still shows whatever
        // tags are cached locally.
        AppUtils.postToMainDelayed(this::scheduleLocalTags, 100);
    }

    /**
     * Replaces the whole Account box: removeAll, then put. The caller wraps both steps in runInTx
     * so they commit together instead of leaving an empty box in between.
     */
    private static void saveAccounts(ArrayList<Account> accounts) {
        App.getBoxStore().boxFor(Account.class).removeAll();
        App.getBoxStore().boxFor(Account.class).put(accounts);
    }

    /**
     * First step of the chain started by reloadTags. On success it converts, sorts and stores the
     * accounts, then requests the tags with the callback it was given. On failure getTags is not
     * called; it shows an error and falls back to the locally stored tags.
     */
    private void onAccountsLoaded(TransportApiClient.ResultCallback callback,
            List<AccountRaw> result, RequestException error) {
        if (getContext() == null)
            return;
        if (error == null && result != null) {
            ArrayList<Account> accounts = new ArrayList<>();
            for (AccountRaw accountRaw : result) {
                accounts.add(Account.fromRaw(accountRaw));
            }
            Collections.sort(accounts);
            App.getBoxStore().runInTx(() -> saveAccounts(accounts));
            TransportApiClient.getInstance().getTags(callback);
        } else {
            callbacks.showError(error != null ? error.getUserMessage(getContext()) : getString(R.string.err_server_neutral));
            AppUtils.postToMainDelayed(this::scheduleLocalTags, 100);
        }
    }

    // Loads the accounts first, then the tags
    private void reloadTags() {
        // The tags callback is built first because the accounts callback captures it and passes it
        // on to getTags.
        TransportApiClient.ResultCallback<List<TagRaw>> tagsCallback = (result, error) -> onTagsLoaded(result, error);
        TransportApiClient.ResultCallback<List<AccountRaw>> accountsCallback = (result, error) -> onAccountsLoaded(tagsCallback, result, error);
        // A swipe gesture already turns the spinner on; calls from onViewStateRestored or
        // onTopUpSuccess need it turned on here.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        TransportApiClient.getInstance().getAccounts(accountsCallback);
    }

    /**
     * Handles the payDebt response sent from addToStoplist. The result is dropped when the
     * fragment is below STARTED or detached; success shows the stoplist removal message.
     */
    private void onStoplistRemoved(Void result, RequestException error) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            return;
        if (getContext() == null)
            return;
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
        } else {
            callbacks.showMessage(R.string.f_tags_stoplist_remove_success);
        }
    }

    /**
     * Pull-to-refresh is enabled only while the list has entries; for example, zero stored card
     * tags disables the gesture.
     */
    private void updateRefreshEnabled(List tagList) {
        swipeRefresh.setEnabled(tagList.size() > 0);
    }

    /**
     * Rebuilds the adapter from NfcTagQueries.getCardTags and then updates the refresh gesture and
     * empty labels. Returns early when the fragment is detached, because the adapter needs a
     * context.
     */
    private void showLocalTags() {
        if (getContext() == null)
            return;
        AppUtils.logDebug("----- SHOW LOCAL TAGS RUNNABLE");
        List cardTags = NfcTagQueries.getCardTags();
        // Copies the query result into a new ArrayList, so the adapter works on its own list.
        adapter = new NfcTagAdapter(getContext(), this, new ArrayList<>(cardTags));
        adapter.setHasStableIds(true);
        tagsList.setAdapter(adapter);
        // Selection mode needs either NFC pay setting allowed and the secure int pref "s7" equal
        // to 2. For example, transport false, virtual true and pref 2 turns it on; the same
        // settings with pref 1 leave it off.
        boolean selectMode = (AppSettings.getInstance().isNfcPayTransportAllowed()
                || AppSettings.getInstance().isNfcPayVirtualAllowed())
                && SecurePrefs.getIntPref("s7") == 2;
        if (selectMode && adapter != null && tagsList != null) {
            adapter.setSelectionMode(true, tagsList);
        }
        AppUtils.runOnMainThread(() -> updateRefreshEnabled(cardTags));
        setEmptyLabelsVisible(cardTags.size() == 0);
    }

    /**
     * Target for the delayed posts; it hops to the main thread because showLocalTags changes
     * views.
     */
    private void scheduleLocalTags() {
        AppUtils.logDebug("----- SHOW LOCAL TAGS");
        AppUtils.runOnMainThread(this::showLocalTags);
    }

    /**
     * Does nothing once the view is destroyed. It uses INVISIBLE rather than GONE, so the labels
     * keep their layout space.
     */
    private void setEmptyLabelsVisible(boolean val) {
        if (getView() == null)
            return;
        TextView upper = (TextView) getView().findViewById(R.id.f_tags_label_no_tags_upper);
        TextView lower = (TextView) getView().findViewById(R.id.f_tags_label_no_tags_lower);
        AppUtils.animateVisibility(upper, val ? View.VISIBLE : View.INVISIBLE);
        AppUtils.animateVisibility(lower, val ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Finds the button once and caches it. A missing button in the layout leaves it null and the
     * method returns without effect.
     */
    private void showFab() {
        if (this.addFab == null) {
            this.addFab = (FloatingActionButton) rootView.findViewById(R.id.f_tags_fab);
        }
        if (this.addFab == null) {
            return;
        }
        addFab.setVisibility(View.VISIBLE);
        addFab.setOnClickListener(fabClickListener);
    }

    /**
     * Only hides the empty labels, and only once an adapter exists; it never shows them.
     */
    private void updateEmptyState() {
        if (this.adapter != null && getContext() != null) {
            setEmptyLabelsVisible(false);
        }
    }

    /**
     * Kept as a field so the same listener instance is attached each time showFab runs.
     */
    private final View.OnClickListener fabClickListener = this::showAddMenu;


    /**
     * Builds the add popup from AppSettings flags. Item ids are matched in onPopupMenuItemClick,
     * and the order values sort the entries: top-up and pay code (order 10) come before scan QR
     * (20), virtual card (30), the transport entries (40) and bank card (50).
     */
    private void showAddMenu(View parent) {
        if (this.menuOpen)
            return;
        // Set before the popup appears and cleared only by the dismiss listener, so repeated taps
        // while the popup is up are ignored.
        this.menuOpen = true;
        PopupMenu menu = new PopupMenu(getContext(), parent);
        if (TopUpHelper.isTopUpAvailable()) {
            menu.getMenu().add(Menu.NONE, 9, 10, R.string.d_topup_moja_header);
        }
        if (AppSettings.getInstance().hasQrPrefixes()) {
            menu.getMenu().add(Menu.NONE, 6, 20, R.string.menu_item_add_scan_qr);
        }
        if (AppSettings.getInstance().isPayCodeAllowed()) {
            menu.getMenu().add(Menu.NONE, 8, 10, R.string.menu_item_pay_code);
        }
        if (AppSettings.getInstance().isQrOrNfcPayAvailable()) {
            menu.getMenu().add(Menu.NONE, 1, 30, getString(R.string.menu_item_add_vurtual));
        }
        if (!AppSettings.getInstance().isHideAddTransport()) {
            menu.getMenu().add(Menu.NONE, 2, 40, getString(R.string.menu_item_add_transport));
        }
        // Scan mode 2 adds a second transport entry, id 3, which onPopupMenuItemClick handles
        // exactly like id 2.
        if (2 == AppSettings.getInstance().getTagNumberScanMode()) {
            menu.getMenu().add(Menu.NONE, 3, 40, getString(R.string.menu_item_add_transport_saptco_old));
        }
        if (AppSettings.getInstance().isTransportCheckBalanceAllowed()) {
            menu.getMenu().add(Menu.NONE, 4, 40, getString(R.string.menu_item_transport_card_check_balance));
        }
        if (!AppSettings.getInstance().isHideAddBank()) {
            menu.getMenu().add(Menu.NONE, 5, 50, getString(R.string.menu_item_add_bank));
        }
        menu.setOnMenuItemClickListener(this::onPopupMenuItemClick);
        menu.setOnDismissListener(this::onPopupDismissed);
        menu.show();
    }

    /**
     * Passed to VirtualCardDialog as the action behind its top-up option.
     */
    private void openMojaTopup() {
        TopUpHelper.showTopUpForMode(this, callbacks);
    }

    /**
     * Maps popup item ids to actions; returns false for unknown ids so the menu treats them as
     * unhandled.
     */
    private boolean onPopupMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 9:
                TopUpHelper.showTopUpForMode(this, this.callbacks);
                return true;
            case 1:
                TagsFragment.TagsHost host = this.callbacks;
                // Passes null when top-up is unavailable, so VirtualCardDialog gets no top-up
                // action.
                Runnable onTopUpSelected = TopUpHelper.isTopUpAvailable() ? this::openMojaTopup : null;
                VirtualCardDialog.showDialog(host, this, onTopUpSelected);
                return true;
            case 2:
            case 3:
                AddTagDialog.showAddTag(this.callbacks, this);
                return true;
            case 4:
                AddTagDialog.showCheckBalance(this.callbacks, this);
                return true;
            case 5:
                this.showAddBankCard(false);
                return true;
            case 6:
                // Mode must be set before startQrPayment, because showLocationPicker may run later
                // from a dialog or permission callback and reads it then.
                this.mode = TagsFragment.PayMode.TYPE_SCAN;
                this.startQrPayment();
                return true;
            case 7:
                this.showAddBankCard(true);
                return true;
            case 8:
                this.mode = TagsFragment.PayMode.TYPE_CODE;
                this.startQrPayment();
                return true;
            default:
                return false;
        }
    }

    private void onPopupDismissed(PopupMenu menu) {
        this.menuOpen = false;
    }

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static NfcTagsFragment newInstance() {
        NfcTagsFragment fragment = new NfcTagsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prefers the activity as host and falls back to the parent fragment. It throws a
     * RuntimeException when neither implements TagsHost, so a misplaced fragment fails at attach
     * time rather than at first use.
     */
    @Override
    public void onAttach(Context context) {
        Object parent = context;
        super.onAttach(context);
        if (!(context instanceof TagsFragment.TagsHost)){
            if (getParentFragment() instanceof TagsFragment.TagsHost) {
                parent = getParentFragment();
            } else {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + TagsFragment.TagsHost.class.getSimpleName() + " implementation.");
            }
        }
        callbacks = (TagsFragment.TagsHost) parent;
        AppUtils.logDebug("----- ON ATTACH");
    }

    /**
     * Only wires up views. The header's back action calls goBack, the list is vertical with a
     * 20-item view cache, and the refresh gesture calls reloadTags. Data loading is started from
     * onViewStateRestored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cards_list, container, false);
        new NavigationHeader((ViewGroup) rootView.findViewById(R.id.header_inner),
                getString(R.string.drawer_menu_mytags_title),
                () -> callbacks.goBack());
        tagsList = (RecyclerView) rootView.findViewById(R.id.ac_main_tags_list);
        tagsList.setItemViewCacheSize(20);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        tagsList.setLayoutManager(layoutManager);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.f_tags_swipe_holder);
        swipeRefresh.setColorSchemeColors(AppSettings.getInstance().getAccentColor());
        swipeRefresh.setOnRefreshListener(this::reloadTags);
        return rootView;
    }

    /**
     * Staggers the startup work on the main thread: cached tags appear at 300 ms, the network
     * reload starts at 350 ms, and the add button appears at 400 ms. The increasing delays keep
     * that order.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppUtils.logDebug("----- ON VIEW STATE RESTORED");
        AppUtils.runOnMainThread(this::setupAfterRestore);
        AppUtils.postToMainDelayed(this::scheduleLocalTags, 300);
        AppUtils.postToMainDelayed(this::reloadTags, 350);
        AppUtils.postToMainDelayed(this::showFab, 400);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppUtils.logDebug("----- ON DETACH");
        // Host is dropped so callbacks arriving after detach do not reach the old activity;
        // handlers check getContext() first.
        this.callbacks = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in hasLocationPermission. An empty grant array means the
        // request was interrupted and is ignored; denial shows an error; a grant opens the payment
        // dialog with the last known position.
        if (requestCode == 1) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                callbacks.showError(getString(R.string.err_location_not_granted_qr));
            } else {
                NullSafePair<Double, Double> coords = getLastKnownLatLng();
                showLocationPicker(coords.first, coords.second);
            }
        }
    }

    /**
     * Parses the scanned code; unparseable codes show an invalid-QR error. With a route number,
     * fares are filtered to that route and routed to onQrFaresForCode, and the query's stopLabel
     * goes in the route-number slot. Without one, any QR fare matches and the results go to
     * onQrFaresForTopup.
     */
    @Override
    public void onScanned(String code, double lat, double lng) {
        RouteStopQuery query = RouteStopQuery.parse(code);
        if (query == null) {
            callbacks.showError(getString(R.string.error_unexpected_server_response, "invalid QR"));
            return;
        }
        String routeNumber;
        Predicate<Fare> filter;
        Consumer<Result<List<Fare>>> callback;
        if (query.routeNumber != null) {
            routeNumber = query.stopLabel;
            filter = fare -> matchesPaymentFare(query, fare);
            callback = result -> onQrFaresForCode(query, lat, lng, result);
        } else {
            filter = Fare::isQrPayment;
            callback = result -> this.onQrFaresForTopup(query, lat, lng, result);
            routeNumber = null;
        }
        callbacks.fetchTickets(routeNumber, query.stopName, null, true, filter, callback);
    }

    /**
     * Response to deleteTag. On success it deletes the tag and its dependent rows locally in one
     * transaction, updates the adapter and shows the add button again.
     */
    private void onTagDeleteResult(NfcTag tag, Void result, RequestException error) {
        if (getContext() == null)
            return;
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
        } else {
            App.getBoxStore().runInTx(() -> deleteTagLocally(tag));
            if (adapter != null) {
                // Checked before postRemoveTag, so a count of 1 means this deletion leaves the
                // list empty and the empty labels must appear.
                if (adapter.getItemCount() == 1) {
                    setEmptyLabelsVisible(true);
                    AppUtils.runOnMainThread(this::clearSelectedTag);
                }
                adapter.postRemoveTag(tag);
            }
            showFab();
        }
    }

    /**
     * Delegates to onTagFocused with null.
     */
    private void clearSelectedTag() {
        onTagFocused(null);
    }

    /**
     * Removes the LinkFareTag rows and EventEntry rows that reference the tag's id, then the tag
     * itself. The caller runs this inside runInTx so the tag and its dependent rows go together.
     */
    private static void deleteTagLocally(NfcTag tag) {
        App.getBoxStore().boxFor(LinkFareTag.class).query()
                .equal(LinkFareTagEntityInfo.tagIdProperty, tag.getId())
                .build().remove();
        App.getBoxStore().boxFor(EventEntry.class).query()
                .equal(EventEntryEntityInfo.idTagIdProperty, tag.getId())
                .build().remove();
        NfcTagQueries.deleteTag(tag.getId());
    }

    /**
     * Response to the block request from onConfirmed: marks the tag blocked, calls
     * NfcTagQueries.removeTag with it, then replaces its row in the adapter.
     */
    private void onTagBlocked(NfcTag tag, Void result, RequestException error) {
        if (getContext() == null)
            return;
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
        } else {
            tag.setUserBlocked(true);
            NfcTagQueries.removeTag(tag);
            adapter.postReplaceTag(tag);
        }
    }

    /**
     * Mirror of onTagBlocked for the unblock request from onTagSelected; it clears the blocked
     * flag instead of setting it.
     */
    private void onTagUnblocked(NfcTag tag, Void result, RequestException error) {
        if (getContext() == null)
            return;
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
        } else {
            tag.setUserBlocked(false);
            NfcTagQueries.removeTag(tag);
            adapter.postReplaceTag(tag);
        }
    }

    /**
     * Called by TagEditDialog after a save; replaces the matching row in place.
     */
    @Override
    public void onTagSaved(NfcTag tag) {
        if (getContext() == null)
            return;
        if (adapter != null) {
            adapter.postReplaceTag(tag);
        }
    }

    /**
     * Shows a success toast with the paid amount, formatted with the currency's fraction digits
     * and symbol. It stores the event entry and opens a QrDialog for it using the entry's
     * parametersQr.
     */
    @Override
    public void onPaid(EventEntry entry) {
        if (getContext() == null)
            return;
        CurrencyUnit unit = CurrencyUnit.of(entry.getAmountCurrency());
        String amount = LocaleFormats.formatDecimalWithUnit(entry.getAmount(),
                unit.getFractionDigits(), unit.getSymbol());
        this.callbacks.showToast(this.getString(R.string.msg_payment_qr_success, amount));
        App.getBoxStore().boxFor(EventEntry.class).put(entry);
        QrDialog.newInstanceForEvent(getContext(),
                        entry.getId(), entry.parametersQr, getString(R.string.d_event_qr_show))
                .show(this.getChildFragmentManager(), QrDialog.class.getSimpleName());
    }

    /**
     * Code payments take the same path as QR payments.
     */
    @Override
    public void onCodePaid(EventEntry entry) {
        this.onPaid(entry);
    }

    /**
     * Before a removed tag is handled, asks the server for OPEN entries of type AUTHORIZATION on
     * that tag; onDebtCheckResult chooses the follow-up dialog from the answer.
     */
    @Override
    public void onTagRemoved(long tagId) {
        TransportApiClient.ResultCallback<Paged<EventEntryRaw>> callback = (result, error) -> onDebtCheckResult(tagId, result, error);
        TransportApiClient.getInstance().getEventEntries("OPEN", Collections.singletonList("AUTHORIZATION"),
                Collections.singletonList(tagId), 10, callback);
    }

    /**
     * Ignores the answer when the fragment is below STARTED or detached. It returns silently when
     * the tag is no longer stored locally, and shows the neutral server error when the page or its
     * content is null.
     */
    private void onDebtCheckResult(long tagId, Paged<EventEntryRaw> result, RequestException error) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            return;
        if (getContext() == null) {
            return;
        }
        if (error != null) {
            callbacks.showError(error.getUserMessage(getContext()));
        } else if (result != null && result.content != null) {
            NfcTag tag = NfcTagQueries.findTagById(tagId);
            String title, msg, btn;
            Runnable onOk;
            if (tag == null)
                return;
            // One or more open entries, for example a page of size 2, offers the debts dialog; an
            // empty page offers stoplist removal instead.
            if (result.content.size() > 0) {
                title = getString(R.string.f_tags_debt_card_title);
                msg = getString(R.string.f_tags_debt_card_msg, tag.getName());
                btn = getString(R.string.btn_open);
                onOk = () -> openDebtCard(tagId);
            } else {
                title = getString(R.string.f_tags_stoplist_remove_title);
                msg = getString(R.string.f_tags_stoplist_remove_msg, tag.getName());
                btn = getString(R.string.btn_continue);
                onOk = () -> removeStoplistTag(tag);
            }
            AppUtils.showConfirmCancelDialog(getContext(), title, msg, btn, R.drawable.ic_help_thin_white_24, onOk, null);
        } else {
            callbacks.showError(getString(R.string.err_server_neutral));
        }
    }

    /**
     * Delegates to addToStoplist, which sends the request.
     */
    private void removeStoplistTag(NfcTag tag) {
        addToStoplist(tag);
    }

    /**
     * Sends payDebt with the tag's key hash; the response is handled by onStoplistRemoved.
     */
    private void addToStoplist(NfcTag tag) {
        TransportApiClient.ResultCallback<Void> callback = (result, err) -> onStoplistRemoved(result, err);
        TransportApiClient.getInstance().payDebt(tag.getKeyHash(), callback);
    }

    /**
     * Opens the debts dialog for this tag id as a child fragment.
     */
    private void openDebtCard(long tagId) {
        DebtsDialogFragment.newInstance(tagId)
                .show(getChildFragmentManager(), DebtsDialogFragment.class.getSimpleName());
    }

    /**
     * A non-null warning from TagsFragment.getNfcPayWarning opens the screen it names in place of
     * the QR dialog. Otherwise ShowQrDialog opens with an empty second argument.
     */
    @Override
    public void onAccentChange(NfcTag nfcTag, ImageButtonAccent accent) {
        String nfcPayWarning = TagsFragment.getNfcPayWarning(requireContext(), nfcTag.getId());
        if (nfcPayWarning != null) {
            this.callbacks.openScreen(nfcPayWarning);
        } else {
            ShowQrDialog.newInstance(nfcTag.getId(), "")
                    .show(this.getChildFragmentManager(), ShowQrDialog.class.getSimpleName());
        }
    }

    /**
     * Same gate as onAccentChange, but the success path opens NfcPaymentDialog.
     */
    @Override
    public void onAccentSelect(NfcTag nfcTag, ImageButtonAccent accent) {
        String nfcPayWarning = TagsFragment.getNfcPayWarning(requireContext(), nfcTag.getId());
        if (nfcPayWarning != null) {
            this.callbacks.openScreen(nfcPayWarning);
        } else {
            NfcPaymentDialog.newInstance(nfcTag.getId(), "")
                    .show(this.getChildFragmentManager(), NfcPaymentDialog.class.getSimpleName());
        }
    }

    /**
     * Shows the success message and adds the row only while a host is attached; the row is skipped
     * if no adapter exists yet.
     */
    @Override
    public void onTagAdded(NfcTag tag) {
        if (getContext() == null)
            return;
        if (callbacks != null) {
            callbacks.showMessage(R.string.f_tags_save_success);
            if (adapter != null) {
                adapter.postAddTag(tag);
            }
        }
    }

    /**
     * Calls NfcTagQueries.removeTag before adding the row, and hides the empty labels only when an
     * adapter exists to show the new card.
     */
    @Override
    public void onCardSaved(NfcTag tag) {
        NfcTagQueries.removeTag(tag);
        if (adapter != null) {
            adapter.postAddTag(tag);
            setEmptyLabelsVisible(false);
        }
        if (callbacks != null) {
            callbacks.showMessage(R.string.f_tags_save_success_card);
        }
    }

    /**
     * Replaces the edited card's row and hides the empty labels; it does nothing when detached.
     */
    @Override
    public void onCardEdited(NfcTag tag) {
        if (getContext() == null)
            return;
        if (adapter != null) {
            adapter.postReplaceTag(tag);
            setEmptyLabelsVisible(false);
        }
    }

    /**
     * Both steps are posted to the main thread in this order, so the row is added before the empty
     * labels are hidden.
     */
    @Override
    public void onCardCreated(NfcTag tag) {
        AppUtils.runOnMainThread(() -> updateTagInAdapter(tag));
        AppUtils.runOnMainThread(this::updateEmptyState);
    }

    private void updateTagInAdapter(NfcTag tag) {
        if (adapter != null) {
            adapter.postAddTag(tag);
        }
    }

    /**
     * Suggests a default name from the count of transport cards plus one; for example, with 2
     * stored, the template receives 3.
     */
    private void showAddBankCard(boolean isVirtual) {
        if (getContext() == null)
            return;
        long count = NfcTagQueries.countTransportCards();
        NewCardDialog.newInstance(getString(R.string.bank_card_name_template, count + 1), isVirtual)
                .show(getChildFragmentManager(), NewCardDialog.class.getCanonicalName());
    }

    /**
     * Asks for confirmation before deleting. The server delete runs only from the dialog's confirm
     * action, and its response goes to onTagDeleteResult.
     */
    @Override
    public void onTagRead(NfcTag tag) {
        TransportApiClient.ResultCallback<Void> callback = (result, error) -> onTagDeleteResult(tag, result, error);
        AppUtils.showConfirmCancelDialog(getActivity(), getString(R.string.dlg_title_warning),
                getString(R.string.warning_delete_tag, tag.getName()), getString(R.string.btn_delete),
                android.R.drawable.ic_dialog_alert, () -> deleteTagOnServer(tag, callback), null);
    }

    /**
     * Static so the confirm lambda captures only the tag and callback.
     */
    private static void deleteTagOnServer(NfcTag tag, TransportApiClient.ResultCallback callback) {
        TransportApiClient.getInstance().deleteTag(tag, callback);
    }

    /**
     * Has an empty body; clearSelectedTag reaches it with null.
     */
    @Override
    public void onTagFocused(NfcTag tag) {
    }

    /**
     * Forwards to the host, so it needs the fragment to be attached.
     */
    @Override
    public AccountStore getSession() {
        return callbacks.getSession();
    }

    /**
     * Asks for confirmation and, on confirm, sends the unblock request whose response goes to
     * onTagUnblocked. No dialog appears when the fragment is detached.
     */
    @Override
    public void onTagSelected(NfcTag tag) {
        TransportApiClient.ResultCallback<Void> callback = (result, error) -> onTagUnblocked(tag, result, error);
        if (getContext() != null) {
            AppUtils.showConfirmCancelDialog(getContext(), getString(R.string.dlg_title_warning),
                    getString(R.string.warning_unblock_tag, tag.getName()), getString(R.string.btn_unblock),
                    R.drawable.ic_warning_red_48dp, () -> unblockTagOnServer(tag, callback), null);
        }
    }

    /**
     * Sends blocked=false with no accompanying text.
     */
    private static void unblockTagOnServer(NfcTag tag, TransportApiClient.ResultCallback callback) {
        TransportApiClient.getInstance().setTagBlocked(tag.getKeyHash(), false, null, callback);
    }

    /**
     * Chooses a TopUpHelper path by the action code carried by the amount dialog: 5, 8, 6 and 7
     * each go to a different call, and any other code is ignored. For action 7 the amount is
     * rounded to an int, so 99.6 becomes 100, and the secure long pref "s1" is passed along.
     */
    @Override
    public void onAmountConfirmed(int action, double amount) {
        if (action == 5) {
            TopUpHelper.topUpVictoria(this, callbacks, amount);
        } else if (action == 8) {
            TopUpHelper.topUpAccount(this, callbacks, amount);
        } else if (action == 6) {
            TopUpHelper.topUpByCard(this, callbacks, amount);
        } else if (action == 7) {
            TopUpHelper.topUp((ActivitySplash) getActivity(), null, (int) Math.round(amount), SecurePrefs.getLongPref("s1"), callbacks);
        }
    }

    /**
     * Returns null when the amount is acceptable, or else the error text. With a maximum of 500,
     * the value 500 passes because the check is strict, 600 gets the over-limit message with the
     * formatted maximum, and 0 or a negative value gets the sum error.
     */
    @Override
    public String validateAmount(int action, double amount) {
        if (amount <= 0) {
            return getString(R.string.ac_addcard_err_sum);
        } else if (amount > AppSettings.getInstance().getMaxTopupAmount()) {
            CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            return getString(R.string.err_topup_amount_over_limit, LocaleFormats.formatDecimalWithUnit(AppSettings.getInstance().getMaxTopupAmount(),
                    unit.getFractionDigits(), unit.getSymbol()));
        }
        return null;
    }

    /**
     * Shows success and refreshes, so balances shown on tags are reloaded from the server.
     */
    @Override
    public void onTopUpSuccess() {
        callbacks.showMessage(R.string.msg_stt_topup_success);
        reloadTags();
    }

    /**
     * A null or empty error string counts as success; then the tags are reloaded and the topped-up
     * message is shown.
     */
    @Override
    public void onConfirm3dsResult(String error) {
        if (!TextUtils.isEmpty(error)) {
            callbacks.showError(error);
        } else {
            reloadTags();
            callbacks.showMessage(R.string.f_tags_tag_topped_msg);
        }
    }

    /**
     * Action 5 is the block dialog opened in onTagOpened. The entered text is sent along with the
     * block request, and other actions are ignored.
     */
    @Override
    public void onConfirmed(int i, NfcTag nfcTag, String value) {
        if (i == 5) {
            TransportApiClient.ResultCallback<Void> callback = (result, error) -> onTagBlocked(nfcTag, result, error);
            TransportApiClient.getInstance().setTagBlocked(nfcTag.getKeyHash(), true, value, callback);
        }
    }

    /**
     * Converts the host's minor-unit amount to major units in the configured currency before
     * formatting it as the hint.
     */
    @Override
    public String getHintText() {
        CurrencyUnit currencyUnit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        return LocaleFormats.formatAmount(currencyUnit, currencyUnit.toMajor(this.callbacks.getAmountMinor()));
    }

    /**
     * Sets the banner and closes the current screen before starting the top-up. The banner is
     * later cleared by resetCallbacks after the next tag load.
     */
    @Override
    public void onSumConfirmed(int i, String code, long x) {
        this.callbacks.setBannerText(getString(R.string.d_webview_khales_banner));
        this.callbacks.closeScreen();
        TopUpHelper.topUp((ActivitySplash) this.getActivity(), code, i, x, this.callbacks);
    }

    /**
     * The message is sent only while attached, but loading is hidden whenever a host exists, so
     * the spinner is not left on after the fragment loses its context.
     */
    @Override
    public void onRetryLimitReached() {
        if (getContext() != null) {
            if (callbacks != null) {
                callbacks.setPosition(R.string.err_add_transport_card_blocked);
            }
        }
        if (callbacks != null) {
            callbacks.hideLoading();
        }
    }

    /**
     * Passes the lock state straight to the host's loading indicator.
     */
    @Override
    public void setScreenLocked(boolean locked) {
        callbacks.setLoading(locked);
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Forwards the appeal request for this tag to the host.
     */
    @Override
    public void onAppealRequested(long tagId) {
        callbacks.openAppeal(tagId);
    }

    /**
     * Accounts count as present when the host's navigation shows the accounts item; no account
     * data is read here.
     */
    @Override
    public boolean hasAccounts() {
        return this.callbacks.isItemVisible(ItemType.ACCOUNTS);
    }

    /**
     * Stores the chosen account locally, then shows its formatted balance in the host and as a
     * toast.
     */
    @Override
    public void onAccountSelected(Account account) {
        App.getBoxStore().boxFor(Account.class).put(account);
        callbacks.showBalance(account.formatBalance());
        callbacks.showToast("Current balance: " + account.formatBalance());
    }

    /**
     * Public entry for finishing a top-up from outside the dialog callbacks; it turns the spinner
     * on itself before reloading.
     */
    public void onTopupDone() {
        callbacks.showMessage(R.string.msg_stt_topup_success);
        swipeRefresh.setRefreshing(true);
        reloadTags();
    }

    // Saved choice: 0 asks the user, 1 pays without location, otherwise the device location is used
    private void startQrPayment() {
        // The choice dialog uses request code 1, handled by onButtonSelected; its buttons are
        // Cancel, No and Yes at indexes 0, 1 and 2. In the location branch, either check may show
        // UI and return false, which ends this attempt until that UI completes.
        int locationSetting = SecurePrefs.getIntPref("qrPaymentLocationIndex");
        if (locationSetting == 0) {
            ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(1, getString(R.string.f_tags_qr_location_header),
                    getString(R.string.f_tags_qr_location_message),
                    getString(R.string.f_tags_qr_location_checkbox), false,
                    new String[]{getString(R.string.btn_cancel), getString(R.string.btn_no), getString(R.string.btn_yes)},
                    2);
            dialog.show(getChildFragmentManager(), ChoiceDialogFragment.class.getSimpleName());
        } else if (locationSetting == 1) {
            showLocationPicker(0, 0);
        } else if (ensureLocationEnabled() && hasLocationPermission()) {
            NullSafePair<Double, Double> coords = getLastKnownLatLng();
            showLocationPicker(coords.first, coords.second);
        }
    }

    /**
     * Returns false when the permission is missing and, as a side effect, requests it with code 1,
     * the code that onRequestPermissionsResult checks.
     */
    private boolean hasLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(App.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Tries GPS first, then the network provider, and falls back to 0,0 when neither has a fix.
     * Callers reach it only after the fine location permission has been checked or granted.
     */
    @SuppressLint("MissingPermission")
    private NullSafePair<Double, Double> getLastKnownLatLng() {
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        double lat = location == null ? 0 : location.getLatitude();
        double lng = location == null ? 0 : location.getLongitude();
        return NullSafePair.of(lat, lng);
    }

    /**
     * Returns false when detached. When location services are off, it shows a dialog that can open
     * system settings and returns false, so the caller stops; the user has to start the payment
     * again afterwards.
     */
    private boolean ensureLocationEnabled() {
        if (getContext() == null) {
            return false;
        }
        if (LocationManagerCompat.isLocationEnabled((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE))) {
            return true;
        }
        String title = getString(R.string.dlg_enable_location_title);
        String message = getString(R.string.dlg_enable_location_message);
        String button = getString(R.string.dlg_enable_location_btn);
        Runnable onConfirm = this::openLocationSettings;
        AppUtils.showConfirmCancelDialog(getContext(), title, message, button, android.R.drawable.ic_dialog_alert,
                onConfirm, null);
        return false;
    }

    /**
     * Opens the system location settings screen.
     */
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getContext().startActivity(intent);
    }

    /**
     * Both dialogs are shown in the child fragment manager and tagged with their simple class
     * name; mode alone decides which one is used.
     */
    @SuppressLint("MissingPermission")
    private void showLocationPicker(double latStart, double lngStart) {
        DialogFragment dialog;
        FragmentManager fragmentManager;
        Class dialogClass;
        if (mode == TagsFragment.PayMode.TYPE_CODE) {
            dialog = CodePayDialog.newInstance(null, latStart, lngStart);
            fragmentManager = this.getChildFragmentManager();
            dialogClass = CodePayDialog.class;
        } else {
            dialog = QrScanDialog.newInstance(latStart, lngStart);
            fragmentManager = this.getChildFragmentManager();
            dialogClass = QrScanDialog.class;
        }

        dialog.show(fragmentManager, dialogClass.getSimpleName());
    }

    /**
     * Accepts a fare only if it is a QR payment fare and its id matches the query's route number.
     */
    private static boolean matchesPaymentFare(RouteStopQuery query, Fare fare) {
        return fare.isQrPayment() && fare.getId() == query.routeNumber;
    }

    /**
     * Does nothing when detached or when the result carries an error. An empty fare list shows the
     * no-fare error. If NfcTagQueries.anyAccountMatches rejects the fares, insufficient funds is
     * shown; otherwise QrPayDialog opens with the fares, stop label, stop name and coordinates.
     */
    private void onQrFaresForCode(RouteStopQuery query, double lat, double lng, Result result) {
        if (getContext() != null && result.error == null) {
            if (((List) result.getValue()).size() == 0) {
                this.callbacks.showError(getString(R.string.error_no_qr_fare));
            } else {
                if (NfcTagQueries.anyAccountMatches((List) result.getValue())) {
                    QrPayDialog.newInstance(new ArrayList<>((Collection) result.getValue()), query.stopLabel, query.stopName, lat, lng)
                            .show(this.getChildFragmentManager(), QrPayDialog.class.getSimpleName());
                } else {
                    this.callbacks.showError(getString(R.string.err_insufficient_funds));
                }
            }
        }
    }

    /**
     * Same checks as onQrFaresForCode, but success opens CodePayDialog with the fares and stop
     * name wrapped in FareArgs.
     */
    private void onQrFaresForTopup(RouteStopQuery query, double lat, double lng, Result result) {
        if (getContext() != null && result.error == null) {
            if (((List) result.getValue()).size() == 0) {
                this.callbacks.showError(getString(R.string.error_no_qr_fare));
            } else {
                if (NfcTagQueries.anyAccountMatches((List<Fare>) result.getValue())) {
                    CodePayDialog.newInstance(new CodePayDialog.FareArgs(new ArrayList<>((Collection) result.getValue()), query.stopName), lat, lng)
                            .show(this.getChildFragmentManager(), CodePayDialog.class.getSimpleName());
                } else {
                    this.callbacks.showError(getString(R.string.err_insufficient_funds));
                }
            }
        }
    }

    /**
     * Sends the entered code in the position where onScanned passes the stop name, keeps only QR
     * payment fares, and passes false where onScanned passes true.
     */
    @Override
    public void checkCode(String code, Consumer<Result<List<Fare>>> callback) {
        this.callbacks.fetchTickets(null, code, null, false,
                Fare::isQrPayment,
                callback);
    }

    /**
     * Fetches fares with no route or stop restriction, using the caller's filter.
     */
    @Override
    public void loadFares(Predicate<Fare> filter, Consumer<Result<List<Fare>>> callback) {
        this.callbacks.fetchTickets(null, null, null, false,
                filter, callback);
    }

    /**
     * Opens the block dialog with action 5, prefilled with the tag's data. Its confirm and skip
     * results come back through onConfirmed and onSkipped with that code.
     */
    @Override
    public void onTagOpened(NfcTag tag) {
        TagInputDialog.newInstance(5,
                        tag,
                        getString(R.string.f_tags_block_dlg_title),
                        getString(R.string.f_tags_block_dlg_msg),
                        getString(R.string.f_tags_block_dlg_label), tag.getData(), android.text.InputType.TYPE_CLASS_TEXT, false)
                .show(getChildFragmentManager(), TagInputDialog.class.getCanonicalName());
    }

    @Override
    public void onTagUnlocked(NfcTag tag) {
        TopUpHelper.showTopUpForTag(this, this.callbacks, tag);
    }

    /**
     * Returns null for every value, so the input dialog accepts any text.
     */
    @Override
    public String validateInput(int action, String value) {
        return null;
    }

    /**
     * Refuses non-bank tags when no accounts exist. Virtual cards, and tags that are neither bank
     * cards nor QR, open TagEditDialog; other bank cards and QR tags open EditCardDialog. A
     * virtual bank card goes to TagEditDialog because the virtual check comes first. Either dialog
     * is tagged with EditCardDialog's name.
     */
    @Override
    public void onTagShared(NfcTag tag) {
        if (TagsFragment.countAccounts() < 1 && !tag.isBankCard()) {
            if (getContext() != null)
                callbacks.showError(getString(R.string.f_tags_error_no_accounts));
            return;
        }
        boolean showAccounts = callbacks.isItemVisible(ItemType.ACCOUNTS);
        DialogFragment dialog;
        if (tag.isVirtualCard() || (!tag.isBankCard() && !tag.isQr())) {
            dialog = TagEditDialog.newInstance(tag, showAccounts);
        } else {
            dialog = EditCardDialog.newInstance(tag);
        }
        dialog.show(getChildFragmentManager(), EditCardDialog.class.getSimpleName());
    }

    /**
     * Handles the location choice from startQrPayment. With the checkbox ticked the chosen index
     * is saved; otherwise 0 is saved, so the question is asked again next time. Index 1 pays
     * without location, index 2 tries the device location, and Cancel (0) opens nothing.
     */
    @Override
    public void onButtonSelected(int action, int selectedButton, boolean isDefault) {
        if (action == 1) {
            if (isDefault) {
                SecurePrefs.putIntPref("qrPaymentLocationIndex", selectedButton);
            } else {
                SecurePrefs.putIntPref("qrPaymentLocationIndex", 0);
            }
            if (selectedButton == 1) {
                showLocationPicker(0, 0);
            } else if (selectedButton == 2) {
                if (ensureLocationEnabled() && hasLocationPermission()) {
                    NullSafePair<Double, Double> coords = getLastKnownLatLng();
                    showLocationPicker(coords.first, coords.second);
                }
            }
        }
    }

    /**
     * Forwards to the host's appeal screen for this tag.
     */
    @Override
    public void onRemoved(long tagId) {
        callbacks.openAppeal(tagId);
    }

    /**
     * Stores the purchase only when conversion succeeds, with the purchase date set to the local
     * current time. The success message is shown in both cases.
     */
    @Override
    public void onFareBought(TicketRaw result) {
        PurchasedSubscription subscription = PurchasedSubscription.fromTicketRaw(result);
        if (subscription != null) {
            subscription.purchaseDate = new Date();
            App.getBoxStore().boxFor(PurchasedSubscription.class).put(subscription);
        }
        this.callbacks.showMessage(R.string.msg_purchase_success);
    }

    /**
     * Opens the fare list dialog; the tag id is not used.
     */
    @Override
    public void onTagPositionChanged(long tagId) {
        FareListDialog.newInstance().show(this.getChildFragmentManager(), FareListDialog.class.getCanonicalName());
    }

    /**
     * Looks the tag up before the guard, so a tag missing from the local store ends the method
     * without a toast.
     */
    @Override
    public void onTagMoved(long tagId) {
        NfcTag tag = NfcTagQueries.findTagById(tagId);
        if (getContext() == null || callbacks == null || tag == null)
            return;
        callbacks.showToast(getString(R.string.msg_set_as_default_qr, tag.getName()));
    }

    /**
     * Has an empty body.
     */
    public void onCompleted(boolean result) {
    }

    /**
     * Passes the dialog's loading state to the host.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        this.callbacks.setLoading(loading);
    }

    /**
     * Skipping the block dialog still blocks the tag, sending null in place of the entered text.
     */
    @Override
    public void onSkipped(int i, NfcTag nfcTag) {
        if (i == 5) {
            onConfirmed(i, nfcTag, null);
        }
    }

    @Override
    public void onSheetDismissed() {
    }

    /**
     * Shows a fixed informational message dialog with request code 1; the tag id is not used.
     */
    @Override
    public void onTagDeleted(long tagId) {
        MessageDialog dialog = MessageDialog.newInstance(1,
                getString(R.string.txt_header_tag_info),
                getString(R.string.txt_header_tag_text),
                getString(R.string.btn_close), true, false, null);
        dialog.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
    }

    /**
     * The callbacks from here to the end of the class have empty bodies; these events change no
     * state in this fragment.
     */
    @Override
    public void onSkipped(int requestCode) {

    }

    @Override
    public void onClosed(Boolean result) {

    }

    @Override
    public void onAddTagDialogDismissed() {

    }

    @Override
    public void onNewCardDialogDismissed() {

    }

    @Override
    public void onVirtualCardDialogDismissed() {

    }

    @Override
    public void onDebtsDialogDismissed() {

    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onDismissed(long id) {

    }

    @Override
    public void onQrDialogDismissed() {

    }

    @Override
    public void onDialogDismissed(int requestCode, boolean confirmed, boolean disableNoChoice, Bundle data) {

    }

    @Override
    public void onDismissWithoutChoice(int requestCode, boolean noChoice) {

    }

    @Override
    public void onDismissed(boolean checked) {

    }

    @Override
    public void onDialogShown(int requestCode, MessageDialog dialog) {

    }
}
