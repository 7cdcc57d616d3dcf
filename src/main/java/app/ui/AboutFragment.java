/*
 * Inflates the fragment_about layout under a NavigationHeader whose menu button forwards to the
 * hosting MainView. onAttach picks that host, and onDetach clears it, so the header action depends
 * on the fragment being attached. onCreate empties the child back stack before the view is built.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.transit.ui.MainView;

import com.garratro.billet.commonlib.control.NavigationHeader;

import enr.transit.maf.R;

public class AboutFragment extends Fragment {

    private MainView callback;

    public AboutFragment() {
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity host is preferred over a parent fragment. Any other host fails at attach
        // time with a RuntimeException.
        if (context instanceof MainView) {
            callback = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            callback = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is read once because popBackStack is asynchronous. Re-reading it on each pass
        // could see entries that have not been popped yet.
        for (int i = 0, size = getChildFragmentManager().getBackStackEntryCount(); i < size; i++) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_about, container, false);

        new NavigationHeader((ViewGroup) root.findViewById(R.id.header_inner), getString(R.string.drawer_menu_accounts_title), () -> callback.onMenuClicked());

        return root;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
