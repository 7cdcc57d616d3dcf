/*
 * Supplies the 42 day cells of one month page, where the month is the display date shifted by
 * monthOffset. getView colours each cell, highlights the selected day only on its own month's
 * page, and dims and disables days outside the valid bounds. A click passes the date to the
 * selection listener, redraws this grid, and then calls the refresh callback so the pager can
 * rebuild the neighbouring pages.
 */
package com.garratro.billet.commonlib.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import listeners.DaySelectionListener;
import listeners.RefreshCallback;
import app.util.DateRanges;

import com.garratro.billet.commonlib.DrawableIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayAdapter extends ArrayAdapter<Date> {
	private final CalendarData calendarData;
	private final DaySelectionListener selectionListener;
	/**
	 * The number of months from the display date; 0 is the display month itself, -1 the month
	 * before it.
	 */
	private final int monthOffset;
	/**
	 * Called after every click without a null check, unlike selectionListener, so it must be
	 * supplied.
	 */
	private final RefreshCallback refreshCallback;
	private ArrayList<Date> days = new ArrayList<>();
	private final LayoutInflater inflater;
	
	public DayAdapter(Context context, CalendarData calendarData, int monthOffset, DaySelectionListener selectionListener, RefreshCallback refreshCallback) {
		super(context, LayoutIds.calendarDay);
		
		this.calendarData = calendarData;
		this.selectionListener = selectionListener;
		inflater = LayoutInflater.from(context);
		this.monthOffset = monthOffset;
		this.refreshCallback = refreshCallback;
		
		buildDays();
	}
	
	/**
	 * Example, Monday-first with the 1st on a Wednesday: DAY_OF_WEEK is 4, offset = -((4 + 5) % 7)
	 * = -2, so the grid opens on the Monday; a Sunday 1st gives -6. Sunday-first: -(4 - 1) = -3.
	 */
	private void buildDays() {
		// The days are built only from the constructor, so an existing adapter keeps its grid even
		// if the display date changes later.
		days = new ArrayList<>();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// The anchor is normalized before stepping, and every later cell comes from whole-day
		// adds, so each cell carries the same time of day.
		calendar.setTime(DateRanges.atDayBoundary(calendarData.getDisplayDate(), true));
		calendar.add(Calendar.MONTH, monthOffset);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// step back to the first day of the week that contains the 1st of the month
		int offset = -(calendarData.isMondayFirst() ? (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1);
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		
		// The grid always has six full weeks. A month that fits in five weeks is padded with extra
		// days of the next month.
		while (days.size() < 6 * 7) {
			days.add(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	private void onDayClick(int position, View v) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(days.get(position));

		if (selectionListener != null) {
			selectionListener.onDaySelected(calendar.getTime());
		}

		// This grid is redrawn right away. The callback then lets the pager refresh the
		// neighbouring pages, which may still show the old selection.
		notifyDataSetChanged();
		refreshCallback.onRefresh();
	}
	
	
	@Override
	public Date getItem(int position) {
		return days.get(position);
	}
	
	@Override
	public int getCount() {
		return days.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(days.get(position));
		
		
		// Only DAY_OF_YEAR and YEAR of this calendar are compared below, so its cleared time
		// fields do not affect the result.
		Calendar selectedCalendar = null;
		if (calendarData.getSelectedDate() != null) {
			selectedCalendar = Calendar.getInstance();
			selectedCalendar.setTime(calendarData.getSelectedDate());
			selectedCalendar.set(Calendar.HOUR, 0);
			selectedCalendar.set(Calendar.MINUTE, 0);
			selectedCalendar.set(Calendar.SECOND, 0);
			selectedCalendar.set(Calendar.MILLISECOND, 0);
		}
		
		TextView rootView = (TextView) convertView;
		if (rootView == null) {
			rootView = (TextView) inflater.inflate(LayoutIds.calendarDay, parent, false);
		}
		
		rootView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		
		// This is the month the page represents. A selected date that appears among the padding
		// days is highlighted only on its own page. For example, March 1 shown at the end of the
		// February grid fails the MONTH check there, because February is not March.
		final Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(calendarData.getDisplayDate());
		startCalendar.add(Calendar.MONTH, monthOffset);
		
		// Background and colour are reset first, because a recycled convertView may still carry
		// the highlight from another cell.
		rootView.setBackground(null);
		rootView.setTextColor(calendarData.getTextColor());
		
		if (selectedCalendar != null && calendar.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR) &&
				startCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)) {
			LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), DrawableIds.selectedDayBackground);
			((GradientDrawable) drawable.findDrawableByLayerId(ResourceIds.selectedDayShape)).setColor(calendarData.getSelectedColor());
			
			rootView.setBackground(drawable);
			rootView.setTextColor(calendarData.getSelectedTextColor());
		}
		
		// Both bounds are inclusive, and a missing bound leaves that side open. Cell times and
		// bounds both come through DateRanges.atDayBoundary with the same flag, so the comparison
		// works at day level.
		boolean valid = true;
		
		if (calendarData.getStartValidDate() != null && calendarData.getEndValidDate() != null) {
			if (calendar.getTimeInMillis() < calendarData.getStartValidDate().getTime() || calendar.getTimeInMillis() > calendarData.getEndValidDate().getTime()) {
				valid = false;
			}
		} else if (calendarData.getStartValidDate() != null) {
			if (calendar.getTimeInMillis() < calendarData.getStartValidDate().getTime()) {
				valid = false;
			}
		} else if (calendarData.getEndValidDate() != null) {
			if (calendar.getTimeInMillis() > calendarData.getEndValidDate().getTime()) {
				valid = false;
			}
		}
		
		// Out-of-range cells are drawn at 0.2 alpha and lose their click listener, so they cannot
		// be selected.
		if (valid) {
			rootView.setAlpha(1.0F);
			rootView.setOnClickListener(v -> onDayClick(position, v));
		} else {
			rootView.setAlpha(0.2F);
			rootView.setOnClickListener(null);
		}
		
		return rootView;
	}
	
}
