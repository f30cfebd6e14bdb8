/*
 * Builds the dashboard's server requests for the region view, using state-wise adapters. Each hook
 * makes a progress view visible and creates a new DrateTorPost with adapter id, type "CLASSLOADER"
 * and module "xmwpolycab". Period figures also get FROM_DATE and TO_DATE entries, and the request
 * then goes to the inherited fetchColumnData along with a tag string.
 */
package com.norbetix.polycab.employee.fragments;

import android.view.View;

import app.util.AppUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;

public class DashboardFragmentRegion extends DashboardFragment {


    @Override
    protected void setOutstandingAmount() {
        credit_progress.setVisibility(View.VISIBLE);
        // A new request replaces the inherited outstanding field on every call; its post data
        // holds no date range.
        drateTorPostOutstanding = new DrateTorPost();
        drateTorPostOutstanding.setAdapterId("DR_BU_REGION_PAYMENT_OUTSTANDING_STATE_WISE");
        drateTorPostOutstanding.setDocDesc("Customer Wise sales of a sales person");
        drateTorPostOutstanding.setDocId("DR_NATIONAL_PAYMENT_OUTSTANDING");
        drateTorPostOutstanding.setAdapterType("CLASSLOADER");
        drateTorPostOutstanding.setModuleId("xmwpolycab");

        fetchColumnData(drateTorPostOutstanding, "fetchOutstanding");
    }

    /**
     * Builds the overdue request shown under the order-pendency progress view. It is stored in the
     * inherited overdue field and tagged "fetchOrderData", with no dates.
     */
    protected void getOrderDetail() {
        order_pendency_progress.setVisibility(View.VISIBLE);
        drateTorPostOverdue = new DrateTorPost();
        drateTorPostOverdue.setAdapterId("DR_BU_REGION_OVERDUE_STATE_WISE");
        drateTorPostOverdue.setAdapterType("CLASSLOADER");
        drateTorPostOverdue.setModuleId("xmwpolycab");
        drateTorPostOverdue.setDocDesc("pending appreciation");
        fetchColumnData(drateTorPostOverdue, "fetchOrderData");
    }


    @Override
    protected void setSalesAggrigateData() {
        // Cleared at the start of each round so the inherited counter does not carry over from a
        // previous call.
        requestCount = 0;
        sales_progress.setVisibility(View.VISIBLE);
        scheme_progress.setVisibility(View.VISIBLE);

        DrateTorPost drateTorPostFDT = new DrateTorPost();
        DrateTorPost drateTorPostMDT = new DrateTorPost();
        DrateTorPost drateTorPostYDT = new DrateTorPost();

        drateTorPostFDT.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPostFDT.setAdapterType("CLASSLOADER");
        drateTorPostFDT.setModuleId("xmwpolycab");
        // With today as both FROM_DATE and TO_DATE, this request spans one day.
        drateTorPostFDT.getPostData().put("FROM_DATE", AppUtils.getCurrentDate());
        drateTorPostFDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        drateTorPostMDT.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPostMDT.setAdapterType("CLASSLOADER");
        drateTorPostMDT.setModuleId("xmwpolycab");
        // The range opens on the 1st of the current month; month "05" and year N produce
        // "01/05/N".
        drateTorPostMDT.getPostData().put("FROM_DATE", "01" + "/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        drateTorPostMDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        drateTorPostYDT.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPostYDT.setAdapterType("CLASSLOADER");
        drateTorPostYDT.setModuleId("xmwpolycab");

        // Financial year starts on 1 April; January to March belong to the previous year's one
        String financialYear;
        // Only the strings "01", "02" and "03" take the first branch: month "01" with year N
        // yields "01/04/" and N-1, while month "06" yields "01/04/N". A year string that is not
        // numeric makes Integer.valueOf throw NumberFormatException.
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03")) {
            financialYear = "01/04/" + String.valueOf(Integer.valueOf(AppUtils.getCurrentYear()) - 1);
        } else {
            financialYear = "01/04/" + AppUtils.getCurrentYear();
        }
        drateTorPostYDT.getPostData().put("FROM_DATE", financialYear);
        drateTorPostYDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        // The three requests share one adapter and are sent back to back, told apart by FROM_DATE
        // and tag.
        fetchColumnData(drateTorPostFDT, "fetchFDTData");
        fetchColumnData(drateTorPostMDT, "fetchMDTData");
        fetchColumnData(drateTorPostYDT, "fetchYDTData");
    }

    protected void setSalesAggrigateDataBUWise() {
        sales_bu_progress.setVisibility(View.VISIBLE);

        // Same state-wise adapter as the sales requests, but limited to the financial-year range
        // and kept in an inherited field rather than a local.
        drateTorPostBuWise = new DrateTorPost();
        drateTorPostBuWise.setAdapterId("DR_BU_SALES_STATE_WISE");
        drateTorPostBuWise.setAdapterType("CLASSLOADER");
        drateTorPostBuWise.setModuleId("xmwpolycab");

        String financialYear;
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03")) {
            financialYear = "01/04/" + String.valueOf(Integer.valueOf(AppUtils.getCurrentYear()) - 1);
        } else {
            financialYear = "01/04/" + AppUtils.getCurrentYear();
        }
        drateTorPostBuWise.getPostData().put("FROM_DATE", financialYear);
        drateTorPostBuWise.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        fetchColumnData(drateTorPostBuWise, "fetchSalesBUWise");
    }
}
