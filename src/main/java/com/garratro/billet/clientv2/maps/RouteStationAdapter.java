/*
 * Lists stop and route pairs as cards that reuse the route card layout. Each card shows the route
 * colour and name and the stop name localised by language, with Arabic-Indic digits for "ar", and
 * hides the dots image. Tapping a card sends its stop and route to RouteClickListener.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.NullSafePair;

import enr.transit.maf.R;

import app.route2.Route;
import app.route2.TransportStop;

import java.util.List;

public class RouteStationAdapter extends ArrayAdapter<NullSafePair<TransportStop, Route>> {
	public interface RouteClickListener
	{
		void onRouteSelected(TransportStop stop, Route route);
	}

	private final RouteClickListener listener;
	private final String language;

	public RouteStationAdapter(Context context, List<NullSafePair<TransportStop, Route>> stops, RouteClickListener listener, String language)
	{
		// The superclass gets simple_list_item_1, but getView inflates item_transport_route
		// itself.
		super(context, android.R.layout.simple_list_item_1);
		this.listener = listener;
		this.language = language;

		addAll(stops);
		notifyDataSetChanged();
	}

	private void onRouteClicked(NullSafePair<TransportStop, Route> rs, View view)
	{
		listener.onRouteSelected(rs.first, rs.second);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_transport_route, parent, false);

		// rs.first is the stop and rs.second the route, and both are dereferenced below.
		NullSafePair<TransportStop, Route> rs = getItem(position);
		View root = convertView.findViewById(R.id.item_route_root);
		// The listener is set again on each bind because the recycled view may have shown another
		// pair.
		root.setOnClickListener(v -> onRouteClicked(rs, v));
		root.setBackgroundColor(rs.second.getColor());
		((TextView)convertView.findViewById(R.id.item_route_route)).setText(rs.second.getName());

		TextView tvStation = convertView.findViewById(R.id.item_route_station);
		String stopName = rs.first.getLocalizedName(language);
		if ("ar".equals(language))
			stopName = AppUtils.toArabicIndicDigits(stopName);
		tvStation.setText(stopName);
		tvStation.setMaxLines(5);
		((ImageView)convertView.findViewById(R.id.dots)).setVisibility(View.GONE);

		return convertView;
	}
}
