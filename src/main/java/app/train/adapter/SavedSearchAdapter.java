/*
 * Shows recent saved train searches and lets the user run one again. The list is read from the
 * ObjectBox store when the adapter is built, most recently used first, capped at 20 and written
 * back with alternating-row flags. Each row names its stations through SearchListener.findStation;
 * tapping the date reruns the stored dates, while the day-offset button recomputes dates from
 * today. Both taps stamp lastUsed and store the search before calling the listener, so the next
 * load lists it first.
 */
package app.train.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.seats.TrainSearchFragment;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.data.dto.TrainSavedSearch;
import com.garratro.billet.commonlib.data.dto.TrainSavedSearchEntityInfo;
import com.garratro.billet.commonlib.data.dtotrain.Station;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.Date;
import java.util.List;

public final class SavedSearchAdapter extends ArrayAdapter<TrainSavedSearch> {

    private final SearchListener listener;
    /**
     * Language code from the app_lang resource, passed to the station names shown in bind.
     */
    private final String lang;
    private final int highlightColor;

    public SavedSearchAdapter(Context context, SearchListener listener) {
        // loadSearches is static because it runs as a constructor argument to super, before any
        // field is set.
        super(context, R.layout.item_train_saved_search, loadSearches());
        this.listener = listener;
        this.lang = context.getString(R.string.app_lang);
        // Alpha 16 out of 255 over the accent's RGB gives a faint tint; an accent of 0xFF3366CC
        // yields 0x103366CC.
        highlightColor = Color.argb(16,
                Color.red(AppSettings.getInstance().getAccentColor()),
                Color.green(AppSettings.getInstance().getAccentColor()),
                Color.blue(AppSettings.getInstance().getAccentColor()));
    }

