/*
 * Carries a list of products under the PRODUCT_LIST key, encoded and decoded through JsonCodec.
 */
package com.norbetix.xmw.clientStruct;

import java.util.ArrayList;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends EmptyMarker implements JsonStruct {
	private int typeCode = 303;
	
	private String moduleId 		= null;
	private String reservedValue 	= null;
	private String reservedDetail 	= null;
	ArrayList productList			= null;
	
	
	@Override
	public int getTypeId() {
		return typeCode;
	}
		
	@Override
	public JSONObject toJson() throws JSONException {
		
		JSONObject jo = new JSONObject();
		// Only the list is written here, so a toJson then fromJson round trip leaves moduleId null
		// even though fromJson reads MODULE_ID.
		jo.put("PRODUCT_LIST", JsonCodec.encode(productList));
		return jo;
	}
	
	@Override
	public Object fromJson(JSONObject json)
	{
		ProductList p = new ProductList();
		p.moduleId = (String) JsonCodec.getField(json, "MODULE_ID", true);
		// Returned as a raw ArrayList, so the element type is whatever JsonCodec.getField
		// produced.
		p.productList = (ArrayList) JsonCodec.getField(json, "PRODUCT_LIST", false);
		return p;
		
	}
	public ArrayList getProductList() {
		return productList;
	}
	
	
}
