/*
 * Shows a list of Country rows in a RecyclerView and reports the tapped one to a
 * CountryPickerListener. onCreateViewHolder inflates each row, and the holder caches its flag,
 * name and row views. onBindViewHolder fills those views from the country at that position and
 * resolves its flag on first bind.
 */
package com.garratro.billet.countrypicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.CountryPickerListener;

import res.CountryItemIds;
import res.CountryItemLayouts;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, so any change to it must be followed by
     * a matching notify call on the adapter.
     */
    private final List<Country> countries;
    private final CountryPickerListener listener;
    private final Context context;
    /**
     * 0 means no color was given, and black is used instead.
     */
    private final int textColor;
    private boolean showDialCode = true;

    public CountryAdapter(Context context, List<Country> countries, CountryPickerListener listener,
                          int textColor) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
        this.textColor = textColor;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, final int position) {
        final Country country = countries.get(position);

        // With dial codes on, the text is the dial code, three spaces and the name, for example
        // "+44   United Kingdom"; otherwise it is only the name.
        StringBuilder dialCode = new StringBuilder();
        if (showDialCode)
            dialCode.append(country.getDialCode()).append("   ");

        String tmp = dialCode.append(country.getName()).toString();

        holder.nameView.setText(tmp);
        holder.nameView.setTextColor(textColor == 0 ? Color.BLACK : textColor);

        // Resolves the flag id once per Country object. A -1 after this means the lookup threw,
        // and the flag image is cleared.
        country.loadFlagResId(context);
        if (country.getFlagResId() != -1)
            holder.flagView.setImageResource(country.getFlagResId());
        else
            holder.flagView.setImageDrawable(null);

        // The listener receives the Country captured for this bind, and each rebind of a reused
        // holder replaces the previous listener.
        holder.rowView.setOnClickListener(v -> {
            listener.onCountryChosen(country);
        });
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(CountryItemLayouts.country_item, parent, false);
        return new CountryViewHolder(itemView);
    }

    void setShowDialCode(boolean showDialCode) {
        // No notify call follows, so rows already bound keep their old text until they are bound
        // again.
        this.showDialCode = showDialCode;
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView flagView;
        private final TextView nameView;
        private final LinearLayout rowView;

        CountryViewHolder(View view) {
            super(view);
            flagView = view.findViewById(CountryItemIds.flag_image);
            nameView = view.findViewById(CountryItemIds.country_name);
            rowView = view.findViewById(CountryItemIds.country_row);
        }
    }
}
