package app.transit.ui;

import android.view.View;
import android.widget.TextView;

import com.garratro.billet.commonlib.data.dto.TicketsItemFavorite;

import enr.transit.maf.R;

/**
 * A saved favourite trip: from and to, the train and coach class; a tap uses it, the remove
 * button asks to delete it.
 */
public class FavoriteItemHolder {

    public interface FavoriteActionListener {
        void onUse(long favoriteId);

        void onRemove(long favoriteId);
    }

    private final TextView routeText;
    private final TextView detailsText;
    private long favoriteId;

    public FavoriteItemHolder(View itemView, FavoriteActionListener listener) {
        this.routeText = itemView.findViewById(R.id.item_favorite_route);
        this.detailsText = itemView.findViewById(R.id.item_favorite_details);
        itemView.setOnClickListener(v -> listener.onUse(favoriteId));
        itemView.findViewById(R.id.item_favorite_remove).setOnClickListener(v -> listener.onRemove(favoriteId));
    }

    public void bind(TicketsItemFavorite favorite) {
        favoriteId = favorite.getId();
        routeText.setText(favorite.getDepartureName() + " → " + favorite.getDestinationName());
        detailsText.setText(join(favorite.getTrainType(), favorite.getCoachClass(), favorite.getSeatClass()));
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" · ");
            sb.append(part);
        }
        return sb.toString();
    }
}
