/*
 * Lists PurchasedSubscription entries, binding each row through a SubscriptionViewHolder stored in
 * the row view's tag so recycled views skip inflation. setItems swaps the whole list on the main
 * thread. The AdapterCallback passed in is only stored.
 */
package com.garratro.billet.clientv2.subscriptions;

import app.ui.binding.ItemSubscriptionNormalBinding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.PurchasedSubscription;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

class SubscriptionDskAdapter extends ArrayAdapter<PurchasedSubscription> {
	private final AdapterCallback callback;

	interface AdapterCallback {
	}

	public SubscriptionDskAdapter(Context context, AdapterCallback callback) {
		super(context, R.layout.item_subscription_dsk, new ArrayList<>());
		this.callback = callback;
	}

	private void replaceItems(List<PurchasedSubscription> items) {
		clear();
		addAll(items);
	}

	public View buildView(int position, View convertView) {
		SubscriptionViewHolder holder;
		if (convertView == null) {
			ItemSubscriptionNormalBinding bind = ItemSubscriptionNormalBinding.inflate(LayoutInflater.from(getContext()));
			convertView = bind.getRoot();
			holder = new SubscriptionViewHolder(bind);
		} else {
			Object obj = convertView.getTag();
			holder = (SubscriptionViewHolder) obj;
		}
		// The items can include the divider entries SubscriptionsFragment inserts with isDivider
		// set. Rendering them is left to SubscriptionViewHolder.bind.
		holder.bind(getItem(position));
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * On the main thread the swap is synchronous, so a getCount right after sees the new list.
	 * From any other thread it is posted and applies later.
	 */
	public void setItems(List<PurchasedSubscription> items) {
		Runnable action = () -> replaceItems(items);
		if (AppUtils.isMainThread())
			action.run();
		else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(action);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView);
	}
}
