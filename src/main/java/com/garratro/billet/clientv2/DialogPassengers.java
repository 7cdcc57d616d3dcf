/*
 * Lets the user pick saved passengers for one trip segment, up to a maximum count, and hands the
 * choice back to a PassengersListener host. onCreate reads the preselected persons, the segment
 * and the maximum from the arguments. onCreateView binds the station header and the buttons and
 * posts loadPersons 200 ms later, which fills the list from the object box and marks preselected
 * entries. The add button opens a child ProfileDialog, whose onPersonSaved stores the new person
 * and appends it already selected. Continue checks the count and reports whether seats are to be
 * assigned manually.
 */
package com.garratro.billet.clientv2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.color.MaterialColors;

import app.core.SecurePrefs;
import app.train.adapter.PassengerAdapter;
import app.ui.binding.DialogPassengersBinding;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TrainPersonEntityInfo;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class DialogPassengers extends AppCompatDialogFragment implements ProfileDialog.OnPersonSavedListener
{
    private PassengersListener listener;

    private static final String ARG_PERSONS     = "argPersons";
    private static final String ARG_STEP        = "argStep";
    private static final String ARG_MAX_PERSONS = "argMaxPersons";

    /**
     * Persons passed in by the caller; only their ids are used, to pre-mark matching rows of
     * availablePersons.
     */
    private List<TrainPerson> selectedPersons;
    /**
     * Data shown by the adapter, loaded in loadPersons and appended to by onPersonSaved before the
     * adapter is notified.
     */
    private List<TrainPerson> availablePersons;
    private TripSegment       step;
    private int maxPersons;

    private MessageBar errorBar;
    private TextView maxBanner;
    private ListView personList;

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    /**
     * Ignored until loadPersons has set the adapter. Zero selected, or more than maxPersons, shows
     * an error and keeps the dialog open; with maxPersons 4, picking 5 shows the over-maximum
     * message with 4. Otherwise the dialog closes and the listener gets the selection, with the
     * manual flag true only when the click came from the manual-continue button.
     */
    private void onContinueClicked(View view)
    {
        if (null == personList.getAdapter()) return;
        List<TrainPerson> selected = ((PassengerAdapter) (personList.getAdapter())).getSelectedPassengers();

        String error = null;
        if (selected.size() == 0)
        {
            error = getString(R.string.err_select_passenger_profile);
        }
        else if (selected.size() > maxPersons)
        {
            error = getString(R.string.err_over_max_persons, maxPersons);
        }
        else
        {
            dismiss();
            if (null != listener) listener.onPersonsSelected(selected, view.getId() == R.id.d_passengers_btn_continue_manual);
            return;
        }

        showError(error);
    }

    private final View.OnClickListener cancelClickListener = this::onCancelClicked;

    private final View.OnClickListener continueClickListener = this::onContinueClicked;

    private void onAddPersonClicked(View view)
    {
        TrainPerson person = new TrainPerson();
        ProfileDialog dialog = ProfileDialog.newInstance(person, false, null);
        dialog.show(getChildFragmentManager(), ProfileDialog.class.getSimpleName());
    }

    public static DialogPassengers newInstance(ArrayList<TrainPerson> persons, TripSegment step,int maxPersons)
    {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PERSONS, persons);
        args.putParcelable(ARG_STEP, step);
        args.putInt(ARG_MAX_PERSONS, maxPersons);

        DialogPassengers dialog = new DialogPassengers();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Runs from the delayed post and returns early if the dialog lost its context or view in the
     * meantime. Every stored person is loaded, sorted by last name. A person is marked selected
     * when its id equals the id of a preselected person, and the inner loop stops at the first
     * match.
     */
    private void loadPersons()
    {
        if (null == getContext() || null == getView()) return;

        maxBanner.setText(getString(R.string.d_passengers_max_banner, maxPersons));

        availablePersons = App.getBoxStore().boxFor(TrainPerson.class).query().order(TrainPersonEntityInfo.lastNameProperty).build().find();
        for (TrainPerson available : availablePersons)
        {
            for (TrainPerson selected : selectedPersons)
            {
                if (available.id.equals(selected.id))
                {
                    available.selected = true;
                    break;
                }
            }
        }

        personList.setAdapter(new PassengerAdapter(getContext(), availablePersons));

        final View.OnClickListener addPersonListener = this::onAddPersonClicked;

        CommonButtonLightAccent btnAdd = (CommonButtonLightAccent) getView().findViewById(R.id.d_passengers_btn_add);
        btnAdd.setOnClickListener(addPersonListener);
    }

    private void showError(String msg)
    {
        if (null != errorBar)
            errorBar.setText(msg);
    }

    /**
     * Called by the child ProfileDialog. The person is stored first, then marked selected and
     * appended at the end of the list rather than in last-name order, and the adapter is
     * refreshed.
     */
    @Override
    public void onPersonSaved(TrainPerson person, boolean add)
    {
        App.getBoxStore().boxFor(TrainPerson.class).put(person);
        person.selected = true;
        availablePersons.add(person);
        ((PassengerAdapter) (personList.getAdapter())).notifyDataSetChanged();
    }

    /**
     * Takes the listener from the activity first, then from the parent fragment, and throws a
     * RuntimeException when neither implements PassengersListener.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Object host = context;
        if (!(context instanceof PassengersListener))
        {
            if (!(getParentFragment() instanceof PassengersListener))
            {
                throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " + PassengersListener.class.getSimpleName() + " implementation.");
            }
            host = getParentFragment();
        }
        this.listener = (PassengersListener) host;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null)
        {
            selectedPersons = getArguments().getParcelableArrayList(ARG_PERSONS);
            step = getArguments().getParcelable(ARG_STEP);
            maxPersons = getArguments().getInt(ARG_MAX_PERSONS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        DialogPassengersBinding binding = DialogPassengersBinding.inflate(inflater);
        errorBar = binding.commonMsgError;
        maxBanner = binding.dPassengersMaxBanner;

        View stations = binding.dPassengersStations;
        // In the dark theme the header uses the dialog background attribute, falling back to the
        // primary dark color when the attribute is missing; otherwise it uses the primary dark
        // color directly.
        stations.setBackgroundColor(SecurePrefs.isDarkTheme(errorBar.getContext()) ? MaterialColors.getColor(errorBar.getContext(), R.attr.colorBackgroundDialog, AppSettings.getInstance().getPrimaryDarkColor()) : AppSettings.getInstance().getPrimaryDarkColor());
        LabeledTextView txtDeparture = (LabeledTextView) stations.findViewById(R.id.d_passengers_departure);
        txtDeparture.setText(step.fromPoint.getLocalizedName());
        txtDeparture.setLabel(step.getDepartureLabel());
        LabeledTextView txtDestination = (LabeledTextView) stations.findViewById(R.id.d_passengers_destination);
        txtDestination.setText(step.toPoint.getLocalizedName());
        txtDestination.setLabel(step.getArrivalLabel());

        personList = binding.dPassengersList;

        binding.dPassengersBtnCancel.setOnClickListener(cancelClickListener);

        // Manual seat choice is offered only when the segment has only normal coaches. Otherwise
        // that button is hidden, and the automatic continue, which reports false for manual, is
        // the only way on.
        boolean normalCoaches = step.hasOnlyNormalCoaches();
        if (normalCoaches)
        {
            binding.dPassengersBtnContinueManual.setOnClickListener(continueClickListener);
        }
        else
        {
            binding.dPassengersBtnContinueManual.setVisibility(View.GONE);
        }
        binding.dPassengersBtnContinueAuto.setOnClickListener(continueClickListener);

        // Loading is deferred 200 ms on a view post, so it runs on the main thread after this
        // method has returned and getView is available to loadPersons.
        errorBar.postDelayed(this::loadPersons, 200);
        return binding.getRoot();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After detach, a valid continue click still dismisses the dialog but reports to no one.
        this.listener = null;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }

    public interface PassengersListener
    {
        void onPersonsSelected(List<TrainPerson> persons, boolean manualSeatAssign);
    }
}
