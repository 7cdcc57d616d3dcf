/*
 * Shows a route's stops as one vertical timeline. The point groups from route.getPointGroups() are
 * flattened into a single list, and each point is turned into a TransportStop through the route
 * source by its time. Rows draw a dot in the route colour with lines above, below, both or none.
 * The bus button and row taps pass the stop and the route to StopClickListener, with the bus
 * button firing at most once per two seconds.
 */
package com.garratro.billet.clientv2.maps;

import app.ui.binding.ItemRouteStopBinding;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.TripPointDot;

import enr.transit.maf.R;

import app.route2.Route;
import app.route2.RoutePoint2;
import app.route2.TransportStop;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StopListAdapter2 extends ArrayAdapter<RoutePoint2> {
	public interface StopClickListener {
		void onRouteClick(TransportStop stop, Route route);
		void onStopClicked(TransportStop stop, Route route);
	}

	/**
	 * Filled in the constructor with the first and last point of each group.
	 */
	private final Set<RoutePoint2> firstInRoute;
	private final Set<RoutePoint2> lastInRoute;
	private final StopClickListener listener;
	private final String language;
	private final Route route;

	public StopListAdapter2(Context context, StopClickListener listener, Route route, String language) {
		super(context, R.layout.item_route, flattenStops(route));
		firstInRoute = new HashSet<>();
		lastInRoute = new HashSet<>();
		this.listener = listener;
		this.language = language;
		this.route = route;

		// Walks the group sizes over the flattened list; sizes 3 and 2 mark items 0 and 3 as first
		// and items 2 and 4 as last.
		int index = 0;
		for (List<RoutePoint2> list : route.getPointGroups()) {
			firstInRoute.add(getItem(index));
			index += list.size();
			lastInRoute.add(getItem(index - 1));
		}
	}

	/**
	 * Static so that it can run inside the super(...) call, before any field is set.
	 */
	private static List<RoutePoint2> flattenStops(Route route) {
		List<List<RoutePoint2>> stopGroups = route.getPointGroups();
		List<RoutePoint2> stops = new ArrayList<>();
		for (List<RoutePoint2> list : stopGroups)
			stops.addAll(list);
		return stops;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoutePoint2 routePoint = getItem(position);
		TransportStop stop = route.getSource().getStop(routePoint.getTime());

		StopViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_stop_ex, parent, false);
			holder = new StopViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (StopViewHolder) convertView.getTag();

		// First and last are positions in the whole flattened list, so a group boundary inside it
		// gets a line both ways.
		holder.bind(stop, position == 0, position == getCount() - 1);

		return convertView;
	}

	private class StopViewHolder {
		private TransportStop stop;
		private final TripPointDot dot;
		private final TextView nameView;

		public StopViewHolder(View convertView) {
			ItemRouteStopBinding b = ItemRouteStopBinding.bind(convertView);
			dot = b.stopDot;
			// The colour is set once per holder because every row belongs to the same route.
			dot.setColor(route.getColor());
			dot.setCenterColor(Color.WHITE);
			nameView = b.itemRouteName;

			b.btnBus.setOnClickListener(this::onRowClicked);
			b.itemRouteRoot.setOnClickListener(this::onCheckClicked);
		}

		private void onRowClicked(View v)
		{
			long tagged = 0;
			if (v.getTag() instanceof Long)
				tagged = (Long) v.getTag();
			long now = new Date().getTime();
			// The view tag holds the last accepted tap time, and a tap within 2000 ms of it is
			// dropped.
			if ((tagged + 2000) > now)
				// dont fire in quick succession
				return;
			v.setTag(now);

			listener.onStopClicked(stop, route);
		}

		private void onCheckClicked(View v)
		{
			listener.onRouteClick(stop, route);
		}

		public void bind(TransportStop item, boolean isFirst, boolean isLast) {
			stop = item;
			nameView.setText(item.getLocalizedName(language));

			// A single row gets no line; otherwise the first row draws down, the last row up, and
			// the rest both ways.
			if (isFirst && isLast)
				dot.setLinePlace(TripPointDot.LinePlace.NONE);
			else
				dot.setLinePlace(isFirst ? TripPointDot.LinePlace.BOTTOM : (isLast ? TripPointDot.LinePlace.TOP : TripPointDot.LinePlace.BOTH));
		}
	}
}
