/*
 * Holds one shop item's data, derives its image asset paths from `id` and `pics`, and loads those
 * images in three ways. It builds a cached rounded checkout thumbnail fitted into a box, a cached
 * list of rounded previews scaled to a fixed width, and an uncached list of full-size images. The
 * transient fields are excluded from serialization, so the caches and `count` start empty or at
 * their defaults on each new instance. Prices are formatted in the currency chosen in app
 * settings.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import app.core.CurrencyUnit;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

@Keep
class DemoItemShop {
    long id;
    String name;
    double price;
    String sale;
    String prop;
    String desc;
    int pics;
    /**
     * Quantity defaults to 1; being transient, it is not part of the serialized item.
     */
    transient int count = 1;

    /**
     * Lazily built caches, filled on first use by the getters below.
     */
    private transient List<String> picNames;
    private transient List<Bitmap> bitmapsPreview;
    private transient Bitmap checkoutBitmap;

    /**
     * Fits the first image inside previewMaxW × previewMaxH and keeps its aspect ratio. Example:
     * an 800×400 image in a 200×200 box is wider than the box (2 > 1), so scale = 800/200 = 4,
     * giving 200×100. The result is cached, so size arguments on later calls are ignored. The
     * method requires `pics` ≥ 1, because it reads element 0.
     */
    Bitmap getCheckoutBitmap(Context context, int previewMaxW, int previewMaxH) {
        if (checkoutBitmap == null) {
            Bitmap bm = AppUtils.loadBitmapFromAssets(context, getPicNames().get(0));
            float scale;
            if (bm.getWidth() / (float) bm.getHeight() > (float) previewMaxW / previewMaxH) {
                scale = bm.getWidth() / (float) previewMaxW;
            } else {
                scale = bm.getHeight() / (float) previewMaxH;
            }
            Bitmap bm2 = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() / scale), (int) (bm.getHeight() / scale), true);
            // The unscaled source and the intermediate scaled copy are both recycled; only the
            // rounded copy is kept.
            bm.recycle();
            this.checkoutBitmap = AppUtils.roundCorners(bm2, AppUtils.dpToPx(context, 12));
            bm2.recycle();
        }
        return checkoutBitmap;
    }

    /**
     * Not cached: each call decodes every image again at full size, and the caller owns the
     * returned bitmaps.
     */
    List<Bitmap> getFullBitmaps(Context context) {
        List<Bitmap> fullPics = new ArrayList<>();
        for (String name : getPicNames()) {
            Bitmap bm = AppUtils.loadBitmapFromAssets(context, name);
            fullPics.add(bm);
        }
        return fullPics;
    }

    List<String> getPicNames() {
        if (picNames == null) {
            // Names run from 1 to `pics`. For example, id 5 with pics 2 gives
            // shop_items/shop5_1.png and shop_items/shop5_2.png. `pics` of 0 gives an empty list.
            picNames = new ArrayList<>(pics);
            for (int i = 1; i <= pics; i++) {
                String name = "shop_items/shop" + id + "_" + i + ".png";
                picNames.add(name);
            }
        }
        return picNames;
    }

    List<Bitmap> getPreviewBitmaps(Context context, int previewMaxW) {
        if (bitmapsPreview == null) {
            bitmapsPreview = new ArrayList<>();
            for (String name : getPicNames()) {
                Bitmap bm = AppUtils.loadBitmapFromAssets(context, name);
                // Width is forced to exactly previewMaxW and height follows the aspect ratio. For
                // example, 1000×600 with previewMaxW 250 gives scale 0.25 and 250×150.
                float scale = previewMaxW / (float) bm.getWidth();
                Bitmap bm2 = Bitmap.createScaledBitmap(bm, previewMaxW, (int) (bm.getHeight() * scale), true);
                bm.recycle();
                Bitmap rounded = AppUtils.roundCorners(bm2, AppUtils.dpToPx(context, 12));
                bitmapsPreview.add(rounded);
                bm2.recycle();
            }
        }
        return bitmapsPreview;
    }

    String getPriceDisplay(int count) {
        // The total is price × count, formatted for the settings currency unit. It is prefixed
        // with the `java.util.Currency` symbol looked up by the unit's `getSymbol` value.
        CurrencyUnit u = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        return Currency.getInstance(u.getSymbol()).getSymbol() + LocaleFormats.formatAmount(u, price * count);
    }

}
