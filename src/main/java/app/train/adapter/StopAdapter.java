/*
 * Lists stops, each paired with a route span, showing the stop's description in the given language
 * and the span's time in minutes. A tap on a row passes that row's stop to the StopListener given
 * at construction.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.transit.ui.StopListener;

import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.Stop;

import enr.transit.maf.R;

import java.util.List;

/**
 * Adapter for list of stops with travel time in minutes.
 */
public final class StopAdapter extends ArrayAdapter<Pair<Stop, RouteDto.Span>> {

    private final StopListener listener;
    /**
     * Passed to every bind to choose the stop's localized description.
     */
    private final String languageCode;

    public StopAdapter(Context context, StopListener listener, List<Pair<Stop, RouteDto.Span>> stops, String languageCode) {
        super(context, R.layout.item_stop, stops);
        this.listener = listener;
        this.languageCode = languageCode;
    }

    private void onStopClicked(Stop stop) {
        listener.onStopSelected(stop);
    }

    /**
     * Inflates item_stop and creates a holder only for new rows. Recycled rows reuse the holder
     * kept in the view tag and are rebound to this position's item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        StopViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_stop, parent, false);
            holder = new StopViewHolder(view);
        } else {
            holder = (StopViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position), languageCode);

        view.setTag(holder);
        return view;
    }

    private class StopViewHolder {
        /**
         * Set on each bind, so the click handler attached once in the constructor reports the stop
         * currently shown.
         */
        private Stop stop;

        private final TextView nameView;
        private final TextView timeView;

        private StopViewHolder(View view) {
            nameView = view.findViewById(R.id.item_stop_name);
            timeView = view.findViewById(R.id.item_stop_time);

            LinearLayout root = view.findViewById(R.id.item_stop_root);
            root.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            onStopClicked(stop);
        }

        private void bind(Pair<Stop, RouteDto.Span> pairSpan, String language) {
            stop = pairSpan.first;

            nameView.setText(stop.getLocalizedDescription(language));
            int time = Math.round(pairSpan.second.getTime());

            // Rounded times under one minute leave the time blank. A span time of 0.4 rounds to 0
            // and shows nothing, while 0.5 rounds to 1 and shows the minutes template.
            if (time < 1) {
                timeView.setText(null);
            } else {
                timeView.setText(
                        timeView.getContext().getString(R.string.munites_number_template, time)
                );
            }
        }
    }
}
