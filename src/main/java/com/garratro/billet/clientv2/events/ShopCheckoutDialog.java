/*
 * Shows the cart as a bottom sheet where the user can remove items, see a running total and start
 * card payment. The item ids in the arguments are parsed and looked up through
 * ShopFragment.findShop, and the results feed a CheckoutAdapter that calls back here on removals
 * and image taps. Paying opens AddCardDialog as a child with the total; onCardAdded then reports
 * the payment to the host and closes. The dismissed flag, set in onDismiss, stops a removal from
 * scheduling a close after the sheet is already gone.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class ShopCheckoutDialog
		extends BottomSheetDialogFragment
		implements CheckoutAdapter.CheckoutListener, DemoShopDialog.Listener, AddCardDialog.AddCardCallback {
	/**
	 * Becomes true once onDismiss has run; checked before the auto-close is scheduled.
	 */
	private boolean dismissed = false;
	
	private ShopCheckoutListener listener;
	private CheckoutAdapter presenter;
	private TextView totalView;
	private CommonButtonLight payButton;
	private RecyclerView itemList;
	
	/**
	 * Removes the item from the adapter, refreshes the total and tells the host. When the cart is
	 * then empty, it schedules dismiss 300ms later unless the sheet is already closed.
	 */
	@Override public void onCheckoutItemRemove(long itemId) {
		presenter.removeItemById(itemId);
		onItemCountChanged(0, 0);
		listener.onCartItemRemoved(itemId);
		if (presenter.getItemCount() == 0 && !dismissed) {
			AppUtils.postToMainDelayed(this::dismiss, 300L);
		}
	}
	
	/**
	 * Ignores both arguments and rebuilds the label from the adapter's total, with the symbol of
	 * the configured currency code in front. The amount has two decimals, so 12.5 shows as 12.50
	 * in the locale's format. Currency.getInstance throws for an unknown code.
	 */
	@Override public void onItemCountChanged(int count, long itemId) {
		final String total = "TOTAL: " + Currency.getInstance(AppSettings.getInstance().getCurrencyCode()).getSymbol() + LocaleFormats.formatDecimal(presenter.getTotalPrice(), 2);
		totalView.setText(total);
	}
	
	@Override public void onAddToCart(long itemId) {
	
	}
	
	@Override public void onItemImageClick(long itemId) {
		DemoShopDialog dialog = DemoShopDialog.newInstance(itemId, false);
		dialog.show(getChildFragmentManager(), DemoShopDialog.class.getSimpleName());
	}
	
	@Override public void onCardAdded(double totalPrice) {
		listener.onPaymentCompleted(totalPrice);
		dismiss();
	}
	
	private final View.OnClickListener payClickListener = this::showPaymentDialog;
	
	/**
	 * Builds the title the same way as the total label and passes the current total to
	 * AddCardDialog.
	 */
	private void showPaymentDialog(View v) {
		final String title = "TOTAL PAYMENT: " + Currency.getInstance(AppSettings.getInstance().getCurrencyCode()).getSymbol() + LocaleFormats
				.formatDecimal(presenter.getTotalPrice(), 2);
		AddCardDialog.newInstance(presenter.getTotalPrice(), title).show(getChildFragmentManager(), AddCardDialog.class.getSimpleName());
	}
	
	public static ShopCheckoutDialog newInstance(ArrayList<String> itemIds) {
		ShopCheckoutDialog fragment = new ShopCheckoutDialog();
		Bundle args = new Bundle();
		args.putStringArrayList("argItemIds", itemIds);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		// Takes the listener from the host activity, or else from the parent fragment, and throws
		// if neither implements ShopCheckoutListener.
		final Object listenerGotcha = context instanceof ShopCheckoutListener ? context : (getParentFragment() instanceof ShopCheckoutListener ? getParentFragment() : null);
		if (listenerGotcha == null) {
			throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + ShopCheckoutListener.class.getSimpleName() + " implementation.");
		} else {
			listener = (ShopCheckoutListener) listenerGotcha;
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCancelable(true);
		setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);
		
		if (getArguments() != null) {
			final List<String> itemIds = getArguments().getStringArrayList("argItemIds");
			final List<DemoItemShop> itemList = new ArrayList<>();
			for (String itemId : itemIds) {
				// Each id must parse as a long; Long.parseLong throws otherwise and creation
				// fails.
				itemList.add(ShopFragment.findShop(getContext(), Long.parseLong(itemId)));
			}
			presenter = new CheckoutAdapter(itemList, this);
		}
	}
	
	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.demo_dialog_checkout_shop, container, false);
	}
	
	@Override public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override public String toString() {
		return getClass().getSimpleName();
	}
	
	/**
	 * Runs however the sheet was closed; marks it dismissed and notifies the host if one is still
	 * attached.
	 */
	@Override public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		dismissed = true;
		if (listener != null) {
			listener.onCheckoutDismissed();
		}
	}
	
	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		totalView = view.findViewById(R.id.d_checkout_shop_total);
		itemList = view.findViewById(R.id.f_shop_list);
		LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		itemList.setAdapter(presenter);
		itemList.setLayoutManager(llm);
		payButton = view.findViewById(R.id.d_pay_code_pay);
		payButton.setOnClickListener(payClickListener);
		// Fills the total label once the view exists, because the adapter callbacks only update it
		// on later changes.
		onItemCountChanged(0, 0);
	}
	
	public interface ShopCheckoutListener {
		void onCartItemRemoved(long itemId);
		
		void onPaymentCompleted(double totalPrice);
		
		void onCheckoutDismissed();
	}
}
