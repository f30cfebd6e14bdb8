/*
 * Supplies a grid view with the 42 cells of a six-week calendar page covering the displayed month
 * plus neighbouring days. The constructor and buildDays fill the days array from the week start
 * before the 1st; getView then styles each cell by month, weekend, today and selection, and tags
 * the view with its CalendarDay so click handlers can read the date. setDisplayedMonth changes
 * only the month field; the days array follows it only after buildDays runs again.
 */
package com.norbetix.calendarview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.polycab.employee.R;

import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {

	private Context context;
	// the month currently displayed
	private Calendar displayedMonth;
	private Calendar selectedDate;
	//today's date for highlighting purpose
	private Calendar today = CalendarUtils.today();
	private CalendarDay[] days;

	/*
	 * Constructs the CalendarAdapter for the given month.
	 */
	protected CalendarAdapter(Context context, Calendar month) {
		this.context = context;
		// Works on a clone, so setting day 1 never alters the caller's Calendar.
		this.displayedMonth = (Calendar) month.clone();
		displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
		buildDays();
	}

	/**
	 * Builds the calendar matrix for this month.
	 */
	public final void buildDays() {
		// Starts from a clone, so displayedMonth itself is left as it was.
		Calendar cal = CalendarUtils.toCalendar(CalendarUtils.stripTime(((Calendar) displayedMonth.clone()).getTime()));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int n = cal.get(Calendar.DAY_OF_WEEK);
		/* Move cal to the start of the week */
		n = CalendarUtils.isMondayFirst() ? (n == 1 ? 6 : n - 2)
				: n - 1;
		cal.add(Calendar.DATE, -n);

		// Six rows of seven always suffice, since even a 31-day month starting on the last weekday
		// spans only six weeks.
		days = new CalendarDay[42]; /* 6 weeks */

		for (int i = 0; i < days.length; i++) {
			// CalendarDay clones cal, so each cell keeps its own date while cal keeps advancing;
			// the label is the bare day number, such as "7".
			days[i] = new CalendarDay(cal, cal.get(Calendar.DATE) + "");
			CalendarUtils.addDay(cal);
		}

	}

	/*
	 * Mark the date as selected
	 */
	public void setSelectedDate(Calendar date) {
		this.selectedDate = date;
	}

	/*
	 * Set the month which is to displayed.
	 */
	public final void setDisplayedMonth(Calendar displayedMonth) {
		// Cells are still coloured against this month at once, but the grid keeps the old dates
		// until buildDays is called.
		this.displayedMonth = (Calendar) displayedMonth.clone();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return days.length;
	}

	/*
	 * Element of the month which is going to be displayed.
	 */
	public class CalendarDay {
		/* Date which is associated with this day */
		private Calendar date;
		private String label;

		public CalendarDay(Calendar cal, String label) {
			this.label = label;
			this.date = (Calendar) cal.clone();
		}

		public final Calendar getDate() {
			return date;
		}

		public final String getLabel() {
			return label;
		}
		public final boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof CalendarDay))
				return false;

			CalendarDay calendarDay = (CalendarDay) obj;
			return this.date.equals(calendarDay.date)
					&& (this.date == null ? calendarDay.date == null : this.date
					.equals(calendarDay.date));
		}
		public final int hashCode() {
			return date == null ? 0 : date.hashCode();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarDay day = days[position];
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.calendar_item, null);
		}

		TextView dateView = (TextView) view.findViewById(R.id.date);
		// Cells from neighbouring months get the secondary colours; the check compares the month
		// field only, not the year.
		boolean isCurrentMonth = day.date.get(Calendar.MONTH) ==
				displayedMonth
						.get(Calendar.MONTH);
		dateView.setTextColor(context
						.getResources()
						.getColor(isCurrentMonth ? R.color.calendar_font_color
								: R.color.calendar_secondary_font_color));
		// The weekend colour replaces the one just set, keeping the same current/secondary split.
		if (CalendarUtils.isWeekend(day.date)) {
			dateView.setTextColor(context
					.getResources()
					.getColor(isCurrentMonth ? R.color.calendar_weekend_font_color
							: R.color.calendar_secondary_weekend_font_color));
		}

		int res;
		// Background priority runs today, then the selected day, then the current month, then
		// other months, so a selected today shows the today background.
		if (today.equals(day.date)) {
			/* Today */
			res = R.drawable.calendar_item_background_today;
		} else if (selectedDate != null
				&& CalendarUtils.isSameDay(selectedDate.getTime(), day.date.getTime())) {
			/* Selected */
			res = R.drawable.calendar_item_background_current;
		} else if (isCurrentMonth) {
			/* Current month */
			res = R.drawable.list_item_background;
		} else {
			res = R.drawable.calendar_notcurrentmonth_item_selector;
		}
		view.setBackgroundResource(res);

		dateView.setText(day.getLabel());
		String label = day.getLabel();
		if(label.length()==1) {
			label = "0" + label;
		}
		String monthStr = "" + (displayedMonth.get(Calendar.MONTH) + 1);
		if(monthStr.length()==1) {
			monthStr = "0" + monthStr;
		}

		/* Tag the day view with our CalendarDay instance */
		view.setTag(day);
		return view;
	}
}
