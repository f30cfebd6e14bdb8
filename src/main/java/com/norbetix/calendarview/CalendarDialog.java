/*
 * Shows an alert dialog for picking a date: month and year spinners sit above a CalendarView and
 * steer which month it displays. Spinner changes go through setDate, which writes year, month and
 * day into the shared calendar field and hands it to CalendarView.setMonth. Tapping a day reports
 * its year, zero-based month and day to the OnDateSetListener and closes the dialog, while the
 * Cancel button only closes it. minCal and maxCal bound the entries of the year spinner.
 */
package com.norbetix.calendarview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.polycab.employee.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarDialog extends AlertDialog implements
		DatePicker.OnDateChangedListener
{
	private final OnDateSetListener listener;
	private final CalendarView calendarView;
	private final Calendar calendar;
	private final DateFormat dateFormat;
	/**
	 * Expects a 1-based month, hence the selection month-1; years run inclusively from minCal's
	 * year to maxCal's, so 2020 and 2025 give six entries, and the selected year is looked up by
	 * its string.
	 */
	private void populateSpinners(Spinner spnrMonth, final Spinner spnrYear,
								  Context context, int selectedMonthNumber,
								  int selectedYear,Calendar minCal, Calendar maxCal)
	{

		String[] arrMonths = {"January", "Feburary", "March", "April",
				"May", "June", "July", "August", "September", "October",
				"November", "December"};

		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);
		for (String month : arrMonths) {
			monthAdapter.add(month);
		}
		spnrMonth.setAdapter(monthAdapter);
		spnrMonth.setSelection(selectedMonthNumber-1);

		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);
		for (int i = minCal.get(Calendar.YEAR); i <= maxCal.get(Calendar.YEAR); i++)
		{
			yearAdapter.add(i + "");
		}
		spnrYear.setAdapter(yearAdapter);
		spnrYear.setSelection(yearAdapter.getPosition(selectedYear+""));

	}
	/**
	 * month is zero-based as in Calendar; day is kept and reused whenever the spinners change.
	 */
	public CalendarDialog(final Context context,
	                      OnDateSetListener listener,
	                      int year,
	                      int month,
	                      int day, final Calendar maxCal, final Calendar minCal)
	{
		super(context);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout
				.calendar_date_picker_dialog_view, null);

		final Spinner spnrMonth = (Spinner) dialogView
				.findViewById(R.id.month_spinner);
		final Spinner spnrYear = (Spinner) dialogView.findViewById(R.id
				.year_spinner);

		// Converts the zero-based month into the 1-based value populateSpinners expects.
		populateSpinners(spnrMonth, spnrYear, context, (month + 1), year,minCal, maxCal);

		//setting button click listener
		Button buttonCancel = (Button) dialogView.findViewById(R.id
				.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		calendarView = new CalendarView(context);
		calendarView.setCurrentDay(CalendarUtils.createCalendar(year, month, day,
		                                                   TimeZone.getDefault().getID()));
		LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id
				.calendarlayout);
		layout.addView(calendarView);
		setView(dialogView);
		this.listener = listener;

		this.dateFormat = DateFormat.getDateInstance(
				DateFormat.FULL);
		// Must exist before the spinner listeners are attached below, because their callback
		// writes into it through setDate.
		this.calendar = Calendar.getInstance();

		AdapterView.OnItemSelectedListener onItemSelectedListener = new
				AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
			                           int position, long l)
			{
				int year = Integer.parseInt((String) spnrYear.getSelectedItem());
				// The spinner position equals the zero-based Calendar month because the entries
				// are listed January first.
				int month = spnrMonth.getSelectedItemPosition();

				//setting calendar view month and year
				Calendar firstOfMonth = Calendar.getInstance();
				// Cleared and then set to day 1, so getActualMaximum reflects only the chosen year
				// and month.
				firstOfMonth.clear();
				firstOfMonth.set(year, month, 1);
				// Clamps the original day to the month's length: day 31 becomes 28 in February
				// 2023 and 29 in February 2024.
				setDate(year, month, Math.min(day,
						firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		};

		//setting listener to the spinner
		spnrYear.setOnItemSelectedListener(onItemSelectedListener);
		spnrMonth.setOnItemSelectedListener(onItemSelectedListener);

		//setting the listener to calendarview
		calendarView.setDaySelectListener(new DaySelectListener()
		{
			@Override
			public void onDaySelected(CalendarAdapter.CalendarDay day)
			{
				Calendar cal = day.getDate();
				// Writes minCal, the tapped date and maxCal to the verbose log as day/month/year
				// with 1-based months.
				Log.v("Debug","mincal:  " + minCal.get
						(Calendar.DAY_OF_MONTH) + "/" +
						(minCal.get(Calendar.MONTH) + 1) +
						"/" + minCal.get(Calendar.YEAR));
				Log.v("Debug","currcal:  " +cal.get
						(Calendar.DAY_OF_MONTH) + "/" +
				(cal.get(Calendar.MONTH) + 1) +
				"/" + cal.get(Calendar.YEAR));
				Log.v("Debug","maxcal:  " +maxCal.get
						(Calendar.DAY_OF_MONTH) + "/" +
				(maxCal.get(Calendar.MONTH) + 1) +
				"/" + maxCal.get(Calendar.YEAR));
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int dayOfMonth = cal.get(Calendar.DATE);
				// The month is passed zero-based, exactly as read from Calendar.
				listener.onDateSet(calendarView, year, month, dayOfMonth);
				dismiss();
			}
		});
	}

	private void notifyDateChanged()
	{
	}

	/**
	 * Works only once the constructor has assigned both calendarView and calendar.
	 */
	public final void setDate(int year, int month, int day)
	{
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		notifyDateChanged();
		this.calendarView.setMonth(calendar);
	}

	public final void onDateChanged(DatePicker view, int year,
	                                int monthOfYear, int dayOfMonth)
	{
		// Forwards DatePicker changes down the same path the spinners use.
		setDate(year, monthOfYear, dayOfMonth);
	}

	/*
	 * The callback used to notify the user of the date changed.
	 */
	public interface OnDateSetListener
	{
		void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
	}
}
