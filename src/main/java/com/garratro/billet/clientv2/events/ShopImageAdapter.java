/*
 * RecyclerView adapter for the shop dialog's image pager. It keeps its own bitmap list, inflates
 * one image item per position and passes the bitmap to `ImageViewHolder`. The contents are
 * replaced all at once through `replaceBitmaps`.
 */
package com.garratro.billet.clientv2.events;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public final class ShopImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    private final List<Bitmap> bitmaps;


    ShopImageAdapter() {
        this(new ArrayList<>());
    }


    /**
     * The list is stored as given, and `replaceBitmaps` clears and refills it, so a list passed
     * here must be mutable.
     */
    ShopImageAdapter(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }


    @Override
    public int getItemCount() {
        return bitmaps.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.setImage(bitmaps.get(position));
    }


    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View layout = i.inflate(R.layout.demo_item_shop_image, parent, false);
        return new ImageViewHolder(layout);
    }


    /**
     * The whole list is swapped, so every position is refreshed.
     */
    @SuppressLint("NotifyDataSetChanged")
    void replaceBitmaps(List<Bitmap> fullPreviews) {
        bitmaps.clear();
        bitmaps.addAll(fullPreviews);
        notifyDataSetChanged();
    }

}
