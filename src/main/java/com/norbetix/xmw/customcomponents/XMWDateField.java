/*
 * Date input that the keyboard cannot edit; a tap opens a calendar dialog, and the chosen date is
 * stored as day/month/year text with a one-based month. The default date fills the text at
 * construction unless allowEmpty is set, and it also seeds the dialog while the field is blank.
 * When text is present, the tap handler parses it back to seed the dialog, so the text must keep
 * that slash-separated form.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.util2.XmwUtils;

import com.norbetix.calendarview.CalendarDialog;
import com.norbetix.calendarview.CalendarView;
import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

import java.util.Calendar;

public class XMWDateField extends XMWEditText {

    Context context;

    public XMWDateField(Context context, Calendar startDate, Calendar endDate, Calendar defaultDate, boolean allowEmpty) {
        super(context);
        this.context = context;

        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        // No key listener, a hidden cursor and no focus leave the date picker as the only way to
        // change the text.
        this.setKeyListener(null);
        this.setCursorVisible(false);
        this.setFocusable(false);
        this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar, 0);
        this.setTextColor(getResources().getColor(R.color.label_text_color));

        int year = defaultDate.get(Calendar.YEAR);
        int month = defaultDate.get(Calendar.MONTH);
        int day = defaultDate.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, hence the plus one; day 5 with MONTH 2 in year Y is shown
        // as 5/3/Y.
        if (allowEmpty == false)
            this.setText(day + "/" + (month + 1) + "/" + year);
        else
            this.setText("");

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                CalendarDialog.OnDateSetListener callBack = new CalendarDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                        setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                };

                int d_myear, d_mmonth, d_mday;

                // Splits on '/' and subtracts one from the month to get back the zero-based value
                // the dialog takes, so '5/3/Y' gives day 5, month 2, year Y.
                if (XMWDateField.this.getText().toString().length() > 0) {
                    String dateStr = XMWDateField.this.getText().toString();
                    String dateComponents[] = dateStr.split("/");
                    d_mday = Integer.parseInt(dateComponents[0]);
                    d_mmonth = Integer.parseInt(dateComponents[1]) - 1;
                    d_myear = Integer.parseInt(dateComponents[2]);
                } else {
                    d_myear = defaultDate.get(Calendar.YEAR);
                    d_mmonth = defaultDate.get(Calendar.MONTH);
                    d_mday = defaultDate.get(Calendar.DAY_OF_MONTH);
                }

                // The start and end dates go straight to the dialog along with the seeded year,
                // month and day.
                CalendarDialog dialog = new CalendarDialog(context, callBack, d_myear, d_mmonth, d_mday, startDate, endDate);

                dialog.show();
            }
        });

    }


    @Override
    public void setError(CharSequence error) {
        clearFocus();
        requestFocus();
        this.startAnimation(AnimationUtils.loadAnimation(context,R.anim.shake));
        new XmwUtils().showToast(context,error.toString());
    }
}
