/*
 * Form screen whose submit opens a three-column comparison report. onCreateView inflates the form
 * and rebinds the SUBMIT_BTN element's button to submitPressed. submitPressed submits through
 * DrateTorPostUtil and, when a post comes back, passes the encoded form plus three encoded copies
 * of the post to CustomCompareReport. The copies differ only in FROM_DATE and TO_DATE: the
 * original range, the range moved back one month, and the range moved back one year, each written
 * to both post and display data. Subclasses override submitPressed to open a different report.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.remote.codec.JsonCodec;
import app.form.Form;
import app.form.FormElement;
import app.util2.DrateTorPostUtil;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Keep
public class CustomCompareFormm extends SimpleDrateTor {
    /**
     * Parsing and formatting both use dd/MM/yyyy, so FROM_DATE and TO_DATE must arrive in that
     * form for the shifted columns to change.
     */
    SimpleDateFormat dateFormatter;

    public CustomCompareFormm() {
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * First column: the original range, with the post-data dates also written into the copy's
     * display data so both maps agree.
     */
    DrateTorPost defaultColumnFirst(DrateTorPost drateTorPost) {
        DrateTorPost d = (DrateTorPost) drateTorPost.copy();
        String fromDate = (String) drateTorPost.getPostData().get("FROM_DATE");
        String toDate = (String) drateTorPost.getPostData().get("TO_DATE");

        d.getPostData().put("FROM_DATE",fromDate);
        d.getPostData().put("TO_DATE",toDate);

        d.getDisplayData().put("FROM_DATE",fromDate);
        d.getDisplayData().put("TO_DATE",toDate);

        return d;
    }

    /**
     * Second column: both dates move back one calendar month. Calendar.add clamps the day, so an
     * end date on day 31 lands on the previous month's last day (30, or 28/29 for February)
     * instead of spilling into the next month.
     */
    DrateTorPost defaultColumnSecond(DrateTorPost drateTorPost) {
        DrateTorPost d = (DrateTorPost) drateTorPost.copy();
        String fromDate = (String) drateTorPost.getPostData().get("FROM_DATE");
        String toDate = (String) drateTorPost.getPostData().get("TO_DATE");

        try {
            Date defaultFromDate = dateFormatter.parse(fromDate);
            Date defaultToDate = dateFormatter.parse(toDate);

            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(defaultFromDate);

            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTime(defaultToDate);

            // first column/calendar shall contain the same dates as the original
            // second column/calendar shall contain 1 month earlier
            fromCalendar.add(Calendar.MONTH, -1);
            toCalendar.add(Calendar.MONTH, -1);

            String modifiedFromDate = "" + dateFormatter.format(fromCalendar.getTime());
            String modifiedToDate = "" + dateFormatter.format(toCalendar.getTime());

            d.getPostData().put("FROM_DATE", modifiedFromDate);
            d.getPostData().put("TO_DATE", modifiedToDate);

            d.getDisplayData().put("FROM_DATE", modifiedFromDate);
            d.getDisplayData().put("TO_DATE", modifiedToDate);
        } catch (ParseException pe) {
            // Do nothing.
        }
        // If either date fails to parse, d is returned with no date edits.
        return d;
    }

    /**
     * Third column: both dates move back one year. A 29 February date becomes 28 February in a
     * non-leap year, because Calendar.add clamps the day.
     */
    DrateTorPost defaultColumnThird(DrateTorPost drateTorPost) {
        DrateTorPost d = (DrateTorPost) drateTorPost.copy();
        String fromDate = (String) drateTorPost.getPostData().get("FROM_DATE");
        String toDate = (String) drateTorPost.getPostData().get("TO_DATE");

        try {
            Date defaultFromDate = dateFormatter.parse(fromDate);
            Date defaultToDate = dateFormatter.parse(toDate);

            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(defaultFromDate);

            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTime(defaultToDate);

            // first column/calendar shall contain the same dates as the original
            // third column/calendar shall contain 1 year earlier
            fromCalendar.add(Calendar.YEAR, -1);
            toCalendar.add(Calendar.YEAR, -1);

            String modifiedFromDate = "" + dateFormatter.format(fromCalendar.getTime());
            String modifiedToDate = "" + dateFormatter.format(toCalendar.getTime());

            d.getPostData().put("FROM_DATE", modifiedFromDate);
            d.getPostData().put("TO_DATE", modifiedToDate);

            d.getDisplayData().put("FROM_DATE", modifiedFromDate);
            d.getDisplayData().put("TO_DATE", modifiedToDate);
        } catch (ParseException pe) {
            // Do nothing.
        }
        return d;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View myLayout = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
        inflateScreen(myLayout);
        activity.getSupportActionBar().setTitle("");

        Log.e("CustomCompareFormm", "onCreateView");
        Form form = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
        FormElement elementToUpdate = (FormElement) form.getElements().get("SUBMIT_BTN");
        // Finds the submit button by the element id used as its view tag and replaces its click
        // handler with submitPressed. If the view is absent or the element is not of type BUTTON,
        // the button keeps its original handling.
        String targetName = elementToUpdate.getElementId();
        XMWButton childToCheck = (XMWButton) mainLayout.findViewWithTag(targetName);
        if (childToCheck != null && elementToUpdate.getElementType().equalsIgnoreCase("BUTTON")) {
            childToCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPressed();
                }
            });
        }
        return myLayout;
    }

    /**
     * Runs the form's submit checks through checkTypeAndSubmit and opens the report only when a
     * post is returned. The report is added rather than replaced, so going back returns to this
     * form.
     */
    void submitPressed() {
        Log.e("CustomCompareReport", "Submit Pressed!");
        DrateTorPostUtil drateTorPostUtil = new DrateTorPostUtil();
        Form form = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
        FormElement elementToUpdate = (FormElement) form.getElements().get("SUBMIT_BTN");
        DrateTorPost submittedPost = drateTorPostUtil.checkTypeAndSubmit(form, activity, mainLayout, drateTorPost,
                dataForNextScreenDisplay, dataForNextScreenPost, false, elementToUpdate);
        if (submittedPost != null) {
                CustomCompareReport dotReportFragment = CustomCompareReport.newInstance(
                        JsonCodec.encode(form).toString(),
                        dataForNextScreenDisplay,
                        dataForNextScreenPost,
                        JsonCodec.encode(defaultColumnFirst(submittedPost)).toString(),
                        JsonCodec.encode(defaultColumnSecond(submittedPost)).toString(),
                        JsonCodec.encode(defaultColumnThird(submittedPost)).toString()
                );
                // Using the current time as the back-stack name keeps each pushed report entry
                // distinct.
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                        .add(R.id.menu_detail_container, dotReportFragment)
                        .addToBackStack("" + System.currentTimeMillis())
                        .commit();
            }
    }
}
