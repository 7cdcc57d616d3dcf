/*
 * Shows and edits the user's profile. On view creation it fills the form from the stored profile
 * at once, then asks the server for a copy and redraws with it merged into the stored one. Saving
 * copies the form into the stored profile, persists it locally, then sends it to the server, with
 * the save button disabled until the reply. Server callbacks check that the view still exists,
 * since they may arrive after onDestroyView cleared the binding. The host, a MainView activity or
 * parent fragment, gets menu, navigation, error and title requests.
 */
package payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.transit.ui.MainView;
import app.ui.binding.UserProfileFragmentBinding;

import com.garratro.billet.clientv2.RemoveAccountDialog;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.Arrays;
import java.util.List;

/**
 * The user's profile (USER_PROFILE): name, contacts and gender, loaded from the store and the
 * server and saved back with updateProfile; logout and account removal from here too.
 */
public class UserProfileFragment extends Fragment implements RemoveAccountDialog.OnAccountRemovedListener {

    private MainView host;
    private UserProfileFragmentBinding binding;
    private List<String> genders;

    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host may be the activity or a parent fragment; anything else fails the attach at
        // once rather than later on a null host.
        if (context instanceof MainView) {
            host = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            host = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UserProfileFragmentBinding.inflate(inflater, container, false);
        binding.headerInner.title.setText(R.string.d_user_profile_title);
        binding.headerInner.button.setOnClickListener(v -> host.onMenuClicked());
        binding.firstName.setLabel(R.string.d_user_profile_first_name);
        binding.lastName.setLabel(R.string.d_user_profile_last_name);
        binding.contactEmail.setLabel(R.string.d_user_profile_email);
        binding.contactNumber.setLabel(R.string.d_user_profile_phone);
        binding.gender.setLabel(R.string.d_user_profile_gender);
        // The order of this list is the gender encoding that showProfile and saveProfile share:
        // index 0 none, 1 male, 2 female.
        genders = Arrays.asList(getString(R.string.d_user_profile_gender_none),
                getString(R.string.gender_male), getString(R.string.gender_female));
        binding.gender.setItems(genders);
        binding.saveButton.setOnClickListener(v -> saveProfile());
        binding.removeAccountButton.setOnClickListener(v -> RemoveAccountDialog.newInstance()
                .show(getChildFragmentManager(), RemoveAccountDialog.class.getSimpleName()));
        binding.logoutButton.setOnClickListener(v -> host.navigateTo(ItemType.LOGOUT, false));
        // The stored copy is shown first, so the form is filled without waiting for the network
        // request below.
        showProfile(UserProfile.getStored());
        TransportApiClient.getInstance().getUserProfile(this::onProfileLoaded);
        return binding.getRoot();
    }

    private void showProfile(UserProfile profile) {
        binding.firstName.setText(profile.firstName);
        binding.lastName.setText(profile.lastName);
        binding.contactEmail.setText(profile.email);
        binding.contactNumber.setText(profile.phone);
        binding.gender.selectItem(genders.get(profile.isMale() ? 1 : profile.isFemale() ? 2 : 0));
    }

    private void onProfileLoaded(UserProfile profile, RequestException error) {
        // The reply can come after the view was destroyed or the fragment detached; without this
        // check binding or getContext() would be null here.
        if (getContext() == null || binding == null) {
            return;
        }
        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
        } else if (profile != null) {
            showProfile(UserProfile.mergeWithStored(profile));
        }
    }

    private void saveProfile() {
        UserProfile profile = UserProfile.getStored();
        profile.firstName = binding.firstName.getText();
        profile.lastName = binding.lastName.getText();
        profile.email = binding.contactEmail.getText();
        profile.phone = binding.contactNumber.getText();
        // indexOf gives -1 for an item not in the list, which falls through to no gender, as index
        // 0 does.
        int gender = genders.indexOf(binding.gender.getItem());
        if (gender == 1) {
            profile.setMale();
        } else if (gender == 2) {
            profile.setFemale();
        } else {
            profile.setNoGender();
        }
        // The local store is written before the server request, so the edit is kept locally
        // whatever the upload's outcome.
        App.getBoxStore().boxFor(UserProfile.class).put(profile);
        // Blocks a second save while this one is in flight; the callback enables it again on
        // success or error, unless the view is gone by then.
        binding.saveButton.setEnabled(false);
        TransportApiClient.getInstance().updateProfile(profile, (result, error) -> {
            if (getContext() == null || binding == null) {
                return;
            }
            binding.saveButton.setEnabled(true);
            if (error != null) {
                host.showError(error.getUserMessage(getContext()));
            } else {
                host.setTitleRes(R.string.d_user_profile_saved);
                host.onProfileUpdated();
            }
        });
    }

    @Override
    public void onAccountRemoved() {
        host.setRefreshing(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the binding does not outlive the view; pending server callbacks test it for
        // null.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
