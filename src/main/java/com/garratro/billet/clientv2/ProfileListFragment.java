/*
 * Shows the user's saved travel profiles (TrainPerson) in a list, with add, edit and delete. Once
 * the view is built, a delayed setupAdapter fills the list from the local box store and then asks
 * TransportApiClient for the server list. A good reply replaces the whole local store inside one
 * transaction and also replaces the list. Adds and edits go through ProfileDialog, which calls
 * back onPersonSaved. Deletes are confirmed first, sent to the server, and removed locally only
 * when the server succeeds. Each callback returns early once the fragment has no context or host
 * listener, so a reply that arrives after detach does nothing.
 */
package com.garratro.billet.clientv2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.transit.ui.MainView;
import app.train.adapter.PersonListAdapter;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

public class ProfileListFragment extends Fragment implements PersonListAdapter.PersonActionListener, ProfileDialog.OnPersonSavedListener {
    /**
     * The host that receives errors, pages and title messages. It is set in onAttach and cleared
     * in onDetach, which is why the async callbacks check it for null.
     */
    private MainView listener;
    private ListView profileList;
    private FabAccent addButton;
    private SwipeRefreshLayout refreshLayout;
    private TextView banner;

    /**
     * A new profile starts as an empty TrainPerson with no email, so the dialog opens blank.
     */
    private final View.OnClickListener addClickListener = v -> {
        TrainPerson person = new TrainPerson();
        ProfileDialog.newInstance(person, false, null).show(getChildFragmentManager(), ProfileDialog.class.getSimpleName());
    };

    /**
     * A null result is treated like a 500: it shows the neutral server page even when no error is
     * given. Other errors show their user message. Only a clean result removes the person, first
     * from the adapter and then from the local box, so a failed delete leaves both unchanged.
     */
    private void handleDeleteResult(TrainPerson person, TrainPerson result, RequestException error) {
        if (getContext() == null || listener == null) {
            return;
        }

        if ((error != null && error.code == 500) || result == null) {
            listener.showPage(R.string.err_server_neutral);
        } else if (error != null) {
            listener.showError(error.getUserMessage(getContext()));
        } else {
            PersonListAdapter adapter = (PersonListAdapter) profileList.getAdapter();
            adapter.deletePerson(person);
            App.getBoxStore().boxFor(TrainPerson.class).remove(person);
            listener.setTitleRes(R.string.msg_person_deleted);
        }
    }

    private void deletePerson(TrainPerson person, TransportApiClient.ResultCallback<TrainPerson> deleteCallback) {
        if (getContext() == null) {
            return;
        }

        TransportApiClient.getInstance().deleteTrainPerson(person, deleteCallback);
    }

    @Override
    public void onPersonDelete(TrainPerson person) {
        // The person is captured here so the callback knows which entry to remove; the request
        // only starts if the user confirms.
        TransportApiClient.ResultCallback<TrainPerson> deleteCallback = (r, e) -> handleDeleteResult(person, r, e);
        Runnable positive = () -> deletePerson(person, deleteCallback);

        AppUtils.showConfirmCancelDialog(getActivity(),
                getString(R.string.dlg_title_warning),
                getString(R.string.warning_delete_profile, person.firstName, person.lastName),
                getString(R.string.btn_delete),
                R.drawable.ic_warning_red_48dp,
                positive,
                null);
    }

    private void updateLinkedProfile(TrainPerson person) {
        UserProfile.updateFromLinkedPerson(person);
        listener.refreshList();
    }

    @Override
    public void onPersonSaved(TrainPerson person, boolean isNew) {
        // The saved person is stored locally first, and the adapter is then reloaded from the
        // whole box rather than patched.
        App.getBoxStore().boxFor(TrainPerson.class).put(person);

        // Check this is the linked person
        TrainPerson linkedPerson = UserProfile.getLinkedPerson();
        PersonListAdapter adapter = (PersonListAdapter) profileList.getAdapter();
        adapter.setPersons(App.getBoxStore().boxFor(TrainPerson.class).getAll());
        // The user profile is also updated when the saved person is the linked one, matched by
        // internalId, or when it is the only person stored. For example, saving the first profile
        // on an empty account gives count 1, so it becomes the profile source.
        if ((linkedPerson != null && linkedPerson.internalId == person.internalId) ||
                App.getBoxStore().boxFor(TrainPerson.class).count() == 1) {
            // Update the profile accordingly
            AppUtils.runOnMainThread(() -> updateLinkedProfile(person));
        }

        listener.setTitleRes(R.string.msg_person_saved);
    }

