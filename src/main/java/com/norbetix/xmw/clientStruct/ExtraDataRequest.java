/*
 * Generic request, type ID 10, carrying a request ID, a post-data map, an arbitrary extra object
 * and an extra string. toJson encodes the map and the object through JsonCodec and writes the
 * strings directly. fromJson builds a new instance from the same four keys.
 */
package com.norbetix.xmw.clientStruct;

import java.util.HashMap;

import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class ExtraDataRequest extends EmptyMarker implements JsonStruct
{
    private	int typeId = 10;
    private	String requestId = null;
    private	HashMap<String, Object> postData = null;
    private Object extraData = null;
    private	String	extraString = null;

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        // Catches any Exception, not only JSONException, so a failure inside JsonCodec.encode is
        // printed and the partly filled object is returned.
        try
        {
            json.put("REQUEST_ID", requestId);
            json.put("POST_DATA", JsonCodec.encode(postData));
            json.put("EXTRA_DATA", JsonCodec.encode(extraData));
            json.put("EXTRA_STRING", extraString);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public Object fromJson(JSONObject json)
    {
        ExtraDataRequest o = new ExtraDataRequest();

        o.requestId = (String) JsonCodec.getField(json, "REQUEST_ID", true);
        o.postData = (HashMap) JsonCodec.getField(json, "POST_DATA", false);
        o.extraData = JsonCodec.getField(json, "EXTRA_DATA", false);
        o.extraString = (String)JsonCodec.getField(json, "EXTRA_STRING", true);
        return o;
    }
}
