/*
 * Shows open authorization debts in a dialog, optionally limited to one tag id. It loads them
 * through TransportApiClient and shows them in a ListView through EventEntryAdapter. A load starts
 * 400 ms after onCreateView and again on pull to refresh. Each success is stored in the box store
 * and replaces the adapter. Pay and detail taps come back from the adapter. Paying shows a banner,
 * calls payDebt and removes the row on success. The host activity or parent fragment must
 * implement DebtsDialogListener, which receives removals, loading changes and the dismissal.
 * Network callbacks that arrive below STARTED are dropped.
 */
package app.debts;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.events.EventDetailsDialog;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("unused")
public class DebtsDialogFragment extends AppCompatDialogFragment implements EventEntryAdapter.EventListener, EventDetailsDialog.DialogHost {

    public interface DebtsDialogListener {
        void onRemoved(long id);

        void onDebtsDialogDismissed();

        void onLoadingChanged(boolean loading);
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that span; most uses check
     * it.
     */
    private DebtsDialogListener listener;

    private MessageBar errorBar;
    private MessageBar messageBar;

    private View banner;
    private TextView emptyText;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    private EventEntryAdapter adapter;
    /**
     * Zero means no tag filter. It stays 0 when the argument is absent, because Bundle.getLong
     * returns 0 for a missing key.
     */
    private long tagId;


    /**
     * The lifecycle check keeps a late reply from touching views after the dialog has stopped. The
     * banner is hidden whatever the outcome, and only a success removes the entry from the current
     * adapter.
     */
    private void onPayResult(EventEntry entry, Void result, RequestException ex) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        AppUtils.animateVisibility(banner, View.INVISIBLE);
        if (ex != null) {
            showError(R.string.c_plaque_debt_pay_error);
        } else {
            showMessage(R.string.c_plaque_debt_pay_success);
            adapter.removeEntry(entry);
        }
    }

    /**
     * On failure, or on a reply without content, it shows the network error and stops the spinner
     * but keeps the rows already shown. On success it builds a fresh adapter instead of updating
     * the old one.
     */
    private void onDebtsLoaded(Paged<EventEntryRaw> model, RequestException ex) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (ex != null || model == null || model.content == null) {
            showError(R.string.err_network);
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        final ArrayList<EventEntry> list = new ArrayList<>();
        for (EventEntryRaw raw : model.content) {
            list.add(EventEntry.fromRaw(raw));
        }

        App.getBoxStore().boxFor(EventEntry.class).put(list);

        adapter = new EventEntryAdapter(listView.getContext(), this, list);
        listView.setAdapter(adapter);
        // The list has emptyText as its empty view, so with no rows this text replaces the loading
        // text set by loadDebts.
        if (list.size() == 0) {
            emptyText.setText(R.string.d_debts_banner_empty);
        }

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }


    public DebtsDialogFragment() {}


    /**
     * Only a positive id is stored. A null, zero or negative id adds no argument, so tagId stays 0
     * and the load is unfiltered.
     */
    public static DebtsDialogFragment newInstance(Long tagId) {
        Bundle args = new Bundle();
        if (tagId != null && tagId > 0) {
            args.putLong("argTagId", tagId);
        }
        DebtsDialogFragment fr = new DebtsDialogFragment();
        fr.setArguments(args);
        return fr;
    }


    /**
     * Pull to refresh passes silent true because the swipe gesture already shows the spinner; the
     * first load sets the spinner itself. The tag filter list is null when tagId is 0.
     */
    private void loadDebts(boolean silent) {
        if (!silent) {
            refreshLayout.setRefreshing(true);
        }
        emptyText.setText(R.string.d_debts_banner_load);

        TransportApiClient.getInstance()
            .getEventEntries("OPEN", Collections.singletonList("AUTHORIZATION"), tagId == 0L ? null: Collections.singletonList(tagId), 50,
                this::onDebtsLoaded);
    }

    /**
     * The bars are null before onCreateView, so calls made then do nothing.
     */
    private void showError(int resId) {
        if (errorBar != null) {
            errorBar.setText(resId);
        }
    }

    private void showMessage(int resId) {
        if (messageBar != null) {
            messageBar.setText(resId);
        }
    }

    /**
     * Only tells the host; the adapter rows are left unchanged.
     */
    public void notifyEntryRemoved(long id) {
        if (listener != null) {
            listener.onRemoved(id);
        }
    }

    /**
     * An appeal on an entry is reported to the host as the removal of that id.
     */
    @Override
    public void onAppealRequested(long id) {
        notifyEntryRemoved(id);
    }

    /**
     * The banner stays visible until onPayResult hides it. The lambda captures entry so that the
     * reply knows which row to remove.
     */
    @Override
    public void onPay(EventEntry entry) {
        AppUtils.animateVisibility(banner, View.VISIBLE);
        TransportApiClient.getInstance().payDebt(entry.getPanHash(),
            (Void result, RequestException ex) -> onPayResult(entry, result, ex)
        );
    }

    @Override
    public void onShowDetails(EventEntry entry) {
        EventDetailsDialog.newInstance(entry.getId(), false)
            .show(getChildFragmentManager(), EventDetailsDialog.class.getSimpleName());
    }

    /**
     * Relays a loading state from the details dialog, as its DialogHost, to this dialog's host.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        listener.onLoadingChanged(loading);
    }

    @Override
    public void onDismissed(long id) {
        // We don't need this here
    }

    /**
     * The activity is tried first, then the parent fragment. If neither implements the interface,
     * attaching fails with an exception.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof DebtsDialogListener) {
            this.listener = (DebtsDialogListener) context;
        } else if (getParentFragment() instanceof DebtsDialogListener){
            this.listener = (DebtsDialogListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + DebtsDialogListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        if (getArguments() != null) {
            tagId = getArguments().getLong("argTagId");
        }
    }


    /**
     * The adapter starts on an empty list so the ListView has data before the first reply. The
     * delayed first load runs on the main thread 400 ms after the views are set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.dialog_debts, null);

        errorBar = vi.findViewById(R.id.common_msg_error);
        messageBar = vi.findViewById(R.id.common_msg_message);

        // Pull to refresh feature
        refreshLayout = vi.findViewById(R.id.d_debts_list_swipe);
        refreshLayout.setOnRefreshListener(() -> loadDebts(true));
        refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(), AppSettings.getInstance().getAccentColor());

        emptyText = vi.findViewById(R.id.d_debts_empty_text);

        adapter = new EventEntryAdapter(inflater.getContext(), this, new ArrayList<>());
        listView = vi.findViewById(R.id.d_debts_list);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyText);

        CommonButtonLight btnClose = vi.findViewById(R.id.d_debts_btn_close);
        btnClose.setOnClickListener(v -> dismiss());

        banner = vi.findViewById(R.id.d_debts_banner);

        // Initial load, delayed
        AppUtils.postToMainDelayed(() -> loadDebts(false), 400L);

        return vi;
    }

    /**
     * Clearing the listener keeps later callbacks from reaching a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * The host hears of the dismissal only while it is still attached.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDebtsDialogDismissed();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
