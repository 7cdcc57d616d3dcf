/*
 * Backs a RecyclerView of checkout rows with a caller-owned list of DemoItemShop entries, creating
 * one ShopItemViewHolder per row and passing itself as that holder's listener. Row events (remove,
 * count change, image tap) are relayed unchanged to the CheckoutListener given at construction.
 * The owner decides what a removal means and then calls removeItemById to update the list and the
 * view. getTotalPrice sums price times count over the same list the rows are bound to.
 */
package com.garratro.billet.clientv2.events;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import enr.transit.maf.R;

import java.util.List;

public final class CheckoutAdapter extends RecyclerView.Adapter<ShopItemViewHolder>
        implements ShopItemViewHolder.CheckoutItemListener {

    interface CheckoutListener {
        void onCheckoutItemRemove(long id);
        void onItemCountChanged(int count, long id);
        void onItemImageClick(long id);
    }

    /**
     * Held by reference, not copied: removeItemById changes the caller's list, and counts changed
     * by the row holders on these same objects are read back by getTotalPrice.
     */
    private final List<DemoItemShop> items;
    private final CheckoutListener callback;

    CheckoutAdapter(List<DemoItemShop> source, CheckoutListener listener) {
        this.callback = listener;
        this.items = source;
    }

    @Override
    public void onItemRemove(long id) {
        callback.onCheckoutItemRemove(id);
    }

    @Override
    public void onCountChanged(int count, long id) {
        callback.onItemCountChanged(count, id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onImageClick(long id) {
        callback.onItemImageClick(id);
    }

    double getTotalPrice() {
        double price = 0f;
        for (DemoItemShop item : items) {
            // Example: one item priced 12.5 with count 2 and one priced 4.0 with count 1 give
            // 29.0; an empty list gives 0.
            price += item.price * item.count;
        }
        return price;
    }

    @Override
    public void onBindViewHolder(ShopItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ShopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.demo_item_shop_checkout, parent, false);
        // The image size is fixed at 100 x 180 dp, converted to pixels for each new holder so it
        // can ask the item for a bitmap of that size.
        final int imageWidth = AppUtils.dpToPx(parent.getContext(), 100);
        final int imageHeight = AppUtils.dpToPx(parent.getContext(), 180);
        return new ShopItemViewHolder(view, this, imageWidth, imageHeight);
    }

    /**
     * Only the first item with the given id is removed; an unknown id leaves both the list and the
     * adapter untouched.
     */
    void removeItemById(long id) {
        int pos = -1;
        for (DemoItemShop item : items) {
            if (item.id == id) {
                pos = items.indexOf(item);
                break;
            }
        }
        if (pos != -1) {
            items.remove(pos);
            // The position found above is what lets just this row animate out instead of
            // refreshing the whole list.
            notifyItemRemoved(pos);
        }
    }
}
