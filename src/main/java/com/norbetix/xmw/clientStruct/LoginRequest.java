/*
 * Login request, type ID 1, with user name, password, module ID, language and two string maps for
 * device information and role XML cache dates. Callers set the scalar fields through setters.
 * toJson writes them under upper-case keys with both maps encoded by JsonCodec, and fromJson
 * rebuilds a new instance from those keys.
 */
package com.norbetix.xmw.clientStruct;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class LoginRequest extends EmptyMarker implements JsonStruct
{
    private int typeId = 1;
    private String userName	= null;
    private String password	= null;
    private String moduleId	= null;
    private String language	= null;
    private HashMap <String, String> deviceInfoMap = null;
    private HashMap <String, String> roleXmlCacheDate;

    /**
     * Each map starts with one entry, so a request sent without setDeviceInfoMap still carries
     * non-empty maps; fromJson replaces both with decoded values.
     */
    public LoginRequest()
    {
        deviceInfoMap = new HashMap <> ();
        roleXmlCacheDate = new HashMap <>();
        deviceInfoMap.put("Xy", "z");
        roleXmlCacheDate.put("w", "re");
    }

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
            // Under org.json, putting a null value removes the key, so any unset string field is
            // absent from the output rather than written as null.
            json.put("USER_NAME", userName);
            json.put("PASSWORD", password);
            json.put("MODULE_ID", moduleId);
            json.put("LANGUAGE", language);
            json.put("ROLE_XML_CACHE_DATE", JsonCodec.encode(roleXmlCacheDate));
            json.put("DEVICE_INFO_MAP", JsonCodec.encode(deviceInfoMap));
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
        LoginRequest o = new LoginRequest();

        o.userName = (String)JsonCodec.getField(json, "USER_NAME", true);
        o.password = (String)JsonCodec.getField(json, "PASSWORD", true);
        o.moduleId = (String)JsonCodec.getField(json, "MODULE_ID", true);
        o.language = (String)JsonCodec.getField(json, "LANGUAGE", true);
        // Raw casts: the decoded maps are not checked to hold String keys and values.
        o.roleXmlCacheDate = (HashMap)JsonCodec.getField(json, "ROLE_XML_CACHE_DATE", false);
        o.deviceInfoMap = (HashMap)JsonCodec.getField(json, "DEVICE_INFO_MAP", false);

        return o;
    }

    public String getModuleId()
    {
        return moduleId;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * Replaces the pre-filled map entirely, dropping the entry the constructor added.
     */
    public void setDeviceInfoMap(HashMap<String, String> deviceInfoMap)
    {
        this.deviceInfoMap = deviceInfoMap;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
