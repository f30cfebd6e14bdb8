/*
 * Submit reply, type ID 6, with a tracker number, a message, a status string and a map of result
 * lists. toJson writes the strings directly and encodes the map through JsonCodec. fromJson reads
 * the same four keys into a new instance.
 */
package com.norbetix.xmw.clientStruct;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class SubmitResponse extends EmptyMarker implements JsonStruct
{
    private int typeId	= 6;
    private String trackerNo	= null;
    private String submitMessage	= null;
    /**
     * A newly constructed response has status "1" and an empty result map. fromJson replaces both
     * with decoded values, so these defaults apply only to instances built in code.
     */
    private String submitStatus	= "1";
    private HashMap <String, ArrayList <Object>> submitResponseData = new HashMap <>();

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
            json.put("TRACKER_NO", trackerNo);
            json.put("SUBMIT_MESSAGE", submitMessage);
            json.put("SUBMIT_STATUS", submitStatus);
            json.put("SUBMIT_RESPONSE_DATA", JsonCodec.encode(submitResponseData));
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
        SubmitResponse o = new SubmitResponse();

        o.trackerNo		= (String)JsonCodec.getField(json, "TRACKER_NO", true);
        o.submitMessage = (String)JsonCodec.getField(json, "SUBMIT_MESSAGE", true);
        o.submitStatus	= (String)JsonCodec.getField(json, "SUBMIT_STATUS", true);
        // Raw cast: the map's value lists are not checked.
        o.submitResponseData	= (HashMap)JsonCodec.getField(json, "SUBMIT_RESPONSE_DATA", false);

        return o;
    }

    //GET Methods
    public String getSubmitStatus()
    {
        return submitStatus;
    }

    public String getSubmitMessage()
    {
        return submitMessage;
    }

    public String getTrackerNo()
    {
        return trackerNo;
    }
}
