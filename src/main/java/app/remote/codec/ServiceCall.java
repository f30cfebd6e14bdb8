/*
 * Envelope for one service call: identity fields, status text, and request and response payloads,
 * serialized under fixed JSON keys. toJson wraps both payloads with JsonCodec.encode. fromJson
 * builds a new instance, reading plain fields raw and decoding the payloads, so the instance
 * registered under id 0 works as a factory.
 */
package app.remote.codec;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCall implements JsonStruct{
	/**
	 * Never assigned, so always 0, which is the id StructBootstrap registers ServiceCall under.
	 */
	private int typeId = 0;	
	private String callName = null;
	private String serviceId = null;
	private Object requestData = null;
	private Object responseData = null;
	private String status = null;
	private String message = null;
	private String osVersion = null;

	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jobj = new JSONObject();
		try{
			jobj.put("DSERVICE_ID", serviceId);
			jobj.put("CALL_NAME", callName);
			// A payload type that encode does not handle turns into null here.
			jobj.put("REQUEST_DATA", JsonCodec.encode(requestData));
			jobj.put("RESPONSE_DATA", JsonCodec.encode(responseData));
			jobj.put("STATUS", status);
			jobj.put("MESSAGE", message);
			jobj.put("OSVERSION", osVersion);
			
		}
		catch(JSONException e){
			e.printStackTrace();
			return null;
		}
		return jobj;
	}

	@Override
	public Object fromJson(JSONObject object) {
		ServiceCall dcall = new ServiceCall();
		// Missing fields come back as null; a non-string value in a string field throws
		// ClassCastException.
		dcall.serviceId = (String) JsonCodec.getField(object, "DSERVICE_ID", true);
		dcall.callName = (String) JsonCodec.getField(object, "CALL_NAME", true);
		dcall.requestData = (Object) JsonCodec.getField(object, "REQUEST_DATA", false);
		dcall.responseData = (Object) JsonCodec.getField(object, "RESPONSE_DATA", false);
		dcall.status = (String) JsonCodec.getField(object, "STATUS", true);
		dcall.message = (String) JsonCodec.getField(object, "MESSAGE", true);
		dcall.osVersion = (String) JsonCodec.getField(object, "OSVERSION", true);
		return dcall;
	}

	public String getCallName() {
		return callName;
	}

	public String getMessage() {
		return message;
	}

	public Object getRequestData() {
		return requestData;
	}

	public Object getResponseData() {
		return responseData;
	}

	public String getStatus() {
		return status;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setRequestData(Object requestData) {
		this.requestData = requestData;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;	
	}
}
