/*
 * Binds ArrivalItem entries to horizontally scrolling cards showing the route name and colour, the
 * stop name, a hint naming a stop derived from the route's time, and minutes until arrival.
 * Tapping a card reports its stop and route through RouteRecyclerListener. When scrolling stops,
 * the first fully visible card is reported as centred, but only if there is more than one entry.
 * Text uses the language code given at construction, with digits converted to Arabic-Indic when it
 * is "ar".
 */
package com.garratro.billet.clientv2.maps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import enr.transit.maf.R;

import app.map.ArrivalItem;
import app.route2.Route;
import app.route2.TransportStop;
import app.util.AppUtils;

import java.util.List;

class RouteRecyclerAdapter extends RecyclerView.Adapter<RouteRecyclerAdapter.RouteRecyclerViewHolder>
{
	public interface RouteRecyclerListener
	{
		void onRouteSelected(TransportStop stop, Route route);
		void onRouteCentered(ArrivalItem arrivalItem);
	}

	private final RouteRecyclerListener listener;
	private final List<ArrivalItem> routes;
	private final String language;

	RouteRecyclerAdapter(RouteRecyclerListener listener, List<ArrivalItem> routes, String language)
	{
		this.listener = listener;
		this.routes = routes;
		this.language = language;
	}

	/**
	 * Treats the first completely visible item as the centred one, which matches a list whose snap
	 * helper leaves one card fully in view. Returns null when there is no layout manager, no
	 * adapter, or no fully visible item.
	 */
	private ArrivalItem findCenteredRoute(RecyclerView rv)
	{
		if (rv == null)
			return null;

		LinearLayoutManager linearLayoutManager = (LinearLayoutManager)rv.getLayoutManager();
		if (linearLayoutManager == null || rv.getAdapter() == null)
			return null;
		int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
		if (pos == RecyclerView.NO_POSITION)
			return null;
		return routeAt(pos);
	}

	private ArrivalItem routeAt(int pos)
	{
		// The bounds check makes a stale position from the layout manager yield null instead of
		// throwing.
		if (routes == null || pos < 0 || pos >= routes.size())
			return null;
		return routes.get(pos);
	}

	public class RouteRecyclerViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Set in onBindViewHolder and read by the click handler, so a tap reports the entry bound
		 * last.
		 */
		private ArrivalItem item;

		private final LinearLayout rootLayout;
		private final TextView routeNameView;
		private final TextView stationView;
		private final TextView stationHintView;
		private final TextView minutesView;
		private final ImageView dotsView;
		private final View minutesHintView;

		public RouteRecyclerViewHolder(View view)
		{
			super(view);

			rootLayout = view.findViewById(R.id.item_route_root);
			rootLayout.setOnClickListener(this::onItemClicked);
			routeNameView = view.findViewById(R.id.item_route_route);
			stationView = view.findViewById(R.id.item_route_station);
			stationHintView = view.findViewById(R.id.item_route_station_hint);
			minutesView = view.findViewById(R.id.item_route_minutes);
			dotsView = view.findViewById(R.id.dots);
			minutesHintView = view.findViewById(R.id.item_route_minutes_hint);

			stationView.setMaxLines(5);
			stationHintView.setMaxLines(5);
		}

		private void onItemClicked(View view)
		{
			listener.onRouteSelected(item.stop, item.point.getRoute());
		}
	}

	@Override
	public void onBindViewHolder(RouteRecyclerViewHolder routeRecyclerViewHolder, int i)
	{
		routeRecyclerViewHolder.item = routes.get(i);

		routeRecyclerViewHolder.rootLayout.setBackgroundColor(routeRecyclerViewHolder.item.point.getRoute().getColor());
		routeRecyclerViewHolder.routeNameView.setText(routeRecyclerViewHolder.item.point.getRoute().getName());
		routeRecyclerViewHolder.stationView.setText(routeRecyclerViewHolder.item.stop.getLocalizedName(language));
		// Point type 0 shows the start dot image; any other type shows the end image.
		routeRecyclerViewHolder.dotsView.setImageResource(routeRecyclerViewHolder.item.point.getType() == 0
				? R.mipmap.img_dot2_start : R.mipmap.img_dot2_end);
		// The dots are hidden when there is a single entry, since there is nothing to scroll to.
		routeRecyclerViewHolder.dotsView.setVisibility(routes.size() == 1 ? View.INVISIBLE : View.VISIBLE);

		// The time to the route item's first point is computed only when a route item exists. A
		// null time leaves the hint empty.
		routeRecyclerViewHolder.stationHintView.setText(null);
		Long timeTo = (routeRecyclerViewHolder.item.routeItem == null) ? null : routeRecyclerViewHolder.item.point.getRoute().getTimeTo(routeRecyclerViewHolder.item.routeItem.getFirstPoint());
		if (timeTo != null)
		{
			// The route source maps the time value to a stop; a null stop leaves the hint empty as
			// cleared above.
			TransportStop closestStop = routeRecyclerViewHolder.item.point.getRoute().getSource().getStop(timeTo);
			if (closestStop != null)
			{
				String stationHintText = closestStop.getLocalizedName(language);
				if ("ar".equals(language))
					stationHintText = AppUtils.toArabicIndicDigits(stationHintText);
				routeRecyclerViewHolder.stationHintView.setText(stationHintText);
			}
		}

		if (routeRecyclerViewHolder.item.routeItem != null)
		{
			// Seconds are divided by 60 with integer division, so anything under a minute counts
			// as now. For example, 59 s gives 0, which shows the "now" text with the hint gone;
			// 150 s gives "2"; 5940 s or more gives 99 or above and shows "99+".
			routeRecyclerViewHolder.minutesHintView.setVisibility(routeRecyclerViewHolder.item.seconds / 60 > 0 ? View.VISIBLE : View.GONE);

			String minutesText;
			if (routeRecyclerViewHolder.item.seconds / 60 <= 0)
				minutesText = routeRecyclerViewHolder.minutesHintView.getContext().getString(R.string.txt_now_lower_case);
			else if (routeRecyclerViewHolder.item.seconds / 60 >= 99)
				minutesText = "99+";
			else
				minutesText = routeRecyclerViewHolder.item.seconds / 60 + "";

			if ("ar".equals(language))
				minutesText = AppUtils.toArabicIndicDigits(minutesText);

			routeRecyclerViewHolder.minutesView.setText(minutesText);
		}
		else
		{
			// Both values are reset because a recycled holder may still show another entry's
			// minutes.
			routeRecyclerViewHolder.minutesHintView.setVisibility(View.GONE);
			routeRecyclerViewHolder.minutesView.setText(null);
		}
	}

	@Override
	public RouteRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transport_route, viewGroup, false);
		return new RouteRecyclerViewHolder(view);
	}

	@Override
	public int getItemCount()
	{
		return this.routes.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
		// A scroll listener is added each time this adapter is attached to a RecyclerView.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				switch (newState)
				{
					case RecyclerView.SCROLL_STATE_IDLE:
						ArrivalItem routeEntry = findCenteredRoute(recyclerView);
						// Centring is reported only for lists with more than one entry.
						if (listener != null && routeEntry != null && routes.size() > 1)
							listener.onRouteCentered(routeEntry);
				}
			}
		});
	}
}
