/*
 * Holds two name-keyed maps, one of forms and one of reports, and converts them to and from JSON
 * under DOT_FORMS and DOT_REPORTS with type ID 8. Both maps start empty in the constructor.
 * fromJson builds a new instance and overwrites both maps with decoded values, which may be null.
 * The getters replace a null map with an empty one, so callers always get a map to fill.
 */
package com.norbetix.xmw.clientStruct;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.form.Form;
import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;
import app.report.Report;

//POJO
//DOT FORMS & REPORTS POJO
public class DotFormsAndReports extends EmptyMarker implements JsonStruct
{
    private int typeId = 8; //Structure Type ID
    private HashMap dotForms = null;
    private HashMap	dotReports = null;

    //CONSTRUCTOR TO INITIALIZE MAPS
    public DotFormsAndReports() //constructor
    {
        dotForms	 = new HashMap <String, Form>();
        dotReports = new HashMap <String, Report>();
    }

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    //OVERRIDDEN METHODS
    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            // If encoding DOT_REPORTS throws, the exception is printed and the object already
            // holding DOT_FORMS is still returned.
            json.put("DOT_FORMS", JsonCodec.encode(dotForms));
            json.put("DOT_REPORTS", JsonCodec.encode(dotReports));
        }

        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }


    //Override json to POJO
    @Override
    public Object fromJson(JSONObject json)
    {
        DotFormsAndReports o = new DotFormsAndReports();

        o.dotForms = (HashMap)JsonCodec.getField(json, "DOT_FORMS", false);
        o.dotReports = (HashMap)JsonCodec.getField(json, "DOT_REPORTS", false);

        return o;
    }

    //GET METHODS
    //FORMS
    public HashMap <String, Form> getDotForms()
    {
        // The lazy reset covers maps nulled by fromJson. The cast is unchecked, so entries of
        // another type only fail when a caller reads them as Form or Report.
        if (null == dotForms)
        {
            dotForms = new HashMap <String, Form>();
        }
        return (HashMap <String, Form>)dotForms;
    }

    //REPORTS
    public HashMap <String, app.report.Report> getDotReports()
    {
        if (null == dotReports)
        {
            dotReports = new HashMap <String, Report>();
        }
        return (HashMap <String, Report>)dotReports;
    }
}
