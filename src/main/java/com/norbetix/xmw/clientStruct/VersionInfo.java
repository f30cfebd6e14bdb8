/*
 * Carries version details: minor and major version numbers, a download link and a force-update
 * value. These map one-to-one onto the four JSON keys listed in the comment below.
 */
package com.norbetix.xmw.clientStruct;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

import org.json.JSONObject;

public class VersionInfo extends EmptyMarker implements JsonStruct {
	
	private int typeCode = 200;
	/*
		MINOR_VERSION		Integer
		MAJOR_VERSION		Integer
		APP_DOWNLOAD_URL	String
		FORCE_UPDATE		Integer
	*/	
	private Integer minorVersion 	= 0;
	private Integer majorVersion 	= 0;
	private String appDownloadUrl	= null;
	/**
	 * The zero defaults hold only for instances built with new. fromJson replaces all four fields
	 * with whatever JsonCodec.getField returns.
	 */
	private Integer forceUpdate		= 0;
	
	
	@Override
	public int getTypeId() {
		return typeCode;
	}
		
	@Override
	public JSONObject toJson(){
		
		JSONObject json = null;
		try {
			json = new JSONObject();		
			json.put("MINOR_VERSION", this.minorVersion);
			json.put("MAJOR_VERSION", this.majorVersion);		
			json.put("APP_DOWNLOAD_URL", this.appDownloadUrl);		
			json.put("FORCE_UPDATE", this.forceUpdate);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public Object fromJson(JSONObject json)
	{
		VersionInfo p = new VersionInfo();
		// Each value must come back as an Integer, since the cast throws ClassCastException for
		// any other numeric type such as Long.
		p.minorVersion = (Integer) JsonCodec.getField(json, "MINOR_VERSION", true);
		p.majorVersion = (Integer) JsonCodec.getField(json, "MAJOR_VERSION", true);		
		p.appDownloadUrl = (String) JsonCodec.getField(json, "APP_DOWNLOAD_URL", true);		
		p.forceUpdate = (Integer) JsonCodec.getField(json, "FORCE_UPDATE", true);
		
		
		
		return p;		
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public Integer getMajorVersion() {
		return majorVersion;
	}

	public Integer getMinorVersion() {
		return minorVersion;
	}
	
	
	
}
