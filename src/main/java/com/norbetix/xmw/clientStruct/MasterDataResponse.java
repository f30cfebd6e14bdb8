/*
 * Master data reply, type ID 3, holding a module update map, a refresh map, the master data map
 * and a nested DotFormsAndReports. The collections and the nested struct are encoded and decoded
 * through JsonCodec under four keys, and fromJson returns a new instance.
 */
package com.norbetix.xmw.clientStruct;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class MasterDataResponse extends EmptyMarker implements JsonStruct
{
    private int typeId = 3;
    private HashMap<String, String> moduleUpdateDetail = null;
    private HashMap masterDataRefresh = null;
    private HashMap masterData = null;
    private DotFormsAndReports dotClientXmlData	= null;

    /**
     * The three maps start empty but the nested forms-and-reports object starts null; fromJson
     * overwrites all four with decoded values.
     */
    public MasterDataResponse()
    {
        masterDataRefresh		= new HashMap(	);
        moduleUpdateDetail	= new HashMap <>();
        masterData	= new HashMap();
    }

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json;
        json = new JSONObject();

        try
        {
            json.put("MODULE_UPDATE_DETAIL", JsonCodec.encode(moduleUpdateDetail));
            json.put("MASTER_DATA_REFRESH", JsonCodec.encode(masterDataRefresh));
            json.put("MASTER_DATA", JsonCodec.encode(masterData));
            // The nested struct is passed to JsonCodec.encode like the maps. On decode the result
            // is cast back to DotFormsAndReports, so a value of another type throws
            // ClassCastException.
            json.put("DOT_CLIENT_XML_DATA", JsonCodec.encode(dotClientXmlData));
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
        MasterDataResponse o = new MasterDataResponse();

        o.moduleUpdateDetail	= (HashMap)JsonCodec.getField(json, "MODULE_UPDATE_DETAIL", false);
        o.masterDataRefresh	= (HashMap)JsonCodec.getField(json, "MASTER_DATA_REFRESH", false);
        o.masterData = (HashMap)JsonCodec.getField(json, "MASTER_DATA", false);
        o.dotClientXmlData	= (DotFormsAndReports)JsonCodec.getField(json, "DOT_CLIENT_XML_DATA", false);

        return o;
    }

    /**
     * Null on a constructed instance; only an instance built by fromJson can hold a decoded value
     * here.
     */
    public DotFormsAndReports getDotClientXmlData()
    {
        return dotClientXmlData;
    }

    public HashMap getMasterData() {
        return masterData;
    }

    public HashMap getMasterDataRefresh()
    {
        return masterDataRefresh;
    }
}
