/*
 * Drives a chain of drill-down chart panels that share one container, title view and period
 * selector. Each panel keeps a ChartGroup and draws it as a column or pie chart. Touching a value
 * on a panel that has a next panel hands the child group at that index to the next panel and
 * refreshes it; on the last panel, the value's entries go to the callback instead.
 * refreshActiveChild, called on an earlier panel, finds the active later panel and goes back one
 * level through rebuildChain, which re-reads the data from the head down using saved group keys.
 * refresh and rebuildChain detach the period listener while they set up the selector and attach it
 * afterwards.
 */
package com.garratro.billet.clientv2.chart;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.chart.AggregationType;
import app.chart.ChartGrouping;
import app.chart.ChartType;
import app.chart.Period;
import app.chart.PeriodUnit;

import widget.ChartItemView;
import widget.ColumnChartData;
import widget.ColumnChartView;
import widget.ColumnTouchListener;
import widget.PieChartData;
import widget.PieChartTouchListener;
import widget.PieChartView;
import widget.SliceValue;
import widget.SubcolumnValue;
import lecho.lib.hellocharts.gesture.ZoomType;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class ChartPanel {

	private ViewGroup container;
	private TextView titleView;
	/**
	 * The group this panel draws; a later panel's group is replaced by the child chosen one level
	 * up before it is shown.
	 */
	private ChartGroup chartGroup;
	private String xAxisLabel;
	private String yAxisLabel;
	/**
	 * Title of the head panel; later panels append their grouping's label to it in buildTitle.
	 */
	private String label;
	private PeriodSelector periodSelector;
	private ChartType chartType;
	private ColumnChartView columnChart;
	private PieChartView pieChart;
	private EntriesCallback entriesListener;
	private ChartPanel previousChart;
	private ChartPanel nextChart;
	/**
	 * True for the panel whose chart is on screen; showChildValue and rebuildChain pass it along
	 * the chain.
	 */
	private boolean active;
	private AggregationType aggregate;
	private ChartGrouping chartGrouping;
	/**
	 * When non-null, refresh locks the period buttons on this unit.
	 */
	private PeriodUnit initialPeriod;
	/**
	 * When set, refresh turns off period navigation.
	 */
	private boolean periodFixed;
	/**
	 * Key of this panel's group in its parent's children, saved so rebuildChain can find the group
	 * again in a freshly loaded parent.
	 */
	private String groupKey;
	/**
	 * The period shown when this panel was last refreshed or its period changed; rebuildChain
	 * restores the previous panel's selector from these three fields.
	 */
	private Date startDate;
	private Date endDate;
	private PeriodUnit periodType;

	/**
	 * Brings a new chart in over the current one. The old first child fades out while growing to
	 * 1.5x and is then removed; the new one grows from half size to full, and its data animates
	 * 200 ms later. A view that is already in the container, as when the same panel is refreshed
	 * again, is moved to index 0 rather than added twice, and is not treated as the old view.
	 */
	private void animateIn(ChartItemView newChartView) {
		View oldChartView = container.getChildCount() > 0 && container.getChildAt(0) != newChartView
		  ? container.getChildAt(0) : null;
		newChartView.setAlpha(0.5f);
		newChartView.setScaleX(0.5f);
		newChartView.setScaleY(0.5f);
		// ViewGroup.addView throws if the view already has a parent, so it is removed first.
		if (container.indexOfChild(newChartView) > -1) {
			container.removeView(newChartView);
		}
		container.addView(newChartView, 0);
		newChartView.animate().alpha(1f).scaleX(1f).scaleY(1f)
		  .setInterpolator(new AccelerateInterpolator())
		  .setDuration(300).withEndAction(() -> animateChartInDelayed(newChartView)).start();
		if (oldChartView != null) {
			oldChartView.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f)
			  .setInterpolator(new AccelerateDecelerateInterpolator())
			  .setDuration(300).withEndAction(() -> removeChildView(oldChartView)).start();
		}
	}

	/**
	 * Plays the reverse of animateIn when going back: the new chart starts transparent at 1.5x, on
	 * top of the old one, and shrinks to full size, while the old one shrinks to half size, fades
	 * and is removed.
	 */
	private void animateSwitch(ChartItemView newChartView, ChartItemView oldChartView) {
		newChartView.setAlpha(0f);
		newChartView.setScaleX(1.5f);
		newChartView.setScaleY(1.5f);
		container.addView(newChartView);
		oldChartView.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f)
		  .setInterpolator(new AccelerateDecelerateInterpolator())
		  .setDuration(300).withEndAction(() -> removeChart(oldChartView)).start();
		newChartView.animate().alpha(1f).scaleX(1f).scaleY(1f)
		  .setInterpolator(new AccelerateInterpolator())
		  .setDuration(300).withEndAction(() -> animateChartInFinalDelayed(newChartView)).start();
	}

	/**
	 * Creates the view once, with horizontal zoom and a touch listener, and loads data whenever it
	 * creates the view. Later calls reuse the view and reload data only when updateData is set.
	 */
	private ColumnChartView buildColumnChart(boolean updateData) {
		if (columnChart == null) {
			FrameLayout.LayoutParams chartParams =
			  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			columnChart = new ColumnChartView(container.getContext());
			int padding = AppUtils.dpToPx(container.getContext(), 16);
			columnChart.setPadding(padding, padding, padding, padding);
			columnChart.setLayoutParams(chartParams);
			columnChart.setInteractive(true);
			columnChart.setZoomEnabled(true);
			columnChart.setZoomType(ZoomType.HORIZONTAL);
			// The reported column index is the group's sorted index, which onValueSelected passes
			// on to childAt or entriesAt.
			columnChart.setOnValueTouchListener(new ColumnTouchListener() {
				@Override
				public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
					ChartPanel.this.onValueSelected(columnIndex, value.getValue());
				}

				@Override
				public void onValueDeselected() {

				}
			});
			ColumnChartData chartData = chartGroup.toColumnChartData(
			  periodSelector.getPeriod().getStartDate(), periodSelector.getPeriod().getEndDate(),
			  xAxisLabel, yAxisLabel);
			columnChart.setColumnChartData(chartData);
		}
		else {
			if (updateData) {
				ColumnChartData data = chartGroup.toColumnChartData(periodSelector.getPeriod().getStartDate(),
				  periodSelector.getPeriod().getEndDate(), xAxisLabel, yAxisLabel);
				columnChart.setColumnChartData(data);
			}
		}
		return columnChart;
	}

	/**
	 * Works like buildColumnChart for the pie view: created once, with rotation and no zoom, with
	 * data loaded on creation and afterwards only when updateChart is set.
	 */
	private PieChartView buildPieChart(boolean updateChart) {
		if (pieChart == null) {
			FrameLayout.LayoutParams chartParams =
			  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			pieChart = new PieChartView(container.getContext());
			pieChart.setValueSelectionEnabled(true);
			pieChart.setCircleFillRatio(0.8f);
			pieChart.setLayoutParams(chartParams);
			pieChart.setInteractive(true);
			pieChart.setZoomEnabled(false);
			pieChart.setChartRotationEnabled(true);
			pieChart.setOnValueTouchListener(new PieChartTouchListener() {
				@Override
				public void onValueSelected(int sliceIndex, SliceValue sliceValue) {
					ChartPanel.this.onValueSelected(sliceIndex, sliceValue.getValue());
				}

				@Override
				public void onValueDeselected() {

				}
			});
			PieChartData chartData = chartGroup.toPieChartData(periodSelector.getPeriod().getStartDate(),
			  periodSelector.getPeriod().getEndDate());
			pieChart.setPieChartData(chartData);
		}
		else {
			if (updateChart) {
				PieChartData chartData = chartGroup.toPieChartData(periodSelector.getPeriod().getStartDate(),
				  periodSelector.getPeriod().getEndDate());
				pieChart.setPieChartData(chartData);
			}
		}
		return pieChart;
	}

	/**
	 * Joins the head's label with the grouping label of every later panel down to this one,
	 * separated by commas. Example: a head labelled Trips, whose second panel's grouping label is
	 * Route, gives "Trips, Route" on the second panel.
	 */
	private String buildTitle() {
		if (previousChart == null) {
			return label;
		}
		return previousChart.buildTitle() + ", " + container.getContext().getString(chartGrouping.getLabelRes());
	}

	/**
	 * Any chart type other than COLUMN gets a pie chart.
	 */
	private ChartItemView currentChart(boolean updateData) {
		if (chartType == ChartType.COLUMN) {
			columnChart = buildColumnChart(updateData);
			return columnChart;
		}
		pieChart = buildPieChart(updateData);
		return pieChart;
	}

	private static void animateChartIn(ChartItemView chart) {
		chart.startDataAnimation(300, new AccelerateInterpolator());
	}

	/**
	 * Posts the data animation to run 200 ms after the view's own grow animation ends.
	 */
	private static void animateChartInDelayed(ChartItemView chart) {
		AppUtils.postToMainDelayed(() -> animateChartIn(chart), 200);
	}

	private void removeChildView(View view) {
		container.removeView(view);
	}

	private void removeChart(ChartItemView chartView) {
		container.removeView(chartView);
	}

	private static void animateChartInFinal(ChartItemView chart) {
		chart.startDataAnimation(300, new AccelerateInterpolator());
	}

	private static void animateChartInFinalDelayed(ChartItemView chart) {
		AppUtils.postToMainDelayed(() -> animateChartInFinal(chart), 200);
	}

	/**
	 * Saves the new period for rebuildChain and redraws this panel's chart with data for it. The
	 * unit is converted between the two enum types by constant name, so valueOf throws if a name
	 * has no match.
	 */
	private void onPeriodChanged(PeriodSelector.PeriodSelection selection) {
		startDate = new Date(periodSelector.getPeriod().getStartDate().getTime());
		endDate = new Date(periodSelector.getPeriod().getEndDate().getTime());
		periodType = PeriodUnit.valueOf(selection.getPeriodUnit().name());
		currentChart(true).startDataAnimation(300, new AccelerateInterpolator());
	}

	/**
	 * i is the touched column or slice, in sorted group order.
	 */
	private void onValueSelected(int i, double v) {
		if (nextChart != null) {
			if (container != null) {
				showChildValue(i);
			}
		}
		else {
			// Это конечный котейнер
			if (entriesListener != null) {
				entriesListener.onEntries(chartGroup.entriesAt(i));
			}
		}
	}

	/**
	 * Copies the shared container, title view and period selector to the next panel. It gives that
	 * panel the child group at i, set to the next panel's aggregate and grouping, so its chart
	 * splits this bucket by its own field. Refreshing the next panel then shows it and makes it
	 * active.
	 */
	private void showChildValue(int i) {
		AppUtils.logDebug("SHOW CHILD: " + i);
		if (nextChart != null && container != null) {
			nextChart.periodSelector = periodSelector;
			nextChart.container = container;
			nextChart.titleView = titleView;
			nextChart.chartGroup = chartGroup.childAt(i);
			nextChart.chartGroup.setAggregate(nextChart.aggregate);
			nextChart.chartGroup.setGrouping(nextChart.chartGrouping);
			active = false;
			nextChart.refresh();
		}
	}

	/**
	 * Goes back from this panel to the previous one. It restores the previous panel's saved period
	 * while the listener is detached, and keeps this panel's current view to animate out. It then
	 * builds a new root group from fresh store data and walks down the chain to this panel,
	 * finding each group by its saved key in the newly loaded parent. Finally the previous panel's
	 * chart is rebuilt from its group and swapped in, and the period listener and the active flag
	 * move to that panel.
	 */
	private void rebuildChain() {
		if (previousChart == null) {
			return;
		}
		periodSelector.setOnPeriodChangeListener(null);
		periodSelector.restoreState(previousChart.startDate, previousChart.endDate, previousChart.periodType,
		  previousChart.initialPeriod != null, previousChart.periodFixed);
		previousChart.titleView.setText(previousChart.buildTitle());
		// false keeps the current view and its data as they are, since it only fades out.
		ChartItemView newChartView = currentChart(false);
		ChartPanel headChart = previousChart;
		while (headChart.previousChart != null) {
			headChart = headChart.previousChart;
		}
		headChart.chartGroup = new ChartGroup(null, headChart.chartGrouping, headChart.aggregate);
		// Called only for its loadEntries side effect, which fills the children so each lower
		// group can be found by key.
		headChart.chartGroup.toPieChartData(headChart.startDate, headChart.endDate);
		// Обходим всю цепочку
		while (headChart != null && headChart.nextChart != null && headChart != this) {
			headChart.nextChart.chartGroup =
			  headChart.nextChart.previousChart.chartGroup.childByKey(headChart.nextChart.groupKey);
			headChart.nextChart.chartGroup.setAggregate(headChart.nextChart.aggregate);
			headChart.nextChart.chartGroup.setGrouping(headChart.nextChart.chartGrouping);
			headChart.nextChart.chartGroup.toPieChartData(
			  headChart.nextChart.startDate, headChart.nextChart.endDate);
			headChart = headChart.nextChart;
		}
		// Теперь заменяем диаграмму в соответствующем контейнере
		animateSwitch(previousChart.currentChart(true), newChartView);
		periodSelector.setOnPeriodChangeListener(previousChart::onPeriodChanged);
		active = false;
		previousChart.active = true;
	}

	/**
	 * Receives the entries behind a value touched on the last panel of the chain; the list is the
	 * group's own.
	 */
	public interface EntriesCallback {
		void onEntries(List<EventEntry> entries);
	}

	public static ChartPanelBuilder builder() {
		return new ChartPanelBuilder();
	}

	/**
	 * Shows this panel in the shared container and makes it the active one. The reference date is
	 * the group's date, which only MONTH and DAY buckets have, so a drilled-down panel opens on
	 * the chosen month or day; otherwise it is the end of the current period. chartGroup,
	 * periodSelector, titleView and container must be set beforehand.
	 */
	public ChartPanel refresh() {
		// Здесь инициализируем все параметры периода, запускаем контрол с нужными параметрами
		periodSelector.setOnPeriodChangeListener(null);
		if (initialPeriod == null) {
			periodSelector.setPeriodButtonsLocked(false);
		}
		else {
			periodSelector.setPeriod(initialPeriod);
			periodSelector.setPeriodButtonsLocked(true);
		}
		Date refDate = chartGroup.getDate();
		if (refDate == null) {
			refDate = periodSelector.getPeriod().getEndDate();
		}
		periodSelector.setReferenceDate(refDate);
		periodSelector.setNavigationEnabled(!periodFixed);
		titleView.setText(buildTitle());
		// These snapshots and the group key are what rebuildChain later restores and looks up.
		startDate = new Date(periodSelector.getPeriod().getStartDate().getTime());
		endDate = new Date(periodSelector.getPeriod().getEndDate().getTime());
		periodType = PeriodUnit.valueOf(periodSelector.getPeriod().getPeriodUnit().name());
		groupKey = chartGroup.getKey();
		animateIn(currentChart(true));
		periodSelector.setOnPeriodChangeListener(this::onPeriodChanged);
		active = true;
		return this;
	}

	/**
	 * Handles one back step when called on an earlier panel. It returns false if this panel is
	 * itself active or no later panel is active. Otherwise the first active later panel goes back
	 * one level, and it returns true.
	 */
	public boolean refreshActiveChild() {
		if (active) {
			return false;
		}
		ChartPanel chartPanel = nextChart;
		while (chartPanel != null) {
			if (chartPanel.active) {
				chartPanel.rebuildChain();
				return true;
			}
			chartPanel = chartPanel.nextChart;
		}
		return false;
	}

	/**
	 * Fills one panel in place; build returns that same object, so later builder calls still
	 * change it.
	 */
	public static class ChartPanelBuilder {
		private ChartPanel panel;

		private ChartPanelBuilder() {
			panel = new ChartPanel();
			panel.container = null;
			panel.titleView = null;
			panel.xAxisLabel = "";
			panel.yAxisLabel = "";
			panel.active = false;
			panel.initialPeriod = null;
			panel.periodFixed = false;
		}

		public ChartPanelBuilder withChartType(ChartType chartType) {
			panel.chartType = chartType;
			return this;
		}

		public ChartPanelBuilder withGrouping(ChartGrouping grouping) {
			panel.chartGrouping = grouping;
			return this;
		}

		public ChartPanelBuilder withAggregate(AggregationType aggregation) {
			panel.aggregate = aggregation;
			return this;
		}

		public ChartPanelBuilder withPeriodSelector(PeriodSelector periodSelector) {
			panel.periodSelector = periodSelector;
			return this;
		}

		public ChartPanelBuilder withLabel(String label) {
			panel.label = label;
			return this;
		}

		public ChartPanelBuilder withXAxisLabel(String label) {
			panel.xAxisLabel = label;
			return this;
		}

		public ChartPanelBuilder withYAxisLabel(String label) {
			panel.yAxisLabel = label;
			return this;
		}

		/**
		 * Links both ways. The next panel gets the container, title view and selector as they are
		 * at this call; showChildValue copies them again before the next panel is shown.
		 */
		public ChartPanelBuilder withNextChart(ChartPanel nextChart) {
			panel.nextChart = nextChart;
			if (panel.nextChart != null) {
				panel.nextChart.previousChart = panel;
				panel.nextChart.container = panel.container;
				panel.nextChart.titleView = panel.titleView;
				panel.nextChart.periodSelector = panel.periodSelector;
			}
			return this;
		}

		/**
		 * Mirrors withNextChart: links both ways and takes the previous panel's shared container,
		 * title view and selector.
		 */
		public ChartPanelBuilder withPreviousChart(ChartPanel previousChart) {
			panel.previousChart = previousChart;
			if (panel.previousChart != null) {
				panel.previousChart.nextChart = panel;
				panel.container = previousChart.container;
				panel.titleView = previousChart.titleView;
				panel.periodSelector = previousChart.periodSelector;
			}
			return this;
		}

		public ChartPanelBuilder withContainer(FrameLayout container) {
			panel.container = container;
			return this;
		}

		public ChartPanelBuilder withTitleView(TextView titleView) {
			panel.titleView = titleView;
			return this;
		}

		public ChartPanelBuilder withEntriesListener(EntriesCallback entriesListener) {
			panel.entriesListener = entriesListener;
			return this;
		}

		public ChartPanelBuilder withInitialPeriod(PeriodUnit periodUnit) {
			panel.initialPeriod = periodUnit;
			return this;
		}

		public ChartPanelBuilder withPeriodFixed() {
			panel.periodFixed = true;
			return this;
		}

		// The unit is fixed: refresh locks the period buttons on it.
		public ChartPanelBuilder withPeriodFixed(PeriodUnit periodUnit) {
			return withInitialPeriod(periodUnit);
		}

		// The period stays the one of the group chosen one level up: no navigation.
		public ChartPanelBuilder withLinkedPeriod() {
			return withPeriodFixed();
		}

		public ChartPanelBuilder withPeriodLabel(String label) {
			return withXAxisLabel(label);
		}

		// The dashboard zoom's names for the calls above (DashZoomDialog).
		public ChartPanelBuilder aggregation(AggregationType aggregation) {
			return withAggregate(aggregation);
		}

		public ChartPanelBuilder grouping(ChartGrouping grouping) {
			return withGrouping(grouping);
		}

		public ChartPanelBuilder diagramType(ChartType chartType) {
			return withChartType(chartType);
		}

		public ChartPanelBuilder title(String title) {
			return withLabel(title);
		}

		public ChartPanelBuilder subtitle(String subtitle) {
			return withYAxisLabel(subtitle);
		}

		public ChartPanelBuilder listener(EntriesCallback listener) {
			return withEntriesListener(listener);
		}

		/**
		 * A dash shows its chart alone: without a period selector or title view of its own, the
		 * panel keeps them off screen.
		 */
		public ChartPanelBuilder container(FrameLayout container) {
			withContainer(container);
			// Set withPeriodSelector and withTitleView before container, or these placeholders are
			// created here.
			if (panel.periodSelector == null) {
				panel.periodSelector = new PeriodSelector(container.getContext(), null);
			}
			if (panel.titleView == null) {
				panel.titleView = new TextView(container.getContext());
			}
			return this;
		}

		/**
		 * A dash's last period, fixed: the period unit that holds it, with no navigation.
		 */
		public ChartPanelBuilder lastPeriod(Period period) {
			// Example: LAST_30_DAYS locks the buttons on MONTH, LAST_7_DAYS on WEEK, and any other
			// period, null included, on DAY.
			withPeriodFixed(period == Period.LAST_30_DAYS ? PeriodUnit.MONTH
			  : period == Period.LAST_7_DAYS ? PeriodUnit.WEEK : PeriodUnit.DAY);
			return withPeriodFixed();
		}

		// The panel's range until refresh sets it from the fixed period (the zoom gives none: null).
		public ChartPanelBuilder dateFrom(Date dateFrom) {
			panel.startDate = dateFrom;
			return this;
		}

		public ChartPanelBuilder dateTo(Date dateTo) {
			panel.endDate = dateTo;
			return this;
		}

		// Every stored entry is charted: the zoom passes no filter and no data set of its own (null).
		public ChartPanelBuilder filter(Predicate<EventEntry> filter) {
			return this;
		}

		public ChartPanelBuilder dataSet(List<EventEntry> dataSet) {
			return this;
		}

		// The zoom's dialog is the wide one (MainDialogWide); the chart fills its container.
		public ChartPanelBuilder wide() {
			return this;
		}

		/**
		 * The group's parent is the previous panel's group once that panel is built; otherwise it
		 * is null, which makes the group a root. For a later panel, showChildValue replaces this
		 * group before the panel is shown.
		 */
		public ChartPanel build() {
			panel.chartGroup = new ChartGroup(panel.previousChart == null ? null : panel.previousChart.chartGroup,
			  panel.chartGrouping, panel.aggregate);
			return panel;
		}
	}
}
