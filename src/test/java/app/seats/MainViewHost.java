package app.seats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.fragment.app.Fragment;

import app.accounts.AccountStore;
import app.fare.Fare;
import app.tips.TipQueue;
import app.transit.ui.MainView;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.transport.retrofit.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host for the ticket screens: the main screen's part that they talk to (MainView), keeping
 * what they ask it to show or open. The real main screen (MainFragment) is not in the build; this one sits in a plain activity.
 */
public class MainViewHost extends Fragment implements MainView {

    public final List<Integer> pages = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();
    public final List<Integer> actions = new ArrayList<>();
    public final List<Runnable> actionRunnables = new ArrayList<>();
    public final List<ItemType> opened = new ArrayList<>();
    public final List<Integer> warnings = new ArrayList<>();

    private static final int CONTENT_ID = 0x7f7f0001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(CONTENT_ID);
        return root;
    }

    public void show(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commitNow();
    }

    @Override public void onMenuClicked() { }
    @Override public void onItemSelected(ItemType type, boolean clickOnList) { opened.add(type); }
    @Override public void openDefaultItem() { }
    @Override public boolean isItemVisible(ItemType type) { return true; }
    @Override public void setItemCount(ItemType type, int count) { }
    @Override public void setItemChecked(ItemType type, boolean enabled) { }
    @Override public void setItemBadge(ItemType type, @Nullable Integer badge) { }
    @Override public void setSwipeEnabled(boolean enabled) { }
    @Override public void setBalance(String balance) { }
    @Override public void refreshList() { }
    @Override public void goBack() { }
    @Override public boolean isBusy() { return false; }
    @Override public void setLoading(boolean loading) { }
    @Override public void setRefreshing(boolean refreshing) { }
    @Override public AccountStore getAccount() { return null; }
    @Override public void selectAccount(Long accountId) { }
    @Override public long getSelectedId() { return 0; }
    @Override public TipQueue getRouter() { return null; }
    @Override public void showError(String message) { texts.add(message); }
    @Override public void showPage(int resId) { pages.add(resId); }
    @Override public void selectTab(int resId) { warnings.add(resId); }
    @Override public void setTitleRes(int resId) { pages.add(resId); }
    @Override public void setProgress(int resId) { }
    @Override public void showIcon(int resId) { }
    @Override public void openScreen(String message) { texts.add(message); }
    @Override public void openUrl(String message) { }
    @Override public void showDetails(String message) { texts.add(message); }
    @Override public void showEvents(String message) { }
    @Override public void showBanner(@Nullable String message) { }
    @Override public void setSearchQuery(String message) { }
    @Override public void hideProgress() { }
    @Override public void setRange(int min, int max) { }
    @Override public void showNotice(String message, Runnable onClose) { texts.add(message); }
    @Override public void askConfirm(int resId, Runnable action) { actions.add(resId); actionRunnables.add(action); }
    @Override public void showConfirmation(int resId, Runnable action) { actions.add(resId); actionRunnables.add(action); }
    @Override public void runWithDelay(int resId, Runnable action) { actions.add(resId); actionRunnables.add(action); }
    @Override public void scheduleAction(int resId, Runnable action) { actions.add(resId); actionRunnables.add(action); }
    @Override public void showProgressDelayed(int resId, Runnable action) { }
    @Override public void openPurchase(String title, String note, String hint, boolean icon, boolean about, boolean header, boolean note1, boolean hint1) { }
    @Override public void fetchAccounts(String scenario, boolean quiet, Predicate<Account> predicate, Consumer<List<Account>> callback) { }
    @Override public void fetchCards(String scenario, boolean quiet, Predicate<NfcTag> predicate, Consumer<List<NfcTag>> callback) { }
    @Override public void fetchSubscriptions(String scenario, boolean quiet, Predicate<SubscriptionStub> predicate, Consumer<List<SubscriptionStub>> callback) { }
    @Override public void fetchEvents(String scenario, boolean quiet, String sortField, List<String> statuses, List<Long> accounts, int offset, Predicate<EventEntry> predicate, Consumer<List<EventEntry>> callback) { }
    @Override public void fetchTickets(String fareId, @Nullable String code, String scenario, boolean quiet, Predicate<Fare> predicate, Consumer<Result<List<Fare>>> callback) { }
}
