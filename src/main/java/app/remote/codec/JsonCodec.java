/*
 * Converts values to and from a tagged JSON envelope: OBJECT_ID holds a type code, OBJECT_DATA the
 * payload, and JSON_STRUCTURE_ID the id of a JsonStruct. encode dispatches on runtime type and
 * recurses through maps and lists, and decode switches on the code and recurses back. decode
 * rebuilds structures from the static registry that register fills, so registration must come
 * before decoding.
 */
package app.remote.codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodec {
	static final int SC_STRING = 1;
	static final int SC_INTEGER = 2;
	static final int SC_MAP = 3;
	static final int SC_LIST = 4;
	static final int SC_FLOAT = 5;
	static final int SC_BOOLEAN = 6;
	static final int SC_COM_OBJECT = 7;
	
	static final String OBJECT_DATA = "OBJECT_DATA";
	static final String OBJECT_ID = "OBJECT_ID";
	static final String JSON_STRUCTURE_ID = "JSON_STRUCTURE_ID";
	
	/**
	 * Maps a structure id to a prototype whose fromJson builds the decoded object; a repeated id
	 * keeps the last one registered.
	 */
	public static HashMap<Integer, JsonStruct> structRegistry = new HashMap<Integer, JsonStruct>();

	/**
	 * Returns null for null, for types with no branch such as Long or Double, and when a
	 * JSONException is caught.
	 */
	public static JSONObject encode(Object object){
		try{
			if(object instanceof JsonStruct){
				return encodeStruct((JsonStruct) object);
			}
			else if(object instanceof HashMap<?, ?>){
				return encodeMap((HashMap<String, ?>) object);
			}
			else if(object instanceof String){
				return encodeValue(object, JsonCodec.SC_STRING);
			}
			else if(object instanceof Integer){
				return encodeValue(object, JsonCodec.SC_INTEGER);
			}
			else if(object instanceof Float){
				return encodeValue(object, JsonCodec.SC_FLOAT);
			}
			else if(object instanceof Boolean){
				return encodeValue(object, JsonCodec.SC_BOOLEAN);
			}
			else if(object instanceof ArrayList<?>){
				return encodeList((ArrayList<?>) object);
			}
			else if(object instanceof Float){
				return encodeValue(object, JsonCodec.SC_FLOAT);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Example: a struct whose getTypeId is 4 yields {OBJECT_ID:7, JSON_STRUCTURE_ID:4,
	 * OBJECT_DATA:its toJson()}.
	 */
	public static JSONObject encodeStruct(JsonStruct struct) throws JSONException{
		if(struct != null){
			JSONObject obj = new JSONObject();
			obj.put(OBJECT_ID, JsonCodec.SC_COM_OBJECT);
			obj.put(JSON_STRUCTURE_ID, struct.getTypeId());
			obj.put(OBJECT_DATA, struct.toJson());
			return obj;
		}
		return null;
	}
	
	public static JSONObject encodeValue(Object value, int type) throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put(JsonCodec.OBJECT_ID, type);
		obj.put(JsonCodec.OBJECT_DATA, value);
		return obj;
	}
	
	public static JSONObject encodeList(ArrayList<?> list){
		try {
			JSONObject obj = new JSONObject();
			obj.put(OBJECT_ID, JsonCodec.SC_LIST);
			JSONArray array = new JSONArray();
			for(int i = 0; i < list.size(); i++){
				Object obj2 = list.get(i);
				// Only structs, maps and lists become nested envelopes; other elements are stored
				// bare and come back from decodeList as raw JSON values.
				if((obj2 instanceof  JsonStruct) || (obj2 instanceof  HashMap<?,?>) || (obj2 instanceof ArrayList<?>))
					obj2 = encode(obj2);
				else if((obj2 instanceof JSONObject) || (obj2 instanceof String) || (obj2 instanceof Integer) || (obj2 instanceof Float)){
					
				}
				array.put(obj2);
			}
			obj.put(OBJECT_DATA, array);
			return obj;
		}
		catch (JSONException e) {
			return null;			
		}
	}
	
	public static JSONObject encodeMap(HashMap<String, ?> map) throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put(OBJECT_ID, JsonCodec.SC_MAP);
		JSONObject obj2 =new JSONObject();
		// Keys must be Strings, since the loop casts each one; scalar values are stored bare, as
		// in encodeList.
		for(String key:map.keySet())
		{
			Object obj3 = map.get(key);
			if((obj3 instanceof  JsonStruct) || (obj3 instanceof HashMap<?,?>) || (obj3 instanceof ArrayList<?>))
				obj3 = encode(map.get(key));
			else {
				obj3 = map.get(key);
			}
			obj2.put(key, obj3);
		}
		obj.put(OBJECT_DATA, obj2);
		return obj;
	}
	
	public static Object decode(JSONObject object){
		// unknown or malformed input is handed back unchanged
		Object ret = object;
		try {
			if( object.get(OBJECT_ID) != null){
			int type = object.getInt(OBJECT_ID);
			switch (type) {
			case SC_STRING:
				return  object.getString(OBJECT_DATA);
			case SC_INTEGER:
				// Scalars are read as strings and parsed: {OBJECT_ID:2, OBJECT_DATA:"42"} yields
				// Integer 42, while a non-numeric payload ends in the NumberFormatException catch.
				return Integer.parseInt(object.getString(OBJECT_DATA));
			case SC_FLOAT:
				return Float.parseFloat(object.getString(OBJECT_DATA));
			case SC_BOOLEAN:
				return Boolean.parseBoolean(object.getString(OBJECT_DATA));
			case SC_COM_OBJECT:
				// The id string is parsed to the Integer registry key; an unregistered id returns
				// the envelope itself.
				String typeId = object.getString(JSON_STRUCTURE_ID);
				Integer id = new Integer(typeId);
				JsonStruct st = structRegistry.get(id);
				if(st == null)
					return ret;
				return st.fromJson(object.getJSONObject(OBJECT_DATA));			
			case SC_LIST:
				return decodeList(object);
			case SC_MAP:
				return decodeMap(object);
			}
		}
		} catch (NumberFormatException | JSONException e) {
		}
		return ret;
	}
	
	/**
	 * Keys stay Strings; nested envelopes are decoded recursively, while other values, including
	 * JSONArray and JSONObject.NULL, are kept unchanged.
	 */
	public static HashMap<Object, Object> decodeMap( JSONObject object) throws JSONException{
		JSONObject dataObj = object.getJSONObject(OBJECT_DATA);
		Iterator keys = dataObj.keys();
		HashMap<Object, Object> ret =  new HashMap<Object, Object>();
		while (keys.hasNext()) {
			Object key = (Object) keys.next();
			
			Object value = dataObj.get(key.toString());
			if(value instanceof JSONObject){
				ret.put(key, decode((JSONObject)dataObj.get(key.toString())));
			}
			else
				ret.put(key, dataObj.get(key.toString()));
		}
		return ret;
	}	
	
	/**
	 * Returns null when OBJECT_DATA is missing or not an array; JSONObject.NULL elements become
	 * Java nulls.
	 */
	public static ArrayList<?> decodeList(JSONObject object){
		ArrayList<Object> ret = null;
		try {
			JSONArray arr = object.getJSONArray(OBJECT_DATA);
			ret =  new ArrayList<Object>();
			for (int i = 0; i < arr.length(); i++) {
				Object obj = arr.get(i);
				if(obj instanceof JSONObject){
					obj = decode((JSONObject)obj);
				}
				else if( obj == JSONObject.NULL){
					ret.add(null);
					continue;
				}
				ret.add(obj);
			}
			
		} catch (JSONException e) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Boxes the id into the same key type that decode looks up.
	 */
	public static void register(int id, JsonStruct struct){
		structRegistry.put(new Integer(id), struct);
	}
	
	/**
	 * Returns null when the field is absent, or when rawOnly is false and the field is not an
	 * envelope object.
	 */
	public static Object getField(JSONObject root, String fieldName, boolean rawOnly){
		try {
				if(root.get(fieldName) != null)
					if(rawOnly){
						return root.get(fieldName);							
					}
					else{
						return decode((JSONObject)root.getJSONObject(fieldName));							
					}
		}
		catch(JSONException e){
		}
		return null;
	}
}
