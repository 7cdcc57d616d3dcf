/*
 * Shows a demo shop catalog in a two-column grid and keeps a cart and a purchased list as
 * comma-joined item ids in SecurePrefs. The catalog is parsed once from a raw JSON resource into a
 * static cache, on a worker thread that waits 500 ms and then posts the list to the main thread.
 * Item, add-to-cart and checkout callbacks rewrite the stored cart string and then schedule
 * refreshCartBadge, which shows or hides the cart button and its count. The host MainView comes
 * from the activity or the parent fragment, and each attach empties the stored cart.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import app.transit.ui.MainView;
import app.core.SecurePrefs;
import app.util.AppUtils;
import app.util.LocaleFormats;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Item clicks come from the grid adapter, add-to-cart comes from the item dialog, and removal,
 * payment and dismissal come from the checkout dialog.
 */
public class ShopFragment extends Fragment implements
        ShopItemAdapter.ShopItemListener, DemoShopDialog.Listener, ShopCheckoutDialog.ShopCheckoutListener {

    /**
     * Parsed catalog shared by every instance and by the static lookups; it is filled on the first
     * loadShops call and never cleared in this class.
     */
    private static List<DemoItemShop> shopCache;

    private MainView host;
    private NavigationHeader headerView;
    private RecyclerView shopList;
    private ShopItemAdapter shopAdapter;
    private ProgressBar progressBar;
    private FabAccent cartFab;
    private TextView cartBadge;

    /**
     * Returns the non-empty parts of the stored string as a new mutable set, so callers can add or
     * remove ids and write the set back; duplicates collapse. For example, "3,,7" gives {"3","7"},
     * and an empty string splits into one empty part, which gives an empty set.
     */
    static Set<String> loadItemIds(boolean isPurchased) {
        String key = isPurchased ? "purchasedItemIds" : "cartItemIds";
        String itemIds = SecurePrefs.getStringPref(key);
        String[] ids = itemIds.split(",");

        Set<String> result = new HashSet<>();
        if (ids.length > 0) {
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    result.add(id);
                }
            }
        }

        return result;

    }

    /**
     * Scans the catalog for a matching id and loads it first if needed; returns null when no entry
     * matches.
     */
    static DemoItemShop findShop(Context ctx, long shopId) {
        List<DemoItemShop> demoItems = loadShops(ctx);
        for (DemoItemShop itemShop : demoItems) {
            if (itemShop.id == shopId) {
                return itemShop;
            }
        }
        return null;
    }

    static List<DemoItemShop> loadShops(Context ctx) {
        if (shopCache == null) {
            Gson gson = new Gson();
            // Gson needs the TypeToken to keep the ArrayList<DemoItemShop> element type, which
            // erasure would otherwise lose.
            Type type = new TypeToken<ArrayList<DemoItemShop>>() {
            }.getType();
            String jsonData = AppUtils.readRawResource(ctx, R.raw.demo_shop);
            shopCache = gson.fromJson(jsonData, type);
        }
        return shopCache;
    }

    private final View.OnClickListener fabClickListener =
            v -> showCartDialog(v);

    private void openTickets() {
        host.onItemSelected(ItemType.EVENT_TICKETS, false);
    }

    private void showShops(List<DemoItemShop> payload) {
        shopAdapter.setItems(payload);
    }

    private void onShopsLoaded(List<DemoItemShop> payload) {
        // The result is dropped if the fragment has lost its context or never built its adapter.
        if (getContext() == null || shopAdapter == null) {
            return;
        }
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);
        AppUtils.runOnMainThread(() -> {
            showShops(payload);
        });
    }

    private void loadShopsInBackground() {
        // Runs on the thread started by startLoading, so parsing the JSON stays off the main
        // thread; views are only touched inside the posted callback.
        List<DemoItemShop> items = ShopFragment.loadShops(getContext());
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        AppUtils.runOnMainThread(() -> {
            onShopsLoaded(items);
        });
    }

    private void showCartDialog(View v){
        // The set is copied into an ArrayList for the dialog factory; an empty cart opens nothing.
        ArrayList<String> cartItemIds = new ArrayList<>(loadItemIds(false));
        if (cartItemIds.size() > 0) {
            ShopCheckoutDialog
                    .newInstance(cartItemIds)
                    .show(getChildFragmentManager(), ShopCheckoutDialog.class.getSimpleName());
        }
    }

    private void startLoading() {
        Runnable task = () -> {
            loadShopsInBackground();
        };

        // Each call starts a new thread, and onCreateView calls this once per view creation.
        Thread thread = new Thread(task);
        thread.start();
    }

    public ShopFragment() {
    }

    public static ShopFragment newInstance() {
        ShopFragment f = new ShopFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * Runs after a 300 ms delay, so the view may already be gone. The button and badge are looked
     * up lazily in the current view, since onCreateView nulls them for each new root. Both are
     * shown only for a non-empty cart, and the label is capped: 4 ids show "4", 12 show "9+".
     */
    private void refreshCartBadge() {
        if (getView() == null) {
            return;
        }

        if (cartFab == null) {
            cartFab = getView().findViewById(R.id.f_tickets_fab);
        }
        if (cartBadge == null) {
            cartBadge = getView().findViewById(R.id.f_tickets_fab_badge);
        }
        cartFab.setOnClickListener(fabClickListener);

        Set<String> ids = loadItemIds(false);
        if (ids.size() == 0) {
            AppUtils.animateVisibility(cartFab, View.INVISIBLE);
            AppUtils.animateVisibility(cartBadge, View.INVISIBLE);
        } else {
            String label = ids.size() > 9 ? "9+" : (ids.size() + "");
            cartBadge.setText(label);
            AppUtils.animateVisibility(cartFab, View.VISIBLE);
            AppUtils.animateVisibility(cartBadge, View.VISIBLE);
        }
    }

    @Override
    public void onCartItemRemoved(long itemId) {
        // Removes the id and rewrites the key; the badge is not refreshed here, and
        // onCheckoutDismissed does that.
        Set<String> ids = ShopFragment.loadItemIds(false);
        ids.remove("" + itemId);
        SecurePrefs.putStringPref("cartItemIds", String.join(",", ids));
    }

    @Override
    public void onPaymentCompleted(double amount) {
        // Prefixes the configured currency's symbol to the amount formatted with two decimal
        // places; tapping the notice opens the tickets screen.
        String messageText = Currency.getInstance(AppSettings.getInstance().getCurrencyCode()).getSymbol()
                + LocaleFormats.formatDecimal(amount, 2);
        host.showNotice(messageText + " paid, starting order delivery. Tap here to see your orders",
                () -> openTickets());

        // The whole cart string replaces the purchased list rather than being appended to it;
        // emptying the cart then lets the delayed refresh hide the badge.
        SecurePrefs.putStringPref("purchasedItemIds", SecurePrefs.getStringPref("cartItemIds"));
        SecurePrefs.putStringPref("cartItemIds", "");

        AppUtils.postToMainDelayed(() -> {
            refreshCartBadge();
        }, 300);
    }

    @Override
    public void onAddToCart(long itemId) {
        Set<String> ids = ShopFragment.loadItemIds(false);
        // Because the ids form a set, adding an id that is already present leaves the cart
        // unchanged.
        ids.add("" + itemId);
        SecurePrefs.putStringPref("cartItemIds", String.join(",", ids));

        AppUtils.postToMainDelayed(() -> {
            refreshCartBadge();
        }, 300);
    }

    @Override
    public void onShopItemClicked(long itemId) {
        // The item dialog may offer add-to-cart only when the id is not already in the cart.
        boolean canAdd = !loadItemIds(false).contains("" + itemId);
        DemoShopDialog
                .newInstance(itemId, canAdd)
                .show(getChildFragmentManager(), DemoShopDialog.class.getSimpleName());
    }

    @Override
    public void onCheckoutDismissed() {
        AppUtils.postToMainDelayed(() -> {
            refreshCartBadge();
        }, 300);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must be the activity or, failing that, the parent fragment; anything else
        // throws, so host is set for as long as the fragment is attached.
        MainView mainView = null;
        if (context instanceof MainView) {
            mainView = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            mainView = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                    MainView.class.getSimpleName() + " implementation.");
        }
        host = mainView;
        // Attaching empties the stored cart, so each attach starts with no cart items.
        SecurePrefs.putStringPref("cartItemIds", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.demo_fragment_shop, container, false);
        // Reset so refreshCartBadge searches this new root instead of keeping views from a
        // previous one.
        cartFab = null;
        cartBadge = null;

        headerView = new NavigationHeader((ViewGroup) root.findViewById(R.id.header_inner),
                getString(R.string.drawer_shop),
                () -> host.onMenuClicked());
        progressBar = root.findViewById(R.id.d_shop_item_progress);
        progressBar.setIndeterminateTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{
                        AppSettings.getInstance().getAccentColor(),
                        AppSettings.getInstance().getPrimaryDarkColor()
                }));

        shopList = root.findViewById(R.id.f_shop_list);
        shopList.setItemViewCacheSize(20);

        shopAdapter = new ShopItemAdapter(getContext(),
                this, AppUtils.getScreenRect(getActivity()).width() / 2
        );
        shopList.setAdapter(shopAdapter);
        shopList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Delayed because refreshCartBadge needs getView(), which returns null until onCreateView
        // has returned.
        AppUtils.postToMainDelayed(() -> {
            refreshCartBadge();
        }, 300);
        AppUtils.runOnMainThread(() -> startLoading());

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that use host assume the fragment is still attached.
        host = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
