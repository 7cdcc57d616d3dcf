package app.events;

import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import app.accounts.AccountStore;
import app.fare.Fare;
import app.tips.TipQueue;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import java.util.List;
import app.transit.ui.MainView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Test host: a fragment that stands where the app's main screen (MainFragment) hosts the event
 * screens as its children, and keeps what they ask of it.
 */
public class MainViewHost extends Fragment implements MainView {

    public final List<String> errors = new ArrayList<>();
    public final List<Integer> delayed = new ArrayList<>();
    public boolean loading;
    public Long selectedAccount;
    public TipQueue router;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.widget.FrameLayout root = new android.widget.FrameLayout(inflater.getContext());
        root.setId(android.R.id.custom);
        router = new TipQueue(root);
        return root;
    }

    /** Opens the app's activity with this host in it, and the screen inside this host. */
    public static MainViewHost open(Fragment screen) {
        org.robolectric.android.controller.ActivityController<androidx.fragment.app.FragmentActivity> controller =
                org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class);
        controller.get().setTheme(enr.transit.maf.R.style.AppTheme);
        androidx.fragment.app.FragmentActivity activity = controller.setup().get();
        MainViewHost host = new MainViewHost();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        host.getChildFragmentManager().beginTransaction().add(android.R.id.custom, screen).commitNow();
        return host;
    }

    @Override
    public void onMenuClicked() {
    }

    @Override
    public void onItemSelected(ItemType type, boolean clickOnList) {
    }

    @Override
    public void openDefaultItem() {
    }

    @Override
    public boolean isItemVisible(ItemType type) {
        return false;
    }

    @Override
    public void setItemCount(ItemType type, int count) {
    }

    @Override
    public void setItemChecked(ItemType type, boolean enabled) {
    }

    @Override
    public void setItemBadge(ItemType type, Integer badge) {
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
    }

    @Override
    public void setBalance(String balance) {
    }

    @Override
    public void refreshList() {
    }

    @Override
    public void goBack() {
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public AccountStore getAccount() {
        return null;
    }

    @Override
    public void selectAccount(Long accountId) {
        selectedAccount = accountId;
    }

    @Override
    public long getSelectedId() {
        return 0;
    }

    @Override
    public TipQueue getRouter() {
        return router;
    }

    @Override
    public void showError(String message) {
        errors.add(message);
    }

    @Override
    public void showPage(int resId) {
    }

    @Override
    public void selectTab(int resId) {
    }

    @Override
    public void setTitleRes(int resId) {
    }

    @Override
    public void setProgress(int resId) {
    }

    @Override
    public void showIcon(int resId) {
    }

    @Override
    public void openScreen(String message) {
    }

    @Override
    public void openUrl(String message) {
    }

    @Override
    public void showDetails(String message) {
    }

    @Override
    public void showEvents(String message) {
    }

    @Override
    public void showBanner(String message) {
    }

    @Override
    public void setSearchQuery(String message) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void setRange(int min, int max) {
    }

    @Override
    public void showNotice(String message, Runnable onClose) {
    }

    @Override
    public void askConfirm(int resId, Runnable action) {
    }

    @Override
    public void showConfirmation(int resId, Runnable action) {
    }

    @Override
    public void runWithDelay(int resId, Runnable action) {
        delayed.add(resId);
    }

    @Override
    public void scheduleAction(int resId, Runnable action) {
    }

    @Override
    public void showProgressDelayed(int resId, Runnable action) {
    }

    @Override
    public void openPurchase(String title, String note, String hint, boolean icon, boolean about, boolean header, boolean note1, boolean hint1) {
    }

    @Override
    public void fetchAccounts(String scenario, boolean quiet, Predicate<Account> predicate, Consumer<List<Account>> callback) {
    }

    @Override
    public void fetchCards(String scenario, boolean quiet, Predicate<NfcTag> predicate, Consumer<List<NfcTag>> callback) {
    }

    @Override
    public void fetchSubscriptions(String scenario, boolean quiet, Predicate<SubscriptionStub> predicate, Consumer<List<SubscriptionStub>> callback) {
    }

    @Override
    public void fetchEvents(String scenario, boolean quiet, String sortField, List<String> statuses, List<Long> accounts, int offset, Predicate<EventEntry> predicate, Consumer<List<EventEntry>> callback) {
    }

    @Override
    public void fetchTickets(String fareId, String code, String scenario, boolean quiet, Predicate<Fare> predicate, Consumer<Result<List<Fare>>> callback) {
    }
}
