/*
 * Lists the stops of a TransportItemList as timeline rows, each with a name and time label from
 * buildLabel, a coloured dot and a connecting line. A tapped row's item is reported through
 * BusStopListener.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.TripPointDot;

import enr.transit.maf.R;

import app.route2.RouteItem;
import app.route2.TransportItemList;
import app.core.SecurePrefs;
import app.util.StringPair;

public final class BusStopAdapter extends ArrayAdapter<RouteItem> {
	public interface BusStopListener {
		void onStopSelected(RouteItem item);
	}

	private final TransportItemList stops;
	private final BusStopListener listener;
	private final boolean isNightMode;

	public BusStopAdapter(Context context, TransportItemList items, BusStopListener listener) {
		super(context, R.layout.item_transport_bus_and_stop);
		this.listener = listener;
		// Read once here, and it decides the dot's centre colour in every row.
		this.isNightMode = SecurePrefs.isDarkTheme(context);

		stops = items;
		// The adapter's items and stops come from the same list, so getItem(position) and
		// stops.get(position) refer to the same entry.
		addAll(items.getItems());
	}

	private void onStopClicked(int position, View view) {
		listener.onStopSelected(stops.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The pair's first value is the stop text and its second the time text, both built per
		// position with the app language string.
		StringPair stopPair = stops.buildLabel(getContext(), position, getContext().getString(R.string.app_lang));

		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_transport_bus_and_stop, parent, false);

		// The listener is set again on each bind because a recycled row may now show a different
		// position.
		convertView.findViewById(R.id.item_route_root).setOnClickListener(v -> onStopClicked(position, v));

		TextView tvBusStop = convertView.findViewById(R.id.item_transport_bus_stop_name);
		tvBusStop.setText(stopPair.first);
		tvBusStop.setMaxLines(5);
		TextView tvBusStopTime = convertView.findViewById(R.id.item_transport_bus_stop_time);
		tvBusStopTime.setText(stopPair.second);

		TripPointDot dot = convertView.findViewById(R.id.item_transport_bus_dot);
		dot.setColor(getItem(position).getState().getColor());
		// The last row draws its line only upward so the timeline ends there; with 4 rows,
		// position 3 gets TOP and positions 0 to 2 get BOTH.
		dot.setLinePlace((position + 1 == getCount()) ? TripPointDot.LinePlace.TOP : TripPointDot.LinePlace.BOTH);

		dot.setCenterColor(isNightMode ? Color.LTGRAY : Color.WHITE);

		// The spacer shows only above the first row.
		convertView.findViewById(R.id.spacer).setVisibility((position == 0) ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