    @Override
    public void onPersonEdit(TrainPerson person) {
        // Edits are ignored while a load is running, so the dialog cannot open on a list that is
        // about to be replaced.
        if (refreshLayout.isRefreshing()) {
            return;
        }

        TrainPerson linkedPerson = UserProfile.getLinkedPerson();
        // The stored account email goes to the dialog only for the linked person; any other person
        // gets null.
        ProfileDialog
                .newInstance(person,
                             false,
                        (linkedPerson != null && linkedPerson.internalId == person.internalId)
                            ? UserProfile.getStored().email
                            : null)
                .show(getChildFragmentManager(), ProfileDialog.class.getSimpleName());
    }

    private void reloadProfiles() {
        loadProfiles(false);
    }

    /**
     * removeAll followed by put makes the local box an exact copy of the server page. It runs
     * inside runInTx, so readers never see it empty halfway through.
     */
    private static void saveProfiles(Paged data) {
        App.getBoxStore().boxFor(TrainPerson.class).removeAll();
        App.getBoxStore().boxFor(TrainPerson.class).put(data.content);
    }

    private void onProfilesLoaded(Paged data, RequestException error) {
        if (getContext() == null || listener == null) {
            return;
        }

        // These run for every outcome, so the add button always reappears and the spinner always
        // stops.
        AppUtils.animateVisibility(addButton, View.VISIBLE);
        refreshLayout.setRefreshing(false);
        if ((error != null && error.code == 500) || data == null) {
            listener.showPage(R.string.err_server_neutral);
        } else if (error != null) {
            listener.showError(error.getUserMessage(getContext()));
        } else {
            App.getBoxStore().runInTx(() -> saveProfiles(data));
            PersonListAdapter adapter = (PersonListAdapter) profileList.getAdapter();
            adapter.setPersons(data.content);
        }

        // The banner is the list's empty view. Whatever the outcome, if nothing is left to show,
        // its loading text becomes the no-profiles message.
        if (profileList.getAdapter().getCount() == 0) {
            banner.setText(R.string.banner_have_no_profiles);
        }
    }

    public static ProfileListFragment newInstance() {

        Bundle args = new Bundle();

        ProfileListFragment fragment = new ProfileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the first load turns the spinner on by code; a swipe refresh shows it through the
     * gesture itself. Both paths reset the banner to the loading text before the request.
     */
    private void loadProfiles(boolean isInit) {
        TransportApiClient.ResultCallback<Paged<TrainPerson>> loadCallback = (r, e) -> onProfilesLoaded(r, e);

        if (isInit && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        banner.setText(R.string.banner_loading_profiles);
        TransportApiClient.getInstance().getTrainPersons(loadCallback);
    }

    private void setupAdapter() {
        if (getContext() == null) {
            return;
        }

        // Cached profiles are shown at once, and the network load then refreshes them.
        profileList.setAdapter(new PersonListAdapter(getContext(), this));
        PersonListAdapter adapter = (PersonListAdapter) profileList.getAdapter();
        adapter.setPersons(App.getBoxStore().boxFor(TrainPerson.class).getAll());
        loadProfiles(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host may be the activity or a parent fragment; anything else fails fast, because
        // every callback relies on the listener.
        if (context instanceof MainView) {
            listener = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            listener = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profiles, container, false);

        // Set in the common header
        new NavigationHeader((ViewGroup) rootView.findViewById(R.id.header_inner),
                getString(R.string.drawer_menu_profile),
                () -> listener.onMenuClicked());

        // Save reference to the swipe control
        refreshLayout = rootView.findViewById(R.id.f_profile_swipe);
        refreshLayout.setOnRefreshListener(this::reloadProfiles);

        // Reference the list
        profileList = rootView.findViewById(R.id.f_profile_list);
        profileList.setDivider(null);
        banner = rootView.findViewById(R.id.f_profile_list_banner);
        profileList.setEmptyView(banner);

        // Initialize add button
        addButton = rootView.findViewById(R.id.f_accounts_fab);
        addButton.setOnClickListener(addClickListener);

        // Set up the list after a short delay
        rootView.postDelayed(this::setupAdapter, 100);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
