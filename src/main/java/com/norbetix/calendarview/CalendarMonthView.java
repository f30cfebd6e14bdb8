package com.norbetix.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Calendar;

/**
 * One month page of the calendar: a 7-column grid of the 42 days CalendarAdapter builds. Tapping
 * a day reports the CalendarDay stored in the cell's tag.
 */
public class CalendarMonthView extends GridView {

	private CalendarAdapter adapter;
	// the month this page shows
	private Calendar month;
	private DaySelectListener daySelectListener;

	public CalendarMonthView(Context context) {
		this(context, null);
	}

	/* Used when inflated from calendar_month; starts on the current month. */
	public CalendarMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		month = CalendarUtils.newCalendar();
		adapter = new CalendarAdapter(context, month);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (daySelectListener != null) {
					daySelectListener.onDaySelected((CalendarAdapter.CalendarDay) view.getTag());
				}
			}
		});
	}

	public final Calendar getMonth() {
		return month;
	}

	/**
	 * Shows the month of cal and rebuilds the day grid. cal is cloned, so the caller's calendar
	 * is not shared.
	 */
	public final void setMonth(Calendar cal) {
		month = (Calendar) cal.clone();
		adapter.setDisplayedMonth(month);
		adapter.buildDays();
		adapter.notifyDataSetChanged();
	}

	/* Marks day as the selected date. */
	public final void setCurrentDay(Calendar day) {
		adapter.setSelectedDate(day);
		adapter.notifyDataSetChanged();
	}

	public final void setDaySelectListener(DaySelectListener listener) {
		this.daySelectListener = listener;
	}
}
