/*
 * Multi-select form field whose choices come from a server search rather than a fixed list.
 * Tapping the field opens a search dialog, and runSearchQuery posts the query along with the
 * current values of other filter fields found in the surrounding layout. The response handler
 * rebuilds parallel value and display arrays and opens a multi-select popup. Confirmed picks are
 * kept as index strings into those arrays, and configureSelectedItems turns them into the value
 * and display lists shown in the horizontal list through the inner adapter. configure must run
 * before the first click, because the search reads the layout, mapping and extra properties that
 * it stores.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import app.form.Form;
import app.form.FormElement;
import app.remote.codec.StructBootstrap;

import com.devsmart.android.ui.HorizontalListView;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XMWMultiSelectSearch extends XMWLinearLayout {
	XMWLinearLayout mainLayout;
	public XMWMultiSelectSearch(Context context, AttributeSet set) {
		super(context, set);
		selectedValueItems = new ArrayList<String>();
		selectedDisplayItems = new ArrayList<String>();
	}

	public XMWMultiSelectSearch(Context context) {
		super(context);
		selectedValueItems = new ArrayList<String>();
		selectedDisplayItems = new ArrayList<String>();
	}

	String title;
	Form drateTor;
	String[] valueItems;
	String[] displayItems;
	/**
	 * Decimal index strings into valueItems and displayItems, not the values themselves;
	 * handleSearchResult renumbers them when a new result list replaces the arrays.
	 */
	String[] selectedItemsIndices;
	XMWActivity xmwActivity;
	String masterValueMapping;
	HashMap searchExtraProperty;
	/**
	 * Both lists are filled together, so position i in each refers to the same item; the adapter
	 * reads display text by position.
	 */
	ArrayList<String> selectedValueItems = null, selectedDisplayItems = null;

	/**
	 * Stores the settings and builds the label, prefixed with "*" when the field is not optional.
	 * defaultIndices become the selection, but the value lists stay empty until
	 * configureSelectedItems runs. searchProp is read with get on every search without a null
	 * check, so it must be non-null before the field is clicked.
	 */
	public void configure(final XMWActivity activity, final XMWLinearLayout mainLay, final String title, String[] defaultIndices, final String searchKey, final String masterValueMap, final HashMap searchProp, boolean optional) {
		this.xmwActivity = activity;
		this.mainLayout = mainLay;
		this.title = title;
		masterValueMapping = masterValueMap;
		searchExtraProperty = searchProp;
		selectedItemsIndices = defaultIndices;
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XMWSearchDialog searchDialog = new XMWSearchDialog(getContext());
				searchDialog.setOnSearchClickListener(new XMWSearchDialog.OnSearchClickListener() {
					
					@Override
					public void onSearchClick(String searchBy, String searchText) {
						runSearchQuery(searchBy, searchText);
					}
				});
				searchDialog.showSearchDialog(searchKey);
			}
		});
		XMWLabel multiSelectLabel = new XMWLabel(getContext());
		multiSelectLabel.setText(optional?title:"*"+title);
		multiSelectLabel.setLayoutParams(new LinearLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The label is added to the child with id firstLine, so that child must already exist
		// inside this view when configure is called.
		LinearLayout firstLine = (LinearLayout) findViewById(R.id.firstLine);
		firstLine.addView(multiSelectLabel);
		HorizontalListView secondView = (HorizontalListView)findViewById(R.id.secondLine);

	}

	/**
	 * Rebuilds both selected lists from the index strings. Indices at or past the array length are
	 * skipped, and a non-numeric string makes parseInt throw. valueItems must be set first. For
	 * example, with valueItems {"A","B"} and indices {"1","5"}, the values become ["B"] and the
	 * display holds displayItems[1] only.
	 */
	void configureSelectedItems() {
		if (selectedValueItems == null) 
			selectedValueItems = new ArrayList<String>();
		else 
			selectedValueItems.clear();
		if (selectedDisplayItems==null)
			selectedDisplayItems = new ArrayList<String>();
		else
			selectedDisplayItems.clear();

		for (String selectedItem:selectedItemsIndices) {
			int index = Integer.parseInt(selectedItem);
			if (index < valueItems.length) {
				selectedValueItems.add(valueItems[index]);
				selectedDisplayItems.add(displayItems[index]);
			}
		}
		HorizontalListView secondView = (HorizontalListView)findViewById(R.id.secondLine);
		// A fresh adapter is set each time because the adapter never notifies observers, so
		// replacing it is how the row refreshes.
		secondView.setAdapter(new SelectedItemAdapter());
	}

	public Form getDrateTor() {
		return drateTor;
	}

	public String[] getSelectedDisplayItems() {
		String[] disList = new String[selectedDisplayItems.size()];
		return selectedDisplayItems.toArray(disList);
	}

	public String[] getSelectedItemsIndices() {
		return selectedItemsIndices;
	}

	public String[] getSelectedValueItems() {
		String[] valList = new String[selectedValueItems.size()];
		return selectedValueItems.toArray(valList);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Receives the network response on this handler's thread; any exception while parsing is
	 * printed and swallowed, so a malformed response leaves the field unchanged instead of
	 * crashing.
	 */
	Handler searchResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				handleSearchResult(msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	void handleSearchResult(Object searchResultObj) {
		StructBootstrap sabx = (StructBootstrap)searchResultObj;
		SearchRequest sr = (SearchRequest)sabx.getResponseData();
		ArrayList<ArrayList<String>> mainVal = sr.getSearchRecord();
		List<String> previousValues = null;
		// Captures the values behind the current selection before the arrays are replaced, so the
		// selection can follow those values into the new result order.
		if (valueItems != null && selectedItemsIndices != null) {
			previousValues = new ArrayList<String>();
			for (String selectedItem:selectedItemsIndices) {
				int index = Integer.parseInt(selectedItem);
				if (index < valueItems.length)
					previousValues.add(valueItems[index]);
			}
		}
		displayItems = new String[mainVal.size()];
		valueItems = new String[mainVal.size()];
		for (int i=0;i<mainVal.size();i++) {
			ArrayList<?> subList = (ArrayList<?>)mainVal.get(i);
			// A row with two or more columns shows "code - name" and submits the first column. For
			// example, ["P01","Pump"] displays "P01 - Pump" with value "P01". A one-column row
			// uses the same text for both.
			if (subList.size() >= 2) {
				displayItems[i] =  subList.get(0) +" - " + subList.get(1);
				valueItems[i] = (String) subList.get(0);
			} else {
				displayItems[i] = (String)subList.get(0);
				valueItems[i] = (String)subList.get(0);
			}

		}
		// Re-expresses the old selection as positions in the new results. If "P01" was selected
		// and is now at position 3, the indices become {"3"}. Values missing from the new results
		// are dropped.
		if (previousValues != null) {
			List<String> keptIndices = new ArrayList<String>();
			for (int i=0;i<valueItems.length;i++)
				if (previousValues.contains(valueItems[i]))
					keptIndices.add(String.valueOf(i));
			selectedItemsIndices = keptIndices.toArray(new String[keptIndices.size()]);
		}
		List<String> displayValues = new ArrayList<String>();
		for (int i=0;i<displayItems.length;i++)
			displayValues.add(displayItems[i]);
		XMWMultiSelectPopup multiselectPopup = new XMWMultiSelectPopup(getContext());
		multiselectPopup.setOnOkChangeListener(new XMWMultiSelectPopup.OnOkCLickListener() {
			@Override
			public void onOkClick(String[] selectedValues) {
				// The popup returns index strings; they are stored first because
				// configureSelectedItems derives both lists from them.
				setSelectedItemsIndices(selectedValues);
				configureSelectedItems();
			}
		});
		multiselectPopup.showMultiSelectPopup(displayValues, selectedItemsIndices);
	}

	/**
	 * Builds the search post from the search text, the search column, the current module and the
	 * master mapping as the document id. It then appends any filter fields named in the
	 * SEARCH_FILTER property.
	 */
	void runSearchQuery(String key, String value) {
		DrateTorPost searchQuery = new DrateTorPost();
		searchQuery.getPostData().put("SEARCH_TEXT", value);
		searchQuery.getPostData().put("SEARCH_BY", key);
		searchQuery.setModuleId(ClientVariable.currentModuleContext());
		searchQuery.setDocId(masterValueMapping);
		String defaultProp = (String)searchExtraProperty.get("SEARCH_FILTER");
		if (defaultProp != null) {
			// Add the current values of the filter fields, under their mapped names if any
			String[] searchFields = defaultProp.split("\\W");
			for (String searchField:searchFields) {
				View v = mainLayout.findViewWithTag(searchField);
				// A multi-select filter sends its selected values joined with commas, under the
				// mapped name if searchExtraProperty has one for the field.
				if (v instanceof XMWMultiSelect) {
					XMWMultiSelect sm = (XMWMultiSelect)v;
					String[] selectedValues = sm.getSelectedValueItems();
					StringBuilder sb = new StringBuilder();
					for (int i=0;i<selectedValues.length;i++) {
						sb.append(selectedValues[i]);
						if (i < selectedValues.length -1)
							sb.append(",");
					}
					String mappedTo = (String)searchExtraProperty.get(searchField);
					if (mappedTo != null)
						searchQuery.getPostData().put(mappedTo, sb.toString());
					else
						searchQuery.getPostData().put(searchField, sb.toString());
				} else if (drateTor != null) {
					HashMap map = drateTor.getElements();
					FormElement formElement = (FormElement)map.get(searchField);
					if (formElement != null) {
						if (formElement.getElementType().equals("DROPDOWN")) {
							String dropVal="";
							String actualDropVal = "";
							String mappedTo = (String)searchExtraProperty.get(searchField);
							// A spinner carries its submit values as an attached String array,
							// indexed by the selected position; otherwise the view must be an
							// XMWDropdown.
							if (v instanceof XMWSpinner) {
								XMWSpinner t = (XMWSpinner) v;
								int selPos = t.getSelectedItemPosition();
								actualDropVal = dropVal =((String[]) t.getAttachData())[selPos];
							} else {
								XMWDropdown d = (XMWDropdown) v;
								int selPos = d.getSelectedIndex();
								actualDropVal = dropVal = d.getValueItems()[selPos];
							}
							if (mappedTo != null)
								searchQuery.getPostData().put(mappedTo, actualDropVal);
							else 
								searchQuery.getPostData().put(searchField, dropVal);
						} else if (formElement.getElementType().equals("TEXTFIELD")) {
							String val="";
							String mappedTo = (String)searchExtraProperty.get(searchField);
							val = ((XMWEditText)v).getText().toString();
							if (mappedTo != null)
								searchQuery.getPostData().put(mappedTo, val);
							else 
								searchQuery.getPostData().put(searchField, val);
						}
					}
				}
			}
		}
		// The response comes back through searchResultHandler, which continues in
		// handleSearchResult.
		ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH", searchQuery, xmwActivity, XmwcsConstant.SERVICE_URL, searchResultHandler);
	}
	/**
	 * Read-only adapter for the chosen items: rows are disabled, and the row count comes from
	 * selectedItemsIndices.
	 */
	class SelectedItemAdapter implements ListAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			int count=0;
			if (selectedItemsIndices != null)
				count =selectedItemsIndices.length;
			return count;
		}

		@Override
		public Object getItem(int index) {
			return selectedItemsIndices[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public int getItemViewType(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new label is built on every call; convertView is not reused.
			XMWLabel mTextView = new XMWLabel(getContext());
			mTextView.setText(selectedDisplayItems.get(position));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mTextView.setPadding(5, 5, 5, 5);
			Drawable d =getContext().getResources().getDrawable(R.drawable.multi_select_item_border); 
			mTextView.setBackgroundDrawable(d);
			mTextView.setLayoutParams(params);
			return mTextView;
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

		/**
		 * Observers are ignored, so data changes appear only when a new adapter is set.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {

		}

	}
	public void setDrateTor(Form drateTor) {
		this.drateTor = drateTor;
	}

	/**
	 * Only stores the indices; the visible list changes after configureSelectedItems runs.
	 */
	public void setSelectedItemsIndices(String[] selectedItemsIndices) {
		this.selectedItemsIndices = selectedItemsIndices;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
