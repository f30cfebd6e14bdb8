/*
 * Wraps a ServiceCall for subclasses: init sets the name, service id and OS version,
 * setRequestData sets the payload, and toJson encodes the whole call as a structure envelope.
 */
package app.remote.codec;

import com.norbetix.xmw.constants.XmwcsConstant;

import org.json.JSONObject;

public abstract class ServiceMessage {
	private ServiceCall call =  null;
	
	public ServiceMessage(){
		call = new ServiceCall();
	}	
	public String getCallName()	{
		return call.getCallName();
	}
	
	public String getServiceId(){
		return call.getServiceId();
	}
	
	public String getMessage()	{
		return call.getMessage();
	}
	
	public JSONObject toJson() {
		return JsonCodec.encode(call);
	}

	public Object getRequestData(){
		Object obj = call.getRequestData();
		if(obj instanceof JSONObject){
			// A payload still held as a JSONObject is decoded here before being returned.
			obj = JsonCodec.decode((JSONObject)call.getRequestData());
		}
		return obj;
	}

	public Object getResponseData() {
		Object obj = call.getResponseData();
		return obj;
	}
	
	public String getStatus(){
		return call.getStatus();
	}
	
	public void fromJson(JSONObject json) {
		// Needs ServiceCall registered under id 0; otherwise decode returns the JSONObject and
		// this cast throws ClassCastException.
		call = (ServiceCall)JsonCodec.decode(json);
	}
	
	public void init(String callName, String serviceId){
		call.setCallName(callName);
		call.setServiceId(serviceId);
		call.setOsVersion(XmwcsConstant.OSVERSION);
	}
	
	public void setRequestData(Object obj){
		call.setRequestData(obj);
	}
}
