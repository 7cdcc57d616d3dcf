/*
 * Lists the stops of a TransportStopList as timeline rows with a name, a time and a coloured dot.
 * Each bind builds its label from routeData at the row's position and sets a fresh click listener.
 * The listener reports the tapped stop with the selected entry's state. The dot's line shape and a
 * top spacer depend on whether the row is last or first, and the dot's centre colour follows the
 * theme read when the adapter was created.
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

import com.garratro.billet.clientv2.control.TripPointDot;

import enr.transit.maf.R;

import app.core.SecurePrefs;
import app.route2.Route;
import app.route2.TransportStop;
import app.route2.TransportStopList;
import app.util.AppUtils;
import app.util.StringPair;

public class StopListAdapter extends ArrayAdapter<TransportStop> {
    private final OnStopClickListener listener;

    private final TransportStopList routeData;

    private final String lang;

    private final boolean darkTheme;

    public StopListAdapter(Context ctx, TransportStopList data, OnStopClickListener listener, String language) {
        // The stops are added after super, so the adapter's count follows getStops() while row
        // content comes from routeData by position.
        super(ctx, android.R.layout.simple_list_item_1);
        this.listener = listener;
        // The theme is read once, so dot centres follow the theme current when the adapter was
        // built.
        this.darkTheme = SecurePrefs.isDarkTheme(ctx);
        this.routeData = data;
        this.lang = language;
        addAll(data.getStops());
    }

    private void onStopClick(int position, View view) {
        listener.onStopTapped(
                routeData.get(position),
                routeData.getSelected().getState());
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View result;
        if (convertView == null) {
            result = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_transport_bus_and_stop, parent, false);
        } else {
            result = convertView;
        }

        StringPair displayNames = routeData.buildLabel(getContext(), position, lang);

        // Set again on every bind because recycled views move between positions; the lambda
        // captures this bind's position.
        result.findViewById(R.id.item_route_root).setOnClickListener(v -> onStopClick(position, v));

        TextView tv = result.findViewById(R.id.item_transport_bus_stop_name);
        // For Arabic only the name gets Arabic-Indic digits; the time text is shown as built.
        tv.setText("ar".equals(lang) ? AppUtils.toArabicIndicDigits(displayNames.first) : displayNames.first);
        tv.setMaxLines(5);

        tv = result.findViewById(R.id.item_transport_bus_stop_time);
        tv.setText(displayNames.second);

        TripPointDot dot = result.findViewById(R.id.item_transport_bus_dot);
        // The last row draws only the upper segment so the line ends at the final stop; with 5
        // stops, position 4 gets TOP and positions 0 to 3 get BOTH.
        dot.setLinePlace(
                position == getCount() - 1 ? TripPointDot.LinePlace.TOP : TripPointDot.LinePlace.BOTH);
        dot.setColor(routeData.getSelected().getState().getColor());
        dot.setCenterColor(darkTheme ? Color.LTGRAY :Color.WHITE);

        // The spacer shows above the first row only.
        result.findViewById(R.id.spacer).setVisibility(
                position == 0 ? View.VISIBLE : View.GONE);

        return result;
    }


    public interface OnStopClickListener {
        /**
         * Notifies an observer that a stop has been tapped.
         *
         * @param stop  Tapped stop
         * @param route Parent route
         */
        void onStopTapped(TransportStop stop, Route route);
    }
}
