/*
 * Shows the directory table beneath a navigation header. onAttach takes the MainView host from the
 * activity or, failing that, the parent fragment, and throws otherwise. onCreateView inflates the
 * layout, keeps it in rootView and gives the header the menu callback. It then hands
 * setupDirectory to the header's postAction, so the table is filled after view creation rather
 * than inline. setupDirectory finds the DirectoryView in rootView and gives it a freshly built
 * DirectoryData.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.dirs.DirectoryData;

import app.transit.ui.MainView;

import com.garratro.billet.clientv2.dirs.DirectoryView;
import com.garratro.billet.commonlib.control.NavigationHeader;

import enr.transit.maf.R;

public class DirectoryFragment extends Fragment {


    private MainView listener;
    /**
     * Kept so setupDirectory, which runs later through the header, can find the table inside the
     * inflated layout.
     */
    private View rootView;

    /**
     * No arguments are needed; an empty bundle is attached anyway.
     */
    public static DirectoryFragment newInstance() {

        Bundle args = new Bundle();

        DirectoryFragment fragment = new DirectoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            this.listener = (MainView) context;
        } else {
            if (getParentFragment() instanceof MainView) {
                listener = ((MainView) getParentFragment());
            } else {
                throw new RuntimeException(getClass().getSimpleName()
                        + " can be attached only to "
                        + MainView.class.getSimpleName() + " implementation.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_directory, container, false);

        NavigationHeader header = new NavigationHeader((ViewGroup) rootView.findViewById(R.id.header_inner),
                getString(R.string.action_drawer_directory),
                () -> listener.onMenuClicked());
        header.postAction(() -> setupDirectory());

        return rootView;
    }

    private void setupDirectory() {
        // Relies on rootView having been set by onCreateView. A new DirectoryData is built on each
        // call, so every view creation loads the directory again.
        DirectoryView directory = rootView.findViewById(R.id.f_directory_table);
        DirectoryData directoryData = new DirectoryData();
        directory.setData(directoryData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The header's menu lambda reads this field when clicked, not when built, so it uses
        // whichever host is attached at that moment.
        listener = null;
    }

    @Override
    public String toString() {

        // Returns the simple class name, e.g. "DirectoryFragment".
        return getClass().getSimpleName();
    }


}
