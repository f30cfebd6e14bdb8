/*
 * Answers the eight SalesComparisonFragment request methods with DrateTorPost requests to adapter
 * DR_BU_SALES_STATE_WISE, with adapter type CLASSLOADER, module xmwpolycab and a fixed
 * CUSTOMER_ACCOUNT. Each method sets FROM_DATE and TO_DATE, logs the request JSON and sends it
 * with ReportRequest, passing a label and this fragment and using the inherited activity. The
 * current-year methods are skipped once the inherited mtdDataSetMap or ytdDataSetMap holds a
 * value, whereas the last-year methods send on every call. Dates assembled here use unpadded
 * day/month/year, and fiscal-year ranges run from 1 April to 31 March.
 */
package com.norbetix.polycab.employee.fragments;

import android.util.Log;

import androidx.annotation.Keep;

import app.remote.codec.ReportRequest;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.dashBoard.SalesComparisonFragment;

import java.util.Calendar;

@Keep
public class SalesComparisionBarChartRegion extends SalesComparisonFragment {


    /**
     * Requests the current month-to-date figures only while mtdDataSetMap is null; after it is
     * set, calls return without sending.
     */
    @Override
    public void currentYearMtd() {

        if (mtdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
            drateTorPost.setModuleId("xmwpolycab");
            drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFirstDayOfMonth());
            drateTorPost.getPostData().put("TO_DATE", XmwUtils.getCurrentDate());
            // Logs the serialized request at error level, showing the adapter id and dates
            // actually sent.
            Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, currentYearMtd.............................." + drateTorPost.toJson().toString());
            new ReportRequest(drateTorPost, "currentYearMtd", this).sendReportQuietly(activity);
        }
    }

    /**
     * Combines today's day and month with the caller's year. On 28 February with year "2024",
     * MONTH is 1, so month is 2, producing "1/2/2024" to "28/2/2024".
     */
    @Override
    public void currentYearMtd(String year) {
        if (mtdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
            drateTorPost.setModuleId("xmwpolycab");

            Calendar calender = Calendar.getInstance();
            int day = calender.get(Calendar.DAY_OF_MONTH);
            // The +1 converts Calendar's zero-based month to the usual 1 to 12.
            int month = calender.get(Calendar.MONTH) + 1;

            // year goes into the string without validation, so a null year becomes the text
            // "null"; no leading zeros are added.
            drateTorPost.getPostData().put("TO_DATE", day + "/" + month + "/" + year);
            drateTorPost.getPostData().put("FROM_DATE", "1"
                    + "/" + month + "/" + year);

            Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, currentYearMtd(year).............................." + drateTorPost.toJson().toString());
            // Sent under label currentYearMtd(Year), separate from currentYearMtd used by the
            // no-argument method.
            new ReportRequest(drateTorPost, "currentYearMtd(Year)", this).sendReportQuietly(activity);
        }
    }

    /**
     * Guarded by ytdDataSetMap; the range is the current fiscal year start to today, both from
     * XmwUtils.
     */
    @Override
    public void currentYearYtd() {

        if (ytdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
            drateTorPost.setModuleId("xmwpolycab");
            drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFiscalYearStartDateCurrent());
            drateTorPost.getPostData().put("TO_DATE", XmwUtils.getCurrentDate());
            Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, currentYearYtd.............................." + drateTorPost.toJson().toString());
            new ReportRequest(drateTorPost, "currentYearYtd", this).sendReportQuietly(activity);
        }
    }

    /**
     * Asks for one full fiscal year. fromyear "2024" and toyear "2025" give "1/4/2024" to
     * "31/3/2025". The label is the same currentYearYtd as the no-argument form.
     */
    @Override
    public void currentYearYtd(String fromyear, String toyear) {

        if (ytdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
            drateTorPost.setModuleId("xmwpolycab");
            drateTorPost.getPostData().put("TO_DATE", "31/3/" + toyear);
            drateTorPost.getPostData().put("FROM_DATE", "1/4/" + fromyear);
            Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, currentYearYtd(fromyear, toyear).............................." + drateTorPost.toJson().toString());
            new ReportRequest(drateTorPost, "currentYearYtd", this).sendReportQuietly(activity);
        }
    }

    /**
     * Has no data-map guard, so each call sends again; both dates are produced by XmwUtils.
     */
    @Override
    public void getLastYearMtd() {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
        drateTorPost.setModuleId("xmwpolycab");


        drateTorPost.getPostData().put("TO_DATE", XmwUtils.formatDateYearAgo());
        drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFirstDayOfMonthLastYear());
        Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, getLastYearMtd.............................." + drateTorPost.toJson().toString());
        new ReportRequest(drateTorPost, "getLastYearMtd", this).sendReportQuietly(activity);
    }

    /**
     * Uses the year as passed, with today's day and month and no subtraction. Year "2023" on 28
     * February gives "1/2/2023" to "28/2/2023".
     */
    @Override
    public void getLastYearMtd(String year) {

        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
        drateTorPost.setModuleId("xmwpolycab");

        Calendar calender = Calendar.getInstance();
        int day = calender.get(Calendar.DAY_OF_MONTH);
        int month = calender.get(Calendar.MONTH) + 1;

        drateTorPost.getPostData().put("TO_DATE", day + "/" + month + "/" + year);
        drateTorPost.getPostData().put("FROM_DATE", "1"
                + "/" + month + "/" + year);


        Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, getLastYearMtd(year).............................." + drateTorPost.toJson().toString());
        // Uses the same getLastYearMtd label as the no-argument method.
        new ReportRequest(drateTorPost, "getLastYearMtd", this).sendReportQuietly(activity);
    }

    /**
     * Always sends, starting from getFiscalYearStartDate rather than
     * getFiscalYearStartDateCurrent.
     */
    @Override
    public void getLastYearYtd() {


        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
        drateTorPost.setModuleId("xmwpolycab");


        drateTorPost.getPostData().put("TO_DATE", XmwUtils.formatDateOneYearBack());
        drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFiscalYearStartDate());
        Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, getLastYearYtd.............................." + drateTorPost.toJson().toString());
        new ReportRequest(drateTorPost, "getLastYearYtd", this).sendReportQuietly(activity);
    }

    @Override
    public void getLastYearYtd(String fromyear, String toyear) {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.getPostData().put("CUSTOMER_ACCOUNT", "59669");
        drateTorPost.setModuleId("xmwpolycab");
        // Parsing with Integer.valueOf means a null or non-numeric year throws
        // NumberFormatException before anything is logged or sent.
        int lastToYearInt = Integer.valueOf(toyear);
        int lastFromYearInt = Integer.valueOf(fromyear);

        // Moves both years back one. fromyear "2024" and toyear "2025" give FROM_DATE "1/4/2023"
        // and TO_DATE "31/3/2024".
        drateTorPost.getPostData().put("TO_DATE", "31/3/" + (lastToYearInt - 1));
        drateTorPost.getPostData().put("FROM_DATE", "1/4/" + (lastFromYearInt - 1));
        Log.e("SalesComparisionBarChartRegional", "Request - drateTorPost, getLastYearYtd(fromyear, toyear).............................." + drateTorPost.toJson().toString());
        new ReportRequest(drateTorPost, "getLastYearYtd", this).sendReportQuietly(activity);
    }


}
