/*
 * Turns a list of saved places into four kinds of rows. Position 0 is the home slot and position 1
 * is the work slot. Items with stop id -10 are section headers, and every other non-null item is a
 * recent or favorite place. Taps on rows and buttons go to a RecentPlaceListener, which handles
 * selection, deletion and home/work editing. Only the favorite toggle is handled here, by saving
 * the item and redrawing the list.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.data.dto.RecentPlace;
import com.google.android.gms.maps.model.LatLng;

import enr.transit.maf.R;

import java.util.List;

public class RecentPlaceAdapter extends ArrayAdapter<RecentPlace> {

    /**
     * getView builds every row itself and never uses the layout given to super. addAll copies the
     * items into the adapter's own list, so later changes to data are not seen here.
     */
    public RecentPlaceAdapter(Context context, RecentPlaceListener listener, List<RecentPlace> data) {
        super(context, android.R.layout.simple_list_item_1);
        this.listener = listener;
        addAll(data);
    }

    /**
     * onHomeClick and onWorkClick serve two cases: a tap on an unset slot, and the edit button of
     * a slot that is already set.
     */
    public interface RecentPlaceListener {
        void onPlaceSelected(String title, LatLng location, long stopId);
        void onPlaceDeleted(long placeId);
        void onHomeClick(View v);
        void onWorkClick(View v);
    }

    private final RecentPlaceListener listener;

    private void selectHomePlace(RecentPlace place, View v) {
        listener.onPlaceSelected(place.name, place.toLatLng(), place.stopId);
    }

    private void selectWorkPlace(RecentPlace place, View v) {
        listener.onPlaceSelected(place.name, place.toLatLng(), place.stopId);
    }

    private void selectRecentPlace(RecentPlace place, View v) {
        listener.onPlaceSelected(place.name, place.toLatLng(), place.stopId);
    }

    private void deletePlace(RecentPlace place, View v) {
        listener.onPlaceDeleted(place.id);
    }

    /**
     * Flips and persists the flag, then redraws so the row icon and heart button change. The list
     * order and its section headers stay as the caller built them until the caller supplies a new
     * list.
     */
    private void toggleFavorite(RecentPlace place, View v) {
        place.isFavorite = !place.isFavorite;
        place.save();
        notifyDataSetChanged();
    }

    /**
     * Every call inflates a fresh row rather than reusing convertView. The row kind is chosen
     * first by position (0 and 1), then by content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentPlace place = getItem(position);
        View.OnClickListener clickListener;

        View v;
        if(position == 0) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_recent_place_home, parent, false);
            LabeledTextView labeledText = v.findViewById(R.id.labeled_text);
            ImageButtonAccent btnEdit = v.findViewById(R.id.btn_edit);
            ViewGroup root = v.findViewById(R.id.root_layout);
            // A null home means the slot is unset: the whole row opens the editor and the edit
            // button is hidden. Once the slot is set, a row tap selects the place and only the
            // button reopens the editor.
            if(place==null) {
                labeledText.setText(R.string.txt_tap_to_set_place);
                btnEdit.setVisibility(View.GONE);
                clickListener = listener::onHomeClick;
            } else {
                labeledText.setText(place.name);
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(listener::onHomeClick);
                clickListener = (v1) -> selectHomePlace(place, v1);
            }
            root.setOnClickListener(clickListener);
            return v;
        }
        else if(position == 1) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_recent_place_work, parent, false);
            LabeledTextView labeledText = v.findViewById(R.id.labeled_text);
            ImageButtonAccent btnEdit = v.findViewById(R.id.btn_edit);
            ViewGroup root = v.findViewById(R.id.root_layout);
            // Same rules as the home row, applied to the work slot and its own callbacks.
            if(place==null) {
                labeledText.setText(R.string.txt_tap_to_set_place);
                btnEdit.setVisibility(View.GONE);
                clickListener = listener::onWorkClick;
            } else {
                labeledText.setText(place.name);
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(listener::onWorkClick);
                clickListener = (v1) -> selectWorkPlace(place, v1);
            }
            root.setOnClickListener(clickListener);
            return v;
        }
        // A stop id of -10 marks a section header row.
        else if(place!=null && place.stopId==-10) {
            // Header rows get no click listener, so they show a section title but cannot be
            // selected or deleted.
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_recent_place_plaque, parent, false);
            TextView tv = v.findViewById(R.id.text);
            tv.setText(place.name);
            return v;
        }
        else if(place !=null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_recent_place, parent, false);
            TextView text = v.findViewById(R.id.text);
            text.setText(place.name);

            ViewGroup root = v.findViewById(R.id.root_layout);
            root.setOnClickListener((v1) -> selectRecentPlace(place, v1));

            ImageViewAccent icon = v.findViewById(R.id.icon);
            ImageButtonAccent btnFav = v.findViewById(R.id.btn_edit);

            // Favorites show a location pin and a filled heart; other recent places show a back
            // arrow and an outlined heart.
            if(place.isFavorite) {
                icon.setImageResource(R.drawable.ic_location_24);
                btnFav.setImageResource(R.drawable.ic_favorite_24);
            } else {
                icon.setImageResource(R.drawable.ic_goback_black_24dp);
                btnFav.setImageResource(R.drawable.ic_favorite_border_24);
            }
            btnFav.setOnClickListener((v1) -> toggleFavorite(place, v1));

            ImageButtonAccent btnDelete = v.findViewById(R.id.btn_delete);
            btnDelete.setOnClickListener((v1) -> deletePlace(place, v1));

            // Hides this row's divider when the next item is a header, so a section's last row
            // does not draw a line above the next section's title. The bound check keeps the final
            // row from reading past the end.
            if(position < getCount()-1 && getItem(position+1).stopId == -10) {
                v.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            }

            return v;
        }
        // A null item at position 2 or later gets an empty placeholder view.
        return new View(getContext());
    }
}
