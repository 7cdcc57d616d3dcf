/*
 * Lists buses, each paired with a route span, showing the route-type icon, the bus number and the
 * span's time in whole minutes. A tap on a row passes that row's bus to the BusListener given at
 * construction.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.dto.RouteDto;

import enr.transit.maf.R;

import java.util.List;

/**
 * Adapter for available buses.
 */
public final class BusAdapter extends ArrayAdapter<Pair<Bus, RouteDto.Span>> {

    private final BusListener listener;

    public BusAdapter(final Context ct, final BusListener listener,
                      final List<Pair<Bus, RouteDto.Span>> buses) {
        super(ct, R.layout.item_bus, buses);

        this.listener = listener;
    }

    /**
     * Called from a row holder's click handler; the listener receives the bus most recently bound
     * to that row.
     */
    private void onBusSelected(Bus bus) {
        listener.onBusClick(bus);
    }

    /**
     * Inflates item_bus and creates a holder only for new rows. Recycled rows reuse the holder
     * stored in the view tag and are rebound to the item at this position.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View target = convertView;
        BusViewHolder holder;

        if (convertView == null) {
            target = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_bus, parent, false);
            holder = new BusViewHolder(target);
        } else {
            holder = (BusViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));

        target.setTag(holder);
        return target;
    }

    /**
     * Bus listener interface
     */
    public interface BusListener {

        /**
         * @param bus Bus.
         */
        void onBusClick(final Bus bus);
    }

    private class BusViewHolder {
        /**
         * Replaced on every bind, so the click listener set once in the constructor always reports
         * the bus the row currently shows.
         */
        private Bus bus;

        private final ImageView typeIcon;
        private final TextView numberView;
        private final TextView timeView;

        public BusViewHolder(final @NonNull View view) {

            typeIcon = view.findViewById(R.id.item_bus_type_icon);
            numberView = view.findViewById(R.id.item_bus_number);
            timeView = view.findViewById(R.id.item_bus_time);

            LinearLayout root = view.findViewById(R.id.item_bus_root);
            root.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            onBusSelected(bus);
        }

        /**
         * @param pairBus Bus pair containing full bus info.
         */
        public void bind(final @NonNull Pair<Bus, RouteDto.Span> pairBus) {
            bus = pairBus.first;

            typeIcon.setImageResource(bus.getRouteTypeIconRes());
            numberView.setText(pairBus.first.getNumber());

            // Math.round rounds to the nearest minute with halves going up, so a span time of 4.5
            // shows as 5 and 4.4 shows as 4.
            int time = Math.round(pairBus.second.getTime());

            timeView.setText(
                    timeView.getContext().getString(R.string.munites_number_template, time)
            );
        }
    }
}
