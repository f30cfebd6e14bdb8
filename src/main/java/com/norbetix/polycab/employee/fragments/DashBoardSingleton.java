/*
 * Process-wide holder that lets dashboard screens share fetched report responses, row lists, JSON
 * data, a post form and a fragment to return to from notifications. The single instance is created
 * when the class loads, and every field starts null until its setter is called. Fields are plain
 * references set and read with no synchronization. They are package-private, so classes in the
 * same package can also reach them directly.
 */
package com.norbetix.polycab.employee.fragments;

import androidx.fragment.app.Fragment;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardSingleton {

    /**
     * Created eagerly. The private constructor leaves getInstance as the only way to obtain the
     * instance.
     */
    private static final DashBoardSingleton ourInstance = new DashBoardSingleton();
    /**
     * Setters store the caller's list reference itself, so later changes to that list are seen by
     * every reader.
     */
    ArrayList<ArrayList<String>> salesBuWise, outstandingData,overdueData;
    ReportPostResponse reportPostResponseOverdue;
    ReportPostResponse reportPostResponseOutstanding;
    ReportPostResponse reportPostResponseBuWise;
    ReportPostResponse reportPostResponseCollectionBu;
    JSONArray salesAggregateJson;
    JSONObject YDTdata;
    DrateTorPost drateTorPostBuWise;
    Fragment fragmentName;

    public static DashBoardSingleton getInstance() {
        return ourInstance;
    }

    private DashBoardSingleton() {

    }

    public void setSalesBuWise(ArrayList<ArrayList<String>> salesBuWise) {
        this.salesBuWise = salesBuWise;
    }

    /**
     * Writes outstandingData, which getOutstandingJson returns.
     */
    public void setOutstandingJson(ArrayList<ArrayList<String>> outstandingJson) {
        this.outstandingData = outstandingJson;
    }

    public ArrayList<ArrayList<String>> getOutstandingJson() {
        return outstandingData;
    }

    public void setYDTdata(JSONObject YDTdata) {
        this.YDTdata = YDTdata;
    }

    public void setOverdueJson(ArrayList<ArrayList<String>> overdueData) {
        this.overdueData = overdueData;
    }

    public void setSalesAggregateJson(JSONArray salesAggregateJson){
        this.salesAggregateJson = salesAggregateJson;
    }

    public DrateTorPost getDrateTorPostBUWise() {
        return drateTorPostBuWise;
    }

    public void setDrateTorPostBUWise(DrateTorPost drateTorPostBuWise) {
        this.drateTorPostBuWise = drateTorPostBuWise;
    }

    public ArrayList<ArrayList<String>> getSalesBuWise() {
        return salesBuWise;
    }

    public void setSalesBuWiseReportResponse(ReportPostResponse reportPostResponseBuWise) {
        this.reportPostResponseBuWise = reportPostResponseBuWise;
    }
    public ReportPostResponse getSalesBuWiseReportResponse() {
        return reportPostResponseBuWise;
    }

    /**
     * Despite the parameter's name, this writes reportPostResponseOverdue, which
     * getOverdueReportResponse returns.
     */
    public void setOverdueReportResponse(ReportPostResponse reportPostResponseBuWise) {
        this.reportPostResponseOverdue = reportPostResponseBuWise;
    }
    public ReportPostResponse getOverdueReportResponse() {
        return reportPostResponseOverdue;
    }

    public void setOutstandingReportResponse(ReportPostResponse reportPostResponseOutstanding) {
        this.reportPostResponseOutstanding = reportPostResponseOutstanding;
    }
    public ReportPostResponse getOutstandingReportResponse() {
        return reportPostResponseOutstanding;
    }
    public void setReportPostResponseCollectionBu(ReportPostResponse reportPostResponseCollectionBu) {
        this.reportPostResponseCollectionBu = reportPostResponseCollectionBu;
    }

    public ReportPostResponse getReportPostResponseCollectionBu(){
        return reportPostResponseCollectionBu;
    }

    public JSONArray getSalesAggregateJson(){
        return salesAggregateJson;
    }

    public JSONObject getYDTdata() {
        return YDTdata;
    }

    public ArrayList<ArrayList<String>> getOverdueJson() {
        return overdueData;
    }

    /**
     * Holds a reference to the given fragment until another one is set.
     */
    public void setNotificationBackFragment(Fragment fragment){
        this.fragmentName = fragment;
    }

    public Fragment getNotificationBackFragment(){
        return fragmentName;
    }

}
