/*
 * Document post payload, type ID 4, carrying module, document and adapter identifiers, a report
 * cache refresh flag, post and display maps and a maximum document number. toJson writes every
 * field to a JSONObject, and fromJson reads them back into a new instance, so copy gets a new
 * object by a full round trip through JSON. Both methods must use the same key for each field,
 * including the camel-case adapterType key. The class is Serializable, so its field types also
 * matter for Java serialization.
 */
package com.norbetix.xmw.clientStruct;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class DrateTorPost extends EmptyMarker implements JsonStruct, Serializable
{
    private int typeId = 4;
    private String moduleId	= null;
    private String docId	= null;
    private String docDesc	= null;
    private String adapterType	= null;
    private String adapterId	= null;
    private String reportCacheRefresh	= null;
    private HashMap<Object, Object> postData	= null;
    private HashMap<Object, Object> displayData	= null;
    private int maxDocNo	= 0;

    //post data initialization
    public DrateTorPost()
    {
        // The constructor gives both maps an empty value and sets the refresh flag to the string
        // "true"; fromJson replaces all three with decoded values.
        displayData	= new HashMap<>();
        postData	= new HashMap<>();
        reportCacheRefresh = "true";
    }

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public JSONObject toJson()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("MODULE_ID", moduleId);
            json.put("DOC_ID", docId);
            json.put("DOC_DESC", docDesc);
            json.put("adapterType", adapterType);
            json.put("ADAPTER_ID", adapterId);
            json.put("REPORT_CACHE_REFRESH", reportCacheRefresh);
            json.put("POST_DATA", JsonCodec.encode(postData));
            json.put("DISPLAY_DATA", JsonCodec.encode(displayData));
            json.put("MAX_DOC_NO", maxDocNo);

            return json;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        // Reached only when a put throws, in which case the caller gets null instead of a partly
        // filled object.
        return null;
    }

    @Override
    public Object fromJson(JSONObject json)
    {
        DrateTorPost o = new DrateTorPost();

        o.moduleId		= (String)JsonCodec.getField(json, "MODULE_ID", true);
        o.docId 		= (String)JsonCodec.getField(json, "DOC_ID", true);
        o.docDesc 		= (String)JsonCodec.getField(json, "DOC_DESC", true);
        o.adapterType 	= (String)JsonCodec.getField(json, "adapterType", true);
        o.adapterId 	= (String)JsonCodec.getField(json, "ADAPTER_ID", true);
        o.reportCacheRefresh = (String)JsonCodec.getField(json, "REPORT_CACHE_REFRESH", true);
        o.postData 		= (HashMap)JsonCodec.getField(json, "POST_DATA", false);
        o.displayData 	= (HashMap)JsonCodec.getField(json, "DISPLAY_DATA", false);
        // The cast yields an Integer that is unboxed into the int field, so a null from getField
        // here throws NullPointerException.
        o.maxDocNo 		= (Integer)JsonCodec.getField(json, "MAX_DOC_NO", true);

        return o;
    }

    /**
     * Copies through toJson and fromJson, so any field added to the class must be written and read
     * in both methods or the copy will drop it.
     */
    public Object copy ()
    {
        return fromJson(toJson());
    }

    public String getAdapterId() {
        return adapterId;
    }

    public HashMap<Object, Object> getDisplayData() {
        return displayData;
    }

    public int getMaxDocNo() {
        return maxDocNo;
    }

    public HashMap<Object, Object> getPostData() {
        return postData;
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    public void setAdapterType(String adapterType) {
        this.adapterType = adapterType;
    }

    public void setDisplayData(HashMap<Object, Object> displayData) {
        this.displayData = displayData;
    }

    public void setDocDesc(String docDesc) {
        this.docDesc = docDesc;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setMaxDocNo(int maxDocNo) {
        this.maxDocNo = maxDocNo;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setReportCacheRefresh(String reportCacheRefresh) {
        this.reportCacheRefresh = reportCacheRefresh;
    }
}
