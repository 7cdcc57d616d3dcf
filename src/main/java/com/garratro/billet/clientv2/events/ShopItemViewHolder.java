/*
 * Row view for one checkout entry: bind fills the text, price, count and a sized image from a
 * DemoItemShop and wires the buttons. The plus and minus buttons change item.count in place within
 * 1 to 9, update the price, count and button states, then report the new count through
 * CheckoutItemListener. Remove and image taps only report the item id. bind has to run before any
 * click handler, since those handlers read the bound item.
 */
package com.garratro.billet.clientv2.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.commonlib.control.ImageButtonAccent;

import enr.transit.maf.R;

public class ShopItemViewHolder extends RecyclerView.ViewHolder {

    interface CheckoutItemListener {
        void onItemRemove(long id);
        void onCountChanged(int count, long id);
        void onImageClick(long id);
    }

    private final CheckoutItemListener callback;
    private final TextView nameView;
    private final TextView descView;
    private final TextView propView;
    private final TextView priceView;
    private final ImageView imageView;
    private final TextView countView;
    private final ImageButtonAccent decButton;
    private final ImageButtonAccent incButton;
    private final ImageButtonAccent removeButton;
    private final int imageWidth;
    private final int imageHeight;

    /**
     * Replaced on every bind as the holder is recycled; the count handlers change this shared
     * object, so the adapter's list sees the new count.
     */
    private DemoItemShop item;

    ShopItemViewHolder(View itemView, CheckoutItemListener callback, int imageWidth, int imageHeight) {
        super(itemView);
        this.callback = callback;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        nameView = itemView.findViewById(R.id.item_shop_name);
        propView = itemView.findViewById(R.id.item_shop_prop);
        descView = itemView.findViewById(R.id.item_shop_desc);
        countView = itemView.findViewById(R.id.d_checkout_count);
        priceView = itemView.findViewById(R.id.item_shop_price);
        removeButton = itemView.findViewById(R.id.item_shop_btn_remove);
        incButton = itemView.findViewById(R.id.d_checkout_btn_inc);
        decButton = itemView.findViewById(R.id.d_checkout_btn_dec);
        imageView = itemView.findViewById(R.id.d_item_image);
    }

    private void onRemoveClicked(DemoItemShop item, View view) {
        callback.onItemRemove(item.id);
    }

    private void onDecrementClicked(View v) {
        // Lower bound 1: at count 1 the tap is ignored, matching the disabled button.
        if (item.count > 1) {
            changeCount(-1);
        }
    }

    private void onIncrementClicked(View v) {
        // Upper bound 9, the same limit changeCount uses to enable the button.
        if (item.count < 9) {
            changeCount(1);
        }
    }

    private void onImageClicked(View v) {
        callback.onImageClick(item.id);
    }

    /**
     * Example: count 8 with delta +1 becomes 9, the price shows for 9, decrement stays enabled and
     * increment is disabled.
     */
    private void changeCount(int delta) {
        item.count += delta;
        priceView.setText(item.getPriceDisplay(item.count));
        // Concatenated with an empty string so setText gets text; passing the int alone would be
        // read as a string resource id.
        countView.setText("" + item.count);
        decButton.setEnabled(item.count > 1);
        incButton.setEnabled(item.count < 9);
        callback.onCountChanged(item.count, item.id);
    }

    void bind(DemoItemShop item) {
        this.item = item;
        imageView.setImageBitmap(item.getCheckoutBitmap(imageView.getContext(), imageWidth, imageHeight));
        nameView.setText(item.name);
        propView.setText(item.prop);
        descView.setText(item.desc);
        priceView.setText(item.getPriceDisplay(item.count));
        countView.setText("" + this.item.count);

        // This lambda captures the item bound now, while the other handlers read the field when
        // clicked.
        removeButton.setOnClickListener(view -> onRemoveClicked(item, view));

        decButton.setEnabled(item.count > 1);
        decButton.setOnClickListener(view -> onDecrementClicked(view));

        incButton.setEnabled(item.count < 9);
        incButton.setOnClickListener(view -> onIncrementClicked(view));

        imageView.setOnClickListener(view -> onImageClicked(view));
    }

}
