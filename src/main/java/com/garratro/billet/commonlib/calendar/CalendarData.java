/*
 * Holds the state that the calendar dialog, view and adapters all read and write: the selected
 * date, optional valid bounds, the month the pager is anchored to, the week start and the cell
 * colours. The display date is derived lazily from the selection on first read and then stays
 * fixed. Both bounds are normalized through DateRanges.atDayBoundary as they are set.
 */
package com.garratro.billet.commonlib.calendar;

import app.util.DateRanges;

import java.util.Date;

class CalendarData {
	private Date selectedDate = null;
	private Date startValidDate = null;
	private Date endValidDate;
	private Date displayDate;
	private boolean mondayFirst = true;
	
	private Integer textColor = null;
	private Integer selectedColor = null;
	private Integer selectedTextColor = null;
	
	public Date getEndValidDate() {
		return endValidDate;
	}
	
	public Integer getSelectedColor() {
		return selectedColor;
	}
	
	public Date getSelectedDate() {
		return selectedDate;
	}
	
	public Integer getSelectedTextColor() {
		return selectedTextColor;
	}
	
	/**
	 * The first call fixes the anchor to a copy of the selected date, or to now if none is set.
	 * Later calls return that same object even after the selection changes, so every month page
	 * keeps the same base month while the user picks days.
	 */
	public Date getDisplayDate() {
		if (displayDate == null) {
			displayDate = selectedDate != null ? (Date) selectedDate.clone() : new Date();
		}
		return displayDate;
	}
	
	public Date getStartValidDate() {
		return startValidDate;
	}
	
	public Integer getTextColor() {
		return textColor;
	}
	
	public boolean isMondayFirst() {
		return mondayFirst;
	}
	
	/**
	 * Null clears the bound. Otherwise the stored value is normalized with the same DateRanges
	 * call and flag as the start bound, so DayAdapter compares both against equally normalized
	 * times.
	 */
	public void setEndValidDate(final Date endValidDate) {
		this.endValidDate = endValidDate != null ? DateRanges.atDayBoundary(endValidDate, true) : null;
	}
	
	public void setMondayFirst(final boolean mondayFirst) {
		this.mondayFirst = mondayFirst;
	}
	
	public void setSelectedColor(final Integer selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	public void setSelectedDate(final Date selectedDate) {
		this.selectedDate = selectedDate;
	}
	
	public void setSelectedTextColor(final Integer selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}
	
	public void setStartValidDate(final Date startValidDate) {
		this.startValidDate = startValidDate != null ? DateRanges.atDayBoundary(startValidDate, true) : null;
	}
	
	public void setTextColor(final Integer textColor) {
		this.textColor = textColor;
	}
}