    private static List<TrainSavedSearch> loadSearches() {
        List<TrainSavedSearch> searches = App.getBoxStore()
                .boxFor(TrainSavedSearch.class)
                .query()
                .orderDesc(TrainSavedSearchEntityInfo.lastUsed)
                .build()
                .find();
        // Only this branch resets ids; with 20 or fewer results the entities are put back with the
        // ids they already have.
        if (searches.size() > 20) {
            // keep the first 20: clear the box and store them again under new ids
            searches = searches.subList(0, 20);
            for (TrainSavedSearch ss : searches) {
                // In ObjectBox an id of 0 makes put assign a new id, so the kept entities are
                // inserted again after removeAll.
                ss.id = 0;
            }
            App.getBoxStore().boxFor(TrainSavedSearch.class).removeAll();
        }
        for (int i = 0; i < searches.size(); i++) {
            // Indexes 0, 2, 4 and so on get isEven true, which bind turns into the striped
            // background.
            searches.get(i).isEven = (i % 2) == 0;
        }
        // Storing here persists the isEven flags and, after trimming, re-inserts the kept 20.
        App.getBoxStore().boxFor(TrainSavedSearch.class).put(searches);
        return searches;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        SavedSearchViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_train_saved_search, parent, false);
            holder = new SavedSearchViewHolder(convertView);
        } else {
            holder = (SavedSearchViewHolder) convertView.getTag();
        }
        holder.bind(getItem(index));
        convertView.setTag(holder);
        return convertView;
    }

    private class SavedSearchViewHolder {

        private final RelativeLayout root;
        private final LabeledTextView departureLabel;
        private final LabeledTextView destinationLabel;
        private final CommonButtonLightAccent dateButton;
        private final CommonButtonLightAccent diffButton;
        private final TextView backLabel;
        private final LinearLayout backContainer;
        /**
         * The search last bound; both click listeners read it, so they act on what the row
         * currently shows.
         */
        private TrainSavedSearch search;

        SavedSearchViewHolder(View view) {
            root = view.findViewById(R.id.item_tss_root);
            departureLabel = view.findViewById(R.id.item_tss_departure);
            destinationLabel = view.findViewById(R.id.item_tss_destination);
            dateButton = view.findViewById(R.id.item_tss_btn_date);
            diffButton = view.findViewById(R.id.item_tss_btn_diff);
            backLabel = view.findViewById(R.id.item_tss_back);
            backContainer = view.findViewById(R.id.item_tss_back_container);

            view.findViewById(R.id.item_tss_stripe).setBackgroundColor(AppSettings.getInstance().getAccentColor());
        }

        /**
         * Built once per holder and reused across binds, since the handlers read the search field
         * instead of capturing an item.
         */
        private final View.OnClickListener searchClickListener = this::onSearchClick;

        private void onSearchClick(View view) {
            search.lastUsed = new Date().getTime();
            App.getBoxStore().boxFor(TrainSavedSearch.class).put(search);
            listener.onSearchRequested(search.departureId,
                    search.destinationId,
                    search.departureDate,
                    search.backDate);
        }

        private final View.OnClickListener diffClickListener = this::onDiffClick;

        private void onDiffClick(View view) {
           // diffDeparture is a day count from now; the long literals keep the millisecond product
           // out of int overflow, so 3 days adds 259,200,000 ms.
           Date departureDate = new Date(new Date().getTime() + search.diffDeparture * 24L * 60L * 60L * 1000L);
           Date backDate = null;
           if (search.backDate != null) {
               backDate = new Date(new Date().getTime() + search.diffBack * 24L * 60L * 60L * 1000L);
           }

            // Updating lastUsed before the listener call makes this search sort first at the next
            // load.
            search.lastUsed = new Date().getTime();
            App.getBoxStore().boxFor(TrainSavedSearch.class).put(search);
           listener.onSearchRequested(
                   search.departureId,
                   search.destinationId,
                   departureDate,
                   backDate);
        }

        /**
         * If a station id isn't found, its label is cleared, so a recycled row shows no name from
         * another search.
         */
        void bind(TrainSavedSearch searchItem) {
            this.search = searchItem;
            // Both branches set a colour because a recycled row may still carry the other stripe.
            if (searchItem.isEven) {
                root.setBackgroundColor(highlightColor);
            } else {
                root.setBackgroundColor(Color.TRANSPARENT);
            }

            Station station = listener.findStation(searchItem.departureId);
            if (station != null) {
                departureLabel.setText(station.getLocalizedName(lang));
            } else {
                departureLabel.setText("");
            }
            station = listener.findStation(searchItem.destinationId);
            if (station != null) {
                destinationLabel.setText(station.getLocalizedName(lang));
            } else {
                destinationLabel.setText("");
            }
            dateButton.setText(LocaleFormats.formatDate(searchItem.departureDate));
            dateButton.setOnClickListener(searchClickListener);
            dateButton.setBgColor(Color.parseColor("#F8F8F8"));
            // diffDeparture is both the plural quantity and the format argument, so the count and
            // the word form stay in step.
            diffButton.setText(diffButton.getContext().getResources().getQuantityString(R.plurals.days, searchItem.diffDeparture, searchItem.diffDeparture));
            diffButton.setOnClickListener(diffClickListener);
            diffButton.setBgColor(Color.parseColor("#F8F8F8"));

            // A missing return date shows the not_set text, while the container holding it is
            // hidden just below.
            String backDateStr = searchItem.backDate == null ? backLabel.getContext()
                    .getString(R.string.not_set) : TrainSearchFragment.formatDate(searchItem.backDate,
                    backLabel.getContext().getString(R.string.app_lang));
            backLabel.setText(backDateStr);
            if (searchItem.backDate == null) {
                // INVISIBLE keeps the return-date area's space in the layout instead of collapsing
                // it.
                backContainer.setVisibility(View.INVISIBLE);
            } else {
                backContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface SearchListener {

        void onSearchRequested(String departureId, String destinationId,
                               Date departureDate, Date backDate);

        Station findStation(String stationId);
    }
}
