/*
 * Carries a list of categories as a JSON struct with type ID 302. toJson writes only the list,
 * under CATEGORY_LIST. fromJson also reads MODULE_ID and builds a fresh instance, leaving the
 * receiver untouched.
 */
package com.norbetix.xmw.clientStruct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class CategoryList extends EmptyMarker implements JsonStruct
{
    private int typeId	= 302;
    private String moduleId;
    private String unusedDetail	= null;
    private String unusedNote	= null;
    /**
     * Raw list whose elements are whatever JsonCodec.getField yields for CATEGORY_LIST; their
     * types are unchecked until a caller reads them.
     */
    ArrayList categoryList = null;

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("CATEGORY_LIST", JsonCodec.encode(categoryList));
        return json;
    }

    @Override
    public Object fromJson(JSONObject json)
    {
        CategoryList o = new CategoryList();
        o.moduleId = (String) JsonCodec.getField(json, "MODULE_ID", true);
        o.categoryList	= (ArrayList) JsonCodec.getField(json, "CATEGORY_LIST", false);

        return o;
    }

    //Getters
    public ArrayList getCategoryList()
    {
        return categoryList;
    }
}
