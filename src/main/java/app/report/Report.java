/*
 * Describes one report screen as string settings plus a map of report elements, and moves it to
 * and from a JSONObject. fromJson reads the same keys that toJson writes into a new Report, then
 * derives more settings from two of them. parseClickEvents splits extendedProperty into click and
 * legend options. parseReportDetail splits drilldownDetail into adapter, network, URL, cache and
 * drilldown action settings, but only when isDrilldown is "1". toJson writes none of the derived
 * settings back.
 */
package app.report;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;
import app.core.ui.util.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Report extends EmptyMarker implements JsonStruct {
	
	private int typeId = 105;
	
	private String reportId = null;
	private String screenName = null;
	private String screenHeader = null;
	private String screenMenuConfig = null;
	private String reportType = null;
	private String reportPlaces = null;
	private String adapterType = null;
	private String viewAdapterId = null;
	private String isDrilldown = null;
	private String drilldownDetail = null;
	private String extendedProperty = null;
	
	/**
	 * Starts as an empty map from the constructor; fromJson replaces it with the decoded
	 * "reportElement" value.
	 */
	private HashMap reportElements = null;
	private String drilldownOption = null;
	private HashMap clickEvents = null;
	
	/**
	 * These three are derived from extendedProperty by parseClickEvents.
	 */
	private String clickEventOn = null;
	private String legendColorOn = null;
	private String legendNameDataOn = null;
	/**
	 * The fields from here through drilldownFormId are filled by parseReportDetail from
	 * drilldownDetail.
	 */
	private String adapterId = null;
	private String adapterTypeCode = null;
	private String networkFieldTable = null;
	private String networkFieldHeader = null;
	private String networkFieldFooter = null;
	private String callName = null;
	private String middleScreenMessage = null;
	private String isNetworkCallFlag = null;
	
	private String isDisplayOnExpand = null;
	private String urlField = null;
	private String drilldownType = null;
	private String drilldownFormId = null;
	/**
	 * Stays "TRUE" unless parseReportDetail runs, which then assigns the SERVER_CACHE entry from
	 * drilldownDetail.
	 */
	private String serverCache = "TRUE";

	public Report() {
		reportElements = new HashMap();
	}

	/**
	 * Reads drilldownDetail of the report passed in, not this, and fills its fields from named
	 * entries; a null or empty detail changes nothing.
	 */
	private void parseReportDetail(Report report) {
		
		String detail = report.drilldownDetail;
		if (detail != null && !detail.equals("")) {
			
			HashMap map = ViewUtils.parseKeyValueMap(report.drilldownDetail);
			report.adapterId = ViewUtils.getMapValue(map, "ADAPTER_ID");
			report.adapterTypeCode = ViewUtils.getMapValue(map, "ADAPTER_TYPE");
			report.callName = ViewUtils.getMapValue(map, "CALL_NAME");
			report.middleScreenMessage = ViewUtils.getMapValue(map, "MIDDLE_SCR_MSG");
			report.isNetworkCallFlag = ViewUtils.getMapValue(map, "IS_NETWORK_CALL");
			report.isDisplayOnExpand = ViewUtils.getMapValue(map, "IS_DISPLAY_ON_EXPAND");
			
			// ACTION holds a nested value parsed with parseToMap, whose TYPE and FORM_ID become
			// the drilldown type and form id. When ACTION is null or empty, both stay null.
			String action = ViewUtils.getMapValue(map, "ACTION");
			if (action != null && (action.length() > 0)) {				
				HashMap actionMap = ViewUtils.parseToMap(action);				
				report.setDrilldownType((String)actionMap.get("TYPE"));
				report.setDrilldownFormId((String)actionMap.get("FORM_ID"));
			}
			
			report.networkFieldHeader = ViewUtils.getMapValue(map, "NETWORK_FIELD_HEADER");
			report.networkFieldTable = ViewUtils.getMapValue(map, "NETWORK_FIELD_TABLE");
			report.networkFieldFooter = ViewUtils.getMapValue(map, "NETWORK_FIELD_FOOTER");
			report.urlField = ViewUtils.getMapValue(map, "URL_FIELD");  
			report.serverCache = ViewUtils.getMapValue(map, "SERVER_CACHE");
		}		
	}

	/**
	 * Fills clickEvents and the three click and legend fields of the report passed in from its
	 * extendedProperty; a null or empty value leaves them null.
	 */
	private void parseClickEvents(Report report) {
		String extProperty = report.extendedProperty;
		if (extProperty != null && !extProperty.equals("")) {
			
			report.clickEvents = ViewUtils.parseKeyValueMap(report.extendedProperty);
			report.clickEventOn = ViewUtils.getMapValue(report.clickEvents, "CLICK_EVENT_ON");
			report.legendColorOn = ViewUtils.getMapValue(report.clickEvents, "LEGEND_COLOR_ON");
			report.legendNameDataOn = ViewUtils.getMapValue(report.clickEvents, "LEGEND_NAME_DATA_ON");
		}	
	}

	public String getReportType() {		
		return reportType;
	}

	public String getScreenHeader() {		
		return screenHeader;
	}

	public String getServerCache() {
	    return serverCache;
    }
	
	public String getDrilldownOption() {
		return drilldownOption;
	}

	public String getUrlField() {
		return urlField;
	}

	public String getAdapterType() {
		return adapterType;
	}

	public String getClickEventOn() {
		return clickEventOn;
	}

	public String getDrilldownFormId() {
		return drilldownFormId;
	}

	public String getDrilldownType() {
		return drilldownType;
	}
	
	public String getAdapterId() {
		return adapterId;
	}

	public String getAdapterTypeCode() {
		return adapterTypeCode;
	}

	public String getCallName() {
		return callName;
	}

	public String getMiddleScreenMessage() {
		return middleScreenMessage;
	}

	public String getNetworkFieldTable() {
		return networkFieldTable;
	}

	public String getLegendColorOn() {
		return legendColorOn;
	}

	public String getLegendNameDataOn() {
		return legendNameDataOn;
	}

	public HashMap getReportElements() {
		return reportElements;
	}

	public String getReportId() {
		return reportId;
	}

	public String getReportPlaces() {
		return reportPlaces;
	}



	/**
	 * Only the string "1" enables drilldown; null, "0" or "true" give false.
	 */
	public boolean isDrilldown() {
		
		if (isDrilldown == null) 
			return false;
		
		return isDrilldown.equals("1");
	}

	/**
	 * Any value other than "0" counts as true. The flag is set only by parseReportDetail; when it
	 * was never set, this also returns true.
	 */
	public boolean isNetworkCall() {
		
		return (!"0".equals(isNetworkCallFlag));
	}

 	/**
 	 * Also called by parseReportDetail to store the ACTION values.
 	 */
 	public void setDrilldownFormId(String drilldownFormId) {
		this.drilldownFormId = drilldownFormId;
	}

	public void setDrilldownType(String drilldownType) {
		this.drilldownType = drilldownType;
	}


	@Override
	public int getTypeId() {
		return typeId;
	}
	
	@Override
	public JSONObject toJson() {
		
		JSONObject json;
		
		// On JSONException the trace is printed and null is returned. Null fields are omitted,
		// since org.json removes a key put with null.
		try {
			
			json = new JSONObject();
			
			json.put("reportId", reportId);
			json.put("screenName", screenName);
			json.put("screenHeader", this.screenHeader);
			json.put("screenMenuConfig", screenMenuConfig);
			json.put("reportType", reportType);
			json.put("reportPlaces", reportPlaces);
			json.put("adapterType", adapterType);
			json.put("viewAdapterId", viewAdapterId);
			json.put("isDrilldown", isDrilldown);
			json.put("drilldownDetail", drilldownDetail);
			json.put("extendedProperty", extendedProperty);
			json.put("reportElement",  JsonCodec.encode(reportElements));
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public Object fromJson(JSONObject json) {

		Report report = new Report();
		// Any exception, including a failed cast, is printed and the partly filled report is still
		// returned.
		try {
			
			report.reportId = (String) JsonCodec.getField(json, "reportId", true);
			report.screenName = (String) JsonCodec.getField(json, "screenName", true);
			report.screenHeader = (String) JsonCodec.getField(json, "screenHeader", true);
			report.screenMenuConfig = (String) JsonCodec.getField(json, "screenMenuConfig", true);
			report.reportType = (String) JsonCodec.getField(json, "reportType", true);
			report.reportPlaces = (String) JsonCodec.getField(json, "reportPlaces", true);
			report.adapterType = (String) JsonCodec.getField(json, "adapterType", true);
			report.viewAdapterId = (String) JsonCodec.getField(json, "viewAdapterId", true);
			report.isDrilldown = (String) JsonCodec.getField(json, "isDrilldown", true);
			report.drilldownDetail = (String) JsonCodec.getField(json, "drilldownDetail", true);
			report.extendedProperty = (String) JsonCodec.getField(json, "extendedProperty", true);
			// Decoded with the flag false, unlike the string fields, and read from the singular
			// key that toJson writes.
			report.reportElements = (HashMap) ((HashMap) JsonCodec.getField(json, "reportElement", false));
			
			// Click events are parsed for every report that has an extendedProperty.
			// drilldownDetail is parsed only when the isDrilldown value read above is "1"; for "0"
			// or null, adapterId and the network fields stay null and serverCache stays "TRUE".
			parseClickEvents(report);
			
			if (report.isDrilldown())
				parseReportDetail(report);
			
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return report;
	}

}
