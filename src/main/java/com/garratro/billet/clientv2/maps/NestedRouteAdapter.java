/*
 * Shows each RouteEntry as one row holding a horizontal, snapping RecyclerView of its arrivals. It
 * acts as the RouteRecyclerListener of every inner adapter it creates and forwards their selection
 * and centring events to a NestedRouteListener.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import enr.transit.maf.R;

import app.map.ArrivalItem;
import app.map.RouteEntry;
import app.route2.Route;
import app.route2.TransportStop;

import java.util.List;

public class NestedRouteAdapter extends ArrayAdapter<RouteEntry> implements RouteRecyclerAdapter.RouteRecyclerListener
{
	public interface NestedRouteListener
	{
		void onRouteTapped(TransportStop stop, Route route);
		void onCenter(ArrivalItem arrivalItem);
	}

	private final NestedRouteListener listener;

	public NestedRouteAdapter(Context context, List<RouteEntry> routes, NestedRouteListener listener)
	{
		super(context, android.R.layout.simple_list_item_1);
		this.listener = listener;

		addAll(routes);
		notifyDataSetChanged();
	}

	@Override
	public void onRouteSelected(TransportStop stop, Route route)
	{
		listener.onRouteTapped(stop, route);
	}

	@Override
	public void onRouteCentered(ArrivalItem arrivalItem)
	{
		listener.onCenter(arrivalItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RecyclerView rv = null;
		// The layout manager and snap helper are set up only for a new view; a recycled
		// RecyclerView already has a snap helper, and attaching a second one would throw
		// IllegalStateException.
		if (convertView == null)
		{
			// The RecyclerView is itself the row view, which is why convertView can be cast back
			// to it below.
			rv = new RecyclerView(getContext());
			rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
			// snap scrolling so that a single route is centered
			new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(rv);
		}
		else
			rv = (RecyclerView)convertView;
		RouteEntry info = getItem(position);
		// A fresh inner adapter is bound on every call, with this adapter as its listener.
		rv.setAdapter(new RouteRecyclerAdapter(this, info.arrivals, getContext().getString(R.string.app_lang)));
		return rv;
	}
}
