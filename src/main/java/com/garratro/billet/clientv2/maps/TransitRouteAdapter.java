/*
 * Lists route segments, each row built by the segment's own getDetailView with a selected flag
 * taken from the listener. The list position is used as the route id both for that query and for
 * the tap callback. A tap reports the route and then redraws every row, so the selection highlight
 * follows the new choice.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.route2.RouteSegment;

import enr.transit.maf.R;

import java.util.List;

class TransitRouteAdapter extends ArrayAdapter<RouteSegment> {

    interface TransitRouteListener {
        void onRouteSelected(int routeId);
        boolean isRouteSelected(int routeId);
    }

    private final TransitRouteListener listener;

    private final Drawable selectionBackground;

    public TransitRouteAdapter(Context context, List<RouteSegment> data, TransitRouteListener listener) {
        super(context, R.layout.item_path_transit, data);
        this.listener = listener;
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        selectionBackground = ContextCompat.getDrawable(getContext(), outValue.resourceId);
    }

    private void onItemClicked(View v) {
        // The tag set in getView holds the row position, which is handed on as the route id.
        Integer routeId = (Integer)v.getTag();
        listener.onRouteSelected(routeId);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        RouteSegment data = getItem(position);
        // Selection is asked for by position on every redraw, so the listener is the only place
        // the selected route is stored.
        View view = data.getDetailView(getContext(), listener.isRouteSelected(position));
        view.setTag(position);
        view.setOnClickListener(this::onItemClicked);
        // The theme's selectableItemBackground is resolved for each row and set as its foreground,
        // giving each row its own touch feedback drawable.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        view.setForeground(ContextCompat.getDrawable(getContext(),outValue.resourceId));
        return view;
    }
}
