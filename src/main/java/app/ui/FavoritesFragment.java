/*
 * Lists the favorite tickets kept in the app's object store and lets the user open or delete them.
 * populateList loads every stored TicketsItemFavorite, sorts by the items' natural order and gives
 * them to a FavoritesAdapter, which calls back into this fragment. Opening a favorite raises its
 * stored use count; removing one first shows a confirmation dialog quoting that count, then
 * deletes it from both the adapter and the store. The host must implement MainView, whose menu
 * action the header button triggers.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.dto.TicketsItemFavorite;

import app.train.adapter.FavoritesAdapter;
import app.transit.ui.MainView;

import enr.transit.maf.R;

import java.util.Collections;
import java.util.List;

public class FavoritesFragment extends Fragment implements FavoritesAdapter.FavoriteActionListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private MainView favoritesHost;
    private ListView listView;

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before the view exists or after detachment; each call reloads the whole box and
     * replaces the adapter.
     */
    private void populateList() {
        if (getContext() == null || listView == null)
            return;
        List<TicketsItemFavorite> items = App.getBoxStore().boxFor(TicketsItemFavorite.class).getAll();
        Collections.sort(items);
        listView.setAdapter(new FavoritesAdapter(getContext(), this, items));
    }

    /**
     * Removing from the adapter first updates the visible list without a reload; both removals use
     * the same entity id.
     */
    private void removeFavorite(long id) {
        ((FavoritesAdapter) listView.getAdapter()).removeFavorite(id);
        App.getBoxStore().boxFor(TicketsItemFavorite.class).remove(id);
    }

    @Override
    public void onFavoriteOpened(long id) {
        // Ids below 1 are ignored, as are calls while detached.
        if (id < 1 || favoritesHost == null)
            return;
        TicketsItemFavorite item = App.getBoxStore().boxFor(TicketsItemFavorite.class).get(id);
        if (item == null)
            return;
        // A favorite used 3 times is stored with 4; put writes it back under the same id.
        item.setUseCount(item.getUseCount() + 1);
        App.getBoxStore().boxFor(TicketsItemFavorite.class).put(item);
    }

    @Override
    public void onFavoriteRemoved(long id) {
        if (getContext() == null || id < 1)
            return;
        TicketsItemFavorite item = App.getBoxStore().boxFor(TicketsItemFavorite.class).get(id);
        if (item == null)
            return;
        // The plural form follows the use count, so 1 and 5 may pick different words; both the
        // number and the word fill the message format.
        final String plurals = getResources().getQuantityString(R.plurals.count_times, item.getUseCount());
        String msg = getString(R.string.f_favorites_delete_item, item.getUseCount(), plurals);

        String title = getString(R.string.f_favorites_delete_item_title);
        String posBtn = getString(R.string.f_favorites_delete_item_btn);
        // Deletion runs only from the positive button; the cancel action is null.
        Runnable positive = () -> removeFavorite(id);
        AppUtils.showConfirmCancelDialog(
                getActivity(),
                title, msg,
                posBtn, R.drawable.ic_warning_yellow_48dp,
                positive, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object host = context;
        // Same lookup as the host check: context first, then parent fragment, otherwise attaching
        // throws.
        if (!(context instanceof MainView)) {
            if (!(getParentFragment() instanceof MainView)) {
                throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " +
                        MainView.class.getSimpleName() + " implementation.");
            }
            host = getParentFragment();
        }
        this.favoritesHost = (MainView) host;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.favoritesHost = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        new NavigationHeader(
                (ViewGroup) v.findViewById(R.id.header_inner),
                getString(R.string.drawer_menu_favorites),
                () -> favoritesHost.onMenuClicked());

        listView = v.findViewById(R.id.f_favorites_list);

        // The list is filled 200 ms after the view is built; populateList's guards cover a detach
        // in the meantime.
        v.postDelayed(() -> populateList(), 200);

        return v;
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
    public String toString() {
        return getClass().getSimpleName();
    }

}
