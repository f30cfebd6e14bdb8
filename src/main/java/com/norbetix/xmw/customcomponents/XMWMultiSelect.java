/*
 * Shows a titled form field whose chosen entries appear as bordered labels in a horizontal list,
 * and lets the user change them through a checkbox popup. configure must run first: it stores the
 * form, element, item arrays and selected positions, and wires the click that opens the popup and
 * the popup's OK callback. It then adds the title label and applies defaults. Selections are held
 * as decimal position strings in selectedItemsIndices, and configureSelectedItems turns them into
 * parallel value and display lists and replaces the list's adapter. After each OK the registered
 * OnSelectionListener is told, and callers read results through getSelectedValueItems and
 * getSelectedDisplayItems.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import app.form.Form;
import app.form.FormElement;
import app.core.ui.util.ViewUtils;

import com.devsmart.android.ui.HorizontalListView;
import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XMWMultiSelect extends XMWLinearLayout {

	/**
	 * from the calling form.
	 */
	Form drateTor;
	/**
	 * Element of the calling form; configureDefaults reads its enable-all flag and default value,
	 * and skips both steps while it is null.
	 */
	FormElement drateTorElement;

	String title;
	String[] displayItems;
	String[] valueItems;
	/**
	 * Chosen positions as decimal strings indexing displayItems and valueItems in parallel, e.g.
	 * {"0","2"}; their order is whatever the popup returned.
	 */
	String[] selectedItemsIndices;
	/**
	 * Rebuilt from selectedItemsIndices by configureSelectedItems; this list and
	 * selectedDisplayItems stay the same length and order, so entry n of each describes the same
	 * choice.
	 */
	ArrayList<String> selectedValueItems = null;
	ArrayList<String> selectedDisplayItems = null;

	public void setTitle(String title) {
		this.title = title;
	}

	public String[] getDisplayItems() {
		return this.displayItems;
	}

	public Form getDrateTor() {
		return drateTor;
	}

	public void setDrateTor(Form drateTor) {
		this.drateTor = drateTor;
	}

	public String getTitle() {
		return title;
	}

	public void setDisplayItems(String[] displayItems) {
		this.displayItems = displayItems;
	}

	public void setSelectValueItems(String[] valueItems) {
		this.valueItems = valueItems;
	}

	public String[] getValueItems() {
		return valueItems;
	}

	public String[] getSelectedItemsIndices() {
		return selectedItemsIndices;
	}

	public void setSelectedItemsIndices(String[] selectedItemsIndices) {
		this.selectedItemsIndices = selectedItemsIndices;
	}

	public XMWMultiSelect(Context context) {
		super(context);

		selectedValueItems = new ArrayList<String>();
		selectedDisplayItems = new ArrayList<String>();
	}

	public XMWMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);

		selectedValueItems = new ArrayList<String>();
		selectedDisplayItems = new ArrayList<String>();
	}

	/**
	 * Sets up the field once its layout holds views with ids rightSide, firstLine and secondLine;
	 * when bEnabled is false the title gets a leading "*". displayItems and valueItems are indexed
	 * by the same positions.
	 */
	public void configure(Form xform, FormElement xformElement, String title, String[] displayItems, String[] valueItems, String[] selectedItemsIndices,
			boolean bEnabled) {
		this.drateTor = xform;
		this.drateTorElement = xformElement;
		this.title = title;
		this.displayItems = displayItems;
		this.valueItems = valueItems;
		this.selectedItemsIndices = selectedItemsIndices;

		int LayoutLeftRightMargin = (int) getResources().getDimension(R.dimen.left_right_margin);
		int LayoutRightMargin = (int) getResources().getDimension(R.dimen.left_right_margin);
		int LayoutBottomMargin = (int) getResources().getDimension(R.dimen.input_box_bottom_margin);
		float LabelVerticalDiff = getResources().getDimension(R.dimen.label_input_box_difference);
		float editTextPaddingLeft = getResources().getDimension(R.dimen.padding_left_edit_text);
		float editTextHeight = getResources().getDimension(R.dimen.input_box_height);

		Log.e("ComponentDraw", "configure..................... addMultiSelect");

		// One popup serves every open of this field, and its checked map persists between opens.
		final XMWMultiSelectPopup XMWMultiSelectPopup = new XMWMultiSelectPopup(getContext());

		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.rightSide);

		rightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("XMWMultiSelect", "setOnClickListener............................");

				List<String> xdisplayItems = new ArrayList<String>();
				// The field is read at click time, so arrays replaced later by configureDefaults
				// or configureAgain are what the popup lists.
				for (int i = 0; i < XMWMultiSelect.this.displayItems.length; i++) {
					xdisplayItems.add(XMWMultiSelect.this.displayItems[i]);
				}
				XMWMultiSelectPopup.showMultiSelectPopup(xdisplayItems, XMWMultiSelect.this.selectedItemsIndices);

			}
		});

		XMWMultiSelectPopup.setOnOkChangeListener(new XMWMultiSelectPopup.OnOkCLickListener() {

			@Override
			public void onOkClick(String[] indices) {

				Log.e("XMWMultiSelect", "setOnOkChangeListener............................");

				// The positions are stored first because configureSelectedItems reads the field,
				// and the listener is told last so it can read the new selection through the
				// getters.
				setSelectedItemsIndices(indices);
				configureSelectedItems();

				if (mOnSelectionListener != null) {
					mOnSelectionListener.onSelection(XMWMultiSelect.this);
				}
			}
		});

		XMWLabel label = new XMWLabel(getContext());
		if (!bEnabled) {
			label.setText("*" + XMWMultiSelect.this.title);
		} else {
			label.setText(XMWMultiSelect.this.title);
		}
		LinearLayout.LayoutParams LabelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LabelLP.setMargins(LayoutLeftRightMargin, LayoutBottomMargin, LayoutRightMargin, 0);
		label.setLayoutParams(LabelLP);
		label.setPadding(10, 0, 0, 0);

		LinearLayout firstLine = (LinearLayout) findViewById(R.id.firstLine);
		firstLine.addView(label);

		HorizontalListView secondLine = (HorizontalListView) findViewById(R.id.secondLine);

		// Runs last so the "ALL" entry and any default selection act on the arrays stored above.
		configureDefaults();
	}

	/**
	 * Swaps in new arrays without running configureDefaults or rebuilding the shown labels; a new
	 * popup is created, so checks made in the old one are not carried over, and the click listener
	 * is set on this whole view.
	 */
	public void configureAgain(String[] displayItems, String[] valueItems, String[] selectedItemsIndices) {
		this.displayItems = displayItems;
		this.valueItems = valueItems;
		this.selectedItemsIndices = selectedItemsIndices;

		Log.e("ComponentDraw", "configure..................... addMultiSelect");

		final XMWMultiSelectPopup popup = new XMWMultiSelectPopup(getContext());

		Log.e("ComponentDraw", "configure..................... addMultiSelect");

		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.rightSide);

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("XMWMultiSelect", "setOnClickListener............................");

				List<String> xdisplayItems = new ArrayList<String>();
				for (int i = 0; i < XMWMultiSelect.this.displayItems.length; i++) {
					xdisplayItems.add(XMWMultiSelect.this.displayItems[i]);
				}
				popup.showMultiSelectPopup(xdisplayItems, XMWMultiSelect.this.selectedItemsIndices);
				

			}
		});

		popup.setOnOkChangeListener(new XMWMultiSelectPopup.OnOkCLickListener() {

			@Override
			public void onOkClick(String[] indices) {
				Log.e("XMWMultiSelect", "setOnOkChangeListener............................");

				setSelectedItemsIndices(indices);
				configureSelectedItems();

				if (mOnSelectionListener != null) {
					mOnSelectionListener.onSelection(XMWMultiSelect.this);
				}
			}
		});

	}

	/**
	 * Optional; while null, OK presses update the field without notifying anyone.
	 */
	private OnSelectionListener mOnSelectionListener;

	public void setOnSelectionListener(OnSelectionListener listener) {
		mOnSelectionListener = listener;
	}

	public interface OnSelectionListener {

		void onSelection(XMWMultiSelect multiSelectView);
	}

	/**
	 * Any exception in either step, such as a non-numeric position string, is caught and dropped,
	 * leaving whatever was applied before the failure.
	 */
	public void configureDefaults() {
		try {
			int i = -1;

			// Prepends "ALL" as both display and value unless a display item already matches it
			// ignoring case, e.g. displays {"A","B"}, values {"a","b"}, selection {"1"} become
			// {"ALL","A","B"}, {"ALL","a","b"}, {"2"}, so the selection still points at "B".
			if (drateTorElement != null && drateTorElement.isEnableAll()) {
				i = hasItem("ALL", displayItems);
				if (i == -1) {
					{
						String xdisplayItems[] = new String[displayItems.length + 1];
						String xvalueItems[] = new String[valueItems.length + 1];

						xdisplayItems[0] = "ALL";
						xvalueItems[0] = "ALL";

						copyArray(displayItems, 0, xdisplayItems, 1, displayItems.length);
						copyArray(valueItems, 0, xvalueItems, 1, valueItems.length);

						displayItems = xdisplayItems;
						valueItems = xvalueItems;

						if (selectedItemsIndices != null) {
							String xindices[] = new String[selectedItemsIndices.length];
							for (int k = 0; k < xindices.length; k++) {
								xindices[k] = "" + (Integer.parseInt(selectedItemsIndices[k]) + 1);
							}
							selectedItemsIndices = xindices;
						}
					}
				}
			}

			// The default value is parsed into a key/value map; its VALUE is matched against
			// display items, not values, and a match replaces the whole selection with that one
			// position. With the example above, VALUE "b" gives {"2"}. KEY only has to be present.
			if (drateTorElement != null && drateTorElement.getDefaultValue() != null && drateTorElement.getDefaultValue().length() > 0) {
				HashMap<String, String> map = ViewUtils.parseKeyValueMap(drateTorElement.getDefaultValue());

				String value = map.get("VALUE");
				String key = map.get("KEY");

				if (value != null && key != null) {
					i = hasItem(value, displayItems);
					if (i >= 0) {
						selectedItemsIndices = new String[1];
						selectedItemsIndices[0] = "" + i;

						configureSelectedItems();
					}
				}
			}
		} catch (Exception ee) {
		}

	}

	/**
	 * simple check. case is ignored.
	 */
	int hasItem(String item, String items[]) {
		// Returns the first matching position, or -1 when none match.
		for (int j = 0; j < items.length; j++) {
			if (items[j].equalsIgnoreCase(item)) {
				return j;
			}
		}
		return -1;

	}

	/**
	 * Requires selectedItemsIndices to be non-null with every entry numeric. Positions at or past
	 * valueItems.length are skipped, so {"0","5"} over three items yields one label.
	 */
	public void configureSelectedItems() {
		if (selectedValueItems == null) {
			selectedValueItems = new ArrayList<String>();
		} else {
			selectedValueItems.clear();
		}

		if (selectedDisplayItems == null) {
			selectedDisplayItems = new ArrayList<String>();
		} else {
			selectedDisplayItems.clear();

		}

		for (String sindex : selectedItemsIndices) {
			int index = Integer.parseInt(sindex);
			if (index < valueItems.length) {
				selectedValueItems.add(valueItems[index]);
				selectedDisplayItems.add(displayItems[index]);
			}
		}

		// A fresh adapter is set instead of notifying the old one, because the adapter keeps no
		// observers.
		HorizontalListView secondLine = (HorizontalListView) findViewById(R.id.secondLine);

		SelectedItemsAdapter adapter = new SelectedItemsAdapter();
		secondLine.setAdapter(adapter);
	}

	/**
	 * Adapter over selectedDisplayItems, read live from the outer field; isEnabled returns false
	 * for every row, so the labels only display.
	 */
	class SelectedItemsAdapter implements ListAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			if (selectedDisplayItems != null) {
				return selectedDisplayItems.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position string at the same slot of selectedItemsIndices rather than the
			// shown text.
			return selectedItemsIndices[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new bordered label of width ClientConstants.COMPONENT_WIDTH is built on each call;
			// convertView is not reused.
			XMWLabel label = new XMWLabel(getContext());

			label.setText(selectedDisplayItems.get(position));
			RelativeLayout.LayoutParams LabelLP = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, LayoutParams.WRAP_CONTENT);
			label.setPadding(5, 5, 5, 5);
			label.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.multi_select_item_border));
			label.setLayoutParams(LabelLP);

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
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

	}

	/**
	 * Copies up to len entries one at a time and stops at the first exception, such as running
	 * past either array, keeping what was already copied.
	 */
	void copyArray(String from[], int fromindex, String to[], int toindex, int len) {
		for (int i = 0; i < len; i++) {
			try {
				to[toindex + i] = from[fromindex + i];
			} catch (Exception ee) {
				break;
			}
		}

	}

	/**
	 * Returns a new array of the current display choices in selection order; it is empty until a
	 * selection is built.
	 */
	public String[] getSelectedDisplayItems() {

		String[] selected = new String[selectedDisplayItems.size()];
		selected = selectedDisplayItems.toArray(selected);
		return selected;
	}

	public String[] getSelectedValueItems() {

		String[] selected = new String[selectedValueItems.size()];
		selected = selectedValueItems.toArray(selected);
		return selected;
	}
}
