/*
 * Lists the user's purchased shop items and event tickets together in one ListView. onCreateView
 * reads purchased events as JSON from SecurePrefs and shop item ids from ShopFragment, expands
 * each event into one TicketSummary per person, shuffles the mixed list and hands it to
 * EventsListAdapter. Adapter callbacks come back through the interfaces it implements: QR requests
 * open ShowQrDialog, shop selection opens DemoShopDialog, and screen locking is forwarded to the
 * MainView host found in onAttach. That host is needed from onAttach until onDetach, since menu,
 * FAB and lock actions call it directly.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.transit.ui.MainView;
import app.util.AppUtils;

import com.google.gson.reflect.TypeToken;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.tiles.ShowQrDialog;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;

import enr.transit.maf.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

public class EventsTicketsFragment extends Fragment implements
        EventsListAdapter.EventActionListener,
        ShowQrDialog.QrDialogListener,
        DemoShopDialog.Listener {

    /**
     * Shown through the child fragment manager, which ties the dialog to this fragment's
     * lifecycle.
     */
    private final void showTileDialog(String code) {
        ShowQrDialog qrDialog = ShowQrDialog.newInstance(0, code);
        qrDialog.show(getChildFragmentManager(), ShowQrDialog.class.getSimpleName());
    }

    private void showListBanner() {
        AppUtils.animateVisibility(listBanner, View.VISIBLE);
    }

    /**
     * Reached from the FAB; switches the host to the upcoming events item.
     */
    private void onUpcomingClicked(View v) {
        this.listener.onItemSelected(ItemType.UPCOMING_EVENTS, false);
    }

    /**
     * Host set in onAttach and cleared in onDetach, so it is usable only between those two calls.
     */
    private MainView listener;
    private TextView listBanner;

    private static void showFab(FabAccent button) {
        AppUtils.animateVisibility(button, View.VISIBLE);
    }

    public static EventsTicketsFragment newInstance() {
        EventsTicketsFragment fragment = new EventsTicketsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host may be the activity or, failing that, the parent fragment; anything else is
        // rejected at attach time with a RuntimeException rather than failing later on the first
        // callback.
        Object check = context;
        if (!(check instanceof MainView)) {
            check = getParentFragment();
            if (!(check instanceof MainView)) {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                        + MainView.class.getSimpleName() + " implementation.");
            }
        }
        this.listener = (MainView) check;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.demo_fragment_tickets, container, false);
        final NavigationHeader header = new NavigationHeader(
                root.findViewById(R.id.header_inner),
                getString(R.string.f_tickets_title),
                () -> listener.onMenuClicked());
        ListView list = root.findViewById(R.id.f_tickets_list);
        listBanner = root.findViewById(R.id.f_tickets_list_banner);

        final Gson gson = new Gson();
        final Type listType = new TypeToken<ArrayList<DemoEvent>>() {}.getType();

        // A missing or empty stored value makes Gson return null, so an empty list is put in its
        // place.
        List<DemoEvent> events = gson.fromJson(SecurePrefs.getStringPref("purchasedIds"), listType);
        if (events == null) {
            events = new ArrayList<>();
        }

        // Holds DemoItemShop and TicketSummary entries side by side for one adapter, hence the
        // Object type.
        List<Object> summaries = new ArrayList<>();

        Set<String> purchasedItems = ShopFragment.loadItemIds(true);
        for (String id : purchasedItems) {
            // Each stored id must be a decimal string; anything else makes parseLong throw
            // NumberFormatException.
            long longId = Long.parseLong(id);
            DemoItemShop item = ShopFragment.findShop(listBanner.getContext(), longId);
            summaries.add(item);
        }

        // An event with two persons yields two summaries; an event whose persons list is null
        // yields none.
        for (DemoEvent event : events) {
            if (event.persons != null) {
                for (DemoEvent.Person person : event.persons) {
                    TicketSummary summary = new TicketSummary(event, person);
                    summaries.add(summary);
                }
            }
        }

        // The order is random each time the view is created, so positions are not stable across
        // recreations.
        Collections.shuffle(summaries);

        EventsListAdapter adapter = new EventsListAdapter(list.getContext(), this);
        adapter.updateItems(summaries);
        list.setAdapter(adapter);
        // When nothing was purchased, the empty-list banner fades in after 500 ms instead of
        // leaving a blank list.
        if (summaries.size() == 0) {
            AppUtils.postToMainDelayed(() -> showListBanner(), 500);
        }

        // show FAB that opens upcoming events
        FabAccent fab = root.findViewById(R.id.f_tags_fab);
        fab.setOnClickListener(v -> onUpcomingClicked(v));
        // The FAB appears after 300 ms, ahead of the 500 ms banner delay used above.
        AppUtils.postToMainDelayed(() -> showFab(fab), 300);

        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void setScreenLocked(boolean locked) {
        // Forwards the adapter's lock request to the host's loading state, so it needs an attached
        // host.
        listener.setLoading(locked);
    }

    @Override
    public void onQrRequested(String code) {
        // Routed to the main thread because showing a dialog is a fragment transaction that must
        // run there.
        AppUtils.runOnMainThread(() -> showTileDialog(code));
    }

    @Override
    public void onQrDialogDismissed() {

    }

    @Override
    public void onAddToCart(long id) {

    }

    @Override
    public void onShopSelected(long id) {
        // Opened on the child fragment manager with the id of the selected shop item.
        DemoShopDialog dialog = DemoShopDialog.newInstance(id, false);
        dialog.show(getChildFragmentManager(), DemoShopDialog.class.getSimpleName());
    }
}
