/*
 * Shows a dashboard screen with payment summaries and a drill-down chart for statistics fetched
 * from the server. On view creation it fills the aggregation and period spinners from
 * DrillDownController enums, then either redraws from the Root kept in DraterelDashCache or
 * requests counts through BusRequests. The response reaches onDataLoaded, which parses it with
 * Gson, caches it and calls showChart. That builds a fresh controller and posts summary binding,
 * chart redraw, spinner listener binding and progress hiding to the view queue. The attached
 * MainView host displays progress text and errors and is cleared on detach.
 */
package app.draterel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sync.BusRequests;
import app.sync.StringListener;
import app.sync.TransportException;
import app.transit.ui.MainView;
import app.ui.DashZoomDialog;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.uzdash.Root;
import com.garratro.billet.commonlib.control.CommonButtonImage;
import com.garratro.billet.commonlib.control.CommonSpinner;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class DraterelDashFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; bindSummary reads rows from it and showChart posts work
     * to it, so it must exist before either runs.
     */
    private View view;
    /**
     * Host for progress text, errors and pages; set in onAttach and nulled in onDetach, so
     * asynchronous callbacks check it before use.
     */
    private MainView listener;
    private FrameLayout chartContainer;
    private TextViewPrimaryDark breadcrumb;

    /**
     * Replaced on every showChart call and null until data is first shown, which refreshChart
     * guards against.
     */
    private DrillDownController chart = null;

    private CommonSpinner aggregationSpinner;
    private CommonSpinner periodSpinner;

    private CommonButtonImage zoomButton;



    /**
     * Matches the spinner's shown text against each Aggregation label and, on the first match,
     * re-aggregates the existing chart without a new request. It is bound only from showChart,
     * after chart has been created.
     */
    private AdapterView.OnItemSelectedListener aggregationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            for(DrillDownController.Aggregation item : DrillDownController.Aggregation.values()) {
                if(getString(item.getLabelRes()).equals(aggregationSpinner.getText())) {
                    chart.setAggregation(item);
                    chart.refresh();
                    return;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * A period change triggers a new server request: the shown period label and the current
     * aggregation label are both mapped back to enum constants, and loadData runs only if both
     * match.
     */
    private AdapterView.OnItemSelectedListener periodListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectionView, int position, long id) {
            for(DrillDownController.Period item : DrillDownController.Period.values()) {
                if(getString(item.getLabelRes()).equals(periodSpinner.getText())) {
                    for(DrillDownController.Aggregation aggregation : DrillDownController.Aggregation.values()) {
                        if(getString(aggregation.getLabelRes()).equals(aggregationSpinner.getText())) {
                            loadData(item, aggregation);
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void showSummary(Root root) {
        bindSummary(root);
    }

    private void bindAggregationListener() {
        aggregationSpinner.setOnSelectListener(aggregationListener);
    }

    private void bindPeriodListener() {
        periodSpinner.setOnSelectListener(periodListener);
    }

    /**
     * Clearing the host's search query ends the progress display that loadData started by setting
     * it to the loading text.
     */
    private void hideProgress() {
        if (listener == null) return;
        listener.setSearchQuery(null);
    }

    /**
     * Callback for BusRequests.loadStatCounts. Each failure path shows an error and clears the
     * progress text; on success the Root is cached before drawing, so a later onCreateView can
     * reuse it instead of reloading.
     */
    private void onDataLoaded(DrillDownController.Aggregation aggregation, String response, TransportException error) {
        // The fragment may have been detached while the request was in flight.
        if (listener == null) return;
        if (error != null) {
            if (error.getMessage() != null) {
                listener.showError(error.getMessage());
            } else {
                listener.showError("Error loading data");
            }
            listener.setSearchQuery(null);
            return;
        } else if (TextUtils.isEmpty(response)) {
            listener.showError("Empty server response");
            listener.setSearchQuery(null);
            return;
        }
        Root root;
        try {
            // Malformed JSON raises JsonSyntaxException, a JsonParseException subclass, so it is
            // caught below.
            root = new Gson().fromJson(response, Root.class);
        } catch (JsonParseException x) {
            listener.showError("Error loading data");
            listener.setSearchQuery(null);
            return;
        }
        DraterelDashCache.getInstance().setRoot(root);
        showChart(root, aggregation);
    }

    /**
     * Arguments are set to an empty Bundle; nothing in this class reads them.
     */
    public static DraterelDashFragment newInstance() {
        DraterelDashFragment instance = new DraterelDashFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    /**
     * The controller is built with COUNT_TOTAL and then switched to the requested aggregation. The
     * follow-up steps are posted to the view's message queue, so they run on the main thread after
     * this call returns, in posting order; spinner selections made before the listeners are bound
     * neither reload nor re-aggregate.
     */
    private void showChart(Root root, DrillDownController.Aggregation aggregation) {
        chart = new DrillDownController(root, chartContainer, DrillDownController.Aggregation.COUNT_TOTAL, breadcrumb);
        chart.setAggregation(aggregation);
        DraterelDashFragment captured = this;
        view.post(() -> captured.showSummary(root));
        view.post(() -> captured.refreshChart());
        view.post(() -> captured.bindAggregationListener());
        view.post(() -> captured.bindPeriodListener());
        view.post(() -> captured.hideProgress());
    }

    /**
     * The StringListener lambda captures the aggregation so onDataLoaded can apply it once the
     * response arrives.
     */
    private void loadData(DrillDownController.Period period, DrillDownController.Aggregation aggregation) {
        DraterelDashFragment captured = this;
        StringListener listener = (response, error) -> captured.onDataLoaded(aggregation, response, error);
        // Precondition: the fragment is attached, since the host is used here without a null
        // check.
        this.listener.setSearchQuery(getString(R.string.f_draterel_loading_data));
        // Start time is now minus the period's days in milliseconds; 7 days gives 7 × 24 × 60 × 60
        // × 1000 = 604,800,000 ms before now. The 24L literal makes the product a long, so large
        // day counts do not overflow int.
        final long millis = new Date().getTime() - (period.getDays() * 24L * 60 * 60 * 1000);
        BusRequests.loadStatCounts(new Date(millis), listener);
    }

    /**
     * Clears the drill-down stack so drawing starts from the top level, then redraws.
     */
    private void refreshChart() {
        if (chart == null) return;
        chart.resetStack();
        chart.redraw(false);
    }

    /**
     * Fills the four payment-method rows: counts show as paid / not paid, and amounts divide
     * paidSum by 100.0 with two decimals, so 12345 becomes 123.45. Any exception while binding,
     * such as a missing row object in the Root, is logged and replaced by the network error page.
     */
    private void bindSummary(Root draterelSummary) {
        // Skips binding when the view is gone, the fragment has no context or there is no summary.
        if (view != null && getContext() != null && draterelSummary != null) {
            try {

                ((TextView) view.findViewById(R.id.f_draterel_bank_count)).setText(LocaleFormats.formatInteger(draterelSummary.bankCard.paidCount) + " / " + LocaleFormats.formatInteger(draterelSummary.bankCard.notPaidCount));
                ((TextView) view.findViewById(R.id.f_draterel_bank_money)).setText(LocaleFormats.formatDecimal(draterelSummary.bankCard.paidSum / 100.0, 2));
                ((TextView) view.findViewById(R.id.f_draterel_cash_count)).setText(LocaleFormats.formatInteger(draterelSummary.byCash.paidCount) + " / " + LocaleFormats.formatInteger(draterelSummary.byCash.notPaidCount));
                ((TextView) view.findViewById(R.id.f_draterel_cash_money)).setText(LocaleFormats.formatDecimal(draterelSummary.byCash.paidSum / 100.0, 2));
                ((TextView) view.findViewById(R.id.f_draterel_transport_count)).setText(LocaleFormats.formatInteger(draterelSummary.transportCard.paidCount) + " / " + LocaleFormats.formatInteger(draterelSummary.transportCard.notPaidCount));
                ((TextView) view.findViewById(R.id.f_draterel_transport_money)).setText(LocaleFormats.formatDecimal(draterelSummary.transportCard.paidSum / 100.0, 2));
                ((TextView) view.findViewById(R.id.f_draterel_unidentified_count)).setText(LocaleFormats.formatInteger(draterelSummary.undefined.paidCount) + " / " + LocaleFormats.formatInteger(draterelSummary.undefined.notPaidCount));
                ((TextView) view.findViewById(R.id.f_draterel_unidentified_money)).setText(LocaleFormats.formatDecimal(draterelSummary.undefined.paidSum / 100.0, 2));

            } catch (Exception x) {
                AuditEvent.logException(x);
                listener.showPage(R.string.err_network);
            }
        }
    }

    private void showZoomDialog() {
        DashZoomDialog.newInstance(null, true).show(getChildFragmentManager(), "zoom");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        view = inflater.inflate(R.layout.fragment_draterel_dash, container, false);
        DraterelDashFragment capture = this;
        // The menu action reads capture.listener at click time, so it uses whichever host is
        // attached then.
        new NavigationHeader((ViewGroup) view.findViewById(R.id.header_inner), getString(R.string.action_drawer_draterel), () -> capture.listener.onMenuClicked());

        aggregationSpinner = (CommonSpinner) view.findViewById(R.id.f_draterel_aggregation);
        DrillDownController.Aggregation[] aggregations = DrillDownController.Aggregation.values();
        List<String> list = new ArrayList<>();
        for(DrillDownController.Aggregation item : aggregations) {
            list.add(getString(item.getLabelRes()));
        }
        aggregationSpinner.setValues(list);

        periodSpinner = (CommonSpinner) view.findViewById(R.id.f_draterel_period);
        DrillDownController.Period[] periods = DrillDownController.Period.values();
        List<String> periodList = new ArrayList<>();
        for(DrillDownController.Period item : periods) {
            periodList.add(getString(item.getLabelRes()));
        }
        periodSpinner.setValues(periodList);

        chartContainer = (FrameLayout) view.findViewById(R.id.f_draterel_chart_container);
        breadcrumb = (TextViewPrimaryDark) view.findViewById(R.id.f_draterel_breadcrumb);

        // The cache is a static singleton, so a recreated view reuses the last Root and skips the
        // network request.
        if (DraterelDashCache.getInstance().getRoot() != null) {
            showChart(DraterelDashCache.getInstance().getRoot(), DrillDownController.Aggregation.COUNT_PAID);
        } else {
            loadData(DrillDownController.Period.PERIOD_ALL, DrillDownController.Aggregation.COUNT_PAID);
        }

        zoomButton = (CommonButtonImage) view.findViewById(R.id.f_draterel_btn_zoom);
        if (zoomButton != null) {
            zoomButton.setColorFore(AppSettings.getInstance().getAccentColor());
            zoomButton.setOnClickListener(v -> showZoomDialog());
            // The zoom button is wired but hidden; INVISIBLE still keeps its layout space.
            zoomButton.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the host nulled, late network callbacks and hideProgress return early instead of
        // touching a detached activity.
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
