/*
 * Shows one Dash as a chart in a wide dialog with no title. newInstance puts the Dash and a flag
 * into the fragment arguments, and onCreate reads them back into fields. onCreateView inflates the
 * layout and binds the views. It then posts a task through the description view that runs 200 ms
 * later and reads both the dash and those views, so it needs onCreate to have run first. The close
 * button dismisses the dialog.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.chart.AggregationType;
import app.chart.ChartGrouping;
import app.chart.ChartType;
import app.chart.Period;

import com.garratro.billet.clientv2.chart.ChartPanel;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.garratro.billet.commonlib.data.dto.Dash;

import enr.transit.maf.R;

public class DashZoomDialog extends DialogFragment {

    private TextViewPrimaryDark descriptionText;
    private FrameLayout chartContainer;
    private Dash dash;
    private boolean useEventCountSet;

    /**
     * The keys "argDash" and "argUseEventCountSet" must match the ones read in onCreate. Keeping
     * the values in the arguments Bundle lets them be read again when the fragment is recreated.
     */
    public static DashZoomDialog newInstance(Dash dash, boolean useEventCountSet) {
        Bundle args = new Bundle();
        args.putParcelable("argDash", dash);
        args.putBoolean("argUseEventCountSet", useEventCountSet);

        DashZoomDialog dialog = new DashZoomDialog();
        dialog.setArguments(args);
        return dialog;
    }// newInstance

    /**
     * Exits early if the fragment has no context or the container was never bound. This can happen
     * because the call runs 200 ms after onCreateView. Each string field of the dash goes through
     * the valueOf of its enum. A name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    private void loadChart() {
        if (getContext() == null || chartContainer == null) {
            return;
        }

        descriptionText.setText(dash.description);
        // Only lastPeriod sets the time range: dateFrom, dateTo, filter, listener and dataSet are
        // all passed as null, and title and subtitle are empty. refresh is called on the built
        // panel at once.
        ChartPanel.builder()
                .aggregation(AggregationType.valueOf(dash.aggregation))
                .grouping(ChartGrouping.valueOf(dash.grouping))
                .container(chartContainer)
                .dateFrom(null)
                .lastPeriod(Period.valueOf(dash.lastPeriod))
                .diagramType(ChartType.valueOf(dash.diagramType))
                .title("")
                .subtitle("")
                .dateTo(null)
                .filter(null)
                .wide()
                .listener(null)
                .dataSet(null)
                .build()
                .refresh();
    }

    private void skipChart() {
    }

    private void onCloseClick(final View view) {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialogWide);

        // If there are no arguments, dash stays null and useEventCountSet keeps its default of
        // false.
        dash = null;
        if (getArguments() != null) {
            dash = getArguments().getParcelable("argDash");
            useEventCountSet = getArguments().getBoolean("argUseEventCountSet");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_dash_zoom, container, false);

        rootView.findViewById(R.id.d_dash_zoom_close).setOnClickListener(this::onCloseClick);

        chartContainer = rootView.findViewById(R.id.d_dash_zoom_container);
        descriptionText = rootView.findViewById(R.id.d_dash_zoom_desc);

        // Posting through descriptionText delays the work until after this method returns. The
        // flag chooses the task: when true, skipChart is posted instead of loadChart.
        descriptionText.postDelayed(useEventCountSet ? this::skipChart : this::loadChart, 200L);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }// onResume

    @Override
    public void onPause() {
        super.onPause();
    }// onPause

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}// class
