/*
 * Lists upcoming demo events read from a raw JSON resource and runs a ticket purchase flow for
 * them, storing purchases and notification days as JSON lists of DemoEvent in SecurePrefs. Loading
 * runs on a background thread that merges the stored lists into the parsed events and posts
 * showEvents to the main thread. A purchase passes through callbacks in order: onPurchaseRequested
 * opens the attendee picker, onAttendeesPicked the sector map, onSectorSelected the seat
 * selection, onSeatsSelected the card dialog, and onCardAdded records the purchase and reloads.
 * selectedEvent and selectedSeats carry state between these steps, and each later step returns
 * early while they are unset.
 */
package com.garratro.billet.clientv2.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.SecurePrefs;
import app.seats.SeatSelectDialog;
import app.transit.ui.MainView;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class EventsFragment extends Fragment
        implements EventListAdapter.EventActionListener, SectorMapDialog.SectorSelectListener, SeatSelectionDialog.SeatSelectionListener, AttendeePickerDialog.AttendeesSelectionListener, AddCardDialog.AddCardCallback
{

    // region Fields and Properties

    private MainView listener;

    /**
     * Holds the layout, stadium and clear switches; the header icon shows it, and cancel or save
     * hides it.
     */
    private LinearLayout settingsPanel;

    private ListView eventList;

    private SwipeRefreshLayout refreshLayout;

    private TextView banner;

    private final Gson gson = new Gson();

    /**
     * Runtime type of ArrayList<DemoEvent>, which Gson needs to build DemoEvent elements; used for
     * the raw resource and for both stored lists.
     */
    private final Type listType = new TypeToken<ArrayList<DemoEvent>>(){}.getType();

    /**
     * Event being bought; set in onPurchaseRequested and read by every later purchase step.
     */
    private DemoEvent selectedEvent;

    /**
     * Attendees from the picker; onSeatsSelected reads each one's seat and linkedTicket.
     */
    private List<PassengerInfo> selectedSeats;

    private String describeEvent(DemoEvent event, String sector)
    {
        if (event == null) return null;
        // Gives month, day and year, then the time and the name, each after two spaces; a
        // non-empty sector adds a second line, so passing null gives the one-line title used for
        // the sector map.
        String s = event.month + " " + event.day + ", " + event.year + "  " + event.time + "  " + event.name;
        if (!TextUtils.isEmpty(sector)) s += "\nSector: " + sector;
        return s;
    }

    // endregion

    // region Creating

    public EventsFragment()
    {
        // Required empty public constructor
    }

    public static EventsFragment newInstance()
    {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.demo_fragment_events, container, false);
        settingsPanel = view.findViewById(R.id.f_events_settings);
        NavigationHeader header = new NavigationHeader((ViewGroup) view.findViewById(R.id.header_inner), "UPCOMING EVENTS", () -> listener.onMenuClicked());
        header.replaceIcon(R.drawable.ic_settings_black_24, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The show animation starts only while the panel is hidden, so repeated taps don't
                // restart it.
                if (settingsPanel.getVisibility() != View.VISIBLE)
                {
                    AppUtils.animateVisibility(settingsPanel, View.VISIBLE);
                }
            }
        });

        refreshLayout = view.findViewById(R.id.f_tickets_list_swipe);
        // A swipe passes true because the layout already shows its own spinner, while other loads
        // pass false so startEventLoad turns the spinner on.
        refreshLayout.setOnRefreshListener(() -> startEventLoad(true));
        refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(), AppSettings.getInstance().getAccentColor());


        eventList = view.findViewById(R.id.f_tickets_list);
        // Placeholder until the first load finishes; showEvents sets a new adapter each time.
        eventList.setAdapter(new EventListAdapter(eventList.getContext(), this, true));

        banner = view.findViewById(R.id.f_tickets_list_banner);
        banner.setText("loading events...");



        SwitchAccent layoutSwitch = view.findViewById(R.id.f_events_settings_layout);
        // The two switches start from saved prefs; the clear switch is not preset and is read only
        // on save.
        layoutSwitch.setChecked(SecurePrefs.getBooleanPref("settingNarrow"));
        SwitchAccent stadiumSwitch = view.findViewById(R.id.f_events_settings_stadium);
        stadiumSwitch.setChecked(SecurePrefs.getBooleanPref("settingVector"));
        SwitchAccent clearSwitch = view.findViewById(R.id.f_events_settings_clear);

        CommonButtonLightAccent cancelButton = view.findViewById(R.id.d_coach_btn_cancel);
        cancelButton.setOnClickListener(this::onSettingsCancel);

        CommonButtonLight saveButton = view.findViewById(R.id.d_coach_btn_save);
        saveButton.setOnClickListener((View v) -> onSettingsSave(layoutSwitch, stadiumSwitch, clearSwitch, v));
        return view;
    }

    // endregion

    // region Behavior

    private void onSettingsCancel(View view)
    {
        AppUtils.animateVisibility(settingsPanel, View.INVISIBLE);

    }

    private void refreshEvents()
    {
        startEventLoad(false);
    }

    private void onSettingsSave(SwitchAccent layoutSwitch, SwitchAccent stadiumSwitch, SwitchAccent clearSwitch, View view)
    {

        SecurePrefs.putBooleanPref("settingNarrow", layoutSwitch.isChecked());
        SecurePrefs.putBooleanPref("settingVector", stadiumSwitch.isChecked());
        if (clearSwitch.isChecked())
        {
            // Both stored lists are reset to an empty JSON array rather than an empty string, so
            // later Gson reads still get a list.
            SecurePrefs.putStringPref("notifyIds", "[]");
            SecurePrefs.putStringPref("purchasedIds", "[]");
            SecurePrefs.putStringPref("purchasedItemIds", "");
        }
        // The reload starts only after the hide animation ends.
        AppUtils.animateVisibilityWithCallback(settingsPanel, View.INVISIBLE, () -> EventsFragment.this.refreshEvents());

    }

    private void clearHostState()
    {
        listener.setSearchQuery(null);
    }

    /**
     * Comparator for sorting the list by id
     */
    private static int compareById(DemoEvent o1, DemoEvent o2)
    {
        // Long.compare avoids the overflow that subtracting two long ids and narrowing the result
        // to int could cause.
        return Long.compare(o1.id, o2.id);
    }

    private void showEvents(List list)
    {
        // A new adapter for each load picks up the current narrow setting, so a changed setting
        // takes effect here.
        EventListAdapter adapter = new EventListAdapter(refreshLayout.getContext(), EventsFragment.this, !SecurePrefs.getBooleanPref("settingNarrow"));
        eventList.setAdapter(adapter);
        adapter.replaceEvents(list);
        if (list.size() > 0)
        {
            AppUtils.animateVisibility(banner, View.INVISIBLE);
        }
        else
        {
            AppUtils.animateVisibility(banner, View.VISIBLE);

            banner.setText("no upcoming events");

        }
        // Stops the spinner whether or not any events were found.
        refreshLayout.setRefreshing(false);
    }

    private void startEventLoad(boolean updateBanner)
    {

        Runnable loadTask =

                () ->
                {
                    String buffer = AppUtils.readRawResource(EventsFragment.this.getContext(),R.raw.demo_events);

                    List<DemoEvent> list = gson.fromJson(buffer,listType);
                    list.sort(EventsFragment::compareById);

                    // Purchased entries are matched to the parsed events with contains and
                    // indexOf, that is by DemoEvent.equals, and only their persons are copied
                    // across.
                    List<DemoEvent> purchased = gson.fromJson(SecurePrefs.getStringPref("purchasedIds"),listType);

                    for (DemoEvent x : list)
                    {
                        if (purchased.contains(x)) x.persons = purchased.get(purchased.indexOf(x)).persons;
                    }

                    // Notification days are matched the same way; an event found in both stored
                    // lists gets both fields.
                    List<DemoEvent> notifyList = gson.fromJson(SecurePrefs.getStringPref("notifyIds"),listType);

                    for (DemoEvent x : list)
                    {
                        if (notifyList.contains(x))
                            x.notifyDays = notifyList.get(notifyList.indexOf(x)).notifyDays;
                    }

                    try
                    {
                        Thread.sleep(1234);
                    }
                    catch (InterruptedException ignored) {}

                    // Views may be changed only on the main thread, so the result is posted there.
                    AppUtils.runOnMainThread(() -> showEvents(list));

                };

        if (!updateBanner) refreshLayout.setRefreshing(true);
        new Thread(loadTask).start();
    }

    // endregion

    // region Interface Implementation

    @Override
    public void onPurchaseRequested(DemoEvent event)
    {
        // An event already in the purchased list can't be bought again; the host shows the message
        // and the flow stops.
        if (((List<DemoEvent>) gson.fromJson(SecurePrefs.getStringPref("purchasedIds"),listType)).contains(event))
        {
            listener.openScreen("You have purchased tickets for " + event.name + " already.");
            return;
        }
        selectedEvent = event;
        // The empty list means no attendee is pre-selected.
        AttendeePickerDialog.newInstance(new ArrayList<>()).show(getChildFragmentManager(),AttendeePickerDialog.class.getSimpleName());
    }

    @Override
    public void onAttendeesPicked(List<PassengerInfo> selected)
    {
        if (selectedEvent == null) return;
        selectedSeats = selected;
        // The stadium drawing comes from the vector or the bitmap raw resource, depending on the
        // saved setting.
        int id = SecurePrefs.getBooleanPref("settingVector") ? R.raw.demo_stadium_vector : R.raw.demo_stadium_bitmap;

        String s = AppUtils.readRawResource(getContext(),id);

        SectorMapDialog.newInstance(s, describeEvent(selectedEvent, null)).show(getChildFragmentManager(), SectorMapDialog.class.getSimpleName());
    }

    @Override
    public void onSectorSelected(String sector, double price)
    {
        if (selectedEvent == null) return;
        if (selectedSeats == null) return;

        // Price and sector are kept on the event for the total in onSeatsSelected and for the
        // stored purchase.
        selectedEvent.ticketPrice = price;
        selectedEvent.sectorName = sector;

        PurchaseArgs args = new PurchaseArgs(price, sector);

        // selectedSeats is copied, so the seat dialog gets its own list.
        SeatSelectionDialog.newInstance(new ArrayList<>(selectedSeats), args.payload, price, describeEvent(selectedEvent, sector)).show(getChildFragmentManager(), SeatSelectDialog.class.getSimpleName());
    }

    @Override
    public void onSeatsSelected(List<PassengerInfo> seats)
    {
        if (selectedEvent == null) return;
        if (selectedSeats == null) return;

        // Builds the stored attendee list from selectedSeats; each entry's seat and linkedTicket
        // must already be set at this point.
        List<DemoEvent.Person> people = new ArrayList<>();
        for (PassengerInfo person : selectedSeats)
        {
            DemoEvent.Person p = new DemoEvent.Person();
            p.seat = person.seat.seatNumber;
            p.name = person.getFullName();
            p.sector = person.linkedTicket.sectorName;

            people.add(p);
        }
        selectedEvent.persons = people;

        StringBuilder info = new StringBuilder(describeEvent(selectedEvent, selectedEvent.sectorName));
        for (PassengerInfo p : selectedSeats)
        {
            info.append("\n").append(p.getFullName()).append(" seat: ").append(p.seat.seatNumber);
        }

        // The total is attendee count times ticket price, so 3 attendees at 25.0 give 75.0.
        AddCardDialog.newInstance((selectedEvent.persons.size() * selectedEvent.ticketPrice), info.toString()).show(getChildFragmentManager(), AddCardDialog.class.getSimpleName());

    }

    @Override
    public void onCardAdded(double price)
    {
        if (selectedEvent == null) return;
        if (selectedSeats == null) return;

        List<DemoEvent> purchased = gson.fromJson(SecurePrefs.getStringPref("purchasedIds"),listType);
        // Removing before adding leaves one entry for this event, replacing any earlier one with
        // the current persons, sector and price.
        purchased.remove(selectedEvent);
        purchased.add(selectedEvent);

        SecurePrefs.putStringPref("purchasedIds", gson.toJson(purchased, listType));

        listener.openUrl("Tickets purchased, refreshing events list...");

        // On reload, startEventLoad merges the new purchase into the list.
        startEventLoad(false);
    }

    @Override
    public void onNotifyRequested(DemoEvent event, int days)
    {
        List<DemoEvent> notifyList = gson.fromJson(SecurePrefs.getStringPref("notifyIds"),listType);

        // Any earlier setting is removed first; days of 0 or less leave the event out, which turns
        // its notification off.
        notifyList.remove(event);
        if (days > 0)
        {
            event.notifyDays = days;
            notifyList.add(event);
        }

        SecurePrefs.putStringPref("notifyIds", gson.toJson(notifyList,listType));
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Object listener = context;


        // The activity is tried first, then the parent fragment; with neither, attaching throws.
        if (!(listener instanceof MainView))
        {
            if (getParentFragment() instanceof MainView) listener = getParentFragment();
            else throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }

        this.listener = (MainView) listener;

        // Seeds both stored lists with an empty JSON array, so every Gson read in this class
        // parses a list rather than an empty string.
        if (SecurePrefs.getStringPref("notifyIds").equals("")) SecurePrefs.putStringPref("notifyIds","[]");
        if (SecurePrefs.getStringPref("purchasedIds").equals("")) SecurePrefs.putStringPref("purchasedIds","[]");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // This runs each time the view is created, so it starts the first load; the host's search
        // query is cleared on the main thread.
        AppUtils.runOnMainThread(this::clearHostState);
        startEventLoad(false);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }

    // endregion
}
