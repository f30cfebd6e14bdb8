/*
 * Renders a form looked up by id in module-wide client state, fills its dropdowns through search
 * requests, and uploads camera, gallery or document attachments. onCreate reads drateTorPost and
 * three maps from the arguments. onCreateView then runs inflateScreen, which draws the form, finds
 * the submit button, loads sparse dropdowns and hooks selection so that dependent dropdowns
 * reload. Each AttachmentUploadTask disables the submit button until the server answers, then
 * stores the returned reference on the attachment group. setPrefilledData fills and locks fields
 * from cached JSON, and onStop saves one form's data to shared preferences.
 */
package com.norbetix.xmw.viewDraw;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

import app.util.ListScreenState;
import app.util.ProgressMultipartEntity;
import app.form.Form;
import app.form.FormElement;
import app.dratetor.draw.DrateTorRenderer;
import app.login.RequestManager;
import app.remote.codec.JsonCodec;
import app.remote.codec.SearchListener;
import com.norbetix.xmw.clientStruct.SearchRequest;
import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.util2.BitmapUtils;
import app.util2.DrateTorPostUtil;
import app.util2.JsonCache;
import app.util2.XmwUtils;

import com.devsmart.android.ui.HorizontalListView;
import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import app.remote.codec.SearchService;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWBarcodeEditText;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWMultiSelect;
import com.norbetix.xmw.customcomponents.XMWMultipleAttachments;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.polycab.employee.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keep marks the class to be retained by code shrinking.
 */
@Keep
public class SimpleDrateTor extends XMWFragment implements XMWMultipleAttachments.OnAddAttachmentClickListener, XMWDropdown.OnItemSelectedListener {
	/**
	 * Assigned in onCreate from getActivity() cast to DashBoardActivity. Toasts, resources,
	 * requests and the upload task all read it, so nothing here may run before onCreate.
	 */
	public XMWActivity activity;
	static String TAG = "SimpleDrateTor";
	public XMWLinearLayout mainLayout;

	/**
	 * Maps a MIME type to the extension added to a copied document whose name lacks one. The
	 * upload result also uses it to build the displayed name. Only these three types have an
	 * entry.
	 */
	HashMap<String, String> FileExtensionMap = new HashMap<String, String>() {{
		put("application/pdf", ".pdf");
		put("application/msword", ".doc");
		put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
	}};
	/**
	 * Empty until inflateScreen reads FORM_ID. onStop compares it with a fixed id, and cameraTask
	 * and the image picker receive it.
	 */
	protected String drateTorId = "";
	boolean EditOrderFlag = false;
	/**
	 * The form definition, null until inflateScreen looks it up. Most methods below dereference
	 * it, so they must run after inflateScreen.
	 */
	public Form drateTor = null;
	protected DrateTorRenderer drateTorDraw = null;
	/**
	 * When true, an image is sent as the raw file even if it is larger than the resize threshold
	 * in uploadFile.
	 */
	boolean flagPdfUploaded = false;
	/**
	 * When true, uploadFile sends the file as a pdf_file part, and onPostExecute derives the
	 * display name from FileExtensionMap. Otherwise the file is treated as an image.
	 */
	boolean flagMimeTypePdf = false;
	/**
	 * Found once the form is drawn. Starting an upload disables it, and the upload's onPostExecute
	 * enables it again, so a submit cannot happen while a file is still in transit.
	 */
	Button submitButton = null;
	public DrateTorPost drateTorPost;
	public HashMap<String, Object> dataForNextScreenDisplay;
	public HashMap<String, Object> dataForNextScreenPost;
	/**
	 * Must contain FORM_ID, which selects the form to draw.
	 */
	public HashMap<String, Object> buttonAttachData;

	/**
	 * The framework recreates fragments through this no-argument constructor; onCreate then fills
	 * the fields from the arguments bundle.
	 */
	public SimpleDrateTor() {

	}

	/**
	 * Fields set here are replaced in onCreate whenever arguments are present; getSerializable
	 * yields null for a missing key.
	 */
	public SimpleDrateTor(DrateTorPost drateTorPost, HashMap<String, Object> dataForNextScreenDisplay, HashMap<String, Object> dataForNextScreenPost, HashMap<String, Object> buttonAttachData) {
		this.drateTorPost = drateTorPost;
		this.dataForNextScreenDisplay = dataForNextScreenDisplay;
		this.dataForNextScreenPost = dataForNextScreenPost;
		this.buttonAttachData = buttonAttachData;
	}

