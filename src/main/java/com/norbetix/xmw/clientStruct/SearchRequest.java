/*
 * Carries a search exchange made of a message, a string to submit, header and display lists, and a
 * table of records held as a list of string rows. The three list fields go through
 * JsonCodec.encode on the way out and through JsonCodec.getField with false on the way in. The two
 * string fields are read with true. fromJson builds a new instance and returns it without changing
 * the receiver.
 */
package com.norbetix.xmw.clientStruct;

import java.util.ArrayList;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest extends EmptyMarker implements JsonStruct {
	private int typeCode = 9;
	
	private String searchMessage 					= null;
	private String searchDataForSubmit				= null;
	private ArrayList<String> searchHeaderDetail	= null;
	private ArrayList<String> searchDataForDisplay	= null;
	/**
	 * Each inner list is one record row. The getter and setter hand over this same list object,
	 * not a copy.
	 */
	private ArrayList<ArrayList<String>> searchRecord			= null;
	
	@Override
	public int getTypeId() {
		return typeCode;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("SEARCH_MESSAGE", searchMessage);
			jsonObject.put("SEARCH_HEADER_DETAIL", JsonCodec.encode(searchHeaderDetail));
			jsonObject.put("SEARCH_DATA_FOR_SUBMIT", searchDataForSubmit);
			jsonObject.put("SEARCH_DATA_FOR_DISPLAY", JsonCodec.encode(searchDataForDisplay));
			jsonObject.put("SEARCH_RECORD", JsonCodec.encode(searchRecord));
			
		} catch (JSONException e) {
			// On a JSONException the puts already made stay in the returned object, so the output
			// can be missing the later keys.
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	@Override
	public Object fromJson(JSONObject json)
	{
		SearchRequest p = new SearchRequest();
		p.searchMessage = (String) JsonCodec.getField(json, "SEARCH_MESSAGE", true);		
		// The cast checks only that the value is an ArrayList. Element types are not checked until
		// an element is used as a String.
		p.searchHeaderDetail = (ArrayList <String>) JsonCodec.getField(json, "SEARCH_HEADER_DETAIL", false);
		p.searchDataForSubmit = (String) JsonCodec.getField(json, "SEARCH_DATA_FOR_SUBMIT", true);
		p.searchDataForDisplay = (ArrayList <String>) JsonCodec.getField(json, "SEARCH_DATA_FOR_DISPLAY", false);
		p.searchRecord = (ArrayList <ArrayList <String>>) JsonCodec.getField(json, "SEARCH_RECORD", false);

		
		return p;
	}
	public ArrayList<String> getSearchDataForDisplay() {
		return searchDataForDisplay;
	}
	public String getSearchDataForSubmit() {
		return searchDataForSubmit;
	}
	public ArrayList<String> getSearchHeaderDetail() {
		return searchHeaderDetail;
	}
	public ArrayList<ArrayList<String>> getSearchRecord() {
		return searchRecord;
	}
	public void setSearchDataForDisplay(ArrayList<String> searchDataForDisplay) {
		this.searchDataForDisplay = searchDataForDisplay;
	}
	public void setSearchDataForSubmit(String searchDataForSubmit) {
		this.searchDataForSubmit = searchDataForSubmit;
	}
	public void setSearchHeaderDetail(ArrayList<String> searchHeaderDetail) {
		this.searchHeaderDetail = searchHeaderDetail;
	}
	public void setSearchMessage(String searchMessage) {
		this.searchMessage = searchMessage;
	}
	public void setSearchRecord(ArrayList<ArrayList<String>> searchRecord) {
		this.searchRecord = searchRecord;
	}
	
	
}
