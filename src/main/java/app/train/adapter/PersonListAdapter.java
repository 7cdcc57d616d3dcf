/*
 * Shows saved travellers, each row with a name, a main document, a gender and a popup menu for
 * edit and delete. Rows reuse views through a holder kept in the view tag, and the holder
 * remembers its bound person so menu picks reach PersonActionListener with that person. The list
 * starts empty and changes only through setPersons and deletePerson, which move the change onto
 * the main thread before touching the adapter.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public final class PersonListAdapter extends ArrayAdapter<TrainPerson> {

    /**
     * May be null; menu picks are then still consumed but nothing else happens.
     */
    private final PersonActionListener listener;

    public PersonListAdapter(Context context, PersonActionListener listener) {
        super(context, R.layout.item_profile, new ArrayList<>());
        this.listener = listener;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        PersonViewHolder holder;
        // A fresh view gets a new holder; a recycled one already carries the holder tagged on an
        // earlier call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile, parent, false);
            holder = new PersonViewHolder(convertView);
        } else {
            holder = (PersonViewHolder) convertView.getTag();
        }
        TrainPerson item = getItem(index);
        if (item != null) {
            holder.bind(item);
        }
        // A new view gets its holder only here, so this must run before the view is returned and
        // later recycled.
        convertView.setTag(holder);
        return convertView;
    }

    private class PersonViewHolder {

        private final TextView nameLabel;
        private final TextView idLabel;
        private final TextView contactLabel;
        private final ImageButtonAccent menuButton;
        /**
         * The person last bound; menu callbacks use it, so a recycled row acts on whoever it
         * currently shows.
         */
        private TrainPerson person;
        /**
         * Stops a second popup from opening when the button is tapped again before the first
         * closes; only the dismiss listener resets it.
         */
        private boolean menuOpen = false;

        public PersonViewHolder(View view) {
            nameLabel = view.findViewById(R.id.item_profile_name);
            idLabel = view.findViewById(R.id.item_profile_id);
            contactLabel = view.findViewById(R.id.item_profile_contact);
            menuButton = view.findViewById(R.id.item_profile_icon_menu);
        }

        public void bind(TrainPerson person) {
            this.person = person;
            String idString;
            nameLabel.setText(person.getNameFull());
            idString = person.isMainDocPassport() ? "passport" : "national ID";
            idString += " " + person.getMainDocNumber();
            idLabel.setText(idString);
            if (person.isMale()) {
                contactLabel.setText(R.string.gender_male);
            } else if (person.isFemale()) {
                contactLabel.setText(R.string.gender_female);
            } else {
                // Clearing is needed because a recycled row could still show the previous person's
                // gender.
                contactLabel.setText("");
            }
            // Set again on each bind; the method reference points at this holder, whose person
            // field was just updated.
            menuButton.setOnClickListener(this::showMenu);
        }

        private void showMenu(View view) {
            if (menuOpen) {
                return;
            }
            menuOpen = true;
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.inflate(R.menu.item_profile_menu);
            popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
            popupMenu.show();
            // Attached after show, this listener clears menuOpen when the menu closes, whether by
            // a pick or by dismissal.
            popupMenu.setOnDismissListener(this::onMenuDismiss);
        }

        /**
         * Returns true for edit and delete so the click counts as handled; any other item id
         * returns false.
         */
        private boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.item_profile_menu_edit) {
                if (listener != null) {
                    listener.onPersonEdit(person);
                }
                return true;
            } else if (itemId == R.id.item_profile_menu_delete) {
                if (listener != null) {
                    listener.onPersonDelete(person);
                }
                return true;
            }
            return false;
        }

        private void onMenuDismiss(PopupMenu menu) {
            menuOpen = false;
        }

    }

    private void removePerson(TrainPerson person) {
        remove(person);
    }

    public void deletePerson(TrainPerson person) {
        // ArrayAdapter changes notify the attached list, so they run on the main thread, directly
        // when already there and posted otherwise.
        Runnable runnable = () -> removePerson(person);
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            AppUtils.runOnMainThread(runnable);
        }
    }

    private void replacePersons(List<TrainPerson> persons) {
        // Clear followed by addAll swaps the whole content; an empty list leaves the adapter
        // empty.
        clear();
        addAll(persons);
    }

    public void setPersons(List<TrainPerson> persons) {
        Runnable runnable = () -> replacePersons(persons);
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            AppUtils.runOnMainThread(runnable);
        }
    }

    public interface PersonActionListener {

        void onPersonEdit(TrainPerson person);

        void onPersonDelete(TrainPerson person);
    }

}
