/*
 * Supplies a practically endless run of month pages. The page count is Integer.MAX_VALUE, and
 * position minus half the count is the month offset from the display date. Each page gets a title,
 * seven weekday labels and a GridView backed by a DayAdapter. Pages are tagged with tagPrefix plus
 * their position. After a day click, the tags of the two neighbouring positions are queued, so the
 * following notifyDataSetChanged makes the ViewPager rebuild those pages with the new selection.
 */
package com.garratro.billet.commonlib.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import listeners.DaySelectionListener;

import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MonthPagerAdapter extends PagerAdapter {
	private final CalendarData calendarData;
	private final DaySelectionListener selectionListener;
	// tags of pages that must be re-created on the next notifyDataSetChanged()
	private final ArrayList<String> tags = new ArrayList<>();
	private final String tagPrefix = "SLY_CAL_TAG";
	
	MonthPagerAdapter(CalendarData calendarData, DaySelectionListener selectionListener) {
		this.calendarData = calendarData;
		this.selectionListener = selectionListener;
	}
	
	/**
	 * The clicked page has already redrawn its own grid, so only its neighbours are queued. One of
	 * them may still highlight the previous selection.
	 */
	private void addAdjacentTags(int pageNum) {
		tags.add(tagPrefix + (pageNum + 1));
		tags.add(tagPrefix + (pageNum - 1));
		notifyDataSetChanged();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the tag here keeps a destroyed page's queued entry from lingering.
		// ArrayList.remove drops only the first matching entry.
		tags.remove(((View) object).getTag().toString());
		container.removeView((View) object);
	}
	
	@Override
	public int getCount() {
		// Half of this is 1073741823, the page CalendarView opens on, so it maps to offset 0 and
		// leaves room to page far in both directions.
		return Integer.MAX_VALUE;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// A queued tag is consumed once and returns POSITION_NONE, so the ViewPager destroys the
		// page and calls instantiateItem again. Any other page keeps PagerAdapter's default, which
		// leaves it in place.
		if (tags.contains(((ViewGroup) object).getTag().toString())) {
			tags.remove(((ViewGroup) object).getTag().toString());
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, position 1073741824 gives a shift of 1, the month after the display month.
		int correctedShift = position - getCount() / 2;
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(LayoutIds.calendarMonth, container, false);
		
		// The callback captures this page's pager position, so the tags it queues are for
		// positions one page either side of it.
		DayAdapter dayAdapter = new DayAdapter(container.getContext(), calendarData, correctedShift, selectionListener, () -> addAdjacentTags(position));
		((GridView) viewGroup.findViewById(ResourceIds.daysGrid)).setAdapter(dayAdapter);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendarData.getDisplayDate());
		calendar.add(Calendar.MONTH, correctedShift);
		
		((TextView) viewGroup.findViewById(ResourceIds.monthTitle)).setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(calendar.getTime()));
		
		viewGroup.setTag(tagPrefix + position);
		container.addView(viewGroup);
		
		// Setting DAY_OF_WEEK moves within the current week, and only the formatted name is used,
		// so the actual date does not matter. The "EE" name has its first character upper-cased.
		// In Monday-first mode the labels run through Calendar values 2 to 7 and end with 1,
		// Sunday.
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.set(Calendar.DAY_OF_WEEK, calendarData.isMondayFirst() ? 2 : 1);
		((TextView) viewGroup.findViewById(ResourceIds.weekDayLabel1)).setText((new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(0, 1).toUpperCase() + new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(1)));
		dayCalendar.set(Calendar.DAY_OF_WEEK, calendarData.isMondayFirst() ? 3 : 2);
		((TextView) viewGroup.findViewById(ResourceIds.weekDayLabel2)).setText((new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(0, 1).toUpperCase() + new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(1)));
		dayCalendar.set(Calendar.DAY_OF_WEEK, calendarData.isMondayFirst() ? 4 : 3);
		((TextView) viewGroup.findViewById(ResourceIds.weekDayLabel3)).setText((new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(0, 1).toUpperCase() + new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(1)));
		dayCalendar.set(Calendar.DAY_OF_WEEK, calendarData.isMondayFirst() ? 5 : 4);
		((TextView) viewGroup.findViewById(ResourceIds.weekDayLabel4)).setText((new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(0, 1).toUpperCase() + new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(1)));
		dayCalendar.set(Calendar.DAY_OF_WEEK, calendarData.isMondayFirst() ? 6 : 5);
		((TextView) viewGroup.findViewById(ResourceIds.weekDayLabel5)).setText((new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(0, 1).toUpperCase() + new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(1)));
		dayCalendar.set(Calendar.DAY_OF_WEEK, calendarData.isMondayFirst() ? 7 : 6);
		((TextView) viewGroup.findViewById(ResourceIds.weekDayLabel6)).setText((new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(0, 1).toUpperCase() + new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(1)));
		dayCalendar.set(Calendar.DAY_OF_WEEK, calendarData.isMondayFirst() ? 1 : 7);
		((TextView) viewGroup.findViewById(ResourceIds.weekDayLabel7)).setText((new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(0, 1).toUpperCase() + new SimpleDateFormat("EE", Locale.getDefault()).format(dayCalendar.getTime()).substring(1)));
		
		return viewGroup;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own root view, as returned by instantiateItem.
		return view == object;
	}
	
}
