package com.norbetix.xmw.customcomponents;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TimePicker;

import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Read-only time field. Text is set through a time picker and shown as "hh:mm AM" or "hh:mm PM".
 */
public class XMWTimeField extends XMWEditText {

    Context context;

    public XMWTimeField(Context context) {
        super(context);
        this.context = context;

        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        // With a null key listener and no focus, no keyboard appears; the text changes only
        // through the time picker.
        this.setKeyListener(null);
        this.setCursorVisible(false);
        this.setFocusable(false);
        this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        this.setTextColor(getResources().getColor(R.color.label_text_color));

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setText(getFormattedTime(hourOfDay, minute));
                    }
                };

                int hour, minute;

                // Reads the shown text back: "hh:mm AM/PM" or 24-hour "HH:mm[:ss]". Empty text
                // opens the picker at the current time.
                String timeStr = XMWTimeField.this.getText().toString().trim();
                if (timeStr.length() > 0) {
                    String timeComponents[] = timeStr.split("[: ]");
                    hour = Integer.parseInt(timeComponents[0]);
                    minute = Integer.parseInt(timeComponents[1]);
                    String upper = timeStr.toUpperCase(Locale.US);
                    if (upper.endsWith("PM") && hour < 12)
                        hour = hour + 12;
                    else if (upper.endsWith("AM") && hour == 12)
                        hour = 0;
                } else {
                    Calendar now = Calendar.getInstance();
                    hour = now.get(Calendar.HOUR_OF_DAY);
                    minute = now.get(Calendar.MINUTE);
                }

                TimePickerDialog dialog = new TimePickerDialog(context, callBack, hour, minute, false);

                dialog.show();
            }
        });

    }

    /**
     * Formats a 24-hour time as "hh:mm AM" or "hh:mm PM"; for example 14, 30 gives "02:30 PM" and
     * 0, 5 gives "12:05 AM".
     */
    public static String getFormattedTime(int hourOfDay, int minute) {
        String amPm = hourOfDay < 12 ? "AM" : "PM";
        int hour = hourOfDay % 12;
        if (hour == 0)
            hour = 12;
        return String.format(Locale.US, "%02d:%02d %s", hour, minute, amPm);
    }
}
