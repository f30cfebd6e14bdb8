/*
 * Dialog for picking a from and to date range, with a month grid, month and year spinners and two
 * date fields. The constructor wires buttons and fields, then opens the from picker. Each picker
 * mode replaces the grid with a new CalendarView, refills the spinners for that mode's limits, and
 * records a tapped day into selectedFromDate or selectedToDate only when it lies inside those
 * limits. Spinner changes and DatePicker callbacks move the shown month through setDate. Done
 * hands both selected Calendars to the listener and closes the dialog.
 */
package com.norbetix.calendarview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.polycab.employee.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateRangePickerDialog extends AlertDialog
    implements DatePicker.OnDateChangedListener {

  public interface OnRangeSelectedListener {
    void onRangeSelected(Calendar fromDate, Calendar toDate);
  }

  /**
   * Field initializers run in textual order before the constructor body, so this inflation must
   * come before the spinner lookups that depend on it.
   */
  private View dialogView = this.getLayoutInflater().inflate(R.layout.calendar_period_picker_dialog_view, null);

  private Spinner monthSpinner = dialogView.findViewById(R.id.month_spinner);
  private Spinner yearSpinner = dialogView.findViewById(R.id.year_spinner);

  private Calendar fromDate;
  private Calendar fromMaxDate;
  private Calendar fromMinDate;
  private Calendar toDate;
  private Calendar toMaxDate;
  private Calendar toMinDate;
  private final DateFormat dateFormatter;
  private final Calendar tempCalendar;
  private CalendarView calendarView;
  private Calendar selectedFromDate;
  private Calendar selectedToDate;
  private final OnRangeSelectedListener listener;
  /**
   * 0 while the from picker is shown, 1 for the to picker.
   */
  private int mode = 0;
  /**
   * Formats both date fields as two-digit day, two-digit month and four-digit year, separated by
   * slashes.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

  public DateRangePickerDialog(Context context,
                               OnRangeSelectedListener listener,
                               Calendar fromDate, Calendar fromMaxDate, Calendar fromMinDate,
                               Calendar toDate, Calendar toMaxDate, Calendar toMinDate) {
    super(context);

    this.fromDate = fromDate;
    this.fromMaxDate = fromMaxDate;
    this.fromMinDate = fromMinDate;
    this.toDate = toDate;
    this.toMaxDate = toMaxDate;
    this.toMinDate = toMinDate;
    // The selections start as copies of the given instants, so later changes to them leave the
    // caller's fromDate and toDate untouched.
    this.selectedFromDate = Calendar.getInstance();
    this.selectedFromDate.setTime(fromDate.getTime());
    this.selectedToDate = Calendar.getInstance();
    this.selectedToDate.setTime(toDate.getTime());
    this.listener = listener;
    dateFormatter = DateFormat.getDateInstance(DateFormat.FULL);
    this.tempCalendar = Calendar.getInstance();

    // The buttons and date fields are wired before the view is set, and the from picker is shown
    // last, once the spinners exist.
    setButtonListeners();
    setDateViews();
    this.setView(dialogView);
    showFromPicker();
  }

  /**
   * Month positions run January to December, so a spinner position equals the zero-based
   * Calendar.MONTH value that setSpinnerListeners reads back.
   */
  private void populateSpinners(Spinner monthSpinner,
                                Spinner yearSpinner,
                                Context context,
                                int month, int year,
                                Calendar minDate,
                                Calendar maxDate) {
    // month
    ArrayAdapter<String> month_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
    month_adapter.add("January");
    month_adapter.add("Feburary");
    month_adapter.add("March");
    month_adapter.add("April");
    month_adapter.add("May");
    month_adapter.add("June");
    month_adapter.add("July");
    month_adapter.add("August");
    month_adapter.add("September");
    month_adapter.add("October");
    month_adapter.add("November");
    month_adapter.add("December");
    monthSpinner.setAdapter(month_adapter);
    monthSpinner.setSelection(month);
    // year
    ArrayAdapter<String> year_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);

    // Inclusive of both ends: a minimum year Y and maximum year Y + 2 give three entries.
    for (int i = minDate.get(Calendar.YEAR); i <= maxDate.get(Calendar.YEAR); i++) {
      year_adapter.add(String.valueOf(i));
    }
    yearSpinner.setAdapter(year_adapter);
    // The year is selected by matching its text against the entries.
    yearSpinner.setSelection(year_adapter.getPosition(String.valueOf(year)));
  }


  void setSpinnerListeners() {
    // One handler serves both spinners and reads both selections each time, so changing either one
    // re-shows the month.
    AdapterView.OnItemSelectedListener pickerhandler = new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> view, View contextview, int pos, long id) {
        int year = Integer.parseInt((String) yearSpinner.getSelectedItem());
        int month = monthSpinner.getSelectedItemPosition();
        // The day always comes from fromDate, even in the to picker, capped at the month's last day.
        Calendar monthStart = Calendar.getInstance();
        // Clearing first leaves only year, month and day 1 set, so getActualMaximum reflects that
        // month; for example, a fromDate on day 31 with February chosen in a non-leap year gives
        // min(31, 28) = 28.
        monthStart.clear();
        monthStart.set(year, month, 1);
        setDate(year, month, Math.min(fromDate.get(Calendar.DATE),
            monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)));
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    };
    this.yearSpinner.setOnItemSelectedListener(pickerhandler);
    this.monthSpinner.setOnItemSelectedListener(pickerhandler);
  }

  @Override
  public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // DatePicker changes go through the same path as the spinners.
    setDate(year, monthOfYear, dayOfMonth);
  }

  void showFromPicker() {
    mode=0;
    LinearLayout calendarLayout = dialogView.findViewById(R.id.calendarlayout);
    // The previous grid is discarded, and its listener goes with it; the new CalendarView gets its
    // own listener below.
    calendarLayout.removeAllViews();
    calendarView = new CalendarView(this.getContext());
    // The grid opens on fromDate's year, month and day in the device's default time zone.
    calendarView.setCurrentDay(CalendarUtils.createCalendar(
        fromDate.get(Calendar.YEAR),
        fromDate.get(Calendar.MONTH),
        fromDate.get(Calendar.DAY_OF_MONTH),
        TimeZone.getDefault().getID()));
    calendarLayout.addView(calendarView);
    populateSpinners(monthSpinner, yearSpinner,
        this.getContext(),
        fromDate.get(Calendar.MONTH),
        fromDate.get(Calendar.YEAR),
        fromMinDate,
        fromMaxDate);
    // Listeners are attached after the spinners are refilled.
    setSpinnerListeners();
    calendarView.setDaySelectListener(new DaySelectListener() {
      @Override
      public void onDaySelected(CalendarAdapter.CalendarDay calday) {
        Calendar currcal = calday.getDate();
        Log.v("Debug", "mincal:  "+fromMinDate.get(Calendar.DATE)+"/"+(fromMinDate.get(Calendar.MONTH)+1)+"/"+fromMinDate.get(Calendar.YEAR) );
        Log.v("Debug", "currcal:  "+currcal.get(Calendar.DATE)+"/"+(currcal.get(Calendar.MONTH)+1)+"/"+currcal.get(Calendar.YEAR) );
        // Both checks are strict and compare full instants, so whether a day equal to a limit is
        // accepted depends on the time of day held in the limit Calendars.
        if(currcal.after(fromMinDate) && currcal.before(fromMaxDate)) {
          selectedFromDate = Calendar.getInstance();
          selectedFromDate.setTime(currcal.getTime());
          LinearLayout fromdate = dialogView.findViewById(R.id.from_date);
          EditText fromdatetext = fromdate.findViewById(R.id.from_date_text);
          fromdatetext.setText(dateFormat.format(selectedFromDate.getTime()));
        }

      }
    });
    // The visible bottom bar marks which field is being edited.
    this.setTitle("Pick From Date");
    LinearLayout fromdate = dialogView.findViewById(R.id.from_date);
    View fromdatebottombar = fromdate.findViewById(R.id.from_date_bottom_bar);
    fromdatebottombar.setVisibility(View.VISIBLE);
    LinearLayout todate = dialogView.findViewById(R.id.to_date);
    View todatebottombar = todate.findViewById(R.id.to_date_bottom_bar);
    todatebottombar.setVisibility(View.INVISIBLE);
  }

  void setButtonListeners() {
    Button btn_cancel = dialogView.findViewById(R.id.buttonCancel);
    // Cancel closes without calling the listener.
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    Button btn_done = dialogView.findViewById(R.id.buttonDone);
    btn_done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The selected Calendars themselves are passed, not copies, and the dialog closes even
        // with no listener.
        if(listener!=null){
          listener.onRangeSelected(selectedFromDate,selectedToDate);
        }
        dismiss();
      }
    });
  }

  /**
   * Both the row and its text field open the same picker, so a tap on either works.
   */
  void setDateViews(){
    LinearLayout fromdate = dialogView.findViewById(R.id.from_date);
    fromdate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFromPicker();
      }
    });
    EditText fromdatetext = fromdate.findViewById(R.id.from_date_text);
    // The initial text comes from fromDate, which equals selectedFromDate at this point.
    fromdatetext.setText(dateFormat.format(fromDate.getTime()));
    fromdatetext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFromPicker();
      }
    });

    LinearLayout todate = dialogView.findViewById(R.id.to_date);
    todate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showToPicker();
      }
    });
    EditText todatetext = todate.findViewById(R.id.to_date_text);
    todatetext.setText(dateFormat.format(toDate.getTime()));
    todatetext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showToPicker();
      }
    });

  }

  void showToPicker(){
    mode=1;
    LinearLayout calendarLayout = dialogView.findViewById(R.id.calendarlayout);
    calendarLayout.removeAllViews();
    // toDate is replaced by a copy of the chosen from date, so the to calendar opens on that date
    // and the caller's toDate object is left as it was. A to date before the from date is moved up.
    if(selectedFromDate!=null){
        toDate = (Calendar) selectedFromDate.clone();
        // For example, if the from date was moved past the current to date, the to date becomes a
        // copy of the from date and its field shows the same text.
        if(selectedToDate.before(selectedFromDate)){
          selectedToDate = (Calendar) selectedFromDate.clone();
          EditText totext = dialogView.findViewById(R.id.to_date).findViewById(R.id.to_date_text);
          totext.setText(dateFormat.format(selectedToDate.getTime()));
        }
    }
    // The grid opens on toDate, which after the step above is the chosen from date.
    calendarView = new CalendarView(this.getContext());
    calendarView.setCurrentDay(CalendarUtils.createCalendar(
        toDate.get(Calendar.YEAR),
        toDate.get(Calendar.MONTH),
        toDate.get(Calendar.DATE),
        TimeZone.getDefault().getID()));
    calendarLayout.addView(calendarView);
    populateSpinners(monthSpinner, yearSpinner,
        this.getContext(),
        toDate.get(Calendar.MONTH),
        toDate.get(Calendar.YEAR),
        toMinDate,
        toMaxDate);
    setSpinnerListeners();
    calendarView.setDaySelectListener(new DaySelectListener() {
      @Override
      public void onDaySelected(CalendarAdapter.CalendarDay calday) {
        Calendar currcal = calday.getDate();
        Log.v("Debug", "mincal:  "+toMinDate.get(Calendar.DATE)+"/"+(toMinDate.get(Calendar.MONTH)+1)+"/"+toMinDate.get(Calendar.YEAR) );
        Log.v("Debug", "currcal:  "+currcal.get(Calendar.DATE)+"/"+(currcal.get(Calendar.MONTH)+1)+"/"+currcal.get(Calendar.YEAR) );
        // Unlike the strict limit checks, a day equal to the chosen from date is allowed here.
        if(currcal.after(toMinDate) && currcal.before(toMaxDate)
            && !currcal.before(selectedFromDate)) {
          selectedToDate = Calendar.getInstance();
          selectedToDate.setTime(currcal.getTime());
          LinearLayout todate = dialogView.findViewById(R.id.to_date);
          EditText todatetext = todate.findViewById(R.id.to_date_text);
          todatetext.setText(dateFormat.format(selectedToDate.getTime()));
        }

      }
    });
    this.setTitle("Pick To Date");
    LinearLayout fromdate = dialogView.findViewById(R.id.from_date);
    View fromdatebottombar = fromdate.findViewById(R.id.from_date_bottom_bar);
    fromdatebottombar.setVisibility(View.INVISIBLE);
    LinearLayout todate = dialogView.findViewById(R.id.to_date);
    View todatebottombar = todate.findViewById(R.id.to_date_bottom_bar);
    todatebottombar.setVisibility(View.VISIBLE);
  }



  /**
   * One shared tempCalendar is written and passed on each call. It is lenient, so a day past the
   * month's end would roll into the next month; the spinner handler caps the day to prevent this.
   */
  public final void setDate(int year, int month, int dayOfMonth) {
    tempCalendar.set(Calendar.YEAR, year);
    tempCalendar.set(Calendar.MONTH, month);
    tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    calendarView.setMonth(tempCalendar);

  }


}
