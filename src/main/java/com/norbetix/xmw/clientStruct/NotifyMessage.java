/*
 * Notification message, type ID 301, with an ID, an operation name, four Integer flags, content
 * type, title, message and URL strings, an extra-info string and two arbitrary content objects.
 * toJson writes the scalars directly and passes the two content objects through JsonCodec.encode.
 * fromJson reads all thirteen keys into a new instance and leaves the content objects uncast.
 */
package com.norbetix.xmw.clientStruct;

import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class NotifyMessage extends EmptyMarker implements JsonStruct
{
    private  int typeId = 301;
    private Integer notifyId	= null;
    private String operation	= null;
    /**
     * Flags are boxed Integers, so each can be null as well as a number. A null flag is left out
     * of the JSON, since org.json removes keys put with null.
     */
    private Integer isRequireLogin	= null;
    private Integer isRespondBack	= null;
    private Integer isAppRestart	= null;
    private Integer isContentSendAsBytes = null;

    private String notifyContentType = null;
    private String notifyContentTitle = null;
    private String notifyContentMsg = null;
    private String notifyContentUrl	 = null;
    private Object notifyContentData = null;
    private Object notifyContentCallBackData = null;
    private String notifyExtraInfo = null;

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        // Catches any Exception, so a failure while encoding the content objects is printed and
        // the object filled up to that point is returned. The two encoded content keys are written
        // last.
        try
        {
            json.put("NOTIFY_ID", notifyId);
            json.put("OPERATION", operation);
            json.put("IS_REQUIRE_LOGIN", isRequireLogin);
            json.put("IS_RESPOND_BACK", isRespondBack);
            json.put("IS_APP_RESTART", isAppRestart);
            json.put("IS_CONTENT_SEND_AS_BYTES", isContentSendAsBytes);
            json.put("NOTIFY_CONTENT_TYPE", notifyContentType);
            json.put("NOTIFY_CONTENT_TITLE", notifyContentTitle);
            json.put("NOTIFY_CONTENT_MSG", notifyContentMsg);
            json.put("NOTIFY_CONTENT_URL", notifyContentUrl);
            json.put("NOTIFY_EXTRA_INFO", notifyExtraInfo);
            json.put("NOTIFY_CONTENT_DATA", JsonCodec.encode(notifyContentData));
            json.put("NOTIFY_CONTENT_CALL_BACK_DATA",JsonCodec.encode(notifyContentCallBackData));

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
        NotifyMessage o = new NotifyMessage();

        o.notifyId = (Integer)JsonCodec.getField(json, "NOTIFY_ID", true);
        o.operation = (String)JsonCodec.getField(json, "OPERATION", true);
        o.isRequireLogin	= (Integer)JsonCodec.getField(json, "IS_REQUIRE_LOGIN", true);
        o.isRespondBack	= (Integer)JsonCodec.getField(json, "IS_RESPOND_BACK", true);
        o.isAppRestart		= (Integer)JsonCodec.getField(json, "IS_APP_RESTART", true);
        o.isContentSendAsBytes = (Integer)JsonCodec.getField(json, "IS_CONTENT_SEND_AS_BYTES", true);
        o.notifyContentType = (String)JsonCodec.getField(json, "NOTIFY_CONTENT_TYPE", true);
        o.notifyContentTitle = (String)JsonCodec.getField(json, "NOTIFY_CONTENT_TITLE", true);
        o.notifyContentMsg = (String)JsonCodec.getField(json, "NOTIFY_CONTENT_MSG", true);
        o.notifyContentUrl = (String)JsonCodec.getField(json, "NOTIFY_CONTENT_URL", true);
        o.notifyExtraInfo = (String)JsonCodec.getField(json, "NOTIFY_EXTRA_INFO",true);
        // Stored as returned by getField with no cast, so callers must check the runtime type
        // before use.
        o.notifyContentData	= JsonCodec.getField(json, "NOTIFY_CONTENT_DATA", false);
        o.notifyContentCallBackData = JsonCodec.getField(json, "NOTIFY_CONTENT_CALL_BACK_DATA", false);

        return o;
    }
}
