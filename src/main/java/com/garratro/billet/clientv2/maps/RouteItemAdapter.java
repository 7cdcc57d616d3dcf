/*
 * Shows the routes of a MapOverlays as rows with a name, a check icon for the active state, bus
 * and stop buttons, and a background tinted with the route colour when the listener reports the
 * route as checked. A RouteViewHolder is kept in each row's tag and rebound on reuse, and its
 * click handlers act on the route bound last. Decisions about checked state and about the bus and
 * stop actions are left to RouteActionListener.
 */
package com.garratro.billet.clientv2.maps;

import app.ui.binding.ItemRouteFavoriteBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratro.billet.commonlib.control.ImageViewAccent;

import enr.transit.maf.R;

import app.route2.MapOverlays;
import app.route2.Route;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

public final class RouteItemAdapter extends ArrayAdapter<Route> {
	public interface RouteActionListener {
		void onBusClicked(Route route);
		void onStopClicked(Route route);
		void onRowTapped(Route route);
		boolean isChecked(Route route);
	}

	private static List<Route> asList(List<Route> routes) {
		return routes;
	}

	private final RouteActionListener listener;

	public RouteItemAdapter(Context context, RouteActionListener listener, MapOverlays mapOverlays) {
		super(context, R.layout.item_route, asList(mapOverlays.getRoutes()));
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Route item = getItem(position);

		RouteViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_route_ex, parent, false);
			// The holder is created once per inflated view, while bind runs for every position
			// shown.
			holder = new RouteViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (RouteViewHolder) convertView.getTag();

		holder.bind(item);

		return convertView;
	}

	private class RouteViewHolder {
		private Route route;
		private final ImageViewAccent checkIcon;
		private final TextView nameView;
		private final View rowView;

		public RouteViewHolder(View view) {
			ItemRouteFavoriteBinding b = ItemRouteFavoriteBinding.bind(view);
			checkIcon = b.itemRouteFavFilled;
			nameView = b.itemRouteName;
			rowView = b.itemRouteSelectMarker;

			b.itemRouteFavContainer.setOnClickListener(this::onToggleClicked);
			b.btnBus.setOnClickListener(this::onButtonClicked);
			b.btnStop.setOnClickListener(this::onButtonClicked);
			b.itemRouteRoot.setOnClickListener(this::onRowAction);
		}

		private void updateBackground() {
			// Colour 0 is fully transparent, so unchecked rows show no tint.
			rowView.setBackgroundColor(listener.isChecked(route) ? route.getColor() : 0);
		}

		private void onButtonClicked(View view) {
			long lastClick = 0;
			if (view.getTag() instanceof Long)
				lastClick = (Long)view.getTag();

			// ignore repeated taps within two seconds
			long timeNow = new Date().getTime();
			// The last accepted tap time lives in the button's tag. A tap at 10000 ms is stored; a
			// tap at 11500 ms is dropped because 12000 > 11500; a tap at 12000 ms goes through. A
			// first tap has no Long tag and always passes.
			if ((lastClick + 2000) > timeNow)
				return;
			view.setTag(timeNow);

			// Both buttons share this handler, and any view other than btn_bus counts as the stop
			// button.
			if (view.getId() == R.id.btn_bus)
				listener.onBusClicked(route);
			else
				listener.onStopClicked(route);
		}

		private void onToggleClicked(View view) {
			// The new highlight is the inverse of isActive(), and the icon then follows isActive()
			// as read after that change.
			route.setHighlighted(!route.isActive());
			AppUtils.animateVisibility(checkIcon, route.isActive() ? View.VISIBLE : View.INVISIBLE);
		}

		private void onRowAction(View view) {
			listener.onRowTapped(route);
			// The background is repainted after the listener runs, so it reflects any change the
			// listener made to the checked state.
			updateBackground();
		}

		public void bind(Route item) {
			route = item;

			// Alpha is set together with visibility so that a recycled row starts from a fully
			// shown or fully hidden icon.
			if (item.isActive()) {
				checkIcon.setVisibility(View.VISIBLE);
				checkIcon.setAlpha(1.f);
			} else {
				checkIcon.setVisibility(View.INVISIBLE);
				checkIcon.setAlpha(0f);
			}

			nameView.setText(item.getName());
			updateBackground();
		}
	}
}
