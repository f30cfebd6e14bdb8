/*
 * Shows a sales comparison form and, on submit, opens a report with three date-range versions of
 * the submitted post. A utility builds the post from the form, and each helper works on its own
 * copy. The first version zero-pads the dates, the second moves them back one month and the third
 * moves them back one year. Each helper writes FROM_DATE and TO_DATE into both display and post
 * data. The three versions are JSON-encoded and passed, with the form definition, to a report
 * fragment that is added on top of this screen.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.form.Form;
import app.form.FormElement;
import app.remote.codec.JsonCodec;
import app.util2.DrateTorPostUtil;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDateField;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Keep
public class SalesComparisonForm extends SimpleDrateTor {

    /**
     * Pattern dd/MM/yyyy, shared by the month and year helpers for both parsing and formatting.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Pads the day and month with text operations only: "5/3/2024" becomes "05/03/2024". Throws if
     * FROM_DATE is null or has fewer than three slash-separated parts.
     */
    DrateTorPost defaultColumnFirst(DrateTorPost drateTorPost) {
        DrateTorPost drateTorPost1 = (DrateTorPost) drateTorPost.copy();
        String fromDate = (String) drateTorPost.getDisplayData().get("FROM_DATE");
        String toDate = (String) drateTorPost.getDisplayData().get("TO_DATE");

        String[] fromSplit = fromDate.split("/");
        if (fromSplit[0].length() < 2)
            fromSplit[0] = "0" + fromSplit[0];
        if (fromSplit[1].length() < 2)
            fromSplit[1] = "0" + fromSplit[1];
        fromDate = fromSplit[0] + "/" + fromSplit[1] + "/" + fromSplit[2];

        // When TO_DATE is absent, the already padded FROM_DATE is used, so the range covers a
        // single day.
        String[] toSplit = (toDate != null ? toDate : fromDate).split("/");
        if (toSplit[0].length() < 2)
            toSplit[0] = "0" + toSplit[0];
        if (toSplit[1].length() < 2)
            toSplit[1] = "0" + toSplit[1];

        toDate = toSplit[0] + "/" + toSplit[1] + "/" + toSplit[2];

        drateTorPost1.getDisplayData().put("FROM_DATE", fromDate);
        drateTorPost1.getDisplayData().put("TO_DATE", toDate);

        drateTorPost1.getPostData().put("FROM_DATE", fromDate);
        drateTorPost1.getPostData().put("TO_DATE", toDate);

        Log.e("SalesCompreport", "FROM_DATE 11111" + fromDate);
        Log.e("SalesCompreport", "TO_DATE 111111" + toDate);

        return drateTorPost1;
    }

    DrateTorPost defaultColumnSecond(DrateTorPost drateTorPost) {
        DrateTorPost drateTorPost1 = (DrateTorPost) drateTorPost.copy();
        // Placeholder start of the current month, which the shifted date below overwrites. It
        // survives only when parsing fails, and then only in display data.
        drateTorPost1.getDisplayData().put("FROM_DATE", "01/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());

        String fromDate = (String) drateTorPost.getDisplayData().get("FROM_DATE");
        String toDate = (String) drateTorPost.getDisplayData().get("TO_DATE");

        Date date1, date2;
        try {
            date1 = dateFormatter.parse(fromDate);
            // A missing TO_DATE falls back to FROM_DATE, as in the first helper.
            date2 = dateFormatter.parse(toDate != null ? toDate : fromDate);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date2);
            // Calendar.add clamps to the shorter month: 31/03/2024 becomes 29/02/2024, and
            // 15/01/2024 becomes 15/12/2023.
            c1.add(Calendar.MONTH, -1);
            c2.add(Calendar.MONTH, -1);
            fromDate = dateFormatter.format(c1.getTime());
            toDate = dateFormatter.format(c2.getTime());
            drateTorPost1.getDisplayData().put("FROM_DATE", fromDate);
            drateTorPost1.getDisplayData().put("TO_DATE", toDate);

            drateTorPost1.getPostData().put("FROM_DATE", fromDate);
            drateTorPost1.getPostData().put("TO_DATE", toDate);

            Log.e("SalesCompreport", "FROM_DATE 2222" + fromDate);
            Log.e("SalesCompreport", "TO_DATE 22222" + toDate);
        } catch (ParseException e) {
            // unparseable dates leave the copy unshifted
        }

        return drateTorPost1;
    }

    DrateTorPost defaultColumnThird(DrateTorPost drateTorPost) {
        DrateTorPost drateTorPost1 = (DrateTorPost) drateTorPost.copy();

        String fromDate = (String) drateTorPost.getDisplayData().get("FROM_DATE");
        String toDate = (String) drateTorPost.getDisplayData().get("TO_DATE");

        Date date1, date2;
        try {
            date1 = dateFormatter.parse(fromDate);
            date2 = dateFormatter.parse(toDate != null ? toDate : fromDate);

            Calendar c1 = Calendar.getInstance();
            c1.setTime(date1);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(date2);

            // The same clamping applies to leap days: 29/02/2024 becomes 28/02/2023.
            c1.add(Calendar.YEAR, -1);
            c2.add(Calendar.YEAR, -1);

            fromDate = dateFormatter.format(c1.getTime());
            toDate = dateFormatter.format(c2.getTime());

            drateTorPost1.getDisplayData().put("FROM_DATE", fromDate);
            drateTorPost1.getDisplayData().put("TO_DATE", toDate);

            drateTorPost1.getPostData().put("FROM_DATE", fromDate);
            drateTorPost1.getPostData().put("TO_DATE", toDate);

            Log.e("SalesCompreport", "FROM_DATE 3333" + fromDate);
            Log.e("SalesCompreport", "TO_DATE 33333" + toDate);
        } catch (ParseException e) {
            // unparseable dates leave the copy unshifted
        }

        return drateTorPost1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateScreen fills mainLayout from the inflated layout, and the button lookup below
        // depends on that.
        View view = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
        inflateScreen(view);

        activity.getSupportActionBar().setTitle("");

        Log.e("SalesComparisonForm","onCreateView");

        // The form definition for drateTorId must contain a SUBMIT_BTN element.
        Form drateTor = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
        // The button view is found by the element's id used as a view tag. The click listener is
        // attached only if that view exists and the element type is BUTTON, ignoring case.
        final FormElement buttonElement = (FormElement) drateTor.getElements().get("SUBMIT_BTN");
        String elementId = buttonElement.getElementId();
        final XMWButton button = mainLayout.findViewWithTag(elementId);

        if (button != null) {
            if (buttonElement.getElementType().equalsIgnoreCase("BUTTON")) {

                XMWDateField fromDateField = (XMWDateField) mainLayout.findViewWithTag("FROM_DATE");
                XMWDateField ToDateField = (XMWDateField) mainLayout.findViewWithTag("TO_DATE");

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitPressed();
                    }
                });
            }
        }
        return view;
    }

    /**
     * The form definition is looked up again, so submitting always uses the current entry in the
     * module's form map.
     */
    void submitPressed() {
        Log.e("SalesComparisonForm", "Submit Pressed!");
        DrateTorPostUtil drateTorPostUtil = new DrateTorPostUtil();
        Form drateTor = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
        FormElement formButton = (FormElement) drateTor.getElements().get("SUBMIT_BTN");
        // All three variants are derived from this returned post, not from the drateTorPost field.
        DrateTorPost drateTorPost1 = drateTorPostUtil.checkTypeAndSubmit(drateTor, activity, mainLayout,
                drateTorPost, dataForNextScreenDisplay, dataForNextScreenPost, false, formButton);
        // The first helper's padded result only reformats the dates. The second and third parse
        // the unpadded dates with the formatter and output them padded through format.
        SalesComparisonReport fragment = SalesComparisonReport.newInstance(
                JsonCodec.encode(drateTor).toString(),
                dataForNextScreenDisplay,
                dataForNextScreenPost,
                JsonCodec.encode(defaultColumnFirst(drateTorPost1)).toString(),
                JsonCodec.encode(defaultColumnSecond(drateTorPost1)).toString(),
                JsonCodec.encode(defaultColumnThird(drateTorPost1)).toString()
        );

        // The fragment is added rather than replaced, so the form stays beneath the report. A
        // time-based back-stack name makes each entry distinct, and Back returns to the form.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.menu_detail_container, fragment)
                .addToBackStack("" + System.currentTimeMillis()).commit();

    }
}
