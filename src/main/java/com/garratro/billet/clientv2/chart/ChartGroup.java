/*
 * Groups stored event entries into keyed buckets for one level of a drill-down chart, and turns
 * the buckets into column or pie chart data. A root group (no parent) reads every stored entry
 * once, when it is constructed, and filters that snapshot to a date range. A child group first
 * asks its parent to reload, then takes the entries of the parent bucket whose map key matches its
 * own key. Each load rebuilds the children map, summing amounts and counting entries per bucket,
 * and the chart builders read those totals. Chart indexes, childAt and entriesAt all sort the same
 * children by timestamp, so while the map is unchanged an index picked on a chart maps back to the
 * same bucket.
 */
package com.garratro.billet.clientv2.chart;

import android.graphics.Color;
import android.text.TextUtils;

import app.chart.AggregationType;
import app.chart.ChartGrouping;

import widget.Axis;
import widget.AxisValue;
import widget.Column;
import widget.ColumnChartData;
import widget.PieChartData;
import widget.SliceValue;
import widget.SubcolumnValue;

import app.core.CurrencyUnit;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ChartGroup implements Comparable<ChartGroup> {

	/**
	 * Decides how buildChildren keys the entries; ChartPanel replaces it on a child so the next
	 * level splits by a different field.
	 */
	private ChartGrouping grouping;
	/**
	 * Bucket name in the parent's children map; a null name is kept here as "<name>" while the map
	 * entry keeps the null key.
	 */
	private final String key;
	/**
	 * Set only on MONTH and DAY buckets created while walking the date range, to the step that
	 * created them; it stays null for buckets first made by an entry and for every other grouping.
	 */
	private Date date;
	/**
	 * Every stored EventEntry, read when a root is constructed; null on children, which never read
	 * it.
	 */
	private final List<EventEntry> rootEntries;
	private List<EventEntry> entries;
	private Map<String, ChartGroup> children;
	private ChartGroup parent;
	private AggregationType aggregate;
	/**
	 * Sort key: the range step that created a MONTH or DAY bucket, the entry time for a bucket
	 * first made by an entry, and 0 for ROUTE, TRANSPORT and FARE.
	 */
	private final long timestamp;
	private double sum;
	private int count;
	private final SimpleDateFormat monthFormat;
	private final CurrencyUnit formatter;
	/**
	 * Colors for the largest and smallest value, read from settings when the group is made.
	 */
	private final int highColor;
	private final int lowColor;

	ChartGroup(ChartGroup parent, ChartGrouping grouping, AggregationType aggregate) {
		this(parent, grouping, aggregate, "");
	}

	private ChartGroup(ChartGroup parent, ChartGrouping grouping, AggregationType aggregate, String key) {
		this(parent, grouping, aggregate, key, 0L);
	}

	private ChartGroup(ChartGroup parent, ChartGrouping grouping, AggregationType aggregate,
	                   String key, long timestamp) {
		this.parent = parent;
		this.grouping = grouping;
		this.aggregate = aggregate;
		this.key = (key == null) ? "<name>" : key;
		// Only a root reads the store, and later loads filter this snapshot, so entries stored
		// after construction appear only in a new root, such as the one rebuildChain makes.
		this.rootEntries = parent == null ? App.getBoxStore().boxFor(EventEntry.class).getAll() : null;
		this.entries = new ArrayList<>();
		this.date = null;
		this.timestamp = timestamp;
		this.sum = 0.0;
		this.count = 0;
		this.monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
		this.formatter = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
		this.highColor = AppSettings.getInstance().getAccentColor();
		this.lowColor = AppSettings.getInstance().getPrimaryDarkColor();
	}

	/**
	 * Keeps count and sum in step with entries; SUM charts read sum, other aggregates read count.
	 */
	private void addEntry(EventEntry entry) {
		entries.add(entry);
		count++;
		sum += entry.getAmount();
	}

	/**
	 * Returns a new map from bucket key to child group. For MONTH and DAY it first walks the range
	 * one day at a time, from startDate up to but not including endDate, and creates an empty
	 * bucket for each new key, so periods without entries still show as zero. Then every entry is
	 * added to the bucket for its key, creating one if needed. Example: a range from the 15th of
	 * one month to the 10th of the month after next yields three MONTH buckets before any entry is
	 * placed.
	 */
	private Map<String, ChartGroup> buildChildren(List<EventEntry> entries, Date startDate, Date endDate) {
		Map<String, ChartGroup> groups = new HashMap<>();
		// Как правило, для месяцев и дней нужно создать группы на весь диапазон дат
		switch (grouping) {
			case MONTH:
				Date gDate = new Date(startDate.getTime());
				while (gDate.getTime() < endDate.getTime()) {
					// Находим ключ группы и саму группировочную коллекцию
					String key = monthFormat.format(gDate);
					// Many days format to the same month key, so only the first day of each month
					// in the range creates the bucket.
					if (groups.get(key) == null) {
						// Такой группы ещё нет, создаём
						ChartGroup elem = new ChartGroup(this, grouping, aggregate, key, gDate.getTime());
						elem.parent = this;
						elem.date = new Date(gDate.getTime());
						groups.put(key, elem);
					}
					// Переходим к следующей дате, прибавляем сутки
					gDate.setTime(gDate.getTime() + 86400000L);
				}
				break;
			case DAY:
				gDate = new Date(startDate.getTime());
				while (gDate.getTime() < endDate.getTime()) {
					String key = LocaleFormats.formatDate(gDate);
					if (groups.get(key) == null) {
						ChartGroup elem = new ChartGroup(this, grouping, aggregate, key, gDate.getTime());
						elem.parent = this;
						elem.date = new Date(gDate.getTime());
						groups.put(key, elem);
					}
					gDate.setTime(gDate.getTime() + 86400000L);
				}
				break;
			default:
				break;
		}
		// Перебираем входной список и добавляем записи в разные группировки
		for (EventEntry entry : entries) {
			String key;
			long timestamp;
			switch (grouping) {
				case MONTH:
					key = monthFormat.format(entry.getSortDate());
					timestamp = entry.getSortDate().getTime();
					break;
				case DAY:
					key = LocaleFormats.formatDate(entry.getSortDate());
					timestamp = entry.getSortDate().getTime();
					break;
				case ROUTE:
					key = entry.getServiceName();
					timestamp = 0L;
					break;
				case TRANSPORT:
					key = entry.getTransportName();
					timestamp = 0L;
					break;
				case FARE:
					key = entry.getFareName();
					timestamp = 0L;
					break;
				default:
					// Reached only when there is at least one entry, so an empty list never
					// throws.
					throw new RuntimeException("Unknown grouping: " + grouping.name());
			}
			// Entries not covered by the walk above, such as one dated exactly at endDate, create
			// their bucket here, with the entry's own time as timestamp and no date.
			ChartGroup elem = groups.get(key);
			if (elem == null) {
				// Такой группы ещё нет, создаём
				elem = new ChartGroup(this, grouping, aggregate, key, timestamp);
				elem.parent = this;
				groups.put(key, elem);
			}
			elem.addEntry(entry);
		}
		// Заполнили все коллекции данными
		return groups;
	}

	/**
	 * Blends lowColor into highColor channel by channel, in proportion to where value sits between
	 * minValue and maxValue. A value within 0.001 of the minimum returns lowColor, and one within
	 * 0.001 of the maximum returns highColor; when all values are equal the first check wins.
	 * Example: min 10, max 30 and value 20 give fraction 0.5, so each channel lands halfway.
	 * Color.rgb makes the result opaque.
	 */
	private int interpolateColor(double minValue, double maxValue, double value) {
		double range = maxValue - minValue;
		double sliceLen = value - minValue;
		if (Math.abs(sliceLen) < 0.001) {
			return lowColor;
		}
		if (Math.abs(range - sliceLen) < 0.001) {
			return highColor;
		}
		double fraction = range <= 0 ? 0.5 : (sliceLen / range);
		double r1 = Color.red(lowColor);
		double g1 = Color.green(lowColor);
		double b1 = Color.blue(lowColor);
		double r2 = Color.red(highColor);
		double g2 = Color.green(highColor);
		double b2 = Color.blue(highColor);
		double r = (r1 + (r2 - r1) * fraction);
		double g = (g1 + (g2 - g1) * fraction);
		double b = (b1 + (b2 - b1) * fraction);
		// Clamping keeps Color.rgb within 0..255 when value lies outside the min..max range.
		if (r < 0.0) r = 0.0;
		if (r > 255.0) r = 255.0;
		if (g < 0.0) g = 0.0;
		if (g > 255.0) g = 255.0;
		if (b < 0.0) b = 0.0;
		if (b > 255.0) b = 255.0;
		return Color.rgb((int) r, (int) g, (int) b);
	}

	/**
	 * Rebuilds entries and children for the range. A child first reloads its whole parent chain up
	 * to the root, so each load re-reads the root snapshot and replaces every ancestor's children
	 * map. This group then copies its entries from the new parent bucket that has the same key. At
	 * the root both dates are inclusive, and only trips and payments pass.
	 */
	private void loadEntries(Date startDate, Date endDate) {
		if (parent == null) {
			// Это корневая группа - берём все записи за период
			entries = new ArrayList<>();
			for (EventEntry entry : rootEntries) {
				if (entry.getSortDate().getTime() >= startDate.getTime() &&
				  entry.getSortDate().getTime() <= endDate.getTime() &&
				  (entry.isTrip() || entry.isPayment())) {
					entries.add(entry);
				}
			}
		}
		else {
			// Это дочерняя группа - берём список от родительской
			parent.loadEntries(startDate, endDate);
			ChartGroup parentChildren = parent.children.get(key);
			// A bucket made from a null name has the key "<name>" but sits under the null map key.
			if (parentChildren == null && "<name>".equals(key)) {
				parentChildren = parent.children.get(null);
			}
			// Если у родителя нет такой группы, список просто будет пустым
			if (parentChildren != null) {
				entries = new ArrayList<>(parentChildren.entries);
			}
			else {
				entries = new ArrayList<>();
			}
		}
		// Rebuilt on every call, so group objects returned earlier by childAt or childByKey are no
		// longer in this map.
		children = buildChildren(entries, startDate, endDate);
	}

	/**
	 * Equal timestamps compare equal and Collections.sort is stable, so ROUTE, TRANSPORT and FARE
	 * buckets, all 0, keep the HashMap's iteration order.
	 */
	@Override
	public int compareTo(ChartGroup o) {
		return Long.compare(timestamp, o.timestamp);
	}

	void setAggregate(AggregationType aggregate) {
		this.aggregate = aggregate;
	}

	void setGrouping(ChartGrouping grouping) {
		this.grouping = grouping;
	}

	/**
	 * Loads the range, then makes one single-value column per bucket in sorted order, so a
	 * column's index is the index that childAt and entriesAt use. Values, labels and colors follow
	 * the aggregate: SUM uses the money total, formatted with the currency from settings; anything
	 * else uses the entry count.
	 */
	ColumnChartData toColumnChartData(Date startDate, Date endDate, String xAxisLabel, String yAxisLabel) {
		loadEntries(startDate, endDate);
		// Полученные данные надо сконвертировать в колоночные данные
		int textColor = AppUtils.getColorCompat(App.getContext(), android.R.color.white);
		// Ищем минимальное и максимальное значения
		List<ChartGroup> groups = new ArrayList<>(children.values());
		Collections.sort(groups);
		double maxValue = -Double.MAX_VALUE;
		double minValue = Double.MAX_VALUE;
		int labelSize = 0;
		for (ChartGroup elem : groups) {
			double value = (aggregate == AggregationType.SUM) ? elem.sum : elem.count;
			maxValue = Math.max(maxValue, value);
			minValue = Math.min(minValue, value);
			// The longest bucket key sets the x-axis label width.
			labelSize = Math.max(labelSize, elem.key.length());
		}
		// Здесь строим столбики по количеству и сумме - интеграция с ColumnChartView
		List<Column> columns = new ArrayList<>();
		List<AxisValue> xLabels = new ArrayList<>();
		for (ChartGroup elem : groups) {
			SubcolumnValue subColumn = new SubcolumnValue()
			  .setMaxValue(maxValue) // Ставим абсолютный максимум всех данных (всех столбиков)
			  .setValue((aggregate == AggregationType.SUM) ? (float) elem.sum : elem.count) // Ставим значение для серии столбиков
			  .setLabel(elem.key + "   " +
				 ((aggregate == AggregationType.SUM) ?
				   LocaleFormats.formatDecimalWithUnit(elem.sum, formatter.getFractionDigits(), formatter.getSymbol()) :
				   LocaleFormats.formatInteger(elem.count))) // Устанавливаем название столбика
			  .setColor(interpolateColor(minValue, maxValue, (aggregate == AggregationType.SUM) ? elem.sum : elem.count));
			columns.add(new Column()
			  .setValues(Collections.singletonList(subColumn))
			  .setHasLabels(true)
			  .setHasLabelsOnlySelected(true)
			);
			// The x position is the column's index in the sorted list.
			xLabels.add(new AxisValue().setValue(groups.indexOf(elem)).setLabel(elem.key));
		}
		ColumnChartData data = new ColumnChartData(columns);
		data.setValueLabelsEnabled(true); // Включить подписи к каждому столбику
		data.setValueLabelTextColor(textColor); // Цвет подписей к каждому столбику
		data.setValueLabelTextSize(16); // Размер подписей к каждому столбику, сп
		data.setFillRatio(0.9f); // Заполнение столбиков
		data.setStacked(false);
		// Устанавливаем подписи к оси X
		Axis xAxis = new Axis(xLabels);
		xAxis.setInside(false); // Подписи к оси X должны быть не вовнутрь
		xAxis.setHasLines(false);
		xAxis.setTextSize(12);
		xAxis.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
		if (!TextUtils.isEmpty(xAxisLabel)) {
			xAxis.setName(xAxisLabel);
		}
		xAxis.setMaxLabelChars(labelSize); // Максимальная длина подписи к оси X
		data.setAxisXBottom(xAxis);
		// Создаём подписи для оси Y
		double yAxisMaxValue = groups.isEmpty() ? 0.0 : maxValue * 1.1;
		List<AxisValue> yLabelList = new ArrayList<>();
		for (int t = 1; t <= 10; t++) {
			double value = Math.ceil(yAxisMaxValue * (t * 0.1));
			yLabelList.add(new AxisValue((float) value));
		}
		Axis yAxis = new Axis(yLabelList);
		yAxis.setHasLines(true);
		yAxis.setTextSize(12);
		yAxis.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
		yAxis.setInside(true);
		if (!TextUtils.isEmpty(yAxisLabel)) {
			yAxis.setName(yAxisLabel);
		}
		data.setAxisYLeft(yAxis);
		data.setAxisXTop(null);
		data.setAxisYRight(null);
		data.setValueLabelTextSize(12);
		return data;
	}

	/**
	 * Uses the same sort as the charts, so i is the index a touch listener reports; an i outside
	 * the list throws IndexOutOfBoundsException.
	 */
	ChartGroup childAt(int i) {
		List<ChartGroup> groups = new ArrayList<>(children.values());
		Collections.sort(groups);
		return groups.get(i);
	}

	/**
	 * Looks up the raw map key as buildChildren stored it.
	 */
	ChartGroup childByKey(String key) {
		return children.get(key);
	}

	/**
	 * Returns the bucket's own list, not a copy.
	 */
	List<EventEntry> entriesAt(int i) {
		List<ChartGroup> groups = new ArrayList<>(children.values());
		Collections.sort(groups);
		ChartGroup group = groups.get(i);
		return group.entries;
	}

	String getKey() {
		return key;
	}

	/**
	 * Loads the range and makes one slice per bucket, sorted and labelled like the columns, with
	 * the same color blend from the smallest to the largest value. ChartPanel.rebuildChain also
	 * calls it just to reload a group.
	 */
	PieChartData toPieChartData(Date startDate, Date endDate) {
		loadEntries(startDate, endDate);
		// Полученные данные надо сконвертировать в круговые данные
		// Ищем минимальное и максимальное зчеаения
		List<ChartGroup> groups = new ArrayList<>(children.values());
		Collections.sort(groups);
		double maxValue = Double.MIN_VALUE;
		double minValue = Double.MAX_VALUE;
		int maxLabelLength = 0;
		for (ChartGroup elem : groups) {
			double value = (aggregate == AggregationType.SUM) ? elem.sum : elem.count;
			maxValue = Math.max(maxValue, value);
			minValue = Math.min(minValue, value);
			maxLabelLength = Math.max(maxLabelLength, elem.key.length());
		}
		List<SliceValue> slices = new ArrayList<>();
		for (ChartGroup elem : groups) {
			slices.add(new SliceValue()
			  .setLabel(elem.key + "   " +
				((aggregate == AggregationType.SUM) ?
				  LocaleFormats.formatDecimalWithUnit(elem.sum, formatter.getFractionDigits(), formatter.getSymbol()) :
				  LocaleFormats.formatInteger(elem.count))) // Подпись слайса
			  .setMaxValue(maxValue) // Максимальное значение
			  .setValue((aggregate == AggregationType.SUM) ? (float) elem.sum : (float) elem.count) // Данные для этого слайса
			  .setColor(interpolateColor(minValue, maxValue, (aggregate == AggregationType.SUM) ? elem.sum : elem.count))); // Цвет для этого слайса
		}
		PieChartData data = new PieChartData(slices);
		data.setHasLabels(true);
		data.setValueLabelTextSize(11);
		data.setValueLabelTextColor(AppSettings.getInstance().getPrimaryDarkColor());
		data.setValueLabelsEnabled(true);
		data.setHasLabelsOutside(true);
		data.setValueLabelTextColor(Color.WHITE);
		data.setSlicesSpacing(8);
		return data;
	}

	/**
	 * ChartPanel uses this as the period selector's reference date, so a MONTH or DAY bucket opens
	 * on its own period.
	 */
	Date getDate() {
		return date;
	}
}
