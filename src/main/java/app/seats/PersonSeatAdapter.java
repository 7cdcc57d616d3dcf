/*
 * Shows one list row per grouped passenger, with the name, a class spinner and the price of the
 * chosen class. Every row holder is kept in a set. When one passenger changes class, they move
 * between CoachGroups and all other spinners are rebuilt, because the move changes which classes
 * still have room. Recycled views carry their row holder as a tag.
 */
package app.seats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.CurrencyUnit;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;

import enr.transit.maf.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PersonSeatAdapter extends ArrayAdapter<TrainPerson> {

    private final AutoSeatDialog.CoachGroups groups;
    /**
     * Every holder created so far, kept so onClassSelected can refresh the others; recycled
     * holders are rebound rather than replaced, so the set grows only with newly inflated views.
     */
    private final Set<PersonRow> rows;

    public PersonSeatAdapter(Context context, AutoSeatDialog.CoachGroups groups) {
        // Items come from groups.allPersons, so only passengers placed in a group get a row.
        super(context, R.layout.item_seat, R.id.item_seat_name, groups.allPersons());
        this.groups = groups;
        this.rows = new HashSet<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonRow row;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_select_class, parent, false);
            row = new PersonRow(convertView);
            rows.add(row);
        } else {
            // A recycled view already carries its holder, set by the setTag call below.
            row = (PersonRow)convertView.getTag();
        }

        row.bind(getItem(position));

        convertView.setTag(row);

        return convertView;
    }

    class PersonRow {

        private final TextView priceView;
        private final TextView nameView;
        private final SpinnerString classSpinner;
        private TrainPerson person;

        public PersonRow(View view) {
            priceView = view.findViewById(R.id.item_seat_price);
            nameView = view.findViewById(R.id.item_seat_name);
            classSpinner = view.findViewById(R.id.item_seat_class);
        }

        private void showPrice(String classType) {
            if (classType == null) {
                return;
            }

            // classType comes from the spinner, which lists only group keys, so the lookup finds a
            // group.
            AutoSeatDialog.CoachGroup group = groups.groupsByType.get(classType);
            CurrencyUnit currency = CurrencyUnit.of(group.currency);
            priceView.setText(LocaleFormats.formatDecimalWithUnit(group.price, currency.getFractionDigits(), currency.getSymbol()));
        }

        private void refreshClassSpinner() {
            // The listener is cleared around setItems and restored afterwards, so only choices the
            // user makes later reach onClassSelected.
            classSpinner.setOnSelectListener(null);
            List<String> availableTypes = groups.availableTypes();
            // Not null, because every adapter item comes from groups.allPersons.
            String currentClass = groups.groupOf(person).type;
            availableTypes.remove(currentClass);
            // The current class is always listed first, even when its group is full and so missing
            // from availableTypes.
            availableTypes.add(0, currentClass);
            classSpinner.setItems(availableTypes);
            classSpinner.setOnSelectListener(this::onClassSelected);
        }

        void onClassSelected(String classType) {
            // Removing before adding keeps the passenger in one group; picking the current class
            // again removes and re-adds to the same group.
            groups.groupOf(person).removePerson(person);
            groups.groupsByType.get(classType).addPerson(person);
            // Only the other rows are rebuilt, since this row's spinner already shows the new
            // choice.
            for (PersonRow row : rows) {
                if (!row.equals(this)) {
                    row.refreshClassSpinner();
                }
            }
            showPrice(classType);
        }

        void bind(TrainPerson person) {
            this.person = person;
            nameView.setText(person.getNameFull());
            refreshClassSpinner();
            // The price shown is the one for the spinner item after refreshClassSpinner put the
            // current class first.
            showPrice(classSpinner.getItem());
        }
    }
}
