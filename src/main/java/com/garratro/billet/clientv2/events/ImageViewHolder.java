/*
 * A RecyclerView holder that caches a row's image view so callers can set its bitmap.
 */
package com.garratro.billet.clientv2.events;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import enr.transit.maf.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    ImageViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.d_item_image);
    }
    void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
