/*
 * Describes one screen form as string settings plus a map of FormElement entries keyed by string,
 * and moves it to and from a JSONObject. toJson writes the raw settings and the element map, which
 * is encoded through JsonCodec.encode. fromJson reads the same keys into a new Form rather than
 * into this one, then runs parseExtendedProperty on it. That step splits extendedProperty into the
 * add-row and table fields, which toJson never writes, so those fields exist only on objects built
 * by fromJson.
 */
package app.form;

import app.remote.codec.EmptyMarker;
import app.remote.codec.JsonCodec;
import app.remote.codec.JsonStruct;
import app.core.ui.util.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Form extends EmptyMarker implements JsonStruct {
		
		/**
		 * Fixed value returned by getTypeId; FormElement, Report and ReportElement use 103, 105
		 * and 106.
		 */
		private int typeId = 102;
	
		private String formId = null;
		private String screenDesc = null;
		private String screenName = null;
		private String screenHeader = null;
		private String screenMenuConfig = null;
		private String formType = null;
		private String formSubType = null;
		private String adapterType = null;
		private String submitAdapterId = null;
		private String viewAdapterId = null;
		private String extendedProperty = null;
		/**
		 * These three start as empty strings, not null, so when extendedProperty is null or empty,
		 * getAddRowColumn and getTableName return "" while getAddRowField stays null.
		 */
		private String addRowColumn = "";
		private String tableName = "";
		private String subGroup = "";
		private String tableNameAddRow = null;
		private String addRowField = null;
		private HashMap extendedPropertyMap = null;
		
		private HashMap<String, FormElement> elements = new HashMap<String, FormElement>();
		
		public Form() {
		}

		/**
		 * Works on the form it is given, not on this; fromJson passes the new instance. A null or
		 * empty extendedProperty leaves every derived field, the map included, at its initial
		 * value.
		 */
		private void parseExtendedProperty(Form form) {
			String extendedProperty = form.extendedProperty;
			if (extendedProperty != null && !extendedProperty.equals("")) {
				form.extendedPropertyMap = ViewUtils.parseKeyValueMap(form.extendedProperty);
				form.addRowColumn = ViewUtils.getMapValue(form.extendedPropertyMap, "ADD_ROW_COLUMN");
				form.tableName = ViewUtils.getMapValue(form.extendedPropertyMap, "TABLE_NAME");
				form.subGroup = ViewUtils.getMapValue(form.extendedPropertyMap, "SUB_GROUP");
				form.addRowField = ViewUtils.getMapValue(form.extendedPropertyMap, "ADD_ROW_FIELD");
				form.tableNameAddRow = ViewUtils.getMapValue(form.extendedPropertyMap, "TABLE_NAME_ADD_ROW");
			}
		}

		@Override
		public int getTypeId() {
			return typeId;
		}
		
		@Override
		public JSONObject toJson() {
			
			JSONObject json = new JSONObject();
			// On a JSONException the trace is printed and the object is returned holding only the
			// keys put before the failure; org.json removes a key put with a null value, so unset
			// fields are absent from the output.
			try {
				
				json.put("formId", formId);
				json.put("screenName", screenName);
				json.put("screenDesc", screenDesc);
				json.put("screenHeader", screenHeader);
				json.put("screenMenuConfig", screenMenuConfig);
				json.put("formType", formType);
				json.put("formSubType", formSubType);
				json.put("adapterType", adapterType);
				json.put("submitAdapterId", submitAdapterId);
				json.put("viewAdapterId", viewAdapterId);
				json.put("extendedProperty", extendedProperty);
				json.put("ELEMENTS", JsonCodec.encode(elements));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		public Object fromJson(JSONObject json) {
			
			Form of = new Form();
			
			of.formId = (String) JsonCodec.getField(json, "formId", true);
			of.screenName = (String) JsonCodec.getField(json, "screenName", true);
			of.screenDesc = (String) JsonCodec.getField(json, "screenDesc", true);
			of.screenHeader = (String) JsonCodec.getField(json, "screenHeader", true);
			of.screenMenuConfig = (String) JsonCodec.getField(json, "screenMenuConfig", true);
			of.formType = (String) JsonCodec.getField(json, "formType", true);
			of.formSubType = (String) JsonCodec.getField(json, "formSubType", true);
			of.adapterType = (String) JsonCodec.getField(json, "adapterType", true);
			of.submitAdapterId = (String) JsonCodec.getField(json, "submitAdapterId", true);
			of.viewAdapterId = (String) JsonCodec.getField(json, "viewAdapterId", true);
			of.extendedProperty = (String) JsonCodec.getField(json, "extendedProperty", true);
			// Replaces the empty map from the field initializer with whatever JsonCodec.getField
			// decodes for ELEMENTS.
			of.elements = (HashMap<String, FormElement>) JsonCodec.getField(json, "ELEMENTS", false);	
			
			// Must follow the extendedProperty assignment above, since it reads that field from
			// the new form.
			parseExtendedProperty(of);
			
			return of;
		}
		
		public String getAdapterType() {
			return adapterType;
		}
		
		public String getAddRowColumn() {
			return addRowColumn;
		}
		
		public String getAddRowField() {
			return addRowField;
		}

		public HashMap getExtendedPropertyMap() {
			return extendedPropertyMap;
		}

		public HashMap<String, FormElement> getElements() {
			return elements;
		}
		
		public String getScreenHeader() {
			return screenHeader;
		}

		public String getFormId() {
			return formId;
		}

		public String getFormSubType() {
			return formSubType;
		}

		public String getFormType() {
			return formType;
		}

		/**
		 * Returns the same value as getScreenHeader.
		 */
		public String getHeaderText() {
			return screenHeader;
		}
		
		public String getSubmitAdapterId() {
			return submitAdapterId;
		}

		public String getTableName() {
			return tableName;
		}
}