	/**
	 * Linear scan for an exact string match of the element id. For ["QTY","RATE"] and "RATE" the
	 * result is true. Any error while reading the array is printed, and the element counts as not
	 * editable.
	 */
	private boolean checkEditable(JSONArray jsonObj, String ElementId) {
		try {
			for (int i = 0; i < jsonObj.length(); i++) {
				String val = jsonObj.getString(i);
				if (ElementId.equals(val)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies a flat JSON object into a map, reading each value with getString. Invalid JSON text
	 * throws JSONException to the caller.
	 */
	public static HashMap<String, String> jsonToMap(String t) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject jObject = new JSONObject(t);
		Iterator<?> keys = jObject.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = jObject.getString(key);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * The arrays are one longer than the records, and slot 0 holds "Select". Records
	 * [[A,Alpha],[B,Beta]] give keys [Select,A,B] and labels [Select,Alpha,Beta]. A null key or
	 * label becomes "".
	 */
	private void setDropDownDataForEditOrder(ArrayList<ArrayList<String>> searchRecord, XMWDropdown XMWDropdown, boolean isEditable) {
		String labelArray[] = null;
		String keyArray[] = null;
		labelArray = new String[searchRecord.size() + 1];
		keyArray = new String[searchRecord.size() + 1];
		keyArray[0] = "Select";
		labelArray[0] = "Select";
		for (int i = 0; i < searchRecord.size(); i++) {
			ArrayList<String> tuple = searchRecord.get(i);
			if (tuple.get(0) != null) {
				keyArray[i + 1] = tuple.get(0);
			} else {
				keyArray[i + 1] = "";
			}
			if (tuple.get(1) != null) {
				labelArray[i + 1] = tuple.get(1);
			} else {
				labelArray[i + 1] = "";
			}
		}

		LinearLayout layout = (LinearLayout) XMWDropdown.findViewById(R.id.rightSide);
		TextView tv = (TextView) XMWDropdown.findViewById(R.id.rightTextView);

		XMWDropdown.configureAgain(activity, labelArray, keyArray, false);
		// Index 1 is the first real record, so in edit mode the first entry is preselected instead
		// of the placeholder.
		XMWDropdown.setSelectedItemsIndex(1);
		XMWDropdown.configureSelectedItem();
		// A locked dropdown loses its click listener, gets a grey text background and a disabled
		// outline, and is marked disabled.
		if (!isEditable) {
			layout.setOnClickListener(null);
			tv.setBackgroundColor(Color.parseColor("#f3f3f3"));
			XMWDropdown.setDisable(true);
			layout.setBackground(activity.getDrawable(R.drawable.rounded_corner_disable));
		}
	}

	/**
	 * No placeholder slot, and every record is marked selected: for three records the indices are
	 * "0","1","2".
	 */
	private void setMultiSelectDataForEditOrder(ArrayList<ArrayList<String>> searchRecord, XMWMultiSelect XMWMultiSelect, boolean isEditable) {
		String labelArray[] = null;
		String keyArray[] = null;
		labelArray = new String[searchRecord.size()];
		keyArray = new String[searchRecord.size()];
		String[] indices = new String[searchRecord.size()];
		for (int i = 0; i < searchRecord.size(); i++) {
			ArrayList<String> tuple = searchRecord.get(i);
			if (tuple.get(0) != null) {
				keyArray[i] = tuple.get(0);
			} else {
				keyArray[i] = "";
			}
			if (tuple.get(1) != null) {
				labelArray[i] = tuple.get(1);
			} else {
				labelArray[i] = "";
			}
			indices[i] = String.valueOf(i);
		}

		// The label array is passed twice, once as labels and once as the displayed selection.
		XMWMultiSelect.configureAgain(keyArray, labelArray, labelArray);
		LinearLayout parentLayout = (LinearLayout) XMWMultiSelect.findViewById(R.id.rightSide);
		XMWMultiSelect.setSelectedItemsIndices(indices);
		XMWMultiSelect.configureSelectedItems();
		if (!isEditable) {
			parentLayout.setBackground(activity.getDrawable(R.drawable.rounded_corner_disable));
		}
		// selectedItemsIndices receives the labels, which the list adapter shows. Each adapter
		// keeps the labels held when it is created.
		selectedItemsIndices = labelArray;
		// The second line lists the selected labels horizontally.
		HorizontalListView listView = (HorizontalListView) XMWMultiSelect.findViewById(R.id.secondLine);
		SelectedItemListAdapter adapter = new SelectedItemListAdapter();
		listView.setAdapter(adapter);
	}

	private void startScanning() {
		// forSupportFragment routes the scan result back to this fragment's onActivityResult
		// rather than to the activity.
		IntentIntegrator.forSupportFragment(this).initiateScan();
	}

	/**
	 * Each element of type DROPDOWN needs a view tagged with its key in the given layout, because
	 * the found view is cast and used directly.
	 */
	public void addDropdownHandler(View mainLayout, XMWDropdown.OnItemSelectedListener handler) {
		HashMap<String, FormElement> elementMap = getDrateTor().getElements();
		for (String key : elementMap.keySet()) {
			FormElement formElement = elementMap.get(key);
			if (formElement.getElementType().equalsIgnoreCase("DROPDOWN")) {
				XMWDropdown XMWDropdown = (XMWDropdown) mainLayout.findViewWithTag(key);
				XMWDropdown.setOnItemSelectedListener(handler);
			}
		}
	}

	/**
	 * The capture result goes to the activity with request code 1, not to this fragment. The
	 * default image, form id and target path are therefore parked in the ListScreenState
	 * singleton, in its sort-order, search-query and filter-text fields. If the directory cannot
	 * be created, the path stored is "".
	 */
	public void cameraTask(String defaultImage) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File file = getOutputMediaFile(1);
		String fPath = file != null ? file.getAbsolutePath() : "";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri(activity, file));
		ListScreenState.getInstance().setSortOrder(defaultImage);
		ListScreenState.getInstance().setSearchQuery(drateTorId);
		ListScreenState.getInstance().setFilterText(fPath);

		activity.startActivityForResult(intent, 1);
	}

	/**
	 * True as soon as a row's first column, or its second when present, contains "all" in lower
	 * case; for example ["ALL","All zones"]. updateDropdownMasters uses this to avoid adding a
	 * second All entry.
	 */
	boolean containsAll(SearchRequest searchData) {
		boolean flag = false;
		if (searchData != null) {
			if (searchData.getSearchRecord() != null) {
				ArrayList<ArrayList<String>> rowArray = searchData.getSearchRecord();
				for (int i = 0; i < rowArray.size(); i++) {
					ArrayList<String> rowData = rowArray.get(i);
					if (rowData.size() > 1) {
						if (rowData.get(0).toLowerCase().contains("all") || rowData.get(1).toLowerCase().contains("all")) {
							return true;
						}
					} else if (rowData.get(0).toLowerCase().contains("all")) {
						return true;
					}
				}
			}
		}
		return flag;

	}

	protected void dropdownItemSelected(XMWDropdown XMWDropdown, int pos) {
		// Position 0 is the placeholder entry, so choosing it reloads nothing.
		if (XMWDropdown != null && pos > 0) {
			String tag = (String) XMWDropdown.getTag();
			if (getDrateTor() != null && getDrateTor().getElements() != null) {
				String depElements = getDrateTor().getElements().get(tag).getDependedElementName();
				if (depElements != null && depElements.length() != 0) {
					// The dependent names are joined by "$". "CITY$AREA" reloads CITY, then AREA,
					// each through its own request.
					String[] depItems = depElements.split("\\$");
					for (int i = 0; i < depItems.length; i++) {
						updateDependentDropdownFor(XMWDropdown, depItems[i]);
					}
				}
			}
		}
	}

	/**
	 * Returns the first element whose id starts with "submit" in any case and whose data type is
	 * FORM_SUBMIT. The elements come from a HashMap, so if several match, which one is returned is
	 * not fixed. Returns null when none matches or no form is loaded.
	 */
	public Button findSubmitButton() {
		if (drateTor != null) {
			HashMap<String, FormElement> elements = drateTor.getElements();
			String tag = null;
			FormElement elem = null;
			for (String elementId : elements.keySet()) {
				tag = elementId;
				elem = elements.get(elementId);
				if (tag.toLowerCase().startsWith("submit")) {
					if (elem.getDataType() != null && elem.getDataType().equalsIgnoreCase("FORM_SUBMIT")) {
						return (Button) getMainLayout().findViewWithTag(tag);
					}
				}
			}
		}
		return null;
	}

	/**
	 * JWT of the current module's login response, sent with each attachment upload.
	 */
	public String getAuthToken() {
		return ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_LOGIN_RESPONSE().getJwtOauthToken();
	}

	/**
	 * Handles a change on the parent dropdown through a SEARCH request whose result repopulates
	 * dependedElementName. searchMap belongs to the parent element, not to the dependent.
	 */
	void getDependentComponentValues(final XMWDropdown XMWDropdown, final String dependedElementName, final FormElement element) {
		HashMap<String, String> searchMap = element.getSearchMap();

		DrateTorPost drateTorPost = new DrateTorPost();
		drateTorPost.setAdapterType("SEARCH");
		drateTorPost.setAdapterId(((FormElement) drateTor.getElements().get(dependedElementName)).getMasterValueMapping());
		drateTorPost.setModuleId(ClientVariable.currentModuleContext());

		// With REQUEST_DEFAULT_VALUE equal to TRUE, the doc id comes from REQUEST_DOC_ID. With the
		// key absent, it is the dependent's master mapping. With the key present but not TRUE, no
		// doc id is set.
		if (searchMap != null && searchMap.containsKey("REQUEST_DEFAULT_VALUE")) {
			if (searchMap.get("REQUEST_DEFAULT_VALUE").toString().equalsIgnoreCase("TRUE")) {
				String tempDocId = searchMap.get("REQUEST_DOC_ID").toString();
				drateTorPost.setDocId((tempDocId));
			}
		} else {
			String tempDocId = ((FormElement) drateTor.getElements().get(dependedElementName)).getMasterValueMapping();
			drateTorPost.setDocId((tempDocId));
		}
		drateTorPost.setReportCacheRefresh("true");

		// Adds the values of all elements positioned at or before this dropdown.
		drateTorPost = getFormElementData(XMWDropdown, drateTorPost);
		drateTorPost.getPostData().put("SEARCH_TEXT", "");
		drateTorPost.getPostData().put("SEARCH_BY", "SBC");

		// Values containing "Select " are the placeholder prompt, so no request is sent until a
		// real option is chosen.
		if (!XMWDropdown.getSelectedValue().contains("Select ")) {
			drateTorPost.getPostData().put(XMWDropdown.getTag(), XMWDropdown.getSelectedValue());

			Log.e("CreateOrderForm", "networkCallBillTo - drateTorPost............................" + drateTorPost.toJson().toString());

			Handler progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only what == 1 carries a response. On SUCCESS the records fill the dependent
					// unless it is a MULTI_SELECT or TEXTFIELD; any other status toasts the server
					// message.
					if (msg.what == 1) {
						StructBootstrap serviceMessage = (StructBootstrap) msg.obj;
						if (serviceMessage.getStatus().equals("SUCCESS")) {
							ArrayList<ArrayList<String>> searchRecord = ((SearchRequest) serviceMessage.getResponseData()).getSearchRecord();

							String depType = drateTor.getElements().get(dependedElementName).getElementType();
							if (!depType.equalsIgnoreCase("MULTI_SELECT") && !depType.equalsIgnoreCase("TEXTFIELD"))
								setComponentData(searchRecord, dependedElementName);
						} else {
							XMWToast.makeText(AppController.getInstance().getApplicationContext(), serviceMessage.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
			};

			new RequestManager().sendRequestWithProgress("FOR_SEARCH", drateTorPost, activity, XmwcsConstant.SERVICE_URL, progressHandler);

		}
	}

	public String getDocumentName(Uri uri) {

		// The query, since it only applies to a single document, will only return
		// one row. There's no need to filter, sort, or select fields, since we want
		// all fields for one document.
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

		// Note it's called "Display Name".  This is provider-specific, and
		// might not necessarily be the file name.
		int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

		// The size is read as well, but only the display name is returned.
		int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
		cursor.moveToFirst();
		String Name = cursor.getString(nameIndex);
		String Size = Long.toString(cursor.getLong(sizeIndex));
		cursor.close();

		return Name;
	}

	/**
	 * Same single-row query as getDocumentName. Formatter.formatFileSize turns the byte count into
	 * a short human-readable string in kB or MB.
	 */
	public String getDocumentSize(Uri uri) {

		// The query, since it only applies to a single document, will only return
		// one row. There's no need to filter, sort, or select fields, since we want
		// all fields for one document.
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
		int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
		cursor.moveToFirst();
		String Size = Long.toString(cursor.getLong(sizeIndex));

		cursor.close();
		String formatedSize = Formatter.formatFileSize(activity, Long.parseLong(Size));
		return formatedSize;

	}

	public Form getDrateTor() {
		return drateTor;
	}

	public String getDrateTorId() {
		return drateTorId;
	}

	/**
	 * ownPos is the dropdown's own element position. Every element whose position is less than or
	 * equal to it adds its first read value under its element id. With positions 1, 2 and 3 and
	 * the dropdown at 2, elements 1 and 2 are posted. A non-numeric position throws
	 * NumberFormatException.
	 */
	DrateTorPost getFormElementData(XMWDropdown XMWDropdown, DrateTorPost drateTorPost) {
		DrateTorPostUtil dataUtil = new DrateTorPostUtil();
		HashMap<String, FormElement> elementsMap = drateTor.getElements();
		int ownPos = Integer.parseInt(((FormElement) drateTor.getElements().get(XMWDropdown.getTag())).getElementPosition());

		for (String tag : elementsMap.keySet()) {
			int pos = Integer.parseInt(elementsMap.get(tag).getElementPosition());
			if (ownPos >= pos) {
				String[] value = dataUtil.readElementValue(activity, elementsMap.get(tag), mainLayout, false);
				drateTorPost.getPostData().put(elementsMap.get(tag).getElementId(), value[0]);
			}
		}
		return drateTorPost;
	}

	public XMWLinearLayout getMainLayout() {
		return mainLayout;
	}

	public String getMimeType(Uri uri) {
		String mimeType = null;
		// Content URIs are typed by their provider. Any other scheme falls back to the URL's
		// lower-cased extension, so the result is null when the extension is unknown.
		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			ContentResolver cr = getContext().getContentResolver();
			mimeType = cr.getType(uri);
		} else {
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
		}
		return mimeType;
	}

	/**
	 * Create a File for saving an image
	 */
	public File getOutputMediaFile(int type) {

		// Created under the shared Pictures directory. If mkdirs fails, null is returned and the
		// caller gets no file.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hello Camera");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.e("Hello Camera", "Oops! Failed create " + "Hello Camera" + " directory");
				return null;
			}
		}

		File mediaFile;

		// Names are second-resolution timestamps in yyyyMMdd_HHmmss format, so two captures within
		// the same second get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// Only type 1, a JPEG image, is supported; any other type returns null.
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	public Uri getOutputMediaFileUri(Context context, File file) {
		// The authority is the package name plus ".provider". getUriForFile throws
		// IllegalArgumentException for a file outside the provider's configured paths.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
	}

	public Button getSubmitButton() {
		return submitButton;
	}

	public XMWActivity getXmwActivity() {
		return activity;
	}


	/**
	 * Order matters: the form must be drawn before the submit button, the dropdown masters and the
	 * handlers are looked up, since all three find views by tag.
	 */
	public void inflateScreen(View rootView) {

		XMWLinearLayout layout;


		try {
			layout = (XMWLinearLayout) rootView.findViewById(R.id.headerLayout);
			mainLayout = (XMWLinearLayout) rootView.findViewById(R.id.mainLayout);

			// The cast requires every value to be a String. Otherwise the exception reaches the
			// outer catch, and the rest of the screen setup is skipped.
			for (String keyString : dataForNextScreenPost.keySet()) {
				Log.v("Debug", "dataForNextScreenPost:  key = " + keyString + "  value = " + (String) dataForNextScreenPost.get(keyString));
			}

			// Display data is made non-null before the renderer receives drateTorPost.
			if (drateTorPost.getDisplayData() == null) {
				drateTorPost.setDisplayData(new HashMap<>());
			}
			drateTorId = (String) buttonAttachData.get("FORM_ID");
			Log.v("SimpledotForm", "drateTorId = " + drateTorId);
			// The form definitions are held per module in ClientVariable and selected here by
			// FORM_ID.
			drateTor = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);

			drateTorDraw = new DrateTorRenderer(activity, this, mainLayout);

			// The SIMPLEADDROW_SAMEFORM subtype uses the add-row drawing path; every other subtype
			// uses the simple form layout.
			if (drateTor.getFormSubType().equals("SIMPLEADDROW_SAMEFORM")) {
				drateTorDraw.drawForm(layout, mainLayout, activity, drateTor, drateTorPost, dataForNextScreenDisplay, dataForNextScreenPost, 0);
			} else {
				drateTorDraw.drawSimpleForm(layout, mainLayout, activity, drateTor, drateTorPost, dataForNextScreenDisplay, dataForNextScreenPost, 0);
			}


			submitButton = findSubmitButton();

			updateDropdownMasters(rootView);

			// Selections go to dropdownItemSelected, which splits the dependents on "$" and
			// reloads each of them.
			addDropdownHandler(rootView, new XMWDropdown.OnItemSelectedListener() {
				@Override
				public void onItemSelected(View view, int position) {
					dropdownItemSelected((XMWDropdown)view, position);
				}
			});


		} catch (Exception e) {
			// Any failure is only printed, so the screen can be left partly built with drateTor or
			// submitButton still null.
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Log.e("SimpleDrateTor", "@@@@@@@@@@@scan data received...");
		// parseActivityResult returns null for results that do not belong to the scanner, so other
		// results are ignored here.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null) {
			if (scanningResult.getContents() == null) {
				Log.v("SimpleDrateTor", "No scan data received");
				Toast.makeText(activity, "No scan data received!", Toast.LENGTH_SHORT).show();
			} else {
				Log.v("SimpleDrateTor", "Scan data received");
				String scanContent = scanningResult.getContents();
				String scanFormat = scanningResult.getFormatName();

				Log.v("SimpleDrateTor", "scanContent = " + scanContent);
				Log.v("SimpleDrateTor", "scanFormat = " + scanFormat);

				// The target field is whichever barcode field last started a scan, recorded
				// statically by XMWBarcodeEditText.
				String key = XMWBarcodeEditText.getCurrentBarcodeScanContext();
				EditText textField = (XMWEditText) mainLayout.findViewWithTag(key);
				// A missing field drops the scan silently; otherwise the text is cleared first and
				// then set to the scanned content.
				if (textField != null) {

					textField.setText("");
					textField.setText(scanContent);

				}
			}

		}
	}

	/**
	 * Callback for a click on an item of an attachments group; opens the image picker
	 * for that group.
	 *
	 * @param groupView
	 * @param attachementItem
	 * @param index
	 */
	@Override
	public void onClick(XMWMultipleAttachments groupView, View attachementItem, int index) {
		Log.d(TAG, "onClick(XMWMultipleAttachments groupView, ImageView attachementItem, int index)");
		// The picker receives the form id and the group's tag, so the chosen image can be routed
		// back to this group.
		TransparentFragmentPickImage transparentFragment = new TransparentFragmentPickImage(drateTorId, (String) groupView.getTag());
		// The picker is added on top in the detail container and put on the back stack, so Back
		// removes it.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.menu_detail_container, transparentFragment, "TransparentFragmentPickImage").addToBackStack("TransparentFragmentPickImage").commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is assumed to be a DashBoardActivity; any other host throws ClassCastException
		// here.
		activity = (DashBoardActivity) getActivity();
		if (getArguments() != null) {
			try {
				// drateTorPost may arrive either as a Serializable object or as a JSON string under
				// the same key. Malformed JSON keeps whatever value the constructor set.
				Serializable drateTorObj = getArguments().getSerializable("drateTorPost");
				if (drateTorObj instanceof DrateTorPost)
					drateTorPost = (DrateTorPost) drateTorObj;
				else {
					String strDrateTorPost = getArguments().getString("drateTorPost");
					if (strDrateTorPost != null && strDrateTorPost.length() > 0)
						drateTorPost = (DrateTorPost) JsonCodec.decode(new JSONObject(strDrateTorPost));
				}
			} catch (JSONException e) {
				// malformed JSON leaves drateTorPost unchanged
			}
			// Each map is replaced by its argument, which is null when its key is missing from the
			// bundle.
			dataForNextScreenDisplay = (HashMap<String, Object>) getArguments().getSerializable("dataForNextScreenDisplay");
			dataForNextScreenPost = (HashMap<String, Object>) getArguments().getSerializable("dataForNextScreenPost");
			buttonAttachData = (HashMap<String, Object>) getArguments().getSerializable("buttonAttachData");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching, and the container places the returned view.
		View rootView = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
		inflateScreen(rootView);
		activity.getSupportActionBar().setTitle("");
		// Runs after the form is drawn, so overrides can reach its views.
		postLayoutInitialization(rootView);
		return rootView;
	}

	/**
	 * This listener path sends dependedElementName as one name to getDependentComponentValues,
	 * while inflateScreen's handler splits it on "$".
	 */
	@Override
	public void onItemSelected(View view, int position) {
		Log.d(TAG, "XMWDropdown.OnItemSelectedListener.onItemSelected");
		if (view instanceof XMWDropdown) {
			XMWDropdown XMWDropdown = (XMWDropdown) view;
			if (XMWDropdown.getTag() != null) {
				FormElement element = getDrateTor().getElements().get(XMWDropdown.getTag());
				if (element != null) {
					if (element.getDependedElementName() != null) {
						getDependentComponentValues(XMWDropdown, element.getDependedElementName(), element);
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only this form id saves state. The keys come from the stored PRODUCT value: "P100" gives
		// "P100_Order" and "P100_Status". A missing PRODUCT gives "_Order" and "_Status".
		if (drateTorId.equals("DOT_FORM_31")) {
			SharedPreferences pref = activity.getSharedPreferences("CreatedOrder", 0);
			String ProdCode = pref.getString("PRODUCT", "");

			JSONObject sameFormData = DrateTorPostUtil.buildSameFormData(mainLayout);

			SharedPreferences.Editor edit = pref.edit();
			edit.putString(ProdCode + "_Order", sameFormData.toString());
			edit.putString(ProdCode + "_Status", "pending");
			// commit writes synchronously, so the data is stored before onStop returns.
			edit.commit();
		}

	}

	/**
	 * Empty hook for subclasses, called by onCreateView after the form is drawn and the title
	 * cleared.
	 */
	public void postLayoutInitialization(View rootView) {}

	/**
	 * A missing attachments view makes this a no-op. Otherwise the captured image is decoded and
	 * passed to the orientation helper before upload. Any exception is printed, and the submit
	 * button then stays as it was.
	 */
	public void setCameraImage(String tag, String outputPath) {
		XMWMultipleAttachments attachements = (XMWMultipleAttachments) getMainLayout().findViewWithTag(tag);
		if (attachements != null) {
			try {
				if (outputPath != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(outputPath);
					BitmapUtils.correctOrientation(bitmap, outputPath);
					Log.e("Feedback_V2", "filePath-setCameraImage = " + outputPath);
					// The attachment name is taken from the last path segment.
					AttachmentUploadTask task = new AttachmentUploadTask(attachements, outputPath);
					task.setFileNameFromPath(outputPath);
					task.execute();
					if (submitButton != null) {
						submitButton.setEnabled(false);
					}
				} else
					Toast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Repopulates the dropdown tagged key from search records, or from module master data when its
	 * searchMap asks for default values. Slot 0 holds either an All entry or a "Select one"
	 * prompt, so both arrays have one more slot than the source.
	 */
	protected void setComponentData(ArrayList<ArrayList<String>> searchRecord, String key) {
		boolean defaultRequest = false;
		HashMap<String, String> keyVal = null;
		XMWDropdown XMWDropdown = (XMWDropdown) getMainLayout().findViewWithTag(key);
		FormElement element = drateTor.getElements().get(key);
		HashMap<String, String> searchMap = element.getSearchMap();

		if (searchMap != null && searchMap.containsKey("REQUEST_DEFAULT_VALUE")) {
			if (searchMap.get("REQUEST_DEFAULT_VALUE").toString().equalsIgnoreCase("TRUE")) {
				defaultRequest = true;
				// keyVal is the master-data map named by the element's mapping, and its size then
				// fixes the array lengths.
				keyVal = (HashMap<String, String>) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA().get(element.getMasterValueMapping());
			}
		}

		String labelArray[] = null;
		String keyArray[] = null;

		if (defaultRequest)
			labelArray = new String[keyVal.size() + 1];
		else
			labelArray = new String[searchRecord.size() + 1];

		if (defaultRequest)
			keyArray = new String[keyVal.size() + 1];
		else
			keyArray = new String[searchRecord.size() + 1];

		// With enableAll, slot 0 is the KEY/VALUE pair parsed from the default value, or " All"
		// with an empty key when no default is set. Without enableAll, the prompt text is used as
		// both label and key.
		if (element.isEnableAll()) {
			String defaultValue = element.getDefaultValue();
			if (defaultValue != null && defaultValue.trim().length() > 0) {
				HashMap<String, String> kv = XmwUtils.parseKeyValueMap(defaultValue.trim());
				labelArray[0] = kv.get("VALUE");
				keyArray[0] = kv.get("KEY");
			} else {
				labelArray[0] = " All";
				keyArray[0] = "";
			}
		} else {
			labelArray[0] = getContext().getResources().getString(R.string.select_one) + " " + element.getDisplayText();
			keyArray[0] = getContext().getResources().getString(R.string.select_one) + " " + element.getDisplayText();
		}
		int innerPos = 0;

		// In this branch searchRecord must hold at least one row, since its first key is read for
		// every master entry.
		if (defaultRequest) {
			int cnt = 0;
			for (String k : keyVal.keySet()) {
				String val = keyVal.get(k).toString();
				innerPos++;
				keyArray[innerPos] = k;
				labelArray[innerPos] = val;
				if (k.equals(searchRecord.get(0).get(0)))
					cnt++;
			}
		} else {

			// A two-column row gives key and label; a one-column row uses its value for both. The
			// rows [[1,Red],[Blue]] give keys [prompt,1,Blue] and labels [prompt,Red,Blue].
			for (int i = 0; i < searchRecord.size(); i++) {
				innerPos++;
				ArrayList<String> tuple = searchRecord.get(i);
				if (tuple.size() > 1) {
					if (tuple.get(0) != null) {
						keyArray[i + 1] = tuple.get(0);
					} else {
						keyArray[i + 1] = "";
					}
					if (tuple.get(1) != null) {
						labelArray[i + 1] = tuple.get(1);
					} else {
						labelArray[i + 1] = "";
					}
				} else {
					if (tuple.get(0) != null) {
						keyArray[i + 1] = tuple.get(0);
						labelArray[i + 1] = tuple.get(0);
					} else {
						keyArray[i + 1] = "";
						labelArray[i + 1] = "";
					}
				}
			}
		}
		// The optional flag comes from the element. The selection is cleared, so the user must
		// choose again after each reload.
		XMWDropdown.configureAgain(activity, labelArray, keyArray, element.isOptional());
		XMWDropdown.unsetSelectedItemsIndex();
	}

	/**
	 * Same upload as setCameraImage, without decoding the image first. A null path toasts even
	 * when the view is missing.
	 */
	public void setGalleryImage(String tag, String outputPath) {
		if (outputPath != null) {
			XMWMultipleAttachments attachements = (XMWMultipleAttachments) getMainLayout().findViewWithTag(tag);
			if (attachements != null) {
				AttachmentUploadTask task = new AttachmentUploadTask(attachements, outputPath);
				task.setFileNameFromPath(outputPath);
				task.execute();
				if (submitButton != null) {
					submitButton.setEnabled(false);
				}
			}
		} else {
			Toast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Copies a picked document from its URI into the XmwFormEngine folder on external storage, in
	 * the background, then starts an upload of the copy. The result is the copied path, or null
	 * when the copy fails.
	 */
	public class PostDataAsyncTaskReadWrite extends AsyncTask<String, String, String> {
		String drateTorID, elementId;
		Uri uri2;

		PostDataAsyncTaskReadWrite(String drateTorID, String elementId, Uri uri2) {
			this.drateTorID = drateTorID;
			this.elementId = elementId;
			this.uri2 = uri2;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... args) {

			InputStream in = null;
			FileOutputStream out = null;

			String path = uri2.getPath() + "";
			Log.e(TAG, "Path??? " + path);

			File file = new File(uri2 + "");
			Log.e(TAG, "file Name " + file.getName());

			Log.e(TAG, "MimeType " + getMimeType(uri2));

			byte[] buffer = new byte[4096];
			String pdfDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/XmwFormEngine";
			File docFolder = new File(pdfDir);
			if (!docFolder.exists()) {
				docFolder.mkdirs();
			}
			// The display name reported by the provider becomes the local file name.
			String fileName = new File(getDocumentName(uri2)).getName();
			boolean extFlag = false;
			// A substring test: any name containing a mapped extension counts as having one, and
			// ".doc" also matches names containing ".docx".
			for (String key : FileExtensionMap.keySet()) {
				if (fileName.contains(FileExtensionMap.get(key))) {
					extFlag = true;
				}
			}
			if (extFlag == false) {
				// "Report" of type application/pdf is saved as "Report.pdf".
				fileName = fileName + FileExtensionMap.get(getMimeType(uri2));
			}
			File docFile = new File(docFolder, fileName);

			try {
				out = new FileOutputStream(docFile);
				in = getActivity().getContentResolver().openInputStream(uri2);
				int read;
				// Copies in 4096-byte chunks until read returns -1, the end of the stream.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
				out = null;
				in.close();
				in = null;
			} catch (FileNotFoundException fileNotFoundException) {
				fileNotFoundException.printStackTrace();
				return null;
			} catch (IOException ioException) {
				ioException.printStackTrace();
				return null;
			} finally {
				// Reached after both the success path and the error returns. On success both
				// streams are already null, so only a failed copy closes anything here.
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A plain path parses back to itself, so the returned path is the copied file's
			// location. A failed copy returns null instead.
			Uri uri = Uri.parse(pdfDir);
			path = uri.getPath();
			path = path + "/" + fileName;
			Log.e(TAG, "Path After" + path);
			return path;

		}

		protected void onPostExecute(String filePath) {
			Log.e(TAG, "onPostExecute(): filePath = " + filePath);
			if (filePath == null) {
				Toast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
				return;
			}
			// File details come from the original URI, so the shown name and size match the picked
			// document rather than the local copy's path.
			XMWMultipleAttachments attachements = (XMWMultipleAttachments) getMainLayout().findViewWithTag(elementId);
			AttachmentUploadTask task = new AttachmentUploadTask(attachements, filePath);
			task.loadFileDetails(uri2);

			task.execute();
			if (submitButton != null) {
				submitButton.setEnabled(false);
			}
		}
	}

	/**
	 * Reads data.masterData and data.editable_elements_on_form from the cached JSON. Dropdowns and
	 * multi-selects expect a key-to-label object under their element id, and text fields expect a
	 * string. Elements are processed in sorted order, and the first missing entry throws into the
	 * outer catch, so later elements stay unfilled.
	 */
	public void setPrefilledData() {

		try {
			HashMap<String, FormElement> elements = drateTor.getElements();

			String addRowFields = drateTor.getAddRowField();
			if (addRowFields != null) {
				ArrayList<Object> rowFields = XmwUtils.splitString(addRowFields, "$");
			}
			ArrayList<Object> sortedKeys = DrateTorRenderer.getSortedComponentKeys(elements);
			for (int pos = 0; pos < sortedKeys.size(); pos++) {
				FormElement formElement = elements.get(sortedKeys.get(pos));
				String key = formElement.getElementId();
				String type = formElement.getElementType();
				String dataKey = formElement.getElementId();
				String label = formElement.getDisplayText();
				String errMessage = activity.getResources().getString(R.string.mandatory_error1);



				if (type.equals("DROPDOWN")) {

					XMWDropdown XMWDropdown = (XMWDropdown) mainLayout.findViewWithTag(key);
					JSONObject jsonObject = JsonCache.getInstance().getJson();

					HashMap<String, String> masterDataMap = jsonToMap(jsonObject.getJSONObject("data").getJSONObject("masterData").getJSONObject(key).toString());

					JSONArray entryArr = jsonObject.getJSONObject("data").getJSONArray("editable_elements_on_form");
					boolean editable = checkEditable(entryArr, key);

					ArrayList<ArrayList<String>> SearchRecord = new ArrayList<ArrayList<String>>();
					// The entries come from a HashMap, so the options do not follow the JSON
					// order, and the option preselected in edit mode follows that map order.
					for (Map.Entry<String, String> entry : masterDataMap.entrySet()) {
						ArrayList<String> temp = new ArrayList<>();
						temp.add(entry.getKey());
						temp.add(entry.getValue());
						SearchRecord.add(temp);
					}

					setDropDownDataForEditOrder(SearchRecord, XMWDropdown, editable);

				} else if (type.equals("TEXTFIELD")) {

					XMWEditText editText = (XMWEditText) mainLayout.findViewWithTag(key);
					JSONObject jsonObject = JsonCache.getInstance().getJson();

					JSONArray entryArr = jsonObject.getJSONObject("data").getJSONArray("editable_elements_on_form");
					boolean editable = checkEditable(entryArr, key);

					String data = jsonObject.getJSONObject("data").getJSONObject("masterData").getString(key);

					editText.setText(data);
					// A locked text field is disabled and given the disabled outline.
					if (!editable) {
						editText.setEnabled(false);
						editText.setBackground(activity.getDrawable(R.drawable.rounded_corner_disable));
					}


				} else if (type.equals("MULTI_SELECT")) {
					XMWMultiSelect XMWMultiSelect = (XMWMultiSelect) mainLayout.findViewWithTag(key);
					JSONObject jsonObject = JsonCache.getInstance().getJson();

					HashMap<String, String> masterDataMap = jsonToMap(jsonObject.getJSONObject("data").getJSONObject("masterData").getJSONObject(key).toString());

					JSONArray entryArr = jsonObject.getJSONObject("data").getJSONArray("editable_elements_on_form");
					boolean editable = checkEditable(entryArr, key);

					ArrayList<ArrayList<String>> SearchRecord = new ArrayList<ArrayList<String>>();
					for (Map.Entry<String, String> entry : masterDataMap.entrySet()) {
						ArrayList<String> temp = new ArrayList<>();
						temp.add(entry.getKey());
						temp.add(entry.getValue());
						SearchRecord.add(temp);
					}
					setMultiSelectDataForEditOrder(SearchRecord, XMWMultiSelect, editable);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the dependent is a DROPDOWN. It sends a SEARCH_JDBC request on the
	 * dependent's master mapping, with the parent's selection and the values of the fields before
	 * it as context.
	 */
	protected void updateDependentDropdownFor(final XMWDropdown XMWDropdown, final String dependentKey) {
		String parentKey = (String) XMWDropdown.getTag();
		DrateTorPostUtil dataUtil = new DrateTorPostUtil();
		HashMap<String, FormElement> elementsMap = getDrateTor().getElements();
		final FormElement element = elementsMap.get(dependentKey);
		if (element != null && element.getElementType().equals("DROPDOWN")) {
			DrateTorPost drateTorPost = new DrateTorPost();
			drateTorPost.setModuleId(ClientVariable.currentModuleContext());
			drateTorPost.setAdapterId(element.getMasterValueMapping());
			drateTorPost.setDocId(element.getMasterValueMapping());
			drateTorPost.setAdapterType("SEARCH_JDBC");
			drateTorPost.getPostData().put("SEARCH_BY", "SBC");
			drateTorPost.getPostData().put("SEARCH_TEXT", "");

			// "Before" means earlier in the renderer's sorted order. If the parent key is not in
			// that order, every element is posted.
			ArrayList<Object> sortedKeys = DrateTorRenderer.getSortedComponentKeys(elementsMap);
			// collect the values of all elements placed before the parent dropdown
			for (Object K : sortedKeys) {
				if (K.equals(parentKey)) {
					break;
				}
				String key = (String) K;
				FormElement depElement = elementsMap.get(key);
				String[] value = dataUtil.readElementValue(activity, depElement, mainLayout, false);
				if (value != null && value.length > 0) {
					drateTorPost.getPostData().put(depElement.getElementId(), value[0]);
				}

			}
			// The parent's selected value is added last, so it replaces any earlier entry under
			// the same key.
			drateTorPost.getPostData().put(parentKey, XMWDropdown.getSelectedValue());
			SearchService sreq = new SearchService(drateTorPost, "elementId:" + element.getMasterValueMapping(), new SearchListener() {
				@Override
				public void onResult(DrateTorPost drateTor, String id, SearchRequest result) {
					Log.d(TAG, id);
					// An empty or null result leaves the dependent dropdown as it was, and so does
					// a failed request.
					if (result != null && result.getSearchRecord() != null && result.getSearchRecord().size() > 0) {
						ArrayList<String> labels = new ArrayList<String>();
						ArrayList<String> keys = new ArrayList<String>();
						String actLabel = element.getDisplayText();
						for (int i = 0; i < result.getSearchRecord().size(); i++) {
							ArrayList<String> rc = (ArrayList<String>) result.getSearchRecord().get(i);
							if (rc.size() > 1) {
								keys.add(rc.get(0));
								labels.add(rc.get(1));
							} else {
								keys.add(rc.get(0));
								labels.add(rc.get(0));
							}

						}
						String arr[] = new String[labels.size() + 1];
						String keysAr[] = new String[labels.size() + 1];
						// The "Select one" prompt is used as both label and key of slot 0.
						arr[0] = activity.getResources().getString(R.string.select_one) + " " + actLabel;
						keysAr[0] = activity.getResources().getString(R.string.select_one) + " " + actLabel;
						for (int c = 0; c < labels.size(); c++) {
							arr[c + 1] = labels.get(c);
							keysAr[c + 1] = keys.get(c);
						}

						XMWDropdown elem = (XMWDropdown) getMainLayout().findViewWithTag(dependentKey);
						LinearLayout ll = (LinearLayout) elem.findViewById(R.id.rightSide);

						// The click listener on the right-hand side is removed before the list is
						// rebuilt.
						if (ll != null)
							ll.setOnClickListener(null);

						String defaultValue = element.getDefaultValue();
						String key = "";
						String value = "";
						if (defaultValue != null && defaultValue.trim().length() > 0) {
							HashMap<String, String> kv = XmwUtils.parseKeyValueMap(defaultValue.trim());
							key = kv.get("KEY");
							value = kv.get("VALUE");
						}
						// The last label containing the default VALUE, ignoring case, wins. -1 is
						// passed on when no label matches or VALUE is empty.
						int selItem = -1;
						// A default VALUE "North" with labels ["Select one
						// Zone","North","Northeast"] selects index 2.
						for (int i = 0; i < arr.length; i++) {
							if (value != null && value.length() > 0 && arr[i].toLowerCase().contains(value.toLowerCase())) {
								selItem = i;
							}
						}
						elem.configureAgain(activity, arr, keysAr, false);
						elem.setSelectedItemsIndex(selItem);
						elem.configureSelectedItem();
						elem.setDisable(false);

					}
				}

				@Override
				public void postFailed(DrateTorPost drateTor, String id, String failureMessage) {

				}
			});
			sreq.send(getXmwActivity());
		}

	}

	/**
	 * Each dropdown with fewer than three display items, or none, gets a separate SEARCH_JDBC
	 * request for its master list. Each response fills that dropdown on its own, so the order in
	 * which the dropdowns fill is not fixed.
	 */
	public void updateDropdownMasters(View rootView) {
		HashMap<String, FormElement> elementsMap = getDrateTor().getElements();
		for (String elemTag : elementsMap.keySet()) {
			FormElement element = elementsMap.get(elemTag);
			if (element.getElementType().equalsIgnoreCase("DROPDOWN")) {
				XMWDropdown XMWDropdown = (XMWDropdown) rootView.findViewWithTag(elemTag);
				if (XMWDropdown.getDisplayItems() == null || XMWDropdown.getDisplayItems().length < 3) {

					DrateTorPost drateTorPost = new DrateTorPost();
					drateTorPost.setModuleId(ClientVariable.currentModuleContext());
					drateTorPost.setAdapterId(element.getMasterValueMapping());
					drateTorPost.setDocId(element.getMasterValueMapping());
					drateTorPost.setAdapterType("SEARCH_JDBC");
					drateTorPost.getPostData().put("SEARCH_BY", "SBC");
					drateTorPost.getPostData().put("SEARCH_TEXT", "");
					SearchService sreq = new SearchService(drateTorPost, "elementId:" + element.getMasterValueMapping(), new SearchListener() {
						@Override
						public void onResult(DrateTorPost drateTor, String id, SearchRequest result) {
							Log.d(TAG, id);
							if (result != null && result.getSearchRecord() != null && result.getSearchRecord().size() > 0) {
								ArrayList<String> labels = new ArrayList<String>();
								ArrayList<String> keys = new ArrayList<String>();
								String actLabel = element.getDisplayText();
								// Unlike setComponentData, the prompt here has an empty key.
								labels.add(activity.getResources().getString(R.string.select_one) + " " + actLabel);
								keys.add("");

								// An All entry with an empty key is added only when the element
								// allows it and the results carry none. Results [[1,Red],[2,Blue]]
								// then give labels [prompt," All",Red,Blue] and keys
								// ["","","1","2"].
								if (element.isEnableAll() && !containsAll(result)) {
									keys.add("");
									labels.add(" All");
								}

								for (int i = 0; i < result.getSearchRecord().size(); i++) {
									ArrayList<String> rc = (ArrayList<String>) result.getSearchRecord().get(i);
									if (rc.size() > 1) {
										keys.add(rc.get(0));
										labels.add(rc.get(1));
									} else {
										keys.add(rc.get(0));
										labels.add(rc.get(0));
									}

								}
								String arr[] = new String[labels.size()];
								String keysAr[] = new String[labels.size()];
								for (int c = 0; c < labels.size(); c++) {
									arr[c] = labels.get(c);
									keysAr[c] = keys.get(c);
								}

								LinearLayout ll = (LinearLayout) XMWDropdown.findViewById(R.id.rightSide);
								if (ll != null)
									ll.setOnClickListener(null);
								String defaultValue = element.getDefaultValue();
								String key = "";
								String value = "";
								if (defaultValue != null && defaultValue.trim().length() > 0) {
									HashMap<String, String> kv = XmwUtils.parseKeyValueMap(defaultValue.trim());
									key = kv.get("KEY");
									value = kv.get("VALUE");
								}
								// Same rule as for dependents: the last label containing VALUE is
								// selected, and -1 is used when none does or VALUE is null or empty.
								int selItem = -1;
								for (int i = 0; i < arr.length; i++) {
									if (value != null && value.length() > 0) {
										if (arr[i].toLowerCase().contains(value.toLowerCase())) {
											selItem = i;
										}
									}
								}
								XMWDropdown.configureAgain(activity, arr, keysAr, false);
								XMWDropdown.setSelectedItemsIndex(selItem);
								XMWDropdown.configureSelectedItem();
								XMWDropdown.setDisable(false);

							}
						}

						@Override
						public void postFailed(DrateTorPost drateTor, String id, String failureMessage) {

						}
					});
					sreq.send(getXmwActivity());
				}


			}
		}

	}

	/**
	 * Handoff field read by the next SelectedItemListAdapter created.
	 */
	String[] selectedItemsIndices;

	/**
	 * Read-only horizontal list of selected labels. Every item is disabled, and observers are not
	 * tracked, so the list only changes when a new adapter is set.
	 */
	public class SelectedItemListAdapter implements ListAdapter {

		// Labels captured when the adapter is created, so each list keeps its own.
		private final String[] selectedItemsIndices = SimpleDrateTor.this.selectedItemsIndices;

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			if (selectedItemsIndices != null) {
				return selectedItemsIndices.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return selectedItemsIndices[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getItemViewType(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new label is built on each call, with the fixed component width and the bordered
			// multi-select background.
			XMWLabel label = new XMWLabel(SimpleDrateTor.this.getContext());
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
			label.setPadding(5, 5, 5, 0);
			label.setBackgroundDrawable(SimpleDrateTor.this.getContext().getResources().getDrawable(R.drawable.multi_select_item_border));
			label.setText(selectedItemsIndices[arg0]);
			label.setLayoutParams(rp);
			return label;
		}

		@Override
		public int getViewTypeCount() {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean isEnabled(int arg0) {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {

		}

	}

	/**
	 * Runs one attachment upload. onPreExecute shows the progress text and creates the dialog,
	 * doInBackground posts the file, onProgressUpdate shows the percentage, and onPostExecute
	 * hides the progress, re-enables submit and records the server reference.
	 */
	private class AttachmentUploadTask extends AsyncTask<Void, Integer, String> {
		String filePath = null;
		String fileName = "";
		String fileSize = "";
		String mimeType = "";
		XMWMultipleAttachments attachments;
		TextView progressText = null;
		XMWProgressDialog progressDialog = null;
		int itemIndex;
		long contentLength = 0;

		AttachmentUploadTask(XMWMultipleAttachments attachements, String filePath) {
			this.filePath = filePath;
			this.attachments = attachements;
			// The progress label sits inside the group's header, so the attachments view must be
			// non-null.
			progressText = (TextView) attachements.findViewById(R.id.header).findViewById(R.id.progress);
		}

		/**
		 * Loads the file name, size and mime type using the Uri
		 *
		 * @param uri
		 */
		private void loadFileDetails(Uri uri) {
			fileName = getDocumentName(uri);
			fileSize = getDocumentSize(uri);
			mimeType = getMimeType(uri);
		}

		/**
		 * Builds a multipart POST to the upload URL with the file part, formId and authToken, and
		 * returns the response body on status 200. Any other status returns a line with the status
		 * code, and a protocol or I/O failure returns the exception's text.
		 */
		private String uploadFile() {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(XmwcsConstant.URL_UPLOAD_ATTACHMENT);

			try {
				ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

					@Override
					public void onBytesWritten(long bytesWritten) {
						// Percent of the whole entity written: 250000 of 1000000 bytes gives 25.
						publishProgress((int) ((bytesWritten / (float) contentLength) * 100));
					}
				});


				File pictureFile = new File(filePath);

				if (!flagMimeTypePdf) {
					//resize image if size is more than a certain threshold.
					long fileSizeInMB = BitmapUtils.getFileSizeMb(pictureFile);

					// get filesize string
					fileSize = Formatter.formatFileSize(activity, Long.parseLong(String.valueOf(pictureFile.length())));

					Log.e(TAG, "uploadFile(): 1111fileSizeInMB = " + fileSizeInMB);
					Bitmap bm = BitmapUtils.decodeFileSampled(filePath);


					if (flagPdfUploaded) {
						FileBody fileBody = new FileBody(pictureFile, "image/jpeg", "UTF-8");
						entity.addPart("image_file", fileBody);
					} else {
						// Without flagPdfUploaded, files larger than 4 MB are sent as a body built
						// from the sampled bitmap; smaller files go as the raw JPEG file.
						if (fileSizeInMB > 4) {
							entity.addPart("image_file", BitmapUtils.toUploadBody(bm));
						} else {
							FileBody fileBody = new FileBody(pictureFile, "image/jpeg", "UTF-8");
							entity.addPart("image_file", fileBody);
						}
					}
				} else {
					FileBody fileBody2 = new FileBody(pictureFile, "application/pdf", "UTF-8");
					entity.addPart("pdf_file", fileBody2);
				}

				entity.addPart("formId", new StringBody(drateTor.getFormId()));
				entity.addPart("authToken", new StringBody(getAuthToken()));

				// Read only after every part is added, so the progress listener divides by the
				// final size.
				contentLength = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					// This text is not JSON, so onPostExecute's parse fails and no toast is shown.
					responseString = "Error occurred! Http Status Code: " + statusCode;
				}

			} catch (ClientProtocolException e) {
				// The exception text includes its class name, which contains "Exception", and
				// onPostExecute tests for exactly that.
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}

			return responseString;
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, "onPostExecute(): Response from server: " + result);
			progressText.setVisibility(View.GONE);
			// The dialog was created in onPreExecute, which runs first on the main thread.
			progressDialog.dismiss();
			if (submitButton != null) {
				submitButton.setEnabled(true);
			}
			Toast t = null;
			if (result.contains("Exception")) {
				t = XMWToast.makeText(activity, "Error occurred! File not attached", Toast.LENGTH_LONG);
			} else {
				try {
					JSONObject jsObj = new JSONObject(result);

					// Only the first entry of xmwuploadfilemaster is used; its ufmrefid is the
					// server's reference to the stored file.
					if (jsObj.getString("status").equals("SUCCESS")) {
						JSONArray arr = jsObj.getJSONArray("xmwuploadfilemaster");
						JSONObject jsObj1 = arr.getJSONObject(0);
						String ufmrefid = jsObj1.getString("ufmrefid");
						// In PDF mode, the mapped extension for the file's MIME type is appended
						// when the name lacks it, so "Report" of type application/msword is shown
						// as "Report.doc".
						if (flagMimeTypePdf) {
							for (String key2 : FileExtensionMap.keySet()) {
								String value2 = FileExtensionMap.get(key2);
								if (mimeType.equalsIgnoreCase(key2)) {
									if (fileName.contains(value2)) {
										attachments.setFilePath(fileName, " (" + fileSize + ")", filePath, ufmrefid, flagMimeTypePdf);
									} else {
										attachments.setFilePath(fileName + value2, " (" + fileSize + ")", filePath, ufmrefid, flagMimeTypePdf);
									}
									break;
								}
							}
						} else {
							attachments.setFilePath(fileName, " (" + fileSize + ")", filePath, ufmrefid, flagMimeTypePdf);
						}

						// The reference is stored at the group's current item index.
						itemIndex = attachments.getItemIndex();
						attachments.setServerReference(itemIndex, ufmrefid);

						t = XMWToast.makeText(activity, "File attached successfully", Toast.LENGTH_LONG);

					} else if (jsObj.getString("status").equals("failed")) {
						t = XMWToast.makeText(activity, jsObj.getString("message"), Toast.LENGTH_LONG);
					} else {
						t = XMWToast.makeText(activity, "Error occurred! File not attached", Toast.LENGTH_LONG);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (t != null) {
				t.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressText.setText(progress[0] + "%");
		}

		/**
		 * Sets the file name from the last segment of the path
		 *
		 * @param filePath
		 */
		public void setFileNameFromPath(String filePath) {
			// "/storage/x/IMG_1.jpg" gives "IMG_1.jpg".
			String[] names = filePath.split(File.separator);
			fileName = names[names.length - 1];
		}

		@Override
		protected void onPreExecute() {
			Log.e("UploadFileToServer", "PreEx");

			progressText.setVisibility(View.VISIBLE);

			// Created on the main thread before the upload starts, so onPostExecute can dismiss
			// it.
			progressDialog = new XMWProgressDialog(getActivity());
			progressDialog.setUploadingTitle("Please wait, uploading file...");

			super.onPreExecute();
		}


	}


}
