/*
 * Login reply, type ID 2, carrying login and password states with their messages, a maximum
 * document number, server date-time values, a menu map, nested master data, optional dashboard
 * data and a JWT token. toJson writes each field under an upper-case key, encoding collections and
 * the nested MasterDataResponse through JsonCodec. fromJson reads the same keys into a new
 * instance. The nested MasterDataResponse in turn holds a DotFormsAndReports, so one login reply
 * can carry form and report maps.
 */
package com.norbetix.xmw.clientStruct;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

public class LoginResponse extends EmptyMarker implements JsonStruct
{
    private  int typeId = 2;

    private String userLoginStatus	= null;
    private String userLoginMsg	= null;
    private String passState	= null;
    private String passStateMsg	= null;
    /**
     * Boxed Integer, unlike the int in DrateTorPost, so a null from getField stays null instead of
     * throwing on unboxing.
     */
    private Integer maxDocNo	= null;
    private ArrayList serverDateTime	= null;
    private HashMap menuDetail	= null;
    private MasterDataResponse clientMasterDetail	= null;
    private HashMap userDashboardData = null;
    private String jwtOauthToken = null;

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
            json.put("USER_LOGIN_STATUS", userLoginStatus);
            json.put("USER_LOGIN_MSG", userLoginMsg);
            json.put("PASS_STATE", passState);
            json.put("PASS_STATE_MSG", passStateMsg);
            json.put("MENU_DETAIL",	JsonCodec.encode(menuDetail));
            json.put("MAX_DOC_NO", maxDocNo);
            json.put("SERVER_DATE_TIME", JsonCodec.encode(serverDateTime));
            json.put("CLIENT_MASTER_DETAIL",JsonCodec.encode(clientMasterDetail));
            json.put("JWT_OAUTH_TOKEN",jwtOauthToken);
            // Dashboard data is added only when non-null, so the key is absent from replies that
            // have none.
            if(userDashboardData != null)
                json.put("USER_DASHBOARD_DATA", JsonCodec.encode(userDashboardData));
        }
        catch(JSONException e)
        {
            // A failed put leaves the keys written before it in the object, which is still
            // returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public Object fromJson(JSONObject json)
    {
        LoginResponse o = new LoginResponse();

        o.userLoginStatus = (String)JsonCodec.getField(json, "USER_LOGIN_STATUS", true);
        o.userLoginMsg	= (String)JsonCodec.getField(json, "USER_LOGIN_MSG", true);
        o.passState	= (String)JsonCodec.getField(json, "PASS_STATE", true);
        o.passStateMsg	= (String)JsonCodec.getField(json, "PASS_STATE_MSG", true);
        o.menuDetail	= (HashMap)JsonCodec.getField(json, "MENU_DETAIL", false);
        o.maxDocNo	= (Integer)JsonCodec.getField(json, "MAX_DOC_NO",true);
        o.serverDateTime	= (ArrayList)JsonCodec.getField(json, "SERVER_DATE_TIME", false);
        o.clientMasterDetail	= (MasterDataResponse)JsonCodec.getField(json, "CLIENT_MASTER_DETAIL", false);
        o.userDashboardData = (HashMap)JsonCodec.getField(json, "USER_DASHBOARD_DATA", false);
        o.jwtOauthToken	= (String)JsonCodec.getField(json, "JWT_OAUTH_TOKEN", true);

        return o;
    }

    public String getJwtOauthToken() {
        return jwtOauthToken;
    }

    //Getters
    public MasterDataResponse getClientMasterDetail()
    {
        return clientMasterDetail;
    }

    public HashMap getUserDashboardData() {
        return userDashboardData;
    }

    public Integer getMaxDocNo()
    {
        return maxDocNo;
    }

    /**
     * The raw map is returned as HashMap<Integer, HashMap> by an unchecked conversion, so key and
     * value types are checked only when entries are used.
     */
    public HashMap<Integer, HashMap> getMenuDetail()
    {
        return menuDetail;
    }

    public String getPassState()
    {
        return passState;
    }

    public ArrayList getServerDateTime()
    {
        return serverDateTime;
    }

    public String getUserLoginMsg()
    {
        return userLoginMsg;
    }

    public String getUserLoginStatus()
    {
        return userLoginStatus;
    }
}
