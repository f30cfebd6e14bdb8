/*
 * Role-aware version of the dashboard. It restores the sales, business-unit sales, outstanding,
 * collection and overdue cards from replies cached in DashBoardSingleton, and starts a fresh
 * request for any section that has nothing cached. setSalesAggrigateData sends five sales
 * requests: yesterday, today, last month to date, month to date and year to date. Their replies
 * reach postSuccess by tag, in any order, and each sets a flag. When the sales, outstanding and
 * overdue flags are all set, progress is hidden, the flags are cleared and the sync label is
 * written. The year-to-date reply also drives the business-unit sales pager.
 */
package com.norbetix.polycab.employee.fragments;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppUtils;

import com.norbetix.polycab.employee.dashboardViewPager.BusinessUnitCardPagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.CreditExposurePagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.OutstandingChartPagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.OverdueChartPagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.SalesAggregatePagerAdapter;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.polycab.employee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DashboardFragmentRole extends DashboardFragment{


    /**
     * Outer container of the business-unit collection card, bound in initialiseExtraAddedVariables
     * and used only in the role check of checkIfSingletonHasResponses.
     */
    View bu_collection_card_parent;
    /**
     * Root view inflated by getLayout and stored by initialiseExtraAddedVariables; the local
     * variable of the same name in getLayout shadows it.
     */
    View m_RootView;



    /**
     * Shows the business-unit sales pager from the year-to-date reply when the table has more than
     * one row; a one-row table is treated like an empty one and gets the no-data card. Rows and
     * reply are cached in DashBoardSingleton so checkIfSingletonHasResponses can rebuild the pager
     * later without a new request.
     */
    private void handleSalesBUWiseResponse(ReportPostResponse responsePost)
    {
        ArrayList<ArrayList<String>> recordsInTable = responsePost.getTableData();
        if (recordsInTable.size() > 1) {
            sales_bu_progress.setVisibility(View.GONE);
            card_sales_bu.setVisibility(View.GONE);
            sales_bu_pager.setVisibility(View.VISIBLE);
            DashBoardSingleton.getInstance().setSalesBuWise(recordsInTable);
            DashBoardSingleton.getInstance().setSalesBuWiseReportResponse(responsePost);
            // drateTorPostBuWise is the YTD request set in setSalesAggrigateData, so the pager
            // carries the query behind these rows.
            salesBuWiseViewPager = new CreditExposurePagerAdapter(activity, recordsInTable, responsePost,drateTorPostBuWise);
            sales_bu_pager.setAdapter(salesBuWiseViewPager);
        } else {
            card_sales_bu.setVisibility(View.VISIBLE);
            sales_bu_pager.setVisibility(View.GONE);
            sales_bu_progress.setVisibility(View.GONE);
            tv_sales_bu_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void checkIfSingletonHasResponses() {
        Log.e("DashboardFragmentRole","checkIfSingletonHasResponses...........");
        if (DashBoardSingleton.getInstance().getSalesAggregateJson() != null) {
            Log.e("DashboardFragmentRole","DashBoardSingleton.getInstance().getSalesAggregateJson() != null");
            requestCount = 0;
            tv_no_data.setVisibility(View.GONE);
            card_sales.setVisibility(View.GONE);
            card_scheme.setVisibility(View.GONE);
            sales_aggregate_pager.setVisibility(View.VISIBLE);
            // Keeps the pager's state out of its parent's saved state, so the rebuilt view starts
            // from the new adapter rather than a restored page.
            sales_aggregate_pager.setSaveFromParentEnabled(false);
            salesViewPager = new SalesAggregatePagerAdapter(activity, mContext, DashBoardSingleton.getInstance().getSalesAggregateJson());
            // Tabs are linked before the adapter is set; with autoRefresh true the TabLayout
            // follows later adapter changes.
            tabLayout.setupWithViewPager(sales_aggregate_pager, true);
            sales_aggregate_pager.setAdapter(salesViewPager);

            if (DashBoardSingleton.getInstance().getSalesBuWise() != null) {
                sales_bu_progress.setVisibility(View.GONE);
                card_sales_bu.setVisibility(View.GONE);
                sales_bu_pager.setVisibility(View.VISIBLE);
                // The request comes from DashBoardSingleton, where setSalesAggrigateData stored
                // the year-to-date query behind these rows.
                salesBuWiseViewPager = new CreditExposurePagerAdapter(activity, DashBoardSingleton.getInstance().getSalesBuWise(), DashBoardSingleton.getInstance().getSalesBuWiseReportResponse(), DashBoardSingleton.getInstance().getDrateTorPostBUWise());
                sales_bu_pager.setAdapter(salesBuWiseViewPager);
            } else {
                card_sales_bu.setVisibility(View.VISIBLE);
                sales_bu_pager.setVisibility(View.GONE);
                sales_bu_progress.setVisibility(View.GONE);
                tv_sales_bu_no_data.setVisibility(View.VISIBLE);
            }
            if (singleTon.getPackLabel() != null) {
                progress_bar.setVisibility(View.INVISIBLE);
                last_sync_time.setVisibility(View.VISIBLE);
                if (singleTon.getPackLabel() != null) {
                    progress_bar.setVisibility(View.INVISIBLE);
                    last_sync_time.setVisibility(View.VISIBLE);
                    // The label is built from the device clock at this moment; the stored pack
                    // label only decides whether it is shown. On day 1 at 10:15:00 it shows the
                    // last day of the previous month at 10:15:00 with pattern d MMM. On other days
                    // it shows now with pattern d, MMM, which has a comma after the day.
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    String value="";
                    if(calendar.get(Calendar.DATE)==1)
                    {
                        calendar.add(Calendar.DATE,-1);
                        SimpleDateFormat newDateFormat = new SimpleDateFormat("d MMM, HH:mm:ss");
                        value = "Sales as on: " + newDateFormat.format(calendar.getTime());
                    }
                    else
                    {
                        SimpleDateFormat newDateFormat = new SimpleDateFormat("d, MMM, HH:mm:ss");
                        value = "Sales as on: " + newDateFormat.format(calendar.getTime());
                    }

                    last_sync_time.setText(value);
                }
            }
        }
        else {
            Log.e("DashboardFragmentRole","DashBoardSingleton.getInstance().getSalesAggregateJson() = null");
            // Nothing cached, so all five sales requests start; the year-to-date one also brings
            // back business-unit sales.
            setSalesAggrigateData();
        }

        if (DashBoardSingleton.getInstance().getOutstandingJson() != null) {
            credit_progress.setVisibility(View.GONE);
            outstanding.setVisibility(View.GONE);
            outstanding_pager.setVisibility(View.VISIBLE);
            // Uses the request held in this fragment's drateTorPostOutstanding, not one taken from
            // the singleton.
            outstandingViewPager = new OutstandingChartPagerAdapter(activity, DashBoardSingleton.getInstance().getOutstandingJson(), DashBoardSingleton.getInstance().getOutstandingReportResponse(), drateTorPostOutstanding);
            outstanding_pager.setAdapter(outstandingViewPager);
        } else {
            setOutstandingAmount();
        }


        // Only NATIONAL_ALL and BU_HEAD see business-unit collection. Other roles also hide the
        // parent container so no empty space is left. getPriceLabel() must not be null here.
        if(singleTon.getPriceLabel().equals("NATIONAL_ALL") || singleTon.getPriceLabel().equals("BU_HEAD"))
        {
            if(DashBoardSingleton.getInstance().getReportPostResponseCollectionBu()!=null)
            {
                collection_bu_progress_bar.setVisibility(View.GONE);
                collection_bu_card.setVisibility(View.GONE);
                collection_bu_pager.setVisibility(View.VISIBLE);
                ReportPostResponse responsePost = DashBoardSingleton.getInstance().getReportPostResponseCollectionBu();
                // The argument order here is rows, then request, then reply, unlike the other
                // pager adapters.
                collectionBuViewPager = new BusinessUnitCardPagerAdapter(activity, responsePost.getTableData(), drateTorPostCollectionBu, responsePost);
                collection_bu_pager.setAdapter(collectionBuViewPager);
            }
            else
            {
                setCollectionBu();
            }
        }
        else
        {
            collection_bu_card.setVisibility(View.GONE);
            collection_bu_progress_bar.setVisibility(View.GONE);
            collection_bu_pager.setVisibility(View.GONE);
            bu_collection_card_parent.setVisibility(View.GONE);
        }


        if (DashBoardSingleton.getInstance().getOverdueJson() != null) {
            card_order.setVisibility(View.GONE);
            order_pendency_progress.setVisibility(View.GONE);
            overdue_pager.setVisibility(View.VISIBLE);
            tv_order_no_data.setVisibility(View.GONE);
            orderViewPager = new OverdueChartPagerAdapter(activity, DashBoardSingleton.getInstance().getOverdueJson(), DashBoardSingleton.getInstance().getOverdueReportResponse(), drateTorPostOverdue);
            overdue_pager.setAdapter(orderViewPager);
        } else {
            getOverdue();
        }

    }

    @Override
    public View getLayout(LayoutInflater inflater, ViewGroup viewGroup) {
        // This local shadows the field; initialiseExtraAddedVariables assigns the field.
        View m_RootView = inflater.inflate(R.layout.dashboard_fragment_role, viewGroup, false);
        // Binds the role-only views right after inflation, so they are set before
        // checkIfSingletonHasResponses or postSuccess reads them.
        initialiseExtraAddedVariables(m_RootView);
        return m_RootView;
    }

    /**
     * Binds the business-unit sales and collection views this class uses and keeps the root view.
     * Each id is looked up in the dashboard_fragment_role layout.
     */
    public void initialiseExtraAddedVariables(View m_RootView)
    {
        sales_bu_progress = m_RootView.findViewById(R.id.sales_bu_progress);
        tv_sales_bu_no_data = m_RootView.findViewById(R.id.tv_sales_bu_no_data);
        card_sales_bu = m_RootView.findViewById(R.id.card_sales_bu);
        sales_bu_pager = m_RootView.findViewById(R.id.sales_bu_pager);
        collection_bu_pager = m_RootView.findViewById(R.id.bu_collection_pager);
        collection_bu_card = m_RootView.findViewById(R.id.bu_collection_card);
        collection_bu_progress_bar = m_RootView.findViewById(R.id.bu_collection_progress);
        collection_bu_no_data = m_RootView.findViewById(R.id.bu_collection_no_data);
        collection_bu_dots = m_RootView.findViewById(R.id.bu_collectionDots);
        bu_collection_card_parent = m_RootView.findViewById(R.id.bu_collection_card_parent);
        this.m_RootView=m_RootView;
    }




    @Override
    public void postSuccess(DrateTorPost DFP, String tag, ReportPostResponse responsePost) {
        if ( tag.equals("fetchOverdue")) {
            System.out.println("Order Array 12***************************" + responsePost.getTableData().size());
            handleOverdueResponse(responsePost);
            flagOverdueResponse=true;
        }
        else if (tag.equals("fetchFDTData"))
        {
            Log.e("fetchFDTData", "Response................." + responsePost.getTableData().size());
            handleFTDResponse(responsePost);
            flagFTDResponse=true;
        }
        else if (tag.equals("fetchMDTData"))
        {
            Log.e("fetchMDTData", "Response....................."+ responsePost.getTableData().size());
            handleMTDResponse(responsePost);
            flagMTDResponse=true;
        }
        else if (tag.equals("fetchYDTData"))
        {
            Log.e("fetchYDTData", "Response..................." + responsePost.getTableData().size());
            handleYTDResponse(responsePost);
            handleSalesBUWiseResponse(responsePost);
            flagYTDResponse=true;
        }
        else if (tag.equals("fetchOutstanding"))
        {
            Log.e("fetchOutstanding", "Response...................."+ responsePost.getTableData().size());
            handleOutstandingResponse(responsePost);
            flagOutstandingResponse=true;
        }

        else if (tag.equals("fetchLMTDData"))
        {
            Log.e("fetchLMTDData", "Response................."+ responsePost.getTableData().size());
            handleLMTDResponse(responsePost);
            flagLMTDResponse=true;

        }
        else if (tag.equals("fetchLFDTData"))
        {
            Log.e("fetchLFDTData", "Response................."+ responsePost.getTableData().size());
            handleLFTDResponse(responsePost);
            flagLFTDResponse=true;

        }

        else if (tag.equals("fetchCollectionBu"))
        {
            Log.e("fetchCollectionBu", "Response................."+ responsePost.getTableData().size());
            handleCollectionBuResponse(responsePost);
            flagCollectionBu=true;
        }

        Log.e("DashboardFragment","flagLFTDResponse................."+flagLFTDResponse);
        Log.e("DashboardFragment","flagFTDResponse................."+flagFTDResponse);
        Log.e("DashboardFragment","flagLMTDResponse................."+flagLMTDResponse);
        Log.e("DashboardFragment","flagMTDResponse................."+flagMTDResponse);
        Log.e("DashboardFragment","flagYTDResponse................."+flagYTDResponse);
        Log.e("DashboardFragment","flagOutstandingResponse................."+flagOutstandingResponse);
        Log.e("DashboardFragment","flagOverdueResponse................."+flagOverdueResponse);
        Log.e("DashboardFragment","flagCollectionBu................."+flagCollectionBu);


        // Runs only once the seven sales, outstanding and overdue responses have arrived, in any
        // order; the collection card has its own progress. It hides progress, clears the flags for
        // the next refresh and records the sync time. If one request never succeeds, progress
        // stays visible.
        if(flagLFTDResponse && flagFTDResponse && flagLMTDResponse && flagMTDResponse && flagYTDResponse &&flagOutstandingResponse&&flagOverdueResponse)
        {
            progress_bar.setVisibility(View.INVISIBLE);
            flagLFTDResponse=false;
            flagFTDResponse=false;
            flagLMTDResponse=false;
            flagMTDResponse=false;
            flagYTDResponse=false;
            flagOutstandingResponse=false;
            flagOverdueResponse = false;
            flagCollectionBu = false;
            last_sync_time.setVisibility(View.VISIBLE);
            // Stores the current time as the pack label, which checkIfSingletonHasResponses tests
            // later to decide whether to show the sync label.
            singleTon.setPackLabel(AppUtils.getCurrentTime());
            if (singleTon.getPackLabel() != null) {
                progress_bar.setVisibility(View.INVISIBLE);
                last_sync_time.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                String value="";
                // Same rule as in checkIfSingletonHasResponses: on the first of a month the
                // previous day is shown.
                if(calendar.get(Calendar.DATE)==1)
                {
                    calendar.add(Calendar.DATE,-1);
                    SimpleDateFormat newDateFormat = new SimpleDateFormat("d MMM, HH:mm:ss");
                    value = "Sales as on: " + newDateFormat.format(calendar.getTime());
                }
                else
                {
                    SimpleDateFormat newDateFormat = new SimpleDateFormat("d, MMM, HH:mm:ss");
                    value = "Sales as on: " + newDateFormat.format(calendar.getTime());
                }

                last_sync_time.setText(value);
            }
        }
        // Merges once all five period maps of the round are in; a period with no sales leaves its
        // column empty.
        if(hashMapLFTD!=null)
        {
            if(hashMapFTD!=null)
            {
                if(hashMapLMTD!=null)
                {
                    if(hashMapMTD!=null)
                    {
                        if(hashMapYTD!=null)
                        {
                            mergeFtdMtdYtdResponse();
                        }
                    }
                }
            }
        }

        // When every period map is empty, the merge is called here as well, after the nested check
        // above may already have called it; if any map has entries, nothing more happens.
        if(hashMapLFTD.size() >0  ||  hashMapFTD.size()  >0  ||  hashMapLMTD.size() >0  ||  hashMapMTD.size()>0  ||  hashMapYTD.size()>0 )
        {
        }
        else
        {
            mergeFtdMtdYtdResponse();
        }
    }


    @Override
    protected void setSalesAggrigateData()
    {
        // Resets the inherited request counter for the new round.
        requestCount=0;

        sales_progress.setVisibility(View.VISIBLE);
        scheme_progress.setVisibility(View.VISIBLE);
        sales_bu_progress.setVisibility(View.VISIBLE);

        DrateTorPost report_ftd = new DrateTorPost();
        DrateTorPost report_mtd = new DrateTorPost();
        DrateTorPost report_ytd = new DrateTorPost();
        DrateTorPost report_lftd = new DrateTorPost();
        DrateTorPost report_lmtd = new DrateTorPost();
        report_ftd.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        report_ftd.setAdapterType("CLASSLOADER");
        report_ftd.setDocDesc("FTD");
        report_ftd.setModuleId("xmwpolycab");
        report_ftd.getPostData().put("FROM_DATE", AppUtils.getCurrentDate());
        report_ftd.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        report_mtd.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        report_mtd.setAdapterType("CLASSLOADER");
        report_mtd.setDocDesc("MTD");
        report_mtd.setModuleId("xmwpolycab");
        // Month to date runs from day 01 of the current month to today; getCurrentMonth gives a
        // two-digit string, as the comparisons with 01 to 03 below rely on.
        report_mtd.getPostData().put("FROM_DATE", "01/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        report_mtd.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        report_ytd.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        report_ytd.setAdapterType("CLASSLOADER");
        report_ytd.setDocDesc("YTD");
        report_ytd.setModuleId("xmwpolycab");
        // The financial year starts on 1 April
        String fromDate;
        // January to March belong to the year that began the previous April: month 02 in year Y
        // gives 01/04/(Y-1), while month 05 gives 01/04/Y.
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03"))
            fromDate = "01/04/" + (Integer.valueOf(AppUtils.getCurrentYear()) - 1);
        else
            fromDate = "01/04/" + AppUtils.getCurrentYear();
        report_ytd.getPostData().put("FROM_DATE", fromDate);
        report_ytd.getPostData().put("TO_DATE", AppUtils.getCurrentDate());

        // The YTD request is kept in both the field and the singleton, so the business-unit pager
        // built from the YTD reply carries this query now and after a restore.
        drateTorPostBuWise =report_ytd;
        DashBoardSingleton.getInstance().setDrateTorPostBUWise(drateTorPostBuWise);

        report_lftd.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        report_lftd.setAdapterType("CLASSLOADER");
        report_lftd.setDocDesc("LFTD");
        report_lftd.setModuleId("xmwpolycab");
        // Last FTD covers yesterday alone; last MTD below runs from the first of the previous
        // month to getPreviousMonthDate.
        report_lftd.getPostData().put("FROM_DATE",AppUtils.getYesterdayDate());
        report_lftd.getPostData().put("TO_DATE", AppUtils.getYesterdayDate());

        report_lmtd.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        report_lmtd.setAdapterType("CLASSLOADER");
        report_lmtd.setDocDesc("LMTD");
        report_lmtd.setModuleId("xmwpolycab");
        report_lmtd.getPostData().put("FROM_DATE",AppUtils.getFirstDayOfPreviousMonth());
        report_lmtd.getPostData().put("TO_DATE", AppUtils.getPreviousMonthDate());

        // Requests go out without waiting for each other; replies can arrive in any order and are
        // matched by tag in postSuccess.
        fetchColumnData(report_lftd,"fetchLFDTData");
        fetchColumnData(report_ftd, "fetchFDTData");
        fetchColumnData(report_lmtd, "fetchLMTDData");
        fetchColumnData(report_mtd, "fetchMDTData");
        fetchColumnData(report_ytd, "fetchYDTData");


    }

}
