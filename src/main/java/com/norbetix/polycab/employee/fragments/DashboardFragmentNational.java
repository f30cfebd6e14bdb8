/*
 * Builds the dashboard's server requests for the national view, using BU-wise adapters. Every hook
 * shows its progress view and fills a fresh DrateTorPost with an adapter id, type "CLASSLOADER"
 * and module "xmwpolycab". Where the figure covers a period it adds a FROM_DATE and TO_DATE pair,
 * then passes the request with a tag string to the inherited fetchColumnData.
 */
package com.norbetix.polycab.employee.fragments;

import android.view.View;

import app.util.AppUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;

public class DashboardFragmentNational extends DashboardFragment {


    @Override
    protected void setOutstandingAmount() {
        credit_progress.setVisibility(View.VISIBLE);
        // Each call overwrites the inherited outstanding field with a new request that has no date
        // keys.
        drateTorPostOutstanding = new DrateTorPost();
        drateTorPostOutstanding.setAdapterId("DR_NATIONAL_PAYMENT_OUTSTANDING_BU_WISE");
        drateTorPostOutstanding.setDocDesc("Customer Wise sales of a sales person");
        drateTorPostOutstanding.setDocId("DR_NATIONAL_PAYMENT_OUTSTANDING");
        drateTorPostOutstanding.setAdapterType("CLASSLOADER");
        drateTorPostOutstanding.setModuleId("xmwpolycab");

        fetchColumnData(drateTorPostOutstanding, "fetchOutstanding");
    }

    /**
     * Overdue request for the order-pendency view, held in the inherited overdue field, tagged
     * "fetchOrderData" and sent without dates.
     */
    protected void getOrderDetail() {
        order_pendency_progress.setVisibility(View.VISIBLE);
        drateTorPostOverdue = new DrateTorPost();
        drateTorPostOverdue.setAdapterId("DR_NATIONAL_OVERDUE_BU_WISE");
        drateTorPostOverdue.setAdapterType("CLASSLOADER");
        drateTorPostOverdue.setModuleId("xmwpolycab");
        drateTorPostOverdue.setDocDesc("pending appreciation");
        fetchColumnData(drateTorPostOverdue, "fetchOrderData");
    }

    @Override
    protected void setSalesAggrigateData() {
        // Reset before the three sales requests go out, so the inherited counter starts this round
        // at zero.
        requestCount = 0;
        sales_progress.setVisibility(View.VISIBLE);
        scheme_progress.setVisibility(View.VISIBLE);

        DrateTorPost drateTorPostFDT = new DrateTorPost();
        DrateTorPost drateTorPostMDT = new DrateTorPost();
        DrateTorPost drateTorPostYDT = new DrateTorPost();

        drateTorPostFDT.setAdapterId("DR_NATIONAL_SALES_BU");
        drateTorPostFDT.setAdapterType("CLASSLOADER");
        drateTorPostFDT.setModuleId("xmwpolycab");
        // Today as both bounds gives a single-day range.
        drateTorPostFDT.getPostData().put("FROM_DATE", AppUtils.getCurrentDate());
        drateTorPostFDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        drateTorPostMDT.setAdapterId("DR_NATIONAL_SALES_BU");
        drateTorPostMDT.setAdapterType("CLASSLOADER");
        drateTorPostMDT.setModuleId("xmwpolycab");
        // Runs from the first of this month; for month "11" and year N, FROM_DATE is "01/11/N".
        drateTorPostMDT.getPostData().put("FROM_DATE", "01" + "/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        drateTorPostMDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        drateTorPostYDT.setAdapterId("DR_NATIONAL_SALES_BU");
        drateTorPostYDT.setAdapterType("CLASSLOADER");
        drateTorPostYDT.setModuleId("xmwpolycab");

        // Financial year starts on 1 April; January to March belong to the previous year's one
        String financialYear;
        // The check needs zero-padded months. With month "03" and year N the start is "01/04/"
        // followed by N-1; with month "10" it is "01/04/N". Integer.valueOf fails with
        // NumberFormatException on a non-numeric year.
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03")) {
            financialYear = "01/04/" + String.valueOf(Integer.valueOf(AppUtils.getCurrentYear()) - 1);
        } else {
            financialYear = "01/04/" + AppUtils.getCurrentYear();
        }
        drateTorPostYDT.getPostData().put("FROM_DATE", financialYear);
        drateTorPostYDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        // Issued one after another, each with its own tag; only FROM_DATE differs between them.
        fetchColumnData(drateTorPostFDT, "fetchFDTData");
        fetchColumnData(drateTorPostMDT, "fetchMDTData");
        fetchColumnData(drateTorPostYDT, "fetchYDTData");
    }

    protected void setSalesAggrigateDataBUWise() {
        sales_bu_progress.setVisibility(View.VISIBLE);

        // Reuses the sales adapter with just the financial-year range and keeps the request in an
        // inherited field, unlike the three local ones above.
        drateTorPostBuWise = new DrateTorPost();
        drateTorPostBuWise.setAdapterId("DR_NATIONAL_SALES_BU");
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
