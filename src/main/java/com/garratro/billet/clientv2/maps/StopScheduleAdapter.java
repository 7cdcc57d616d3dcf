/*
 * Binds each row through a ScheduleViewHolder kept in the row's tag. The holder receives the
 * RouteItem at that position and its label pair from the same TransportItemList. Its click handler
 * reports the item bound last to ScheduleListener, and the labels use the language string given at
 * construction.
 */
package com.garratro.billet.clientv2.maps;

import app.ui.binding.ItemStopTimeBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import enr.transit.maf.R;

import app.route2.RouteItem;
import app.route2.TransportItemList;
import app.util.StringPair;

/**
 * Schedule rows: a name and a time from buildLabel. Tapping a row asks for that item's details.
 */
public final class StopScheduleAdapter extends ArrayAdapter<RouteItem> {
	public interface ScheduleListener {
		void onItemDetails(RouteItem item);
	}

	private final ScheduleListener listener;
	private final TransportItemList stops;
	private final String language;

	public StopScheduleAdapter(Context context, ScheduleListener listener, TransportItemList stops, String language) {
		// stops.getItems() backs the adapter, while getView reads both items and labels from stops
		// using the same position.
		super(context, R.layout.item_route, stops.getItems());
		this.listener = listener;
		this.language = language;
		this.stops = stops;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_stop_schedule_ex, parent, false);
			holder = new ScheduleViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ScheduleViewHolder) convertView.getTag();

		holder.bind(stops.get(position), stops.buildLabel(getContext(), position, language));

		return convertView;
	}

	private class ScheduleViewHolder {
		/**
		 * Replaced on every bind so that a recycled row reports its current item when tapped.
		 */
		private RouteItem stop;
		private final TextView nameView;
		private final TextView timeView;

		public ScheduleViewHolder(View view) {
			ItemStopTimeBinding b = ItemStopTimeBinding.bind(view);
			nameView = b.itemStopName;
			timeView = b.itemStopTime;

			b.itemRouteRoot.setOnClickListener(this::onRowClicked);
		}

		private void onRowClicked(View view) {
			listener.onItemDetails(stop);
		}

		public void bind(RouteItem item, StringPair stopPair) {
			stop = item;
			nameView.setText(stopPair.first);
			timeView.setText(stopPair.second);
		}
	}
}
