/*
 * Binds one fare to a list row and forwards taps on the row's root layout, together with the most
 * recently bound fare, to an optional click listener.
 */
package com.garratro.billet.clientv2.subscriptions;

import app.fare.Fare;
import app.ui.binding.FareItemBinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FareViewHolder {
    /**
     * Replaced on each `bind`, so a tap always reports the fare currently shown in the reused row.
     */
    private Fare fare;
    private final TextView nameView;
    private final TextView codeView;
    private final TextView priceView;
    private final TextView validityView;
    private final ImageView selectedIcon;
    private final FareClickListener clickListener;

    interface FareClickListener {
        void onFareClick(Fare fare);
    }

    public FareViewHolder(FareItemBinding binding, FareClickListener clickListener) {
        this.clickListener = clickListener;
        nameView = binding.fareName;
        // The binding's field names do not match the holder's: `codeView` shows the price,
        // `priceView` the start date and `validityView` the end date.
        codeView = binding.farePrice;
        priceView = binding.fareStart;
        validityView = binding.fareEnd;
        selectedIcon = binding.purchasedIcon;
        binding.rootLayout.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        // The listener may be null, in which case taps are ignored.
        if (clickListener != null) {
            clickListener.onFareClick(fare);
        }
    }

    public void bind(Fare fare, boolean isSelected) {
        this.fare = fare;

        nameView.setText(fare.getName());
        String priceStr = fare.formatPrice();
        codeView.setText(priceStr);
        priceView.setText(fare.formatStartDate(nameView.getContext()));
        validityView.setText(fare.formatEndDate(nameView.getContext()));
        // `GONE` rather than `INVISIBLE`, so the icon takes no space on unselected rows.
        selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
}
