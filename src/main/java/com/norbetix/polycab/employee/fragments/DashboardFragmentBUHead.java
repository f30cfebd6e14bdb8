/*
 * Builds the dashboard's server requests for the business-unit head, using region-wise adapters.
 * Each hook shows its progress view and fills a new DrateTorPost with an adapter id, the
 * "CLASSLOADER" type and module "xmwpolycab". Where the figure covers a period it also adds
 * FROM_DATE and TO_DATE, then hands the request with a tag string to the inherited
 * fetchColumnData.
 */
package com.norbetix.polycab.employee.fragments;

import android.view.View;

import app.util.AppUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;

public class DashboardFragmentBUHead extends DashboardFragment {


    @Override
    protected void setOutstandingAmount() {
        credit_progress.setVisibility(View.VISIBLE);
        // Replaces the inherited request field on each call; no date range is put into its post
        // data.
        drateTorPostOutstanding = new DrateTorPost();
        drateTorPostOutstanding.setAdapterId("DR_BU_PAYMENT_OUTSTANDING_REGION_WISE");
        drateTorPostOutstanding.setDocDesc("Customer Wise sales of a sales person");
        drateTorPostOutstanding.setDocId("DR_NATIONAL_PAYMENT_OUTSTANDING");
        drateTorPostOutstanding.setAdapterType("CLASSLOADER");
        drateTorPostOutstanding.setModuleId("xmwpolycab");

        fetchColumnData(drateTorPostOutstanding, "fetchOutstanding");
    }



    /**
     * Overdue request, stored in the inherited overdue field and tagged "fetchOrderData"; like the
     * outstanding one, it sends no dates.
     */
    protected void getOrderDetail() {
        order_pendency_progress.setVisibility(View.VISIBLE);
        drateTorPostOverdue = new DrateTorPost();
        drateTorPostOverdue.setAdapterId("DR_BU_OVERDUE_REGION_WISE");
        drateTorPostOverdue.setAdapterType("CLASSLOADER");
        drateTorPostOverdue.setModuleId("xmwpolycab");
        drateTorPostOverdue.setDocDesc("pending appreciation");
        fetchColumnData(drateTorPostOverdue, "fetchOrderData");
    }

    @Override
    protected void setSalesAggrigateData() {
        // The inherited counter is cleared each time this round of three sales requests starts.
        requestCount = 0;
        sales_progress.setVisibility(View.VISIBLE);
        scheme_progress.setVisibility(View.VISIBLE);

        DrateTorPost drateTorPostFDT = new DrateTorPost();
        DrateTorPost drateTorPostMDT = new DrateTorPost();
        DrateTorPost drateTorPostYDT = new DrateTorPost();

        drateTorPostFDT.setAdapterId("DR_BU_SALES_REGION_WISE");
        drateTorPostFDT.setAdapterType("CLASSLOADER");
        drateTorPostFDT.setModuleId("xmwpolycab");
        // Equal FROM_DATE and TO_DATE limit this request to today.
        drateTorPostFDT.getPostData().put("FROM_DATE", AppUtils.getCurrentDate());
        drateTorPostFDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        drateTorPostMDT.setAdapterId("DR_BU_SALES_REGION_WISE");
        drateTorPostMDT.setAdapterType("CLASSLOADER");
        drateTorPostMDT.setModuleId("xmwpolycab");
        // Covers day 01 of the current month to today; month "07" and year N give FROM_DATE
        // "01/07/N".
        drateTorPostMDT.getPostData().put("FROM_DATE", "01" + "/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        drateTorPostMDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        drateTorPostYDT.setAdapterId("DR_BU_SALES_REGION_WISE");
        drateTorPostYDT.setAdapterType("CLASSLOADER");
        drateTorPostYDT.setModuleId("xmwpolycab");

        // Financial year starts on 1 April; January to March belong to the previous year's one
        String financialYear;
        // Matches only zero-padded month strings: month "02" with year N gives "01/04/" plus N-1,
        // and month "04" gives "01/04/N". A non-numeric year makes Integer.valueOf throw
        // NumberFormatException.
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03")) {
            financialYear = "01/04/" + String.valueOf(Integer.valueOf(AppUtils.getCurrentYear()) - 1);
        } else {
            financialYear = "01/04/" + AppUtils.getCurrentYear();
        }
        drateTorPostYDT.getPostData().put("FROM_DATE", financialYear);
        drateTorPostYDT.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        // All three use the same adapter and differ only in FROM_DATE and in their tags.
        fetchColumnData(drateTorPostFDT, "fetchFDTData");
        fetchColumnData(drateTorPostMDT, "fetchMDTData");
        fetchColumnData(drateTorPostYDT, "fetchYDTData");
    }

    protected void setSalesAggrigateDataBUWise() {
        sales_bu_progress.setVisibility(View.VISIBLE);

        // Uses the same adapter as the sales requests, but sends only the financial-year range and
        // keeps the object in an inherited field.
        drateTorPostBuWise = new DrateTorPost();
        drateTorPostBuWise.setAdapterId("DR_BU_SALES_REGION_WISE");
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
