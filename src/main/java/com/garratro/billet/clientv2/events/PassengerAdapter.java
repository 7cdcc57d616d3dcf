/*
 * ArrayAdapter over a caller-supplied PassengerInfo list in which tapping a row flips that
 * passenger's selected flag and animates its check mark. The flag lives on the PassengerInfo
 * objects themselves, so getSelectedPassengers only scans the adapter's items, and the caller's
 * list holds the same state.
 */
package com.garratro.billet.clientv2.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

/** Shows a selectable list of passengers */
public final class PassengerAdapter extends ArrayAdapter<PassengerInfo> {

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row's look
        // comes straight from its PassengerInfo; the ViewHolder lint suppression covers this.
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.item_passenger, parent, false);

        final PassengerInfo info = getItem(position);
        TextView name = v.findViewById(R.id.item_passenger_name);
        name.setText(info.getFullName());
        View check = v.findViewById(R.id.item_passenger_check);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the passenger
        // is selected.
        check.setVisibility(info.selected ? View.VISIBLE : View.INVISIBLE);

        // A click changes the model and this row's own check view directly, without
        // notifyDataSetChanged.
        v.setOnClickListener(view -> onPassengerClicked(v, position, view));
        return v;
    }

    public PassengerAdapter(Context context, List<PassengerInfo> options) {
        // Rows are drawn by getView with its own layout, not with the resource passed here.
        super(context, R.layout.item_profile, options);
    }

    private void onPassengerClicked(View item, int position, View checkBox) {
        togglePassenger(item, position);
    }

    private void togglePassenger(View item, int position) {
        PassengerInfo passenger = getItem(position);
        // A null entry is ignored and nothing is toggled.
        if (passenger == null) {
            return;
        }

        passenger.selected = !passenger.selected;
        View checkBox = item.findViewById(R.id.item_passenger_check);
        AppUtils.animateVisibility(checkBox, passenger.selected ? View.VISIBLE : View.INVISIBLE);
    }

    /** gets list of currently selected passengers from a list of PassengerInfo options */
    public List<PassengerInfo> getSelectedPassengers() {
        List<PassengerInfo> selectedPass = new ArrayList<>();
        // Results follow list order; null and unselected entries are left out, and an empty
        // adapter gives an empty list.
        for (int i = 0; i < getCount(); ++i) {
            if (getItem(i) != null && getItem(i).selected) {
                selectedPass.add(getItem(i));
            }
        }
        return selectedPass;
    }
}
