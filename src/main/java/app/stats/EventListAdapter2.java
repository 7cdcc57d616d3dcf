/*
 * Backs a two-page RecyclerView: an events page at position 0 and an accounts page at position 1.
 * Each page is built in onCreateViewHolder as a refreshable ListView plus a round chevron button.
 * Creating a page, or swiping it to refresh, calls loadItems, which asks the host's ListCallbacks
 * for data. The delivered list is saved to the app's box store (events are also sorted newest
 * first), the spinner is stopped and a new list adapter is installed. This class also listens to
 * those list adapters: only event taps are forwarded, to openEntry.
 */
package app.stats;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.train.adapter.AccountAdapter;
import app.events.EventListAdapter;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.ImageButtonColor;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

class EventListAdapter2 extends RecyclerView.Adapter<EventListAdapter2.ItemHolder> implements EventListAdapter.EventSelectionListener, AccountAdapter.AccountListener {
    /**
     * Host that supplies the data and receives page and entry selections.
     */
    final private ListCallbacks callback;

    /**
     * Type 1 is the accounts page with its chevron on the left; type 0 is the events page with its
     * chevron on the right. getItemViewType, loadItems and onCreateViewHolder all compare against
     * these values.
     */
    static int viewTypeLeading = 1;
    static int viewTypeTrailing = 0;

    public EventListAdapter2(ListCallbacks callback) {
        this.callback = callback;
    }

    private void onRefresh(SwipeRefreshLayout refresh, int viewType) {
        loadItems(refresh, viewType);
    }

    /**
     * The value passed equals the page's position, because getItemViewType maps position 0 to type
     * 0 and position 1 to type 1. The clicked view is ignored.
     */
    private void onItemButtonClick(int viewType, View view) {
        callback.onPageSelected(viewType);
    }

    /**
     * The operands are swapped to give descending order: for a at 1000 ms and b at 2000 ms,
     * compare(2000, 1000) is positive, so b sorts first. Every entry needs a non-null sort date.
     */
    private static int compareByDateDesc(EventEntry a, EventEntry b){
        return Long.compare(b.getSortDate().getTime(), a.getSortDate().getTime());
    }

    /**
     * On a null list nothing is saved and the refresh indicator stays on. The store receives the
     * list before it is sorted, and the ListView gets a copy of the sorted list.
     */
    private void showEvents(SwipeRefreshLayout refresh, List<EventEntry> items) {
        if (items == null) return;

        //save events entries
        App.getBoxStore().boxFor(EventEntry.class).put(items);

        //sort events by date, desc
        items.sort(EventListAdapter2::compareByDateDesc);

        refresh.setRefreshing(false);
        ListView list = refresh.findViewById(R.id.list);
        EventListAdapter adapter = new EventListAdapter(refresh.getContext(), this, new ArrayList<>(items));
        adapter.setDetailed(true);
        list.setAdapter(adapter);
    }

    /**
     * Events are added to what is already stored, but accounts clear the stored set first, so
     * afterwards it holds just the delivered list.
     */
    private void showAccounts(SwipeRefreshLayout refresh, List<Account> items) {
        if (items == null) return;

        //save accounts list
        App.getBoxStore().boxFor(Account.class).removeAll();
        App.getBoxStore().boxFor(Account.class).put(items);

        refresh.setRefreshing(false);
        ListView list = refresh.findViewById(R.id.list);
        AccountAdapter adapter = new AccountAdapter(refresh.getContext(), this, new ArrayList<>(items));
        adapter.setEditable(false);
        list.setAdapter(adapter);
    }

    /**
     * Type 0 loads events and any other type loads accounts. The result is applied to views, so
     * the host should deliver it on the UI thread.
     */
    private void loadItems(SwipeRefreshLayout refresh, int viewType) {
        if (viewType == viewTypeTrailing){
            callback.loadEvents(list -> showEvents(refresh, list));
        } else {
            callback.loadAccounts(list -> showAccounts(refresh, list));
        }
    }

    /**
     * Left empty because each page's content is created and loaded once per holder in
     * onCreateViewHolder, so rebinding does not reload it.
     */
    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {}

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The 16 dp value insets the list and spaces the button from the edge; the button is a 56
        // dp square.
        int margin = AppUtils.dpToPx(App.getContext(), 16);
        int size = AppUtils.dpToPx(App.getContext(), 56);

        RelativeLayout content = new RelativeLayout(parent.getContext());
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.setTag(viewType);

        SwipeRefreshLayout refresh = new SwipeRefreshLayout(parent.getContext());
        refresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The spinner shows at once and stays on until showEvents or showAccounts turns it off.
        refresh.setRefreshing(true);
        refresh.setOnRefreshListener(() -> onRefresh(refresh, viewType));
        refresh.setPadding(margin, margin, margin, margin);
        content.addView(refresh);

        ListView list = new ListView(parent.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The show methods later find this ListView through R.id.list inside the refresh layout.
        list.setId(R.id.list);
        list.setDivider(null);
        refresh.addView(list);

        loadItems(refresh, viewType);

        // The button is added to content after the refresh layout, so the RelativeLayout draws it
        // above the list.
        ImageButtonColor button = new ImageButtonColor(parent.getContext());
        button.setColor(Color.WHITE);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(size, size);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setOnClickListener(view -> onItemButtonClick(viewType, view));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundResource(R.drawable.bg_banner_round);

        if (viewType == viewTypeTrailing) {
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.setMargins(0, 0, margin, 0);

            button.setLayoutParams(layout);
            button.setImageResource(R.drawable.ic_chevron_right_black_24dp);

            content.addView(button);
            return new AccountItemViewHolder(content);
        } else {
            layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout.setMargins(margin, 0, 0, 0);

            button.setLayoutParams(layout);
            button.setImageResource(R.drawable.ic_chevron_left_black_24dp);

            content.addView(button);
            return new AccountHeaderViewHolder(content);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at two pages, matching the two types returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return viewTypeTrailing;
        else return viewTypeLeading;
    }

    @Override
    public void onItemEdit(long aId) {}

    @Override
    public void onItemTransfer(long aId) {}

    @Override
    public void onItemDelete(long aId) {}

    /**
     * Only event selection is forwarded; the account listener methods around it do nothing.
     */
    @Override
    public void onEventSelected(EventEntry event) {
        callback.openEntry(event);
    }

    @Override
    public void onItemDetails(long aId) {}

    /**
     * The load methods must call their Consumer, or the page's spinner keeps running.
     */
    interface ListCallbacks {
        void loadEvents(Consumer<List<EventEntry>> callback);
        void loadAccounts(Consumer<List<Account>> callback);
        void openEntry(EventEntry event);
        void onPageSelected(int position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
