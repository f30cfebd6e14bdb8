/*
 * Report result, type ID 5, carrying a view report ID, a submit message, header and footer maps, a
 * subheader list and table data as a list of string lists. toJson encodes the collections through
 * JsonCodec, and fromJson decodes them into a new instance. Setters exist only for the table data
 * and the report ID. The class is Serializable.
 */
package com.norbetix.xmw.clientStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class ReportPostResponse extends EmptyMarker implements JsonStruct, Serializable
{
    private int typeId = 5;
    private String viewReportId = null;
    private String submitMessage= null;
    private HashMap<Object, Object> headerData = null;
    private ArrayList<ArrayList<String>> tableData	= null;
    private ArrayList<Object> subHeaderData = null;
    private HashMap<String, Object> footerData = null;

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("VIEW_REPORT_ID", viewReportId);
            json.put("SUBMIT_MESSAGE", submitMessage);
            json.put("HEADER_DATA", JsonCodec.encode(headerData));
            json.put("TABLE_DATA", JsonCodec.encode(tableData));
            json.put("SUB_HEADER_DATA", JsonCodec.encode(subHeaderData));
            json.put("FOOTER_DATA", JsonCodec.encode(footerData));

        }
        catch(JSONException e)
        {
            // A failed put is printed and the partly filled object is returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public Object fromJson(JSONObject json)
    {
        ReportPostResponse o = new ReportPostResponse();

        o.viewReportId	= (String)JsonCodec.getField(json, "VIEW_REPORT_ID", true);
        o.submitMessage = (String)JsonCodec.getField(json, "SUBMIT_MESSAGE", true);
        o.headerData	= (HashMap)JsonCodec.getField(json, "HEADER_DATA", false);
        // Raw cast: the decoded list is not checked to contain lists of strings, so a wrong
        // element type throws ClassCastException only when a caller reads an element as a String.
        o.tableData	= (ArrayList)JsonCodec.getField(json, "TABLE_DATA", false);  //ArrayList<ArrayList<String>>
        o.subHeaderData	= (ArrayList)JsonCodec.getField(json, "SUB_HEADER_DATA", false);
        o.footerData	= (HashMap)JsonCodec.getField(json, "FOOTER_DATA", false);

        return o;
    }

    public HashMap<String, Object> getFooterData()
    {
        return footerData;
    }

    public HashMap<Object, Object> getHeaderData()
    {
        return headerData;
    }

    public ArrayList<Object> getSubHeaderData()
    {
        return subHeaderData;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show in later
     * toJson output.
     */
    public ArrayList<ArrayList<String>> getTableData()
    {
        return tableData;
    }

    public String getViewReportId()
    {
        return viewReportId;
    }

    //SET METHODS
    public void setTableData(ArrayList<ArrayList<String>> tableData)
    {
        this.tableData = tableData;
    }

    public void setViewReportId(String viewReportId)
    {
        this.viewReportId = viewReportId;
    }
}
