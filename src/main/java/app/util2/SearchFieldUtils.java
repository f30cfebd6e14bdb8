/*
 * Builds a search dialog over a form, sends the query to the server and copies a chosen result row
 * back into the form. showSearchPanel or showSearchDialog first stores the activity and form
 * layout, draws a text input and a radio group of search groups, and adds the search button. They
 * also create the dialog that showResultsDialog later dismisses, so one of them must run first.
 * The button posts the text, chosen group, extra parameters and user id as a FOR_SEARCH request,
 * and the reply reaches showResultsDialog through a Handler. Picking a row saves its label and
 * value to SearchRequestDb, fills mapped form views and refreshes the search field's choices.
 */
package app.util2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWRadioButton;
import com.norbetix.xmw.customcomponents.XMWRadioGroup;
import com.norbetix.xmw.customcomponents.XMWSearchField;
import com.norbetix.xmw.customcomponents.XMWTextArea;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import app.form.Form;
import app.form.FormElement;
import app.remote.codec.StructBootstrap;
import app.storage.SearchRequestDb;
import app.ui.form.FormFieldFactory;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchFieldUtils {

	/**
	 * Activity set by the show methods; fillFieldsFromRow does nothing while it is null.
	 */
	protected XMWActivity activity;

	/**
	 * Current dialog: first the search panel, then replaced by the results dialog, which the row
	 * click and the OK button dismiss.
	 */
	protected XMWDialog dialog;
	/**
	 * Search field in the caller's form, found by tag in showSearchDialog; after a row is picked
	 * its adapter is rebuilt from saved searches.
	 */
	protected XMWSearchField searchField;
	protected XMWLinearLayout layout;
	/**
	 * Extra pairs sent with each search; they are copied after SEARCH_TEXT and SEARCH_BY, so
	 * matching keys override those two, while USERNAME is written after them.
	 */
	protected HashMap<String, String> extraParams;
	/**
	 * Tag of the input in the panel; addSearchButton finds the input by this tag.
	 */
	public final String searchTextFieldId = "SEARCH_TEXT_FIELD_ID";
	/**
	 * Tag of the radio group, and also the request key for the chosen group.
	 */
	public final String searchByKey = "SEARCH_BY";
	/**
	 * Form input found in showSearchPanel; it receives the chosen label when fillTextField is
	 * true.
	 */
	XMWEditText searchText;
	/**
	 * Form whose elements map a tag to a FormElement; while it is null, fillFieldsFromRow leaves
	 * the form unchanged.
	 */
	Form fieldRegistry;
	/**
	 * Passed as the text "10" to querySearchRequests when the saved-search choices are built.
	 */
	private int pageSize = 10;
	/**
	 * dialog starts null, and showResultsDialog dismisses it, so showSearchPanel or
	 * showSearchDialog must run before any results arrive.
	 */
	public SearchFieldUtils() {
		this.dialog = null;
	}

	/**
	 * Appends a full-width search button to the given layout. That parameter is the panel, not the
	 * form held in the layout field, so the tag lookups in the click handler search only the
	 * panel.
	 */
	private void addSearchButton(final XMWActivity activity,
								 final XMWLinearLayout layout, final String docId,
								 final boolean fillTextField) {
		Log.e("SearchFieldUtils","addAndHandleSearchButton....................");

		final PreferenceStore prefStore = PreferenceStore.getInstance();
		RelativeLayout.LayoutParams outerparam;
		
		RelativeLayout containerRelativeLayout = new RelativeLayout(activity);
		containerRelativeLayout.setPadding(15, 5, 15, 5);
		containerRelativeLayout.setGravity(Gravity.CENTER);
		outerparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		Button button = new XMWButton(activity);
		button.setText(activity.getResources().getString(R.string.search));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DrateTorPost query = new DrateTorPost();
				final XMWEditText text = (XMWEditText) layout.findViewWithTag(searchTextFieldId);

				// Stores the Editable returned by getText, not a String copy.
				query.getPostData().put("SEARCH_TEXT", text.getText());
				
				final XMWRadioGroup group = (XMWRadioGroup) layout.findViewWithTag(searchByKey);
				// Used when no radio button is checked; otherwise the attached data of the last
				// checked button is sent.
				String searchGroup = "SBC";
				for (int i = 0; i < group.getChildCount(); i++) {
					final XMWRadioButton btn = (XMWRadioButton) group.getChildAt(i);
					if (btn.isChecked())
						searchGroup = (String) btn.getAttachData();
				}
				query.getPostData().put("SEARCH_BY", searchGroup);
				if (extraParams != null) {
					Set<String> keySets = extraParams.keySet();
					for (String key : keySets)
						query.getPostData().put(key, extraParams.get(key));
				}
				
				// Written after extraParams, so the registry id replaces any USERNAME extra.
				query.getPostData().put("USERNAME", prefStore.getRegistryId(activity));
				query.setModuleId(ClientVariable.currentModuleContext());
				query.setDocId(docId);
				// Created inside onClick on the UI thread, so handleMessage, and with it
				// showResultsDialog, runs on that thread; exceptions there are only printed.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						try {
							showResultsDialog(activity, msg.obj, docId, fillTextField);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				};
				
				// showResultsDialog casts the reply's msg.obj to StructBootstrap and its response
				// data to SearchRequest.
				ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH", query, activity, XmwcsConstant.SERVICE_URL,
						handler);
			}
		});

		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Make sure the button is vertically centered
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		button.setLayoutParams(buttonLayoutParams);

		containerRelativeLayout.addView(button);
		containerRelativeLayout.setLayoutParams(outerparam);
		layout.addView(containerRelativeLayout);
	}

	/**
	 * Turns each row list into one string of its cells, each followed by a space, e.g. [A12, Pump]
	 * gives "A12 Pump "; these strings fill the results list and are later matched back to rows by
	 * text.
	 */
	public static ArrayList joinRowValues(final ArrayList dataSet) {
		ArrayList newList = new ArrayList();
		for (int i = 0; i < dataSet.size(); i++) {
			ArrayList row = (ArrayList) dataSet.get(i);
			String value = "";
			for (int j = 0; j < row.size(); j++)
				value += row.get(j) + " ";

			newList.add(value);
		}

		return newList;
	}

	/**
	 * Keeps the part before the first colon, trimmed, e.g. "Code : Item code" gives "Code"; labels
	 * without a colon pass through untrimmed.
	 */
	private ArrayList<String> stripFieldLabels(
			final ArrayList<String> inputLabelList) {
		ArrayList<String> labelList = new ArrayList<String>();
		for (int i = 0; i < inputLabelList.size(); i++) {
			String label = inputLabelList.get(i);
			if (label.indexOf(":") != -1) {
				label = label.split(":")[0].trim();
			}

			labelList.add(label);
		}
		return labelList;
	}

	/**
	 * Copies cells of the chosen row into form views; returns quietly if any needed state is
	 * missing or row is negative, as when rows.indexOf finds no match.
	 */
	private void fillFieldsFromRow(final SearchRequest caller, int row) {
		if (caller == null)
			return;

		if (layout == null)
			return;

		if (activity == null)
			return;

		if (row < 0)
			return;

		if (fieldRegistry == null)
			return;

		final ArrayList<String> rowRequest = (ArrayList<String>) caller.getSearchRecord().get(row);
		FormElement formElement = null;
		// searchField is used when both are set, since one instance can keep either from an
		// earlier show call.
		if (searchField != null)
			formElement = fieldRegistry.getElements().get(searchField.getTag());
		else if (searchText != null)
			formElement = fieldRegistry.getElements().get(searchText.getTag());

		if (formElement == null)
			return;

		final HashMap extendedProperty = XmwUtils
				.parseKeyValueMap(formElement.getExtendedProperty());

		// SEARCH_VALUE_SET_FIELD_ELEMENT maps a result column name to the tag of the form view it
		// fills.
		final HashMap searchElementValueSet = XmwUtils
				.parseToMap((String) extendedProperty.get("SEARCH_VALUE_SET_FIELD_ELEMENT"));
		
		ArrayList<String> searchHeaderRequest = caller
				.getSearchHeaderDetail();
		// Header i names column i of the row, so cell i goes to the view mapped for that header.
		for (int i = 0; i < searchHeaderRequest.size(); i++) {
			String header = searchHeaderRequest.get(i);
			// A header "$Code:Item code" becomes "$Code" here and "Code" once the dollar sign is
			// removed below.
			if (header.indexOf(":") != -1)
				header = header.split(":")[0].trim();

			if (header.charAt(0) == '$')
				header = header.substring(1);
			
			//If header is not present in SEARCH_VALUE_SET then skip the header.
			String mappingFieldNameKey = (String) searchElementValueSet.get(header);
			if (mappingFieldNameKey == null || mappingFieldNameKey.length() <= 0)
				continue;
			
			//SEARCH_VALUE_SET is present then Set the value to view.
			final View view = layout.findViewWithTag(mappingFieldNameKey);
			// Only text views, edit texts and text areas are filled; other view types and tags not
			// found are ignored.
			if (view != null && view instanceof XMWTextView) {
				XMWTextView textEdit = (XMWTextView) view;
				textEdit.setText(rowRequest.get(i));
			} 
			else if (view != null && view instanceof XMWEditText) {
				XMWEditText editText = (XMWEditText) view;
				editText.setText(rowRequest.get(i));
			}
			else if (view != null && view instanceof XMWTextArea) {
				XMWTextArea textArea = (XMWTextArea) view;
				textArea.setText(rowRequest.get(i));
			}
		}
	}

	/**
	 * Builds the search field's choices from searches saved for the module and docId: two fixed
	 * labels, all and search, then one label per saved entry, with a parallel list of submit keys
	 * whose first two entries are empty strings. With three saved entries both hold five items.
	 * Returns [adapter, keys], or null if anything throws.
	 */
	public ArrayList buildSearchAdapters(Activity activity, final String id) {
		try{
		final ArrayList containerList = new ArrayList();
		final HashMap<String, String> searchRequsets = SearchRequestDb
				.getInstance(activity).querySearchRequests(ClientVariable.currentModuleContext(), id, ""+pageSize);
		final ArrayList<String> dataSrcForSubmit = new ArrayList<String>();
		// Labels and keys are added in the map's iteration order, which keeps index i of both
		// aligned.
		Iterator<String> keys = searchRequsets.keySet().iterator();
		final String searchRequestLabels[] = new String[searchRequsets.size() + 2];
		searchRequestLabels[0] = activity.getResources().getString(R.string.all);
		searchRequestLabels[1] = activity.getResources().getString(R.string.search);

		dataSrcForSubmit.add("");
		dataSrcForSubmit.add("");

		int i = 2;
		while (keys.hasNext()) {
			String key = keys.next();
			searchRequestLabels[i] = searchRequsets.get(key);
			dataSrcForSubmit.add(key);
			i++;
		}

		final ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(activity, R.layout.contact_list_item, R.id.contact_list_item, searchRequestLabels);
		containerList.add(spinnerArrayAdapter);
		containerList.add(dataSrcForSubmit);
		return containerList;
		
		}catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits the keys on "$" and looks each up in the module's SEARCH_GROUP master data, so
	 * "SBC$SBN" gives keys [SBC, SBN] and their captions. A key missing from the map leaves null
	 * at its index in both arrays. Returns {keys, captions}, or null on an exception.
	 */
	public Object[] parseSearchGroups(final String commanSepratedKeys) {
		try {
			HashMap searchByMap = (HashMap) ClientVariable.getInstance(
					ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA().get("SEARCH_GROUP");

			final ArrayList<Object> keyRef = XmwUtils.splitString(
					commanSepratedKeys, "$");

			Object[] keyValues = new Object[2];

			String[] keys = new String[keyRef.size()];
			String[] values = new String[keyRef.size()];
			for (int i = 0; i < keyRef.size(); i++){
				if (searchByMap.get(keyRef.get(i).toString()) != null) {
					keys[i] = (String) keyRef.get(i);
					values[i] = (String) searchByMap.get(keyRef.get(i));
				}
			}
			
			keyValues[0] = keys;
			keyValues[1] = values;

			return keyValues;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns {label, value} for a row: the label joins the cells named by
	 * getSearchDataForDisplay, and the value is the cell named by getSearchDataForSubmit, with
	 * names matched against the colon-stripped headers.
	 */
	protected String[] buildRowLabels(final SearchRequest caller, int row) {
		String rowLabel = "";
		String rowValue = "";

		String[] labelValue = new String[2];
		final ArrayList<String> rowRequest = (ArrayList<String>) caller.getSearchRecord().get(row);
		final ArrayList<String> labelList = stripFieldLabels(caller
				.getSearchHeaderDetail());

		final ArrayList<String> prifix = (caller.getSearchDataForDisplay());

		final ArrayList header = new ArrayList();
		for (int i = 0; i < prifix.size(); i++)
			header.add(labelList.indexOf(prifix.get(i).trim()));

		// Display names Code and Name at columns 0 and 2 of [A12, x, Pump] give "A12 - Pump"; a
		// single name gives that cell alone.
		if (header.size() > 1) {
			for (int k = 0; k < header.size(); k++) {
				if (k == header.size() - 1)
					rowLabel += rowRequest.get((Integer) header
							.get(k));
				else
					rowLabel += rowRequest.get((Integer) header
							.get(k))
							+ " - ";
			}

		} else
			rowLabel = rowRequest
					.get((Integer) header.get(0));

		rowValue = rowRequest.get(labelList.indexOf(caller
				.getSearchDataForSubmit().trim()));
		labelValue[0] = rowLabel;
		labelValue[1] = rowValue;
		return labelValue;
	}

	/**
	 * Replaces the open dialog with a filterable list of the result rows, or with a no-records
	 * message and an OK button when there are none.
	 */
	protected void showResultsDialog(final Activity activity,
									 final Object message, final String docId, final boolean fillTextField) {
		// Closes the search panel; dialog must already be set by a show method.
		dialog.dismiss();
		dialog = new XMWDialog(activity);

		final StructBootstrap result = (StructBootstrap) message;
		final SearchRequest caller = (SearchRequest) result.getResponseData();
		final List rows = joinRowValues(caller.getSearchRecord());

		if (rows == null || rows.size() == 0) {
			dialog.setMessage(activity.getResources().getString(R.string.no_records));
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SearchFieldUtils.this.dialog.dismiss();
				}
			};

			dialog.setButton(activity.getResources().getString(R.string.ok),
					listener);
			dialog.show();
			return;
		}

		final ArrayAdapter gridViewArrayAdapter = new ArrayAdapter(activity,
				R.layout.list_price_search_popup, R.id.list_price_search_popup_row,rows);

		ViewGroup.LayoutParams outerparam;
		LinearLayout.LayoutParams innerparam;
		LinearLayout linearLayout = new XMWLinearLayout(activity);

		outerparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(outerparam);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		final int sideSpacing = (int) activity.getResources().getDimension(
				R.dimen.left_right_margin);

		final int inputHieght = (int) activity.getResources().getDimension(
						R.dimen.input_box_height);

		linearLayout.setPadding(sideSpacing, 0, sideSpacing, 0);

		innerparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, inputHieght);
		innerparam.setMargins(0, sideSpacing, 0, 0);

		EditText text = new XMWEditText(activity);

		text.setBackgroundColor(ContextCompat.getColor(activity,
				R.color.background_add_from_catalogue));
		text.setHint("Search");
		text.setHintTextColor(ContextCompat.getColor(activity, R.color.back));
		text.setTextColor(ContextCompat.getColor(activity, R.color.back));
		text.setLayoutParams(innerparam);
		final ListView gridView = new ListView(activity);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setAdapter(gridViewArrayAdapter);
		linearLayout.addView(text);
		text.setSingleLine(true);
		linearLayout.addView(gridView);
		text.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Filters by the trimmed typed text and sets the adapter again so the list shows
				// the filtered items.
				if (gridViewArrayAdapter != null) {

					gridViewArrayAdapter.getFilter().filter(
							s.toString().trim());
					gridView.setAdapter(gridViewArrayAdapter);

				}

			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				String filedA = "";
				String filedB = "";
				try {
					// position points into the filtered list, so the row is found by matching the
					// clicked text in the unfiltered rows; equal texts resolve to the first match.
					final int row = rows.indexOf(((TextView) view)
							.getText().toString());
					
						String rowInfo[] = buildRowLabels(caller, row);
						filedA = rowInfo[0];
						filedB = rowInfo[1];
						
						// Saves the picked label and value so buildSearchAdapters can offer them
						// next time.
						SearchRequestDb.getInstance(activity)
								.insertSearchRequest(ClientVariable.currentModuleContext(), docId, filedA,filedB);
						
						fillFieldsFromRow(caller, row);

				} catch (Throwable th) {
					th.printStackTrace();
				}

				//Here Pick all Search String available in Module and Fill it into Adapter
				//and filed that value into Spinner.
				ArrayList containerList = new SearchFieldUtils().buildSearchAdapters(
						activity, docId);
				//setAdapter
				if (searchField != null) {
					// The rebuilt choices come from a fresh instance, which uses only its
					// arguments and pageSize, and they include the entry just saved, so selecting
					// by filedA picks it.
					searchField.setAdapter((ArrayAdapter) containerList.get(0));
					searchField.setAttachData((ArrayList) containerList.get(1));
					searchField.setSelection(((ArrayAdapter) containerList.get(0)).getPosition(filedA));
				}
				
				//fill Text field on need basis.
				if (fillTextField && searchText != null){
					// A label holding a hyphen is split on "-" and the second piece used, e.g.
					// "A12 - Pump" gives " Pump" with its leading space.
					if (filedA.contains("-")){
						final String arr[] = filedA.split("-");
						searchText.setText(arr[1]);
					}
					else
						searchText.setText(filedA);
				}
				
				
				// Closes the results dialog once the form and search field have been updated.
				dialog.dismiss();

			}

		});
		dialog.setView(linearLayout);
		dialog.show();
	}

	/**
	 * Search variant for a plain text input: remembers the form input tagged textFieldId and
	 * passes fillTextField true, so a chosen row's label is written into it.
	 */
	public void showSearchPanel(final XMWActivity activity,
								final XMWLinearLayout layout, String textFieldId, final String searchBy, final String docId) {
		this.activity = activity;
		ViewGroup.LayoutParams outerparam;
		XMWLinearLayout linearLayout = new XMWLinearLayout(activity);

		this.layout = layout;
		this.searchText = (XMWEditText) layout.findViewWithTag(textFieldId);

		outerparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		linearLayout.setLayoutParams(outerparam);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		FormFieldFactory drawComponets = ClientConstants.COMPONET_DRAW;

		drawComponets.addHeadline(activity, linearLayout, activity.getResources().getString(R.string.search));

		drawComponets.addEditText(activity,
				linearLayout,
				null,
				searchTextFieldId, 
				activity.getResources().getString(R.string.search), 
				null,
				true,
				"",
				"",
				0);

		Object keyValuesObject[] = parseSearchGroups(searchBy);
		String[] values = (String[]) keyValuesObject[0];
		String[] captions = (String[]) keyValuesObject[1];

		// The first caption is preselected; with no captions the selection is empty.
		String selected = captions != null && captions.length > 0 ? captions[0] : "";

		drawComponets.addRadioGroup(activity, linearLayout, searchByKey, "", captions, values, true, selected);
		
		// The button goes on the panel, and its lookups use the panel's tags.
		addSearchButton(activity, linearLayout, docId, true);
		// Kept in the field so showResultsDialog can dismiss this panel when results arrive.
		dialog = new XMWDialog(activity);
		dialog.setView(linearLayout);
		dialog.show();

	}

	/**
	 * Search variant for an XMWSearchField: draws a search box instead of a plain input, remembers
	 * the field tagged value, and passes fillTextField false, so only the field's choices and
	 * mapped views are updated.
	 */
	public void showSearchDialog(XMWActivity activity,
								 XMWLinearLayout layout, String value, String searchBy, String docId) {
		Log.e("SearchFieldUtils","showSearchDialog....................");
		this.activity = activity;
		this.layout = layout;
		ViewGroup.LayoutParams outerparam;
		XMWLinearLayout linearLayout = new XMWLinearLayout(activity);
		outerparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(outerparam);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		FormFieldFactory drawComponets = ClientConstants.COMPONET_DRAW;
		drawComponets.addHeadline(activity, linearLayout, activity.getResources().getString(R.string.search));
		// This tag must equal searchTextFieldId, which addSearchButton uses to find the input.
		drawComponets.addSearchBox(activity,
				linearLayout,
				null,
				"SEARCH_TEXT_FIELD_ID", 
				activity.getResources().getString(R.string.search), 
				null, 
				true,
				"",
				"", 
				0);

		Object keyValuesObject[] = parseSearchGroups(searchBy);
		String[] values = (String[]) keyValuesObject[0];
		String[] captions = (String[]) keyValuesObject[1];

		String selected = captions != null && captions.length > 0 ? captions[0]
				: "";
		drawComponets.addRadioGroup(activity, linearLayout, searchByKey, "",
				captions, values, true, selected);
		// Found in the form layout, not the panel; searchText keeps whatever it held before.
		this.searchField = (XMWSearchField) layout.findViewWithTag(value);

		addSearchButton(activity, linearLayout, docId, false);

		dialog = new XMWDialog(activity);
		dialog.setView(linearLayout);
		dialog.show();

	}
}
