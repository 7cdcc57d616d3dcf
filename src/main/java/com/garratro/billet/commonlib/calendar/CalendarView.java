/*
 * Hosts a ViewPager of month pages driven by a shared CalendarData. setCalendarData must be called
 * before the view is used, because it inflates the layout and installs a MonthPagerAdapter. Day
 * clicks from each DayAdapter come back through onDaySelected, which stores the date and makes the
 * pager re-query its pages. The previous and next buttons move the pager one page at a time.
 */
package com.garratro.billet.commonlib.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import listeners.DaySelectionListener;

import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends FrameLayout implements DaySelectionListener {
	private CalendarData data;
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Missing colours get defaults here, before any DayAdapter is created. DayAdapter passes these
	 * Integer values to int parameters, and unboxing a null Integer would throw.
	 */
	private void setupPager() {
		inflate(getContext(), LayoutIds.calendarView, this);
		
		if (data.getTextColor() == null) {
			data.setTextColor(Color.BLACK);
		}
		
		if (data.getSelectedColor() == null) {
			data.setSelectedColor(Color.GRAY);
		}
		
		if (data.getSelectedTextColor() == null) {
			data.setSelectedTextColor(Color.WHITE);
		}
		
		ViewPager pager = findViewById(ResourceIds.calendarPager);
		pager.setAdapter(new MonthPagerAdapter(data, this));
		// start in the middle so the user can page in both directions
		pager.setCurrentItem(pager.getAdapter().getCount() / 2); 
		
		updateView();
	}
	
	private void goPrevious(View v) {
		ViewPager pager = findViewById(ResourceIds.calendarPager);
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
	
	private void goNext(View v) {
		ViewPager pager = findViewById(ResourceIds.calendarPager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}
	
	/**
	 * The button listeners are bound here rather than in setupPager, so they are set on every
	 * refresh. notifyDataSetChanged makes the pager call getItemPosition, which is how pages
	 * tagged by MonthPagerAdapter get rebuilt.
	 */
	private void updateView() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data.getSelectedDate() != null ? data.getSelectedDate() : data.getDisplayDate());
		findViewById(ResourceIds.previousMonthButton).setOnClickListener(this::goPrevious);
		findViewById(ResourceIds.nextMonthButton).setOnClickListener(this::goNext);
		ViewPager pager = findViewById(ResourceIds.calendarPager);
		pager.getAdapter().notifyDataSetChanged();
		pager.invalidate();
	}
	
	@Override
	public void onDaySelected(Date selectedDate) {
		data.setSelectedDate(selectedDate);
		updateView();
	}
	
	/**
	 * Setting the data builds the whole pager, so this must come after the CalendarData is fully
	 * configured.
	 */
	public void setCalendarData(CalendarData data) {
		this.data = data;
		setupPager();
		updateView();
	}
}
