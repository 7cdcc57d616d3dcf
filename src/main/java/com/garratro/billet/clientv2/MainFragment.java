/*
 * Runs the app's main screen: a drawer navigation panel and a bottom tab panel whose selections
 * swap child screens inside one container, plus the shared services those child screens call back
 * into. A selection goes to onItemSelected, which builds a new screen only when the visible one is
 * of a different type; replaceCurrentFragment then posts showFragment to the main thread, which
 * records currentFragment and commits the transaction. Each data fetch sets a progress message and
 * calls the transport client; the result goes through checkResponse into a deliver method that
 * converts raw rows, filters them by an optional predicate and hands the list to the caller's
 * consumer. Most other interface methods forward to the MainHost found in onAttach and cleared in
 * onDetach. onStart registers with EventBus and resumes NFC settings, and onStop undoes both, so
 * bus events only arrive while the fragment is started.
 */
package com.garratro.billet.clientv2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.accounts.AccountStore;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;

import app.moja.MojaStoreFragment;

import com.garratro.billet.clientv2.control.navigation.BottomNavigationPanel;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.control.navigation.NavigationPanel;
import com.garratro.billet.clientv2.events.EventsFragment;
import com.garratro.billet.clientv2.events.EventsTicketsFragment;
import com.garratro.billet.clientv2.events.ShopFragment;
import com.garratro.billet.clientv2.maps.BusMapFragment;
import com.garratro.billet.clientv2.maps.BusMapFragment2;
import com.garratro.billet.clientv2.maps.TripPlanFragment;
import com.garratro.billet.clientv2.subscriptions.SubscriptionsFragment;
import com.garratro.billet.clientv2.tiles.TilesFragment;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.ImageButtonColor;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.IntParcelable;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.firebase.messaging.FirebaseMessaging;

import app.draterel.DraterelDashFragment;

import enr.transit.maf.R;

import app.events.ExternalEventsFragment;
import app.events.TripsFragment;

import app.fare.Fare;

import app.feedback.FeedbackFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.transit.payment.LipaPaymentFragment;

import app.transit.ui.MainView;

import app.map.MapFragment;

import app.news.NewsListFragment;

import org.greenrobot.eventbus.ThreadMode;

import app.payment.NfcPayFragment;
import app.payment.NfcTagsFragment;
import app.payment.ShowQrFragment;
import payment.UserProfileFragment;
import app.payment.WalletFragment;

import app.core.SecurePrefs;

import app.qr.QrCrypto;

import app.query.NfcTagQueries;

import app.seats.TrainSearchFragment;

import app.stats.StatsFragment;
import app.stats.WithdrawalsFragment;

import tags.TagListFragment;
import tags.TagsFragment;

import app.tips.TipQueue;

import app.ui.AboutFragment;
import app.ui.ActiveTicketsFragment;
import app.ui.AssetImageFragment;
import app.ui.DashboardFragment;
import app.ui.DebugMenuFragment;
import app.ui.DirectoryFragment;
import app.ui.FavoritesFragment;
import app.ui.ScheduleFragment;
import app.ui.TicketHistoryFragment;

import app.util.AppUtils;

import view.ScreenView;
import view.StateFlag;

/**
 * Implements several listener and host interfaces so that child screens, dialogs and both
 * navigation panels can all call back into this one object. It can only attach to something that
 * implements MainHost.
 */
public class MainFragment extends Fragment implements TagsFragment.TagsHost, TopUpDialog.Listener, NavigationPanel.NavigationListener, MainView, ProfileDialog.OnPersonSavedListener, MessageDialog.DialogListener {

    /**
     * Resolved in onAttach from the context or the parent fragment, and set to null in onDetach.
     * Most forwarding methods dereference it without a check, so they must only be called while
     * the fragment is attached.
     */
    private MainHost host;
    /**
     * The screen last handed to showFragment, or the first child found after a state restore.
     * onItemSelected checks its type to avoid rebuilding the visible screen, and refreshCurrent
     * and handleBackPressed dispatch on it.
     */
    protected Fragment currentFragment;
    /**
     * Bound in onCreateView. Besides the menu items it shows the user profile, the balance,
     * badges, highlights and the version line.
     */
    private NavigationPanel navigationPanel;
    /**
     * Bound in onCreateView. It is collapsed to zero height when it has no items, and only then is
     * it left without a listener.
     */
    private BottomNavigationPanel bottomPanel;
    /**
     * Becomes true once the session-expired dialog has been shown and is never reset, so repeated
     * bus events show that dialog at most once per fragment instance.
     */
    private boolean sessionExpiredShown = false;
    /**
     * Contains the navigation panel. onMenuClicked opens it; a panel selection or a back press
     * closes it.
     */
    private androidx.drawerlayout.widget.DrawerLayout drawerLayout;

    /**
     * Contract for the activity or parent fragment that hosts this screen. Calls such as
     * showError, setLoading and schedule that this class makes on host come from ScreenView, which
     * this interface extends.
     */
    public interface MainHost extends ScreenView {
        boolean isAddCardBlocked();

        TipQueue getMenuHelper();

        void goBack();

        void hideLoading();

        void setProgressMessage(String message);

        void setProgressRes(int resId);

        void showIconRes(int resId);
    }

