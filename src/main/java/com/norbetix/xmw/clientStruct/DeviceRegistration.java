/*
 * Holds a device's registration details as eight string fields and converts them to and from a
 * flat JSON object in which each upper-case key matches one field. Callers fill the fields through
 * the setters and call toJson to send them. fromJson reads the same keys into a fresh instance and
 * leaves the one it is called on untouched.
 */
package com.norbetix.xmw.clientStruct;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

import org.json.JSONObject;

public class DeviceRegistration extends EmptyMarker implements JsonStruct {
	/**
	 * Fixed type id returned by getTypeId. fromJson never reads it from JSON, so every instance
	 * reports the same value.
	 */
	private int typeCode = 300;
	private String deviceRegisterId 	= null;
	private String devicePort			= null;
	private String appId				= null;
	private String moduleId				= null;
	private String sessionDetail		= null;
	private String userId				= null;
	private String imei					= null;
	private String os					= null;
	
	
	@Override
	public int getTypeId() {
		return typeCode;
	}
		
	@Override
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key whose value is null, so any field that was never set is left
			// out of the output rather than written as null.
			json.put("DEVICE_REGISTER_ID", deviceRegisterId);
			json.put("DEVICE_PORT", devicePort);
			json.put("APP_ID", appId);
			json.put("MODULE_ID", moduleId);
			json.put("SESSION_DETAIL", sessionDetail);
			json.put("USER_ID", userId);
			json.put("IMEI", imei);
			json.put("OS", os);
			
		}
		catch (Exception e) {
			// A failed put is only printed, and the object returned then holds just the keys
			// written before the failure.
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public Object fromJson(JSONObject json)
	{
		DeviceRegistration p = new DeviceRegistration();
		p.deviceRegisterId = (String) JsonCodec.getField(json, "DEVICE_REGISTER_ID", true);
		p.devicePort = (String) JsonCodec.getField(json, "DEVICE_PORT", true);
		p.appId = (String) JsonCodec.getField(json, "APP_ID", true);
		p.moduleId = (String) JsonCodec.getField(json, "MODULE_ID", true);
		p.sessionDetail = (String) JsonCodec.getField(json, "SESSION_DETAIL", true);
		p.userId = (String) JsonCodec.getField(json, "USER_ID", true);
		p.imei  = (String) JsonCodec.getField(json, "IMEI", true);
		p.os  = (String) JsonCodec.getField(json, "OS", true);
	
		return p;
		
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setDevicePort(String devicePort) {
		this.devicePort = devicePort;
	}
	public void setDeviceRegisterId(String deviceRegisterId) {
		this.deviceRegisterId = deviceRegisterId;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public void setSessionDetail(String sessionDetail) {
		this.sessionDetail = sessionDetail;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	

}
