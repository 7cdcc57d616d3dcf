/*
 * Lists train passengers with a check mark per row and lets the user tick them by tapping. The
 * selection lives in each TrainPerson's selected flag: getView draws it, the row click flips it,
 * and getSelectedPassengers reads it back, so the adapter keeps no selection state of its own.
 */
package app.train.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public final class PassengerAdapter extends ArrayAdapter<TrainPerson> {

    public PassengerAdapter(Context context, List<TrainPerson> items) {
        super(context, R.layout.item_profile, items);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each click
        // listener captures this row's own view and index.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_passenger, parent, false);
        TrainPerson item = getItem(index);
        TextView nameLabel = view.findViewById(R.id.item_passenger_name);
        nameLabel.setText(item.getNameFull());
        // INVISIBLE rather than GONE keeps the check mark's space in the layout whether it shows
        // or not.
        view.findViewById(R.id.item_passenger_check)
                .setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);

        view.setOnClickListener(v -> onRowClick(view, index, v));

        return view;
    }

    private void onRowClick(View view, int index, View v) {
        toggleSelection(view, index);
    }

    private void toggleSelection(View view, int index) {
        TrainPerson item = getItem(index);
        if (item == null) {
            return;
        }
        // The flag is changed on the shared item, so it survives row redraws and is seen later by
        // getSelectedPassengers.
        item.selected = !item.selected;
        AppUtils.animateVisibility(view.findViewById(R.id.item_passenger_check),
                item.selected ? View.VISIBLE : View.INVISIBLE);
    }

    public List<TrainPerson> getSelectedPassengers() {
        List<TrainPerson> list = new ArrayList<>();
        // Null entries are skipped; the result keeps adapter order and is empty when nothing is
        // ticked.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) == null) {
                continue;
            }
            if (getItem(i).selected) {
                list.add(getItem(i));
            }
        }
        return list;
    }

}
