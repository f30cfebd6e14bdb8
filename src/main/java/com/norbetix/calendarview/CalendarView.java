/*
 * Composite view holding a ViewPager of month pages: it inflates its layout into itself, attaches
 * a CalendarPagerAdapter and opens at page 499. The day to highlight, the month to show and the
 * day-selection listener are all forwarded to that single adapter.
 */
package com.norbetix.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.polycab.employee.R;

import java.util.Calendar;

public class CalendarView extends LinearLayout {

	private ViewPager pager;
	private CalendarPagerAdapter adapter;

	public CalendarView(Context context) {
		// Passes no attributes, for creation from code as CalendarDialog does.
		this(context,null);
	}

	/* Inflate the layout and attach the month pager to it. */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout to this view, so the pager can be found with findViewById below.
		inflater.inflate(R.layout.calendar_view, this, true);
		pager = (ViewPager) findViewById(R.id.calendar_view_pager);
		adapter = new CalendarPagerAdapter(inflater, pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(499);
	}

	/*
	 * Set listener for date selection
	 */
	public final void setDaySelectListener(DaySelectListener listener) {
		((CalendarPagerAdapter) pager.getAdapter()).setDaySelectionListener(listener);
	}

	/* Method to get the month  */
	public final Calendar getMonth() {
		return this.adapter.getCurrentMonth();
	}
	public final void setCurrentDay(Calendar cal) {
		this.adapter.setCurrentDay(cal);
	}
	public final void setMonth(Calendar cal) {
		this.adapter.setMonthsAround(cal);
	}
}
