/*
 * Shows a dialog listing every TrainPerson in the app's box store, sorted by last name, with the
 * people passed in through newInstance pre-marked, and returns the chosen attendees to the host.
 * onAttach finds the host listener, onCreate reads the preselection from the arguments, and
 * onCreateView inflates the layout and posts loadPersons, which fills the list and wires the
 * buttons. Continue checks the selection count before it dismisses and calls back. People saved
 * from the nested profile dialog are stored and added to the shown list.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.garratro.billet.clientv2.ProfileDialog;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TrainPersonEntityInfo;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class AttendeePickerDialog extends AppCompatDialogFragment implements ProfileDialog.OnPersonSavedListener
{
    public interface AttendeesSelectionListener
    {
        void onAttendeesPicked(List<PassengerInfo> selected);
    }

    /**
     * Upper bound for Continue; onCreate sets it to 10 only when arguments exist, otherwise it
     * stays 0 and any non-empty selection is rejected.
     */
    private int maxSeats;

    /**
     * People passed in by the caller; only their ids are read, to pre-mark matching stored people.
     */
    private List<PassengerInfo> persons;
    /**
     * Every stored person as PassengerInfo, backing the list adapter; null until loadPersons runs.
     */
    private List<PassengerInfo> selectedPersons;
    private ListView personList;
    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight continueButton;
    private MessageBar messageBar;

    /**
     * Cleared in onDetach, so no selection reaches a detached host.
     */
    private AttendeesSelectionListener listener;


    private final View.OnClickListener onCancelClick = (View v) -> onCancel(v);
    private final View.OnClickListener onContinueClick = (View v) -> onContinue(v);

    private void onCancel(View view)
    {
        this.dismiss();
    }

    private void onContinue(View view)
    {
        String msg = "";
        // The adapter's own selection state decides what is picked, not the selected flags set in
        // loadPersons.
        List<PassengerInfo> selected = ((PassengerAdapter) personList.getAdapter()).getSelectedPassengers();
        if (selected.size() == 0)
        {
            msg = "Select an attendee to continue";
        }
        else if (selected.size() > maxSeats)
        {
            // With maxSeats 10, picking 11 lands here, while picking 1 to 10 dismisses and reaches
            // the callback.
            msg = "Select up to 10 attendees to continue";
        }
        else
        {
            dismiss();
            if (listener != null)
            {
                listener.onAttendeesPicked(selected);
            }
            return;
        }
        showError(msg);
    }

    private void onAddPassenger(View view)
    {
        // A blank TrainPerson is edited in a ProfileDialog on this dialog's child fragment
        // manager, so this dialog is its parent fragment and receives onPersonSaved.
        ProfileDialog.newInstance(new TrainPerson(), false, null).show(getChildFragmentManager(), ProfileDialog.class.getSimpleName());
    }

    public static AttendeePickerDialog newInstance(ArrayList<PassengerInfo> persons)
    {
        Bundle args = new Bundle();
        // onCreate reads the list back under the same key.
        args.putParcelableArrayList("argPersons",persons);

        AttendeePickerDialog dialog = new AttendeePickerDialog();
        dialog.setArguments(args);

        return dialog;
    }

    private void loadPersons()
    {
        Context context = getContext();
        View view = getView();
        // Guards the delayed call from onCreateView: if the dialog lost its context or view during
        // the delay, nothing is loaded.
        if (context == null || view == null) return;

        List<TrainPerson> tps = App.getBoxStore().boxFor(TrainPerson.class).query().order(TrainPersonEntityInfo.lastNameProperty).build().find();
        selectedPersons = PassengerInfo.fromTrainPersons(tps);

        // Mark persons that were passed in as already selected.

        for (PassengerInfo c : selectedPersons)
        {
            for (PassengerInfo p : persons)
            {
                if (c.id.equals(p.id))
                {
                    // Matching is by id only, and break stops at the first match, so duplicate ids
                    // in persons change nothing.
                    c.selected = true;
                    break;
                }
            }
        }

        personList.setAdapter(new PassengerAdapter(context, selectedPersons));

        // The buttons are wired only here, so they do nothing until the delayed load has run.
        cancelButton.setOnClickListener(onCancelClick);
        continueButton.setOnClickListener(onContinueClick);

        view.findViewById(R.id.d_passengers_btn_add).setOnClickListener(this::onAddPassenger);
    }

    private void showError(String text)
    {
        if (messageBar != null) messageBar.setText(text);
    }

    @Override
    public void onPersonSaved(TrainPerson person, boolean continueToPay)
    {
        // The person is stored first and then added to the list the adapter was built from; this
        // needs loadPersons to have run, because selectedPersons and the adapter are created
        // there.
        App.getBoxStore().boxFor(TrainPerson.class).put(person);

        person.selected = true;
        selectedPersons.add(new PassengerInfo(person));

        PassengerAdapter adapter = (PassengerAdapter) personList.getAdapter();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Object listener = context;

        // The host context is tried first, then the parent fragment, which is the case when a
        // fragment shows this dialog on its child fragment manager; with neither, attaching
        // throws.
        if (!(context instanceof AttendeesSelectionListener))
        {
            if (getParentFragment() instanceof AttendeesSelectionListener) listener = getParentFragment();
            else throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + AttendeesSelectionListener.class.getSimpleName() + " implementation.");
        }
        this.listener = (AttendeesSelectionListener) listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null)
        {
            persons = getArguments().getParcelableArrayList("argPersons");
            maxSeats = 10;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.demo_dialog_attendees, null);
        messageBar = layout.findViewById(R.id.common_msg_error);

        View panel = layout.findViewById(R.id.d_passengers_stations);
        panel.setVisibility(View.GONE);

        personList = layout.findViewById(R.id.d_passengers_list);
        cancelButton = layout.findViewById(R.id.d_passengers_btn_cancel);
        continueButton = layout.findViewById(R.id.d_passengers_btn_continue);

        // loadPersons calls getView, which stays null until this method returns, so it runs after
        // a short delay rather than directly.
        layout.postDelayed(this::loadPersons, 200);

        return layout;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
