/*
 * Describes one input element of a form as string settings and moves it to and from a JSONObject.
 * Yes/no settings are kept as strings and read through isOptional, isEnableAll, isUseForward and
 * isElementDisplay, where only "1" counts as true. fromJson fills a new FormElement from the same
 * keys that toJson writes, with defaultValue under the key "default". It then runs
 * parseSearchConfig to split extendedProperty into the search map and two search field names,
 * which toJson does not write.
 */
package app.form;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;
import app.core.ui.util.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FormElement extends EmptyMarker implements JsonStruct {
	
		/**
		 * Fixed value returned by getTypeId.
		 */
		private int typeId = 103;
		
		private String elementId = null;
		private String elementPosition = null;
		private String description = null;
		private String displayText = null;
		private String optional = null;
		private String dataType = null;
		private String length = null;
		private String defaultValue = null;
		private String isElementDisplay = null;
		private String elementType = null;
		private String isHistoryCache = null;
		private String isElementDependOnOther = null;
		private String dependedElementName = null;
		private String dependedElementValue = null;
		private String valueSetElementName = null;
		private String format = null;
		private String elementStyle = null;
		private String masterValueMapping = null;
		private String columnConfig = null;
		private String extendedProperty = null;
		private String isUseForward = null;
		private String eventDetail = null;
		/**
		 * Both start as "0". fromJson keeps readonly at "0" when its key is missing, but assigns
		 * enableAll straight from JsonCodec.getField.
		 */
		private String readonly = "0";
		private String enableAll = "0"; 
		private String searchValueSetFieldElement = null;
		private String searchValueFieldInSearchResult = null;
		/**
		 * Key/value map parsed from extendedProperty by parseSearchConfig; the two search fields
		 * above are read out of it.
		 */
		private HashMap searchMap = null;

		public FormElement() {
		}
		
		/**
		 * Reads from and writes to the element passed in, not this. A null or empty
		 * extendedProperty leaves searchMap and both search fields null.
		 */
		private void parseSearchConfig(FormElement fe) {
			
			String extProperty = fe.extendedProperty;
			
			if (extProperty != null && !extProperty.equals("")) {
				fe.searchMap = ViewUtils.parseKeyValueMap(fe.extendedProperty);
				fe.searchValueFieldInSearchResult = ViewUtils.getMapValue(fe.searchMap, "SEARCH_VALUE_FIELD_IN_SEARCH_RESULT");
				fe.searchValueSetFieldElement = ViewUtils.getMapValue(fe.searchMap, "SEARCH_VALUE_SET_FIELD_ELEMENT");
			}				
		}

		public String getLength() {
			return length;
		}

		public String getMasterValueMapping() {
			return masterValueMapping;
		}

		/**
		 * null gives false. Only the exact string "1" counts as true.
		 */
		public boolean isElementDisplay() {
			
			if ("1".equals(isElementDisplay))
				return true;
			
			return false;
		}

		/**
		 * Null gives false and "1" gives true; any other text, such as "true" or "0", gives false.
		 */
		public boolean isEnableAll() {
			
			if (enableAll == null)
				return false;
			
			return enableAll.equals("1");
		}
		
		public boolean isOptional() {
			
			if (optional == null)
				return false;
			
			return optional.equals("1");
		}

		/**
		 * Same rule as isEnableAll: null or anything but "1" is false.
		 */
		public boolean isUseForward() {
			
			if (isUseForward == null)
				return false;
			
			return isUseForward.equals("1");
		}

		/**
		 * Only stores the string. searchMap and the search fields are derived in fromJson, so they
		 * are not refreshed here.
		 */
		public void setExtendedProperty(String extProperty) {
			this.extendedProperty = extProperty;
		}

		@Override
		public int getTypeId() {
			
			return typeId;
		}

		@Override
		public JSONObject toJson() {
				
				JSONObject json;
				
				// When a put throws JSONException the trace is printed and null is returned
				// instead of a partial object. Null fields are left out, as org.json removes a key
				// put with null.
				try {
					
					json = new JSONObject();
					
					json.put("elementId", elementId);
					json.put("elementPosition", elementPosition);
					json.put("description", description);
					json.put("displayText", displayText);
					json.put("optional", optional);
					json.put("dataType", dataType);
					json.put("length", length);
					json.put("default", defaultValue);
					json.put("isElementDisplay", isElementDisplay);
					json.put("elementType", elementType);
					json.put("isHistoryCache", isHistoryCache);
					json.put("isElementDependOnOther", isElementDependOnOther);
					json.put("dependedElementName", dependedElementName);
					json.put("dependedElementValue", dependedElementValue);
					json.put("valueSetElementName", valueSetElementName);
					json.put("format", format);
					json.put("elementStyle", elementStyle);
					json.put("masterValueMapping",  masterValueMapping);
					json.put("columnConfig", columnConfig);
					json.put("extendedProperty", extendedProperty);
					json.put("isUseForward", isUseForward);
					json.put("eventDetail", eventDetail);
					json.put("readonly", readonly);
					json.put("enableAll", enableAll);					
					return json;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
				return null;
		}

		@Override
		public Object fromJson(JSONObject json) {
	
			FormElement fe = new FormElement();
			
			fe.elementId = (String) JsonCodec.getField(json, "elementId", true);
			fe.elementPosition = (String) JsonCodec.getField(json, "elementPosition", true);
			fe.description = (String) JsonCodec.getField(json, "description", true);				
			fe.displayText = (String) JsonCodec.getField(json, "displayText", true);
			fe.optional = (String) JsonCodec.getField(json, "optional", true);
			fe.dataType = (String) JsonCodec.getField(json, "dataType", true);
			fe.length = (String) JsonCodec.getField(json, "length", true);
			fe.defaultValue = (String) JsonCodec.getField(json, "default", true);
			fe.isElementDisplay = (String) JsonCodec.getField(json, "isElementDisplay", true);
			fe.elementType = (String) JsonCodec.getField(json, "elementType", true);
			fe.isHistoryCache = (String) JsonCodec.getField(json, "isHistoryCache", true);
			fe.isElementDependOnOther = (String) JsonCodec.getField(json, "isElementDependOnOther", true);
			fe.dependedElementName = (String) JsonCodec.getField(json, "dependedElementName", true);
			fe.dependedElementValue = (String) JsonCodec.getField(json, "dependedElementValue", true);
			fe.valueSetElementName = (String) JsonCodec.getField(json, "valueSetElementName", true);
			fe.format = (String) JsonCodec.getField(json, "format", true);
			fe.elementStyle = (String) JsonCodec.getField(json, "elementStyle", true);
			fe.masterValueMapping  = (String) JsonCodec.getField(json, "masterValueMapping", true);
			fe.columnConfig = (String) JsonCodec.getField(json, "columnConfig", true);
			fe.extendedProperty = (String) JsonCodec.getField(json, "extendedProperty", true);
			fe.isUseForward = (String) JsonCodec.getField(json, "isUseForward", true);
			fe.eventDetail = (String) JsonCodec.getField(json, "eventDetail", true);
			// There is no presence check here, so the "0" default is replaced by whatever getField
			// returns, even when the key is absent.
			fe.enableAll = (String) JsonCodec.getField(json, "enableAll", true);
			String dc = null;
			// JSONObject.get throws JSONException for an absent key, which leaves dc null so the
			// "0" default stays; a present value is then read again through JsonCodec.getField.
			try {
				dc = (String) json.get("readonly");
			} catch (JSONException e) {
				// "readonly" is optional; keep the default
			}
			if(dc != null){
			    fe.readonly = (String) JsonCodec.getField(json, "readonly", true);
			}
			// Runs last so that extendedProperty is already set on fe.
			parseSearchConfig(fe);
			return fe;
		}

		public String getElementPosition() {
			return elementPosition;
		}

		public String getElementType() {
			return elementType;
		}

		public String getDataType() {
			return dataType;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public String getDependedElementName() {
			return dependedElementName;
		}

		public String getDependedElementValue() {
			return dependedElementValue;
		}

		public String getDisplayText() {
			return displayText;
		}

		public String getElementId() {
			return elementId;
		}

		/**
		 * Null is turned into an empty string, so callers get "" when there is no event detail.
		 */
		public String getEventDetail() {
			if (eventDetail != null)
				return eventDetail;
			else
				return "";
		}

		public String getExtendedProperty() {			
			return extendedProperty;
		}

		/**
		 * Null unless fromJson saw a non-empty extendedProperty.
		 */
		public HashMap getSearchMap() {
			return searchMap;
		}

		public String getSearchValueFieldInSearchResult() {
			return searchValueFieldInSearchResult;
		}

		public String getSearchValueSetFieldElement() {
			return searchValueSetFieldElement;
		}

		/**
		 * Returns the raw string, which is "0" unless fromJson found a readonly key.
		 */
		public String getReadonly() {
			return readonly;
		}
}
