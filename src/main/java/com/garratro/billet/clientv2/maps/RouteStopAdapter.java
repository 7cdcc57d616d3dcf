/*
 * Shows the stops of a TransportStopList as rows of a name and a time, both taken from buildLabel
 * for that position. Clicking a row reports the stop bound to it together with the state of the
 * list's selected entry. Rows reuse a holder kept in the view's tag, and each bind replaces the
 * holder's stop.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.ItemStopBinding;

import enr.transit.maf.R;

import app.route2.Route;
import app.route2.TransportStop;
import app.route2.TransportStopList;
import app.util.StringPair;

public final class RouteStopAdapter extends ArrayAdapter<TransportStop> {

    public interface OnRouteClickListener {

        void onRouteClick(TransportStop stop, Route route);
    }

    private final String lang;
    private final OnRouteClickListener listener;
    private final TransportStopList routeData;

    public RouteStopAdapter(Context context, OnRouteClickListener listener, TransportStopList routeData, String lang) {
        // The adapter's items come from routeData.getStops(), but getView reads each row from
        // routeData by position.
        super(context, R.layout.item_route, routeData.getStops());
        this.listener = listener;
        this.lang = lang;
        this.routeData = routeData;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View result;
        RouteViewHolder holder;
        if (convertView == null) {
            result = LayoutInflater.from(getContext()).inflate(R.layout.item_bus_schedule_ex, parent, false);
            holder = new RouteViewHolder(result);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (RouteViewHolder) result.getTag();
        }
        // The label is rebuilt on every bind: names.first fills the name view and names.second the
        // time view.
        holder.bind(routeData.get(position), routeData.buildLabel(getContext(), position, lang));
        return result;
    }

    private class RouteViewHolder {

        private final TextView nameView;
        private final TextView timeView;
        private TransportStop stop;

        public RouteViewHolder(View v) {
            ItemStopBinding binding = ItemStopBinding.bind(v);
            // The dot colour is read only when a holder is created, so a recycled row keeps the
            // colour it was built with.
            binding.stopDot.setColor(routeData.getSelected().getState().getColor());
            binding.stopDot.setCenterColor(Color.WHITE);

            nameView = binding.itemStopName;
            timeView = binding.itemStopTime;
            binding.itemRouteRoot.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // Reports the stop last bound to this holder, passing the selected entry's state as
            // the route.
            listener.onRouteClick(stop, routeData.getSelected().getState());
        }

        public void bind(TransportStop stop, StringPair names) {
            this.stop = stop;

            nameView.setText(names.first);
            timeView.setText(names.second);
        }
    }
}
