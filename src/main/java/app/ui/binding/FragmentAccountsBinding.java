/*
 * Wraps the fragment_accounts layout, whose root is a CustomFragmentContainerRelative, in a holder
 * of typed view references. bind finds three views plus the included header, and turns the header
 * into its own nested ImageButtonDetailBinding. The inflate overloads inflate the layout and hand
 * its root to bind. Any missing view makes bind throw with the name of the first ID it could not
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.FabAccent;

import enr.transit.maf.R;

import app.ui.binding2.ImageButtonDetailBinding;

import androidx.viewbinding.ViewBindings;

public final class FragmentAccountsBinding {
    @NonNull
    public final FabAccent fab;
    @NonNull
    public final ListView list;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    private final CustomFragmentContainerRelative rootView;
    /**
     * A nested binding rather than a view: callers reach the children of the header_inner subtree
     * through this object.
     */
    @NonNull
    public final ImageButtonDetailBinding header;

    private FragmentAccountsBinding(@NonNull CustomFragmentContainerRelative rootView,
        @NonNull FabAccent fab,
        @NonNull ListView list, @NonNull SwipeRefreshLayout swipeRefresh,
        @NonNull ImageButtonDetailBinding header) {
        this.rootView = rootView;
        this.fab = fab;
        this.list = list;
        this.swipeRefresh = swipeRefresh;
        this.header = header;
    }

    @NonNull
    public CustomFragmentContainerRelative getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAccountsBinding bind(@NonNull View rootView) {
        // Tracks the last ID looked up so the throw below names the first missing view; e.g. if
        // the fab and list exist but f_accounts_list_swipe does not, that ID is reported.
        int id;
        missingId: {
            id = R.id.f_accounts_fab;
            FabAccent fab = (FabAccent) ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.f_accounts_list;
            ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.f_accounts_list_swipe;
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.header_inner;
            // Fetched as a plain View because it only serves as the root of the included layout; a
            // null still takes the shared missing-ID path.
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // Runs only after the null check, so the nested bind is never given a null root.
            ImageButtonDetailBinding header1 = ImageButtonDetailBinding.bind(header);

            return new FragmentAccountsBinding((CustomFragmentContainerRelative) rootView, fab, list,
                swipeRefresh, header1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root and not parent;
        // attaching happens below and then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_accounts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