    /**
     * Chooses the screen for openDefaultItem by checking, in order, a news override, a tiles
     * override, the configured first menu item and finally the panel's first item. The first two
     * apply only if the drawer actually contains that item.
     */
    @Nullable
    private ItemType getDefaultItemType() {
        // The news list wins when string pref s14 is non-empty and the drawer has a NEWS_LIST
        // item; an empty or missing value falls through to the next check.
        if (!TextUtils.isEmpty(SecurePrefs.getStringPref("s14")) &&
                navigationPanel.hasItem(ItemType.NEWS_LIST)) {
            return ItemType.NEWS_LIST;
        }
        // The tiles screen is chosen only when the tilesUseStart flag is set and the drawer has a
        // TILES item.
        if (SecurePrefs.getBooleanPref("tilesUseStart") &&
                navigationPanel.hasItem(ItemType.TILES)) {
            return ItemType.TILES;
        }
        try {
            // valueOf matches the exact constant name and is case-sensitive. For example, a
            // configured value of "WALLET" gives ItemType.WALLET, while "wallet" throws and falls
            // through to the catch.
            return ItemType.valueOf(AppSettings.getInstance().getMenuFirstItem());
        } catch (IllegalArgumentException e) {
            // A configured name with no matching constant makes the panel's own first item the
            // default.
            return navigationPanel.getFirstItem();
        }
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment after process
     * death; callers use newInstance instead. It only writes a log line.
     */
    public MainFragment() {
        AppUtils.logDebug("INIT");
    }

    /**
     * Completion step for fetchAccounts. When checkResponse accepts the reply, each raw entry
     * becomes an Account, only entries that pass the predicate are kept (a null predicate keeps
     * all of them), and the list is sorted. In every other case the consumer receives null. The
     * consumer is called on every path, even when the fragment is stopped, so it must accept null.
     */
    private void deliverAccounts(String scenario, boolean quiet, Consumer<List<Account>> callback, Predicate<Account> predicate, @Nullable List<AccountRaw> rawList, @Nullable final RequestException error) {
        List<Account> response = null;
        // A true result guarantees that rawList is non-null, so the loop below cannot fail on a
        // null list.
        if (checkResponse(error, rawList, scenario, quiet)) {
            response = new ArrayList<>();
            for (AccountRaw raw : rawList) {
                Account account = Account.fromRaw(raw);
                if (predicate == null || predicate.test(account)) {
                    response.add(account);
                }
            }
            // The order comes from Account's own Comparable implementation, not from the server.
            Collections.sort(response);
        }
        callback.accept(response);
    }

    /**
     * Same pattern as deliverAccounts, but the reply is a page. checkResponse only tests the page
     * object, so the page's content list is checked separately, and an empty page body also yields
     * null. fetchEvents passes its forceFetch flag in as quiet.
     */
    private void deliverEvents(String scenario, boolean quiet, Consumer<List<EventEntry>> callback, Predicate<EventEntry> predicate, @Nullable Paged<EventEntryRaw> response, @Nullable final RequestException error) {
        List<EventEntry> entries = null;
        if (checkResponse(error, response, scenario, quiet) && (response != null && response.content != null)) {
            entries = new ArrayList<>();
            // Only the current page's content is converted; the offset of that page was chosen in
            // fetchEvents.
            for (EventEntryRaw raw : response.content) {
                EventEntry entry = EventEntry.fromRaw(raw);
                if (predicate == null || predicate.test(entry)) {
                    entries.add(entry);
                }
            }
            Collections.sort(entries);
        }
        callback.accept(entries);
    }

    /**
     * Completion step for fetchTickets. Unlike the other deliver methods it wraps the outcome in a
     * Result, so the caller can tell an error apart from an empty list. It returns without calling
     * the consumer at all when the fragment has no context. The quiet flag works the opposite way
     * here: errors are shown on screen only when it is true.
     */
    private void deliverFares(String scenario, boolean quiet, String code, Consumer<Result<List<Fare>>> callback, Predicate<Fare> predicate, @Nullable List<FareRaw> faresRaw, @Nullable final RequestException error) {
        if (getContext() == null) {
            return;
        }

        // Clears the progress message that fetchTickets set when it was given a scenario.
        if (scenario != null) {
            setSearchQuery(null);
        }

        Result<List<Fare>> response;
        if (error != null) {
            // When the error's sub-code is 4 and a code was supplied, the code is formatted into
            // the code-not-found message with a trailing space; for example, code A12 is inserted
            // as "A12 ". Any other error shows the exception's own user message.
            if (quiet && error.subCode == 4 && !TextUtils.isEmpty(code)) {
                host.showError(getString(R.string.err_transport_code_not_found, code + " "));
            } else if (quiet) {
                host.showError(error.getUserMessage(getContext()));
            }
            // The Result carries the quiet flag, so the consumer knows whether the error has
            // already been shown.
            response = Result.error(error, quiet);
        } else if (faresRaw == null) {
            String errorMessage = getString(R.string.err_server_neutral);
            if (quiet) {
                host.showError(errorMessage);
            }
            response = Result.error(RequestException.unexpectedResponse(errorMessage), quiet);
        } else {
            final ArrayList<Fare> faresParsed = new ArrayList<>();
            for (FareRaw raw : faresRaw) {
                // One raw fare can expand into several Fare objects, and the predicate is applied
                // to each expanded fare. No sort is applied, so the order follows the server list
                // and then the order of expansion.
                final List<Fare> fares = Fare.createFares(getContext(), raw);
                for (Fare fare: fares) {
                    if (predicate == null || predicate.test(fare)) {
                        faresParsed.add(fare);
                    }
                }
            }
            response = Result.success(faresParsed);
        }
        callback.accept(response);
    }

    /**
     * Like deliverAccounts, except that stubFromTicket may return null: raw tickets that yield no
     * stub are dropped, and the server's order is kept because no sort is applied.
     */
    private void deliverSubscriptions(String scenario, boolean quiet, Consumer<List<SubscriptionStub>> callback, Predicate<SubscriptionStub> predicate, @Nullable List<TicketRaw> rawList, @Nullable final RequestException error) {
        if (!checkResponse(error, rawList, scenario, quiet)) {
            callback.accept(null);
            return;
        }
        final ArrayList<SubscriptionStub> responseParsed = new ArrayList<>();
        for (TicketRaw raw : rawList) {
            SubscriptionStub pass = SubscriptionStub.stubFromTicket(raw);
            if (pass != null && (predicate == null || predicate.test(pass))) {
                responseParsed.add(pass);
            }
        }
        callback.accept(responseParsed);
    }

    /**
     * Raw tags for which fromTagRaw returns null are dropped before the predicate runs, and the
     * survivors are sorted by NfcTag's natural order. On a rejected reply the consumer receives
     * null.
     */
    private void deliverNfcTags(String scenario, boolean quiet, Consumer<List<NfcTag>> callback, Predicate<NfcTag> predicate, @Nullable List<TagRaw> rawList, @Nullable final RequestException error) {
        List<NfcTag> responseParsed = null;
        if (checkResponse(error, rawList, scenario, quiet)) {
            responseParsed = new ArrayList<>();
            for (TagRaw raw : rawList) {
                NfcTag tag = NfcTag.fromTagRaw(raw);
                if (tag != null && (predicate == null || predicate.test(tag))) {
                    responseParsed.add(tag);
                }
            }
            Collections.sort(responseParsed);
        }
        callback.accept(responseParsed);
    }

    /**
     * Ignores errors and empty replies, and also results that arrive after the fragment has lost
     * its context or before the panel exists. The stored profile is merged first, and then the
     * fresh response is shown in the drawer.
     */
    private void onUserProfileLoaded(@Nullable UserProfile response, @Nullable final RequestException error) {
        if (error != null || response == null || getContext() == null || navigationPanel == null) {
            return;
        }
        UserProfile.mergeWithStored(response);
        navigationPanel.setUserProfile(response);
    }

    /**
     * Re-enables the button only when the Result carries no error; a failed Result leaves it
     * disabled.
     */
    private void onButtonResult(@Nullable ImageButtonColor button, Result<List<Account>> result) {
        if (getContext() == null) {
            return;
        }
        if (result.error == null && button != null) {
            button.setEnabled(true);
        }
    }

    /**
     * Result handler for onBalanceRefresh. The button is re-enabled whether the request succeeded
     * or failed, undoing the disable done before the request. On success only the first raw
     * account, in server order, is used: its formatted balance goes to the drawer and the account
     * is stored.
     */
    private void onAccountsLoaded(@Nullable ImageButtonColor button, @Nullable List<AccountRaw> rawList, @Nullable final RequestException error) {
        if (getContext() == null) {
            return;
        }
        if (button != null) {
            button.setEnabled(true);
        }
        if (error == null && rawList != null && rawList.size() > 0) {
            Account account = Account.fromRaw(rawList.get(0));
            navigationPanel.setBalance(account.formatBalance());
            App.getBoxStore().boxFor(Account.class).put(account);
        }
    }

    /**
     * A null list, which is what deliverNfcTags produces on failure, is skipped, so a failed
     * startup fetch leaves the saved tags unchanged.
     */
    private static void cacheNfcTags(List<NfcTag> list) {
        if (list != null) {
            NfcTagQueries.saveTags(list);
        }
    }

    /**
     * Consumer for the startup account fetch; it receives exactly the list that deliverAccounts
     * produced and writes it to the Account box.
     */
    private static void cacheAccounts(List<Account> list) {
        App.getBoxStore().boxFor(Account.class).put(list);
    }

    /**
     * Consumer for the startup subscription fetch; it writes the parsed stubs to their box.
     */
    private static void cacheSubscriptions(List<SubscriptionStub> list) {
        App.getBoxStore().boxFor(SubscriptionStub.class).put(list);
    }

    /**
     * Must run on the main thread; replaceCurrentFragment posts it there. currentFragment is
     * assigned before the transaction, so type checks see the new screen as soon as this method
     * runs. The tip queue returned by getRouter is cleared on every screen change.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        currentFragment = fragment;

        if (getRouter() != null) {
            getRouter().clear();
        }
        FragmentManager fm = getChildFragmentManager();
        // true adds the new screen on top of the container with an animation; false replaces the
        // container's content instead.
        if (addToBackStack) {
            CustomFragmentContainerRelative.addFragmentAnimated(R.id.fragment_container, fm, currentFragment);
        } else {
            CustomFragmentContainerRelative.replaceFragmentOptionalBackStack(R.id.fragment_container, fm, currentFragment, true);
        }
    }

    /**
     * Sends a messaging token to the backend together with the device's instance id and an
     * optional numeric client id. Empty tokens are logged and not sent. A null callback is passed,
     * so the outcome of the registration is not observed here.
     */
    private static void uploadFcmToken(Long clientId, String token) {
        if (TextUtils.isEmpty(token)) {
            AppUtils.logDebug("----- RECEIVED EMPTY FCM TOKEN");
            return;
        }
        String deviceId = SecurePrefs.getInstance().getInstanceId();
        AppUtils.logDebug("----- UPLOAD FCM TOKEN for device: " + deviceId);
        TransportApiClient.getInstance().registerFcmToken(token, deviceId, clientId, null);
    }

    /**
     * Sends a single profile request; its result arrives in onUserProfileLoaded.
     */
    private void subscribeUserProfile() {
        TransportApiClient.ResultCallback<UserProfile> profileLoaded = this::onUserProfileLoaded;
        TransportApiClient.getInstance().getUserProfile(profileLoaded);
    }

    /**
     * Attaches an empty arguments bundle, so getArguments is non-null in the new fragment.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works out the client id from the configured city server id, or from string pref s11 when
     * that id is empty, and then requests the current messaging token asynchronously. Only a
     * success listener is attached, so a failed token request uploads nothing. This runs on every
     * onStart, so the token is sent again each time the fragment starts.
     */
    private void fetchFcmToken() {
        String value = TextUtils.isEmpty(AppSettings.getInstance().getCityServerId()) ? SecurePrefs.getStringPref("s11") : AppSettings.getInstance().getCityServerId();
        Long parsedId = null;
        try {
            // A value of "42" parses to 42L; a null value becomes "" and, like any non-numeric
            // text, throws and leaves the id null.
            parsedId = Long.parseLong(value == null ? "" : value);
        } catch (Exception e) {
            // no numeric id, the token is uploaded without it
        }
        // The lambda below needs an effectively final copy of the parsed id.
        final Long clientId = parsedId;
        // The token arrives later on the listener's thread, and uploadFcmToken is static, so it
        // does not depend on the fragment still being attached.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> uploadFcmToken(clientId, token));
    }

    /**
     * Shared acceptance gate for every deliver method except deliverFares. It returns true only
     * when the fragment is at least STARTED, has a context, received no error and got non-null
     * data. An error message is shown unless the request was canceled or quiet is set; missing
     * data shows the neutral status unless quiet is set.
     */
    private boolean checkResponse(@Nullable final RequestException error, @Nullable final Object data, String scenario, boolean quiet) {
        // When a scenario was given, the progress message is cleared before the lifecycle check,
        // so it is reset even when the reply is then dropped because the fragment has stopped.
        if (scenario != null && getContext() != null) {
            setSearchQuery(null);
        }
        // A reply that arrives while the fragment is stopped is rejected silently, and the deliver
        // method then passes null to its consumer.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || getContext() == null) {
            return false;
        }
        if (error != null) {
            if (!error.isCanceled() && !quiet) {
                host.showError(error.getUserMessage(getContext()));
            }
            return false;
        }
        if (data == null) {
            if (!quiet) {
                host.showStatus(R.string.err_server_neutral);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isAddCardBlocked() {
        return host.isAddCardBlocked();
    }

    /**
     * Confirmation requests are carried out through the host's delayed scheduler; the delay is
     * passed through unchanged.
     */
    @Override
    public void askConfirm(int delay, Runnable action) {
        host.schedule(delay, action);
    }

    @Override
    public void selectTab(int resId) {
        host.showTitleRes(resId);
    }

    @Override
    public void openScreen(String target) {
        host.showMessage(target);
    }

    /**
     * Switches the content area to the screen for the chosen item. Each case builds a new screen
     * only when the current one is not already of that type, so picking the visible item again
     * keeps its state. Most cases leave the new screen in fragment and it is shown unanimated at
     * the end. A few cases show it at once with clickOnList as the animation flag and then clear
     * fragment so it is not replaced a second time. Both panels are updated for every handled
     * type.
     */
    @Override
    public void onItemSelected(ItemType type, boolean clickOnList) {
        Fragment fragment = null;
        switch (type) {
            case CARDS_ALL: {
                if (!(currentFragment instanceof TagsFragment)) {
                    fragment = TagsFragment.newInstance();
                }
                break;
            }
            case ACCOUNTS: {
                if (!(currentFragment instanceof AccountListFragment)) {
                    fragment = AccountListFragment.newInstance();
                }
                break;
            }
            case ROUTES_MAP: {
                if (!(currentFragment instanceof MapFragment)) {
                    fragment = MapFragment.newInstance();
                }
                break;
            }
            case STORE_FARE: {
                if (!(currentFragment instanceof SubscriptionsFragment)) {
                    fragment = SubscriptionsFragment.newInstance();
                }
                break;
            }
            case EVENTS: {
                if (!(currentFragment instanceof TripsFragment)) {
                    fragment = TripsFragment.newInstance();
                }
                break;
            }
            case TICKET_SEARCH: {
                if (!(currentFragment instanceof TrainSearchFragment)) {
                    fragment = TrainSearchFragment.newInstance();
                }
                break;
            }
            case TICKETS_ACTIVE: {
                if (!(currentFragment instanceof ActiveTicketsFragment)) {
                    fragment = ActiveTicketsFragment.newInstance();
                }
                break;
            }
            case SAVED_SEARCHES: {
                if (!(currentFragment instanceof FavoritesFragment)) {
                    fragment = FavoritesFragment.newInstance();
                }
                break;
            }
            case TICKETS_HISTORY: {
                if (!(currentFragment instanceof TicketHistoryFragment)) {
                    fragment = TicketHistoryFragment.newInstance();
                }
                break;
            }
            case PASSENGER_PROFILES: {
                if (!(currentFragment instanceof ProfileListFragment)) {
                    fragment = ProfileListFragment.newInstance();
                }
                break;
            }
            case REPORTS: {
                if (!(currentFragment instanceof DashboardFragment)) {
                    fragment = DashboardFragment.newInstance();
                }
                break;
            }
            case DASHBOARD: {
                if (!(currentFragment instanceof DraterelDashFragment)) {
                    fragment = DraterelDashFragment.newInstance();
                }
                break;
            }
            case DIRECTORIES: {
                if (!(currentFragment instanceof DirectoryFragment)) {
                    fragment = DirectoryFragment.newInstance();
                }
                break;
            }
            case FEEDBACK: {
                // Opens the host's info screen only when a support email is configured and the
                // fragment is attached; the visible screen does not change.
                if (!TextUtils.isEmpty(AppSettings.getInstance().getSupportEmail()) && getContext() != null) {
                    host.showInfo(null, null, "v5.16721.enr.release", true, true, false, true, true);
                }
                break;
            }
            case LOGOUT: {
                // Only turns off the host's loading indicator; the content screen stays as it is.
                setRefreshing(false);
                break;
            }
            case SETTINGS: {
                // SETTINGS and SETTINGS_SHORT build the same screen type; they differ only in
                // whether clickOnList controls the animation.
                if (!(currentFragment instanceof SettingsFragment)) {
                    fragment = SettingsFragment.newInstance();
                }
                break;
            }
            case TILES: {
                if (!(currentFragment instanceof TilesFragment)) {
                    fragment = TilesFragment.newInstance();
                }
                break;
            }
            case TICKET_SEARCH_BUS: {
                if (!(currentFragment instanceof MojaStoreFragment)) {
                    fragment = MojaStoreFragment.newInstance();
                }
                break;
            }
            case DEBUG: {
                if (!(currentFragment instanceof DebugMenuFragment)) {
                    fragment = DebugMenuFragment.newInstance();
                }
                break;
            }
            case UPCOMING_EVENTS: {
                if (!(currentFragment instanceof EventsFragment)) {
                    fragment = EventsFragment.newInstance();
                }
                break;
            }
            case EVENT_TICKETS: {
                if (!(currentFragment instanceof EventsTicketsFragment)) {
                    fragment = EventsTicketsFragment.newInstance();
                }
                break;
            }
            case SHOP: {
                if (!(currentFragment instanceof ShopFragment)) {
                    fragment = ShopFragment.newInstance();
                }
                break;
            }
            case ROUTES_MAP_TRACK: {
                if (!(currentFragment instanceof BusMapFragment)) {
                    fragment = BusMapFragment.newInstance();
                }
                break;
            }
            case SHOW_QR: {
                if (!(currentFragment instanceof ShowQrFragment)) {
                    fragment = ShowQrFragment.newInstance();
                }
                break;
            }
            case WALLET: {
                if (!(currentFragment instanceof WalletFragment)) {
                    fragment = WalletFragment.newInstance();
                }
                break;
            }
            case CARDS_LIST: {
                if (!(currentFragment instanceof NfcTagsFragment)) {
                    fragment = NfcTagsFragment.newInstance();
                    // Shown immediately with the caller's animation flag; clearing fragment skips
                    // the unanimated replace after the switch.
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case SETTINGS_SHORT: {
                if (!(currentFragment instanceof SettingsFragment)) {
                    fragment = SettingsFragment.newInstance();
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case USER_PROFILE: {
                if (!(currentFragment instanceof UserProfileFragment)) {
                    fragment = UserProfileFragment.newInstance();
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case TRIP_PLAN: {
                if (!(currentFragment instanceof TripPlanFragment)) {
                    fragment = TripPlanFragment.newInstance();
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case ABOUT: {
                if (!(currentFragment instanceof AboutFragment)) {
                    fragment = AboutFragment.newInstance();
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case SCHEDULE: {
                if (!(currentFragment instanceof ScheduleFragment)) {
                    fragment = ScheduleFragment.newInstance();
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case SHOW_NFC: {
                if (!(currentFragment instanceof NfcPayFragment)) {
                    fragment = NfcPayFragment.newInstance();
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case LIPA_MAIN: {
                if (!(currentFragment instanceof LipaPaymentFragment)) {
                    fragment = LipaPaymentFragment.newInstance();
                }
                break;
            }
            case LIPA_WALLET: {
                // Written with its full package because the WalletFragment name is already taken
                // by the app.payment import; the same applies to the TripsFragment below.
                if (!(currentFragment instanceof app.transit.payment.WalletFragment)) {
                    fragment = app.transit.payment.WalletFragment.newInstance();
                }
                break;
            }
            case LIPA_EVENTS: {
                if (!(currentFragment instanceof app.transit.payment.TripsFragment)) {
                    fragment = app.transit.payment.TripsFragment.newInstance();
                }
                break;
            }
            case NEWS_LIST: {
                if (!(currentFragment instanceof NewsListFragment)) {
                    fragment = NewsListFragment.newInstance();
                }
                break;
            }
            case SHARE_OPINION: {
                if (!(currentFragment instanceof FeedbackFragment)) {
                    fragment = FeedbackFragment.newInstance();
                }
                break;
            }
            case VIEW_ASSETS_IMAGE: {
                // Besides the type check, an asset screen is rebuilt when the current one cannot
                // handle this item's parameter, so moving between two asset items with different
                // parameters replaces the screen.
                Fragment fr = this.currentFragment;
                if (!(fr instanceof AssetImageFragment) ||
                        !((AssetImageFragment) fr).canHandle(type.fragmentParameter)) {
                    fragment = AssetImageFragment.newInstance(type.fragmentParameter);
                    replaceCurrentFragment(fragment, clickOnList);
                    fragment = null;
                }
                break;
            }
            case MAPS_EX: {
                if (!(currentFragment instanceof BusMapFragment2)) {
                    fragment = BusMapFragment2.newInstance();
                }
                break;
            }
            case DRIVER_YEMEN: {
                if (!(currentFragment instanceof app.stats.WalletFragment)) {
                    // A third, separately qualified WalletFragment is used here, from the stats
                    // package.
                    fragment = app.stats.WalletFragment.newInstance();
                }
                break;
            }
            case DRIVER_YEMEN_STATS: {
                if (!(currentFragment instanceof StatsFragment)) {
                    // This screen is built through create rather than newInstance.
                    fragment = StatsFragment.create();
                }
                break;
            }
            case WITHDRAW_YEMEN: {
                if (!(currentFragment instanceof WithdrawalsFragment)) {
                    fragment = WithdrawalsFragment.newInstance();
                }
                break;
            }
            case CARDS_DSK: {
                if (!(currentFragment instanceof TagListFragment)) {
                    fragment = TagListFragment.newInstance();
                }
                break;
            }
            case E_WALLET_EVENTS: {
                if (!(currentFragment instanceof ExternalEventsFragment)) {
                    fragment = ExternalEventsFragment.newInstance();
                }
                break;
            }
            default: {
                // Any ItemType without a case here fails loudly, so each new constant needs a
                // matching case.
                throw new IllegalArgumentException("Unknown ItemType: " + type.name());
            }
        }
        if (fragment != null) {
            // Default path for cases that did not show their screen themselves; these switches are
            // never animated.
            replaceCurrentFragment(fragment, false);
        }
        // The selection is synced on both panels even when no new screen was built.
        navigationPanel.setSelectedItem(type);
        bottomPanel.setSelectedItem(type);
    }

    @Override
    public void openPurchase(String amount, String orderId, String email, boolean showPromoSection, boolean showConditionsSection, boolean showOtherSection, boolean allowSeparateOrdering, boolean showAllItems) {
        // Every flag is forwarded to the host's info screen in the same order it was received.
        host.showInfo(amount, orderId, email, showPromoSection, showConditionsSection, showOtherSection, allowSeparateOrdering, showAllItems);
    }

    /**
     * Tells the visible screen that a top-up finished, calling whichever top-up hook that screen
     * type has. Only a result code of 1 does anything, and screens not listed here are not
     * notified. WalletFragment here is the app.payment type.
     */
    public void refreshCurrent(int resultCode) {
        if (resultCode == 1) {
            if (currentFragment instanceof TagsFragment) {
                ((TagsFragment) currentFragment).onTopUpSuccess();
            } else if (currentFragment instanceof TilesFragment) {
                ((TilesFragment) currentFragment).onTopUpSuccess();
            } else if (currentFragment instanceof WalletFragment) {
                ((WalletFragment) currentFragment).onTopupSuccess();
            } else if (currentFragment instanceof NfcTagsFragment) {
                ((NfcTagsFragment) currentFragment).onTopupDone();
            } else if (currentFragment instanceof ShowQrFragment) {
                ((ShowQrFragment) currentFragment).onTopUpSuccess();
            } else if (currentFragment instanceof NfcPayFragment) {
                ((NfcPayFragment) currentFragment).onTopupSuccess();
            }
        }
    }

    @Override
    public void fetchAccounts(String scenario, boolean quiet, Predicate<Account> predicate, Consumer<List<Account>> callback) {
        // The lambda captures all request parameters, so the reply is interpreted with the same
        // scenario, quiet flag and predicate that the request was made with.
        TransportApiClient.ResultCallback<List<AccountRaw>> call = (list, error) -> deliverAccounts(scenario, quiet, callback, predicate, list, error);
        // A non-null scenario becomes the progress message until checkResponse clears it; a null
        // scenario leaves the current message untouched.
        if (scenario != null) {
            setSearchQuery(scenario);
        }
        TransportApiClient.getInstance().getAccounts(call);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        host.setLoading(refreshing);
    }

    @Override
    public void refreshList() {
        // Re-reads the stored profile into the drawer without sending a network request.
        navigationPanel.setUserProfile(UserProfile.getStored());
    }

    @Override
    public void selectAccount(Long accountId) {
        if (getContext() != null) {
            // An id of 0 sends null as the second argument; any other id is formatted, so for
            // example 15 becomes "\neventId: 15".
            host.showInfo(null, accountId == 0 ? null : "\neventId: " + accountId, "v5.16721.enr.release", true, false, false, true, true);
        }
    }

    /**
     * Tries the installed app first by restricting the intent to its package and using its resolve
     * URI; any exception, such as the activity not being found, falls back to the web profile
     * link.
     */
    @Override
    public void openTelegram(String target) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("org.telegram.messenger");
            intent.setData(Uri.parse("tg://resolve?domain=" + target));
            startActivity(intent);
        } catch (Exception e2) {
            Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telegram.me/" + target));
            startActivity(openUrl);
        }
    }

    @Override
    public void fetchEvents(String query, boolean forceFetch, String sortField, List<String> statuses, List<Long> accounts, int offset, Predicate<EventEntry> eventPredicate, Consumer<List<EventEntry>> callback) {
        // forceFetch is passed as the quiet flag and query as the scenario. The sort field, status
        // filter, account filter and offset are applied by the server; the predicate is applied
        // afterwards to the returned page only.
        TransportApiClient.ResultCallback<Paged<EventEntryRaw>> call = (response, error) -> deliverEvents(query, forceFetch, callback, eventPredicate, response, error);
        if (query != null) {
            setSearchQuery(query);
        }
        TransportApiClient.getInstance().getEventEntries(sortField, statuses, accounts, offset, call);
    }

    @Override
    public long getSelectedId() {
        // Reads a locally stored long preference; no request is made.
        return SecurePrefs.getLongPref("lastTotalBalance");
    }

    @Override
    public void onDialogShown(int dialogId, MessageDialog dialog) {

    }

    @Override
    public void setBalance(String balance) {
        // The balance is shown only in the drawer panel; showBalance below routes here as well.
        navigationPanel.setBalance(balance);
    }

    @Override
    public void showBalance(String balance) {
        setBalance(balance);
    }

    @Override
    public void setItemCount(ItemType type, int count) {
        navigationPanel.setItemCount(type, count);
    }

    @Override
    public AccountStore getAccount() {
        // The host's navigator serves as the account store; getAccountStore returns the same
        // object, and onCreateView asks it for the login used to initialise QR crypto.
        return host.getNavigator();
    }

    @Override
    public AccountStore getAccountStore() {
        return getAccount();
    }

    // MessageDialog.DialogListener
    @Override
    public void onDialogDismissed(int dialogId, boolean canceled, boolean buttonPositive, Bundle params) {
        // Dialog id 1 is the session-expired dialog opened in onReceive: its positive button turns
        // on the host's loading state. Other dialog ids are ignored.
        switch (dialogId) {
            case 1: {
                if (buttonPositive) {
                    host.setLoading(true);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Writes an audit entry with the new screen's class name and then posts showFragment to the
     * main thread, so it can be called from network callbacks. currentFragment changes only when
     * that posted task runs.
     */
    protected void replaceCurrentFragment(Fragment fragment, boolean animate) {
        AuditEvent.log("log", "FragmentMain.replaceCurrentFragment: " + fragment.getClass().getName());
        AppUtils.logDebug("REPLACE TO FRAGMENT: " + fragment.getClass().getSimpleName());
        AppUtils.runOnMainThread(() -> showFragment(fragment, animate));
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading flag is passed to the host's setEnabled unchanged.
        host.setEnabled(loading);
    }

    @Override
    public void showConfirmation(int delay, Runnable action) {
        host.showStickyHint(delay, action);
    }

    /**
     * Reloads the balance, but only when settings allow account balances; otherwise nothing
     * happens and the button keeps its state. The button is disabled for the duration of the
     * request, and onAccountsLoaded re-enables it. It may be null, as in the refresh made from
     * onViewStateRestored.
     */
    @Override
    public void onBalanceRefresh(@Nullable ImageButtonColor button) {
        TransportApiClient.ResultCallback<List<AccountRaw>> accountCallback = (list, error) ->
                onAccountsLoaded(button, list, error);
        Consumer<Result<List<Account>>> resultCallback = result ->
                onButtonResult(button, result);
        if (AppSettings.getInstance().isAccountBalanceAllowed()) {
            if (button != null) {
                button.setEnabled(false);
            }
            TransportApiClient.getInstance().getAccounts(accountCallback);
        }
    }

    /**
     * drawerLayout is set in onCreateView, so this must only be called once the view exists.
     */
    @Override
    public void onMenuClicked() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Returns whether the back press was consumed. The steps are: no view yet gives false; an open
     * drawer is closed and true is returned; a current screen that implements StateFlag decides
     * through isReady; otherwise the panel steps back to its previous item. Screens that implement
     * StateFlag never reach selectPreviousItem.
     */
    public boolean handleBackPressed() {
        if (drawerLayout == null) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        } else {
            if (currentFragment instanceof StateFlag) {
                return ((StateFlag) currentFragment).isReady();
            }
            return navigationPanel.selectPreviousItem();
        }
    }

    @Override
    public void showEvents(String ticketId) {
        host.showHelp(ticketId);
    }

    @Override
    public TipQueue getRouter() {
        // The same queue that showFragment clears on every screen change.
        return host.getMenuHelper();
    }

    /**
     * Does nothing when no person is linked to the profile. The dialog is shown in the child
     * fragment manager together with the stored profile's email; this fragment implements the
     * dialog's save listener, onPersonSaved.
     */
    @Override
    public void onProfileClicked() {
        TrainPerson person = UserProfile.getLinkedPerson();
        if (person == null) {
            return;
        }
        ProfileDialog.newInstance(person, false, UserProfile.getStored().email).show(getChildFragmentManager(), ProfileDialog.class.getCanonicalName());
    }

    @Override
    public void goBack() {
        host.goBack();
    }

    // ProfileDialog.OnPersonSavedListener
    @Override
    public void onPersonSaved(TrainPerson person, boolean silent) {
        App.getBoxStore().boxFor(TrainPerson.class).put(person);
        UserProfile profile = UserProfile.updateFromLinkedPerson(person);
        navigationPanel.setUserProfile(profile);
    }

    @Override
    public void showPage(int nfcStatus) {
        host.showStatus(nfcStatus);
    }

    @Override
    public void openUrl(String uri) {
        host.showWarning(uri);
    }

    /**
     * Only the drawer panel is checked, not the bottom panel; getDefaultItemType uses the same
     * test.
     */
    @Override
    public boolean isItemVisible(ItemType type) {
        return navigationPanel.hasItem(type);
    }

    @Override
    public void setTitleRes(int resId) {
        // Title resources are shown through the host's progress text, not through a separate
        // title.
        host.setProgressRes(resId);
    }

    /**
     * Both attempts open the same link; the first is restricted to the app's package, and any
     * failure retries it without that restriction so another handler can open it.
     */
    @Override
    public void openWhatsApp(String target) {
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.setData(Uri.parse("https://wa.me/" + target));
            startActivity(whatsappIntent);
        } catch (Exception e) {
            Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + target));
            startActivity(openUrl);
        }
    }

    /**
     * The app is tried with its _u profile path; on failure the plain web profile link is opened.
     */
    @Override
    public void openInstagram(String target) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.instagram.android");
            intent.setData(Uri.parse("http://instagram.com/_u/" + target));
            startActivity(intent);
        } catch (Exception e2) {
            Intent openUrl2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + target));
            startActivity(openUrl2);
        }
    }

    /**
     * Only ActivityNotFoundException triggers the web fallback here, whereas the other social
     * openers catch every exception.
     */
    @Override
    public void openTwitter(String target) {
        try {
            Intent tw = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" +
                    target));
            tw.setPackage("com.twitter");
            tw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(tw);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + target)));
        }
    }

    @Override
    public void scheduleAction(int delay, Runnable action) {
        // Delayed actions are run through the host's countdown.
        host.showCountdown(delay, action);
    }

    @Override
    public void setItemChecked(ItemType type, boolean enabled) {
        // enabled sets whether the item is highlighted in the drawer; the bottom panel is left
        // unchanged.
        navigationPanel.setItemHighlighted(type, enabled);
    }

    @Override
    public void setRange(int min, int max) {
        // This is the only forwarder that checks host first, so a call made after onDetach is
        // dropped rather than dereferencing null.
        if (host != null) {
            host.setRange(min, max);
        }
    }

    @Override
    public void setItemBadge(ItemType type, @Nullable Integer badge) {
        // A null badge is forwarded as is to the drawer panel.
        navigationPanel.setItemBadge(type, badge);
    }

    /**
     * Looks for the host first on the context, then on the parent fragment, so this screen can sit
     * directly in an activity or be nested in another fragment. If neither implements MainHost,
     * attaching fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.logDebug("ON ATTACH " + getClass().getSimpleName());
        Object parent = context;
        if (!(parent instanceof MainHost)) {
            parent = getParentFragment();
            if (!(parent instanceof MainHost)) {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainHost.class.getSimpleName() + " implementation.");
            }
        }
        this.host = (MainHost) parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("FragmentMain onCreate");
    }

    /**
     * Inflates the layout, binds both panels and fills the drawer from settings and the stored
     * profile. On a first start it shows the initial top-up screen; after a restore it only picks
     * up the existing child. It then initialises QR crypto according to the stored preferences.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        drawerLayout = rootView.findViewById(R.id.ac_main_drawer_layout);
        navigationPanel = rootView.findViewById(R.id.nav_header_panel);
        // The listener is registered before the items are set, so selection callbacks from
        // setItems reach this fragment.
        navigationPanel.setListener(this);
        navigationPanel.setItems(AppSettings.getInstance().getMenuContent());
        navigationPanel.setUserProfile(UserProfile.getStored());
        // When flag b39 is set, the card and fare items get the same level badge and the drawer
        // shows the student avatar.
        if (SecurePrefs.getBooleanPref("b39")) {
            navigationPanel.setItemBadge(ItemType.CARDS_DSK, R.mipmap.ic_student_dsk_level);
            navigationPanel.setItemBadge(ItemType.STORE_FARE, R.mipmap.ic_student_dsk_level);
            navigationPanel.setStudentAvatar(true);
        }
        String version = "v5.16721.enr.release-26446\n" + AppSettings.getInstance().getHostUrl().replace("https://", "").replace("http://", "");
        navigationPanel.setVersion(version);
        bottomPanel = rootView.findViewById(R.id.tab_layout);
        if (bottomPanel.getItemCount() == 0) {
            // An empty bottom panel is collapsed to zero height so it takes no space; the cast
            // assumes the panel sits in a RelativeLayout.
            ViewGroup.LayoutParams params = bottomPanel.getLayoutParams();
            ((RelativeLayout.LayoutParams) params).height = 0;
            bottomPanel.setLayoutParams(params);
        } else {
            bottomPanel.setNavigateListener(this);
        }
        // After a restore the first non-null child becomes currentFragment instead of building a
        // new screen, which keeps the restored screen in place.
        if (savedInstanceState != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    this.currentFragment = fragment;
                    break;
                }
            }
        } else {
            // On a fresh start the container opens with the top-up dialog fragment, posted to the
            // main thread like any other screen change.
            replaceCurrentFragment(TopUpDialog.newInstance(), false);
        }
        // The localized template is written to prefs on every view creation, so the stored text
        // matches the current resources.
        SecurePrefs.putStringPref("tagBlockNotifyText", getString(R.string.notification_card_blocked_template));
        // When int pref s7 is below 2, crypto is initialised with false. Otherwise it is
        // initialised only when instant NFC is allowed, using the panel's context and the login
        // reloaded from the account store; in the remaining case it is not initialised here.
        if (SecurePrefs.getIntPref("s7") < 2) {
            QrCrypto.init(false);
        } else if (AppSettings.getInstance().isInstantNfcAllowed()) {
            QrCrypto.init(navigationPanel.getContext(), getAccount().reloadLogin());
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on any forwarding method except setRange would dereference a null host.
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logDebug("----- ON PAUSE");
    }

    /**
     * Any IntParcelable posted on the default bus opens the session-expired dialog on the main
     * thread. Delivery happens only between onStart and onStop, while the fragment is registered.
     * The dialog uses id 1, which onDialogDismissed handles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(IntParcelable parcelable) {
        if (!sessionExpiredShown) {
            MessageDialog.newInstance(1, getString(R.string.title_session_expired),
                    getString(R.string.msg_session_expired), getString(R.string.btn_continue),
                    false, false, null).show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
            sessionExpiredShown = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug("----- ON RESUME");
    }

    /**
     * Resumes NFC settings when instant NFC is allowed, registers for bus events and re-sends the
     * messaging token. The registration must stay paired with the unregister call in onStop,
     * because EventBus rejects registering the same subscriber twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logDebug("----- ON START");
        if (AppSettings.getInstance().isInstantNfcAllowed()) {
            NfcSettingsFactory.getInstance(getContext()).setSuspended(false);
        }
        EventBus.getDefault().register(this);
        fetchFcmToken();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.logDebug("----- ON STOP");
        if (AppSettings.getInstance().isInstantNfcAllowed()) {
            NfcSettingsFactory.getInstance(getContext()).setSuspended(true);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    this.currentFragment = fragment;
                    break;
                }
            }
        } else {
            subscribeUserProfile();
            // A null scenario means no progress message is set, and quiet=true means a failed
            // startup load shows nothing to the user.
            fetchCards(null, true, null, MainFragment::cacheNfcTags);
            fetchAccounts(null, true, null, MainFragment::cacheAccounts);
            fetchSubscriptions(null, true, null, MainFragment::cacheSubscriptions);
            SecurePrefs.putBooleanPref("tmpNewsRedDot", false);
            replaceCurrentFragment(TopUpDialog.newInstance(), false);
        }
        // No button is passed, so onAccountsLoaded only updates the balance and has nothing to
        // re-enable.
        onBalanceRefresh(null);
    }

    @Override
    public void showBanner(@Nullable String msg) {
        host.showBanner(msg);
    }

    @Override
    public void showProgressDelayed(int delayMs, Runnable showTask) {
        // Uses the same host scheduler as askConfirm.
        host.schedule(delayMs, showTask);
    }

    @Override
    public void hideProgress() {
        host.hideLoading();
    }

    @Override
    public void setProgress(int resId) {
        // Forwards to the host's ScreenView showIcon, while showIcon below uses MainHost's
        // separate showIconRes.
        host.showIcon(resId);
    }

    @Override
    public void openDefaultItem() {
        // The default item is always selected without animation; see getDefaultItemType for how it
        // is chosen.
        onItemSelected(getDefaultItemType(), false);
    }

    @Override
    public void fetchCards(String scenario, boolean quiet, Predicate<NfcTag> predicate, Consumer<List<NfcTag>> callback) {
        // The reply goes through deliverNfcTags, so the consumer gets a sorted list or null.
        TransportApiClient.ResultCallback<List<TagRaw>> call = (response, error) -> deliverNfcTags(scenario, quiet, callback, predicate, response, error);
        if (scenario != null) {
            setSearchQuery(scenario);
        }
        TransportApiClient.getInstance().getTags(call);
    }

    @Override
    public void showNotice(String message, Runnable onClose) {
        // onClose is handed to the host's confirm dialog, which decides when to run it.
        host.showConfirm(message, onClose);
    }

    @Override
    public void fetchSubscriptions(String scenario, boolean isPresent, Predicate<SubscriptionStub> predicate, Consumer<List<SubscriptionStub>> callback) {
        // isPresent is the flag used as quiet by checkResponse, so true hides error messages for
        // this request.
        TransportApiClient.ResultCallback<List<TicketRaw>> call = (response, error) -> deliverSubscriptions(scenario, isPresent, callback, predicate, response, error);
        if (scenario != null) {
            setSearchQuery(scenario);
        }
        TransportApiClient.getInstance().getTickets(call);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // The enabled flag is applied to the drawer's student avatar.
        navigationPanel.setStudentAvatar(enabled);
    }

    @Override
    public void showError(final String error_message) {
        host.showError(error_message);
    }

    @Override
    public void openFacebook(String target) {
        try {
            Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW);
            facebookAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            facebookAppIntent.setPackage("com.facebook.katana");
            facebookAppIntent.setData(Uri.parse("fb://page/" + target));
            startActivity(facebookAppIntent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + target)));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void onSelectionChanged() {
        // Called after a panel selection so the drawer does not stay open over the new screen.
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * This is the progress-message channel: the fetch methods set it to their scenario, and
     * checkResponse or deliverFares reset it to null when the reply arrives.
     */
    @Override
    public void setSearchQuery(String title) {
        host.setProgressMessage(title);
    }

    /**
     * The intent is not restricted to a package, so any handler of the vnd.youtube scheme can open
     * it; a failure is written to the audit log and then the web link is opened.
     */
    @Override
    public void openYoutube(String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            AuditEvent.logException(e);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/" + id)));
        }

    }

    @Override
    public void showIcon(int res) {
        // Icons go through MainHost's showIconRes, while setProgress uses ScreenView's showIcon.
        host.showIconRes(res);
    }

    @Override
    public void runWithDelay(int delay, Runnable action) {
        // Delayed actions here go to the host's delayed-progress call, unlike askConfirm and
        // scheduleAction, which use other host methods.
        host.showProgressDelayed(delay, action);
    }

    /**
     * fareAmount is sent to the server as a filter and is also passed as the code for the
     * code-not-found message, and filter is the flag that deliverFares reads as quiet. The
     * predicate is applied to each expanded fare on the device after the reply arrives.
     */
    @Override
    public void fetchTickets(String fareId, @Nullable String fareAmount, String scenario, boolean filter, Predicate<Fare> predicate, Consumer<Result<List<Fare>>> callback) {
        TransportApiClient.ResultCallback<List<FareRaw>> call = (response, error) -> deliverFares(scenario, filter, fareAmount, callback, predicate, response, error);
        if (scenario != null) {
            setSearchQuery(scenario);
        }
        TransportApiClient.getInstance().getFares(fareId, fareAmount, call);
    }

    @Override
    public void showDetails(String message) {
        // The message is forwarded unchanged to the host's note display.
        this.host.showNote(message);
    }
}
