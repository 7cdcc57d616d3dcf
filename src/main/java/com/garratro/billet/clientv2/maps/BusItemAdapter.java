/*
 * Binds route items into list rows that show each item's name and wire two actions back to a
 * listener. A tap on the stop button reports onItemClick, ignoring repeated taps, and a tap on the
 * row root reports onItemDetails. Rows are recycled through a holder kept in the view's tag, and
 * each bind points the holder at its current item.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.ItemRouteNameBinding;

import enr.transit.maf.R;

import app.route2.RouteItem;

import java.util.Date;
import java.util.List;

public final class BusItemAdapter extends ArrayAdapter<RouteItem> {

    public interface OnBusItemListener {

        void onItemClick(RouteItem item);

        void onItemDetails(RouteItem item);
    }

    private final OnBusItemListener listener;

    public BusItemAdapter(Context context, OnBusItemListener listener, List<RouteItem> items) {
        super(context, R.layout.item_route, items);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View result;
        RouteItem item = getItem(position);
        BusItemViewHolder holder;
        // A recycled row reuses the holder stored in its tag, while a new row gets a holder that
        // is then stored, so each row view owns exactly one holder.
        if (convertView != null) {
            result = convertView;
            holder = (BusItemViewHolder) result.getTag();
        } else {
            result = LayoutInflater.from(getContext()).inflate(R.layout.item_bus_ex, parent, false);
            holder = new BusItemViewHolder(result);
            result.setTag(holder);
        }
        // Rebinding replaces the holder's item, so clicks on a recycled row report the item it
        // currently shows.
        holder.bind(item);
        return result;
    }

    private class BusItemViewHolder {

        private final TextView nameView;
        private RouteItem item;

        public BusItemViewHolder (View v) {
            ItemRouteNameBinding binding = ItemRouteNameBinding.bind(v);
            nameView = binding.itemRouteName;
            // The stop button leads to onItemClick, and the row root leads to onItemDetails.
            binding.btnStop.setOnClickListener(this::onRowClick);
            binding.itemRouteRoot.setOnClickListener(this::onDetailsClick);
        }

        // Ignores repeated clicks within two seconds
        private void onRowClick(View view) {
            // The last accepted click time is kept in the button's own tag. Starting from 0, a
            // first tap at time t passes; a tap at t+1500 fails because t+2000 > t+1500, and a tap
            // at t+2500 passes.
            long prevClick = 0;
            if (view.getTag() instanceof Long) {
                prevClick = (Long) view.getTag();
            }
            long curClick = (new Date()).getTime();
            if (prevClick + 2000 > curClick) {
                return;
            }
            // Only accepted clicks update the stored time, so ignored taps do not extend the
            // window.
            view.setTag(curClick);
            listener.onItemClick(item);
        }

        private void onDetailsClick(View view) {
            listener.onItemDetails(item);
        }

        void bind(RouteItem item) {
            this.item = item;
            nameView.setText(item.getName());
        }
    }
}
