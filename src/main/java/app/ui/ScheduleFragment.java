/*
 * Builds the schedule screen, which shows a header titled with the schedule label whose menu
 * button forwards to a hosting MainView. The host is resolved when the fragment is attached, is
 * used by the header's click callback, and is cleared again on detach. onCreate empties the child
 * back stack before the view is built.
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

public class ScheduleFragment extends Fragment {
    private MainView host;

    public static ScheduleFragment newInstance() {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked before the parent fragment, so an activity that implements
        // MainView wins even when nested. If neither one implements it, attaching fails at once.
        if (context instanceof MainView) {
            host = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            host = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName()
                    + " can be attached only to "
                    + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pop every entry left on the child back stack
        final int count = getChildFragmentManager().getBackStackEntryCount();
        // The count is read once, and popBackStack is called that many times. Each call queues one
        // pop, so the whole child back stack is emptied asynchronously.
        for (int i = 0; i < count; ++i) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        // The lambda reads host when the menu is clicked, not when the header is created, so it
        // calls whichever host is attached at that moment.
        new NavigationHeader(
                (ViewGroup) view.findViewById(R.id.header_inner),
                getString(R.string.drawer_schedule),
                () -> host.onMenuClicked());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
