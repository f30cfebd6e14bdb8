/*
 * Overrides the eight SalesComparisonFragment request methods so that each one builds a
 * DrateTorPost for adapter DR_NATIONAL_SALES_BU, with type CLASSLOADER and module xmwpolycab.
 * Unlike the other fragments here, it puts no CUSTOMER_ACCOUNT into the post data, only FROM_DATE
 * and TO_DATE. Each request is logged as JSON and sent through ReportRequest with a label and this
 * fragment, using the inherited activity. The current-year methods do nothing once the inherited
 * mtdDataSetMap or ytdDataSetMap is non-null, while the last-year methods send on every call.
 * Dates built here are unpadded day/month/year, and fiscal years span 1 April to 31 March.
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
public class SalesComparisionBarChartNationalAll extends SalesComparisonFragment {


    /**
     * Sends the national month-to-date request only if mtdDataSetMap has not been set yet. The
     * range is first of the month to today, both taken from XmwUtils.
     */
    @Override
    public void currentYearMtd() {
        if (mtdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.setModuleId("xmwpolycab");
            drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFirstDayOfMonth());
            drateTorPost.getPostData().put("TO_DATE", XmwUtils.getCurrentDate());
            // Writes the full request JSON to the log at error level before sending.
            Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, currentYearMtd.............................." + drateTorPost.toJson().toString());
            new ReportRequest(drateTorPost, "currentYearMtd", this).sendReportQuietly(activity);
        }
    }

    /**
     * Derives the month-to-date range for the given year from today's calendar. On 15 October with
     * year "2022", MONTH is 9, so month is 10, giving FROM_DATE "1/10/2022" and TO_DATE
     * "15/10/2022".
     */
    @Override
    public void currentYearMtd(String year) {
        if (mtdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.setModuleId("xmwpolycab");

            Calendar calender = Calendar.getInstance();
            int day = calender.get(Calendar.DAY_OF_MONTH);
            // Adds 1 because Calendar.MONTH is zero-based.
            int month = calender.get(Calendar.MONTH) + 1;

            // year is concatenated unchecked, and day and month appear without leading zeros, for
            // example "5/6/2022".
            drateTorPost.getPostData().put("TO_DATE", day + "/" + month + "/" + year);
            drateTorPost.getPostData().put("FROM_DATE", "1"
                    + "/" + month + "/" + year);

            Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, currentYearMtd(year).............................." + drateTorPost.toJson().toString());
            // Its label, currentYearMtd(Year), is distinct from the no-argument form's
            // currentYearMtd.
            new ReportRequest(drateTorPost, "currentYearMtd(Year)", this).sendReportQuietly(activity);
        }
    }

    /**
     * Skips the request once ytdDataSetMap is non-null; otherwise it asks for the current fiscal
     * year start to today.
     */
    @Override
    public void currentYearYtd() {
        if (ytdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.setModuleId("xmwpolycab");
            drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFiscalYearStartDateCurrent());
            drateTorPost.getPostData().put("TO_DATE", XmwUtils.getCurrentDate());
            Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, currentYearYtd.............................." + drateTorPost.toJson().toString());
            new ReportRequest(drateTorPost, "currentYearYtd", this).sendReportQuietly(activity);
        }
    }

    /**
     * Builds a full fiscal-year range from strings. fromyear "2022" and toyear "2023" give
     * "1/4/2022" to "31/3/2023". The label matches the no-argument currentYearYtd.
     */
    @Override
    public void currentYearYtd(String fromyear, String toyear) {
        if (ytdDataSetMap == null) {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
            drateTorPost.setAdapterType("CLASSLOADER");
            drateTorPost.setModuleId("xmwpolycab");
            drateTorPost.getPostData().put("TO_DATE", "31/3/" + toyear);
            drateTorPost.getPostData().put("FROM_DATE", "1/4/" + fromyear);
            Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, currentYearYtd(fromyear, toyear).............................." + drateTorPost.toJson().toString());
            new ReportRequest(drateTorPost, "currentYearYtd", this).sendReportQuietly(activity);
        }
    }

    /**
     * Has no guard on a data map, so repeated calls send repeated requests; XmwUtils supplies both
     * dates.
     */
    @Override
    public void getLastYearMtd() {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.setModuleId("xmwpolycab");
        drateTorPost.getPostData().put("TO_DATE", XmwUtils.formatDateYearAgo());
        drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFirstDayOfMonthLastYear());
        Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, getLastYearMtd.............................." + drateTorPost.toJson().toString());
        new ReportRequest(drateTorPost, "getLastYearMtd", this).sendReportQuietly(activity);
    }

    /**
     * Keeps today's day and month and inserts year exactly as given, without subtracting one. Year
     * "2022" on 5 June gives "1/6/2022" to "5/6/2022".
     */
    @Override
    public void getLastYearMtd(String year) {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.setModuleId("xmwpolycab");

        Calendar calender = Calendar.getInstance();
        int day = calender.get(Calendar.DAY_OF_MONTH);
        int month = calender.get(Calendar.MONTH) + 1;

        drateTorPost.getPostData().put("TO_DATE", day + "/" + month + "/" + year);
        drateTorPost.getPostData().put("FROM_DATE", "1"
                + "/" + month + "/" + year);
        Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, getLastYearMtd(year).............................." + drateTorPost.toJson().toString());
        new ReportRequest(drateTorPost, "getLastYearMtd", this).sendReportQuietly(activity);
    }

    /**
     * Always sends. The start date comes from getFiscalYearStartDate, not from the
     * getFiscalYearStartDateCurrent used by currentYearYtd().
     */
    @Override
    public void getLastYearYtd() {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.setModuleId("xmwpolycab");
        drateTorPost.getPostData().put("TO_DATE", XmwUtils.formatDateOneYearBack());
        drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getFiscalYearStartDate());
        Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, getLastYearYtd.............................." + drateTorPost.toJson().toString());
        new ReportRequest(drateTorPost, "getLastYearYtd", this).sendReportQuietly(activity);
    }

    @Override
    public void getLastYearYtd(String fromyear, String toyear) {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterId("DR_NATIONAL_SALES_BU");
        drateTorPost.setAdapterType("CLASSLOADER");
        drateTorPost.setModuleId("xmwpolycab");
        // Both strings are parsed with Integer.valueOf, which throws NumberFormatException if
        // either is null or not an integer; in that case no request is sent.
        int lastToYearInt = Integer.valueOf(toyear);
        int lastFromYearInt = Integer.valueOf(fromyear);

        // Subtracts one from each year. fromyear "2022" and toyear "2023" yield FROM_DATE
        // "1/4/2021" and TO_DATE "31/3/2022".
        drateTorPost.getPostData().put("TO_DATE", "31/3/" + (lastToYearInt - 1));
        drateTorPost.getPostData().put("FROM_DATE", "1/4/" + (lastFromYearInt - 1));
        Log.e("SalesComparisionBarChartNationalAll", "Request - drateTorPost, getLastYearYtd(fromyear, toyear).............................." + drateTorPost.toJson().toString());
        new ReportRequest(drateTorPost, "getLastYearYtd", this).sendReportQuietly(activity);
    }


}
