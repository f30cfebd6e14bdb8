/*
 * Describes one element of a report as string settings and moves it to and from a JSONObject.
 * fromJson reads into a new ReportElement exactly the keys toJson writes, with defaultValue under
 * "default". It derives nothing further, so extendedProperty is kept only as raw text. Yes/no
 * settings are strings in which only "1" counts as true.
 */
package app.report;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportElement extends EmptyMarker implements JsonStruct {
		
		/**
		 * Fixed value returned by getTypeId, distinct from the 103 used by FormElement.
		 */
		private int typeId = 106;		
		
		private String elementId = null;
		private String elementPosition = null;
		private String description = null;
		private String displayText = null;
		private String optional = null;
		private String dataType = null;
		private String length = null;
		private String defaultValue = null;
		private String isElementDisplay = null;
		/**
		 * Raw strings with no parsing; getPlace and getValueDependOn return them unchanged.
		 */
		private String place = null;
		private String valueDependOn = null;
		private String isUseForward = null;
		private String elementStyle = null;
		private String elementType = null;
		private String extendedProperty = null;
		private String format = null;
		private String dependedElementName = null;
		private String dependedElementValue = null;
		private String valueSetElementName = null;
		

		public ReportElement() {
		}

		/**
		 * Null or any text other than "1" gives false, so "true" or "Y" read as not optional.
		 */
		public boolean isOptional() {
			
			if (optional == null)
				return false;
			
			return optional.equals("1");
		}

		/**
		 * Same rule as isOptional, applied to the isUseForward string.
		 */
		public boolean isUseForward() {
			
			if (isUseForward == null) 
				return false;
			
			return isUseForward.equals("1");
		}

		@Override
		public int getTypeId() {
			return typeId;
		}

		@Override
		public JSONObject toJson() {

			JSONObject json = new JSONObject();			
			// On JSONException the trace is printed and the partly filled object is still
			// returned, whereas the toJson methods of Report and FormElement return null.
			try {
				
				// org.json removes a key put with null, so unset fields are missing from the
				// output rather than written as null.
				json.put("elementId", elementId);
				json.put("elementPosition", elementPosition);
				json.put("description", this.description);
				json.put("displayText", displayText);
				json.put("optional", optional);
				json.put("dataType", dataType);
				json.put("length", length);
				json.put("default", defaultValue);
				json.put("isElementDisplay", isElementDisplay);
				json.put("place", place);
				json.put("valueDependOn", valueDependOn);
				json.put("elementType", elementType);
				json.put("format", format);
				json.put("elementStyle", elementStyle);
				json.put("extendedProperty", extendedProperty);
				json.put("isUseForward", isUseForward);
				json.put("dependedElementName", dependedElementName);
				json.put("dependedElementValue", dependedElementValue);
				json.put("valueSetElementName", valueSetElementName);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			return json;
		}

		@Override
		public Object fromJson(JSONObject json) {
			
			// Builds a new element; the receiver's own fields are neither read nor changed.
			ReportElement re = new ReportElement();
			
			re.elementId = (String) JsonCodec.getField(json, "elementId", true);
			re.elementPosition = (String) JsonCodec.getField(json, "elementPosition", true);
			re.description = (String) JsonCodec.getField(json, "description", true);
			re.displayText = (String) JsonCodec.getField(json, "displayText", true);
			re.optional = (String) JsonCodec.getField(json, "optional", true);
			re.dataType = (String) JsonCodec.getField(json, "dataType", true);
			re.length = (String) JsonCodec.getField(json, "length", true);
			// Read from "default", matching the key toJson writes for defaultValue.
			re.defaultValue = (String) JsonCodec.getField(json, "default", true);
			re.isElementDisplay = (String) JsonCodec.getField(json, "isElementDisplay", true);
			re.place = (String) JsonCodec.getField(json, "place", true);
			re.valueDependOn = (String) JsonCodec.getField(json, "valueDependOn", true);
			re.elementType = (String) JsonCodec.getField(json, "elementType", true);
			re.format = (String) JsonCodec.getField(json, "format", true);
			re.elementStyle = (String) JsonCodec.getField(json, "elementStyle", true);
			re.extendedProperty = (String) JsonCodec.getField(json, "extendedProperty", true);
			re.isUseForward = (String) JsonCodec.getField(json, "isUseForward", true);
			re.dependedElementName = (String) JsonCodec.getField(json, "dependedElementName", true);
			re.dependedElementValue = (String) JsonCodec.getField(json, "dependedElementValue", true);
			re.valueSetElementName = (String) JsonCodec.getField(json, "valueSetElementName", true);
			
			return re;
		}

		public String getElementStyle() {
			return elementStyle;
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

		public String getElementPosition() {
			return elementPosition;
		}

		/**
		 * Returns the raw text; unlike FormElement, no key/value map is derived from it.
		 */
		public String getExtendedProperty() {
			return extendedProperty;
		}

		public String getLength() {
			return length;
		}

		public String getPlace() {
			return place;
		}

		public String getValueDependOn() {
			return valueDependOn;
		}

		/**
		 * Null gives false and only the exact string "1" gives true.
		 */
		public boolean isElementDisplay() {
			
			if (isElementDisplay == null)
				return false;
			
			return isElementDisplay.equals("1");
		}

}
