/*
 * Shows accounts in a list, each row drawn by an AccountItemHolder over a rounded, bordered
 * background that is built once per account id and then cached. Row actions from the holder come
 * back to this adapter, which forwards each one by id to the AccountListener given at
 * construction. The public add, remove, replace-all and update calls all change the backing list
 * on the main looper thread. postAdd always posts its change, while the other three run at once
 * when already on the main thread and post otherwise.
 */
package app.train.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.transit.ui.AccountItemHolder;
import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for displaying and managing user accounts with cached item backgrounds.
 */
public final class AccountAdapter extends ArrayAdapter<Account> implements AccountItemHolder.AccountActionListener {

    /**
     * Keyed by account id, so rows for the same id share one drawable. The border color is read
     * from AppSettings only when an id's drawable is first built, so a later color change does not
     * reach ids already in the cache.
     */
    private final LongSparseArray<GradientDrawable> backgroundCache;
    /**
     * Read only when a row view is first inflated and handed to its new holder, so changing it
     * affects newly inflated rows but not recycled ones.
     */
    private boolean editable = true;
    private final AccountListener listener;

    /**
     * On a cache miss, builds a transparent rectangle with 12 dp corners and a 1 dp stroke. The
     * corner array holds eight values because each of the four corners takes an x and a y radius.
     */
    private GradientDrawable createBackground(final Account account) {

        GradientDrawable gradient = backgroundCache.get(account.getId());

        if (gradient == null) {
            int borderWidth = AppUtils.dpToPx(getContext(), 1);
            int radius = AppUtils.dpToPx(getContext(), 12);
            gradient = new GradientDrawable();
            gradient.setShape(GradientDrawable.RECTANGLE);
            gradient.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            gradient.setColor(Color.TRANSPARENT);
            gradient.setStroke(borderWidth, AppSettings.getInstance().getPrimaryDarkColor());

            backgroundCache.put(account.getId(), gradient);
        }

        return backgroundCache.get(account.getId());
    }

    /**
     * Account listener interface.
     */
    public interface AccountListener {

        void onItemEdit(long itemId);

        void onItemTransfer(long itemId);

        void onItemDetails(long itemId);

        void onItemDelete(long itemId);
    }

    public AccountAdapter(Context ct, AccountListener listener, ArrayList<Account> accounts) {
        super(ct, R.layout.item_account, accounts);

        this.listener = listener;
        this.backgroundCache = new LongSparseArray<>();
    }

    /**
     * Called only from the runnable in postAdd, so it always runs on the main looper.
     */
    private void addAccount(final Account account) {
        add(account);
        notifyDataSetChanged();
    }

    private void removeAccount(final Account account) {
        remove(account);
        notifyDataSetChanged();
    }

    /**
     * Orders by String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha" because
     * uppercase letters have lower code points.
     */
    private static int compareByName(final Account a, final Account b) {
        return a.getName().compareTo(b.getName());
    }

    /**
     * Sorts the caller's list in place before copying it in, so the caller's list also ends up in
     * name order.
     */
    private void replaceAll(final List<Account> newAccounts) {
        clear();
        Collections.sort(newAccounts, AccountAdapter::compareByName);
        addAll(newAccounts);
    }

    /**
     * Finds the stored instance equal to the given account and copies name, validity, currency,
     * current flag and balance onto it. The list therefore keeps its original objects instead of
     * swapping in the new one.
     */
    private void applyAccountUpdate(Account account) {
        Account apt = getItem(getPosition(account));
        if (apt != null) {
            apt.setName(account.getName());
            apt.setValid(account.isValid());
            apt.setCurrency(account.getCurrency());
            apt.setCurrent(account.isCurrent());
            apt.setBalance(account.getBalance());

            notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(final long id) {
        listener.onItemDelete(id);
    }

    @Override
    public void onEdit(final long id) {
        listener.onItemEdit(id);
    }

    @Override
    public void onDetails(final long id) {
        listener.onItemDetails(id);
    }

    @Override
    public void onTransfer(final long id) {
        listener.onItemTransfer(id);
    }

    /**
     * Recycled rows reuse the holder kept in the view tag. When the item at the position is null,
     * both the background and the holder binding are skipped.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View target = convertView;
        AccountItemHolder holder;

        if (convertView == null) {
            target = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_account, parent, false);

            holder = new AccountItemHolder(target, this, editable);
        } else {
            holder = (AccountItemHolder) convertView.getTag();
        }

        final Account item = getItem(position);
        if (item != null) {
            target.setBackground(createBackground(item));
            holder.bind(item);
        }

        target.setTag(holder);
        return target;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    /**
     * Posts even when called on the main thread, so the account appears only after the current
     * message finishes; removeItem, setAccounts and updateAccountAsync instead run at once on that
     * thread.
     */
    public void postAdd(final Account account) {
        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        Runnable myRunnable = () -> addAccount(account);

        mainHandler.post(myRunnable);
    }

    public void removeItem(final Account account) {
        Runnable runnable = () -> removeAccount(account);
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * Runs replaceAll directly when on the main thread and posts it to the main looper otherwise,
     * so this call changes the list only on the main thread.
     */
    public void setAccounts(final List<Account> accounts) {
        Runnable runnable = () -> replaceAll(accounts);
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    public void updateAccountAsync(Account account) {
        Runnable runnable = () -> applyAccountUpdate(account);
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }
}
