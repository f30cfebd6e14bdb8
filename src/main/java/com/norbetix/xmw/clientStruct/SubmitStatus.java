package com.norbetix.xmw.clientStruct;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

/**
 * Status record for a form submission, typeId 7. It wraps the DrateTorPost it refers to.
 */
public class SubmitStatus extends EmptyMarker implements JsonStruct
{
    private int typeId	= 7;
    private String statusClientSubmit	= null;
    private String statusServerSubmit	= null;
    private String recordStatus	= null;
    private String docSubmitDate	= null;
    private String trackerNo	= null;
    private String formPostResponse	= null;
    private String serverResponseIdOnFirstSink = null;

    private DrateTorPost	drateTorPost	= null;	//DrateTorPost Object

    //OVERRIDDEN METHODS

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

            json.put("STATUS_CLIENT_SUBMIT", statusClientSubmit);
            json.put("STATUS_SERVER_SUBMIT", statusServerSubmit);
            json.put("RECORD_STATUS", recordStatus);
            json.put("DOC_SUBMIT_DATE", docSubmitDate);
            json.put("TRACKER_NO", trackerNo);
            json.put("FORM_POST_RESPONSE", formPostResponse);
            json.put("SERVER_RESPONSE_ID_ON_FIRST_SINK", serverResponseIdOnFirstSink);
            // The nested post is encoded in full, including its post and display maps.
            json.put("DOT_FORM_POST_OBJ", JsonCodec.encode(drateTorPost));
        }

        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public Object fromJson(JSONObject json)
    {
        SubmitStatus o = new SubmitStatus();

        // String fields use optString, so a missing key leaves only that field null. The nested
        // post is read with getJSONObject, which throws on a missing key and leaves it null.
        try
        {
            o.statusClientSubmit		= json.optString("STATUS_CLIENT_SUBMIT", null);
            o.statusServerSubmit		= json.optString("STATUS_SERVER_SUBMIT", null);
            o.recordStatus			= json.optString("RECORD_STATUS", null);
            o.docSubmitDate			= json.optString("DOC_SUBMIT_DATE", null);
            o.trackerNo				= json.optString("TRACKER_NO", null);
            o.formPostResponse		= json.optString("FORM_POST_RESPONSE", null);
            o.serverResponseIdOnFirstSink = json.optString("SERVER_RESPONSE_ID_ON_FIRST_SINK", null);
            // The decoded value is cast to DrateTorPost. A ClassCastException is not caught by the
            // JSONException handler and propagates.
            o.drateTorPost			= (DrateTorPost)JsonCodec.decode(json.getJSONObject("DOT_FORM_POST_OBJ"));
        }

        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return o;
    }
}
