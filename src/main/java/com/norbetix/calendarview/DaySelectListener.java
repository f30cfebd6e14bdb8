package com.norbetix.calendarview;

/**
 * Implemented by CalendarDialog to receive the chosen CalendarDay.
 */
public interface DaySelectListener {
	/*
	 * Used to notify the interested party that a day
	 * has been selected
	 */
	public void onDaySelected(CalendarAdapter.CalendarDay day);
}
