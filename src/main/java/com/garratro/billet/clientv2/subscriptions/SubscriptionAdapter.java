/*
 * Lists Fare items and marks each fare the user already owns. The constructor reads every
 * PurchasedSubscription from the ObjectBox store once. buildView reuses a FareViewHolder kept in
 * the row's tag and compares the row's fare against that snapshot. postItems replaces the list on
 * the main thread. Fare clicks from the holder reach onFareClick and are forwarded to the
 * ItemSelectListener, if one was given.
 */
package com.garratro.billet.clientv2.subscriptions;

import app.ui.binding.FareItemBinding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.fare.Fare;


import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.PurchasedSubscription;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SubscriptionAdapter extends ArrayAdapter<Fare> implements FareViewHolder.FareClickListener {
    /**
     * This snapshot is taken in the constructor and never reloaded. Subscriptions stored later
     * only show up in a new adapter.
     */
    private final List<PurchasedSubscription> subscriptions;
    private final ItemSelectListener listener;

    /**
     * clear and addAll each notify observers while ArrayAdapter's notifyOnChange is at its default
     * of true.
     */
    private void replaceItems(List<Fare> items) {
        clear();
        addAll(items);
    }
    @Override
    public void onFareClick(Fare fare) {
        if (listener != null) {
            listener.onItemSelected(fare);
        }
    }

    public final View buildView(int position, View convertView) {
        FareViewHolder holder;
        Fare item;
        PurchasedSubscription subs;
        boolean myFare;

        if (convertView == null) {
            FareItemBinding bind = FareItemBinding.inflate(LayoutInflater.from(getContext()));
            convertView = bind.getRoot();
            holder = new FareViewHolder(bind, this);
        } else {
            // The cast relies on an earlier buildView call having stored the holder in the tag.
            Object obj = convertView.getTag();
            holder = (FareViewHolder) obj;
        }

        item = (Fare) getItem(position);
        Iterator<PurchasedSubscription> iterator = subscriptions.iterator();
        // a fare is marked when a purchased subscription has the same fare id and expiry date
        myFare = false;
        while (iterator.hasNext()) {
            subs = iterator.next();
            // A null fare, or a null date on either side, skips the match. Fare id 12 ending at
            // time T matches subscription fareId 12 expiring at exactly T; one millisecond apart
            // does not match.
            if (item != null && subs.expiryDate != null && item.getEndDate() != null) {
                if (subs.fareId == item.getId() && Long.compare(subs.expiryDate.getTime(), item.getEndDate().getTime()) == 0) {
                    myFare = true;
                    break;
                }
            }
        }

        // When the item is null the reused holder keeps the previous row's data.
        if (item != null)
            holder.bind(item, myFare);

        convertView.setTag(holder);
        return convertView;
    }

    public SubscriptionAdapter(Context ctx, ItemSelectListener listener) {
        super(ctx, R.layout.item_fare, new ArrayList<>());
        this.listener = listener;
        // The store query runs on whatever thread constructs the adapter.
        subscriptions = App.getBoxStore().boxFor(PurchasedSubscription.class).getAll();
    }

    /**
     * This always posts, even from the main thread, so new items appear only after the current
     * message finishes.
     */
    public void postItems(List<Fare> items) {
        Handler handler = new Handler(Looper.getMainLooper());
        final SubscriptionAdapter self = this;
        handler.post(() -> self.replaceItems(items));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView);
    }


    public interface ItemSelectListener {
        void onItemSelected(Fare fare);
    }
}
