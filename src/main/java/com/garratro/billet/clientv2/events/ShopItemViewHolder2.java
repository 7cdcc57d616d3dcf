/*
 * A RecyclerView holder for a shop item. bind fills in the name, prop and price, shows the sale
 * badge only when there is one, and shows the first preview bitmap with a height that keeps its
 * aspect ratio. A tap on the image reports the bound shop id, and a second tap within two seconds
 * of an accepted one is ignored. The background is a rounded, accent-bordered rectangle built once
 * in the constructor.
 */
package com.garratro.billet.clientv2.events;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.CurrencyUnit;
import app.util.AppUtils;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.Date;
import java.util.List;

public class ShopItemViewHolder2 extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final TextView priceView;
    private final ImageView imageView;
    private final TextView saleView;
    private final TextView propView;
    private OnShopClickListener callback;
    /**
     * Time of the last accepted click in epoch milliseconds. It starts at 0, so the first click
     * always passes.
     */
    private long lastClickTime;
    /**
     * Replaced on every bind, so a recycled holder reports the item it shows now.
     */
    private long shopId;
    private final int imageWidth;
    private final View.OnClickListener itemClickListener = this::onItemClick;
    private final CurrencyUnit priceFormatter;

    public ShopItemViewHolder2(@NonNull View itemView, OnShopClickListener callback, int imageWidth) {
        super(itemView);
        this.callback = callback;
        this.imageWidth = imageWidth;
        this.lastClickTime = 0;
        priceFormatter = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        nameView = itemView.findViewById(R.id.item_shop_text);
        priceView = itemView.findViewById(R.id.item_shop_price);
        imageView = itemView.findViewById(R.id.item_shop_image);
        saleView = itemView.findViewById(R.id.item_shop_sale);
        propView = itemView.findViewById(R.id.item_shop_prop);
        View clContainer = itemView.findViewById(R.id.item_shop_root);

        // A 1 dp accent-colored border with 12 dp corners on the item root.
        GradientDrawable gdBack = new GradientDrawable();
        gdBack.setShape(GradientDrawable.RECTANGLE);
        gdBack.setStroke(AppUtils.dpToPx(nameView.getContext(), 1),
                AppSettings.getInstance().getAccentColor());
        gdBack.setCornerRadius(AppUtils.dpToPx(nameView.getContext(), 12));
        clContainer.setBackground(gdBack);
    }

    private void onItemClick(View v) {
        // Ignore repeated clicks within two seconds
        final long elapsed = new Date().getTime() - lastClickTime;
        if(elapsed < 2000) return;
        if(callback != null) {
            callback.onShopClick(shopId);
        }
        // Only accepted clicks move the window. With a click accepted at t, one at t+1500 ms is
        // dropped and one at t+2100 ms passes, because the dropped click did not reset the time.
        lastClickTime = new Date().getTime();
    }

    void bind(DemoItemShop item) {
        shopId = item.id;
        nameView.setText(item.name);
        imageView.setOnClickListener(itemClickListener);
        propView.setText(item.prop);
        priceView.setText(item.getPriceDisplay(1));

        // A null sale hides the badge with GONE, so it takes no space.
        saleView.setVisibility(item.sale == null ? View.GONE : View.VISIBLE);
        saleView.setText(item.sale);

        final List<Bitmap> previews = item.getPreviewBitmaps(imageView.getContext(), imageWidth);
        // The previews list must not be empty; only its first bitmap is shown.
        Bitmap b = previews.get(0);
        imageView.setImageBitmap(b);
        // Height is the floor of imageWidth divided by the width/height ratio. For example, a
        // 400x300 bitmap gives a ratio of 1.333, and an imageWidth of 300 gives a height of 225.
        float ratio = ((float) b.getWidth()) / ((float) b.getHeight());
        imageView.getLayoutParams().height = (int) Math.round(Math.floor(imageWidth / ratio));
    }

    interface OnShopClickListener {
        void onShopClick(long itemId);
    }
}
