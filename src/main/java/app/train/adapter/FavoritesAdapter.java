/*
 * Shows favourite tickets in FavoriteItemHolder rows and forwards each row's use and remove
 * actions, by favourite id, to a FavoriteActionListener. removeFavorite drops the matching item
 * from the list.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garratro.billet.commonlib.data.dto.TicketsItemFavorite;

import enr.transit.maf.R;

import java.util.List;

import app.transit.ui.FavoriteItemHolder;

public final class FavoritesAdapter extends ArrayAdapter<TicketsItemFavorite> implements FavoriteItemHolder.FavoriteActionListener {

    /**
     * Receives the holder's actions under other names: onUse becomes onFavoriteOpened and onRemove
     * becomes onFavoriteRemoved.
     */
    private FavoriteActionListener listener;

    public FavoritesAdapter(Context context, FavoriteActionListener listener, List<TicketsItemFavorite> objects) {
        super(context, R.layout.item_account, objects);
        this.listener = listener;
    }

    @Override
    public void onUse(long favoriteId) {
        listener.onFavoriteOpened(favoriteId);
    }

    @Override
    public void onRemove(long favoriteId) {
        listener.onFavoriteRemoved(favoriteId);
    }

    /**
     * Linear search by id. Only the first match is removed, and an unknown id changes nothing.
     */
    public void removeFavorite(long id) {
        for (int i = 0; i < getCount(); i++ ) {
            if (getItem(i) != null && getItem(i).getId() == id) {
                remove(getItem(i));
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_favorite, parent, false);
            holder = new FavoriteItemHolder(convertView, this);

        } else {
            holder = (FavoriteItemHolder) convertView.getTag();
        }

        // A null item leaves the holder showing whatever it bound last.
        TicketsItemFavorite favorite = getItem(position);
        if (favorite != null) {
            holder.bind(favorite);
        }

        convertView.setTag(holder);
        return convertView;
    }

    public interface FavoriteActionListener {
        void onFavoriteOpened(long favoriteId);

        void onFavoriteRemoved(long favoriteId);
    }
}
