/*
 * RecyclerView adapter for the shop list that keeps its own copy of the items and forwards row
 * clicks from ShopItemViewHolder2 to a ShopItemListener. setItems replaces the whole list and
 * redraws every row.
 */
package com.garratro.billet.clientv2.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public final class ShopItemAdapter extends RecyclerView.Adapter<ShopItemViewHolder2> implements
        ShopItemViewHolder2.OnShopClickListener {

    public interface ShopItemListener {
        void onShopItemClicked(long id);
    }

    private final ShopItemListener callback;
    private final List<DemoItemShop> items;
    private final int itemWidth;

    public ShopItemAdapter(Context context, ShopItemListener listener, int listWidth) {
        this.callback = listener;
        // Private list: setItems copies entries in, so later changes to the caller's list are not
        // seen until setItems runs again.
        this.items = new ArrayList<>();
        // Each row is the list width less 16 dp; if dpToPx yields 48 px, a 1080 px list gives 1032
        // px rows.
        this.itemWidth = listWidth - AppUtils.dpToPx(context, 16);
    }

    @Override
    public void onShopClick(long id) {
        callback.onShopItemClicked(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ShopItemViewHolder2 holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ShopItemViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.demo_item_shop, parent, false);
        return new ShopItemViewHolder2(view, this, itemWidth);
    }

    @SuppressLint("NotifyDataSetChanged")
    void setItems(List<DemoItemShop> source) {
        items.clear();
        items.addAll(source);
        notifyDataSetChanged();
    }
}
