/*
 * Shows a dialog listing strings as checkboxes and reports the checked positions when OK is
 * pressed. showMultiSelectPopup seeds checkedList from the given positions, builds a ListView over
 * CheckableItemAdapter and registers the OK button, which sends checkedList's keys to the
 * OnOkCLickListener. Checkbox toggles in the adapter add or remove entries in that same map, so
 * the dialog and the OK handler share one state.
 */
package com.norbetix.xmw.customcomponents;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

import java.util.HashMap;
import java.util.List;

public class XMWMultiSelectPopup extends XMWDialog {

	
	List<String> itemsList;

	public XMWMultiSelectPopup(Activity ctx, int xtitleID) {
		super(ctx, xtitleID);
	}

	protected XMWMultiSelectPopup(Context context, int flags) {
		super(context, flags);
	}

	public XMWMultiSelectPopup(Context ctx) {
		super(ctx);
	}

	public void setOnOkChangeListener(OnOkCLickListener listner) {
		this.mOnOkClickListener = listner;
	}

	private OnOkCLickListener mOnOkClickListener;

	public interface OnOkCLickListener {

		void onOkClick(String[] indices);
	}

	/**
	 * Maps a position string to its item text for each checked row. Nothing here clears it, so
	 * when a popup is shown again, earlier checks stay until unchecked.
	 */
	HashMap<String, String> checkedList = new HashMap<String, String>();

	public void showMultiSelectPopup(List<String> items, final String[] selectedItemsIndices) {
		itemsList = items;

		// Each position must parse as an int inside the bounds of items, or parsing or get throws
		// before the dialog is shown.
		if (selectedItemsIndices != null && selectedItemsIndices.length > 0) {

			for (int i = 0; i < selectedItemsIndices.length; i++) {
				int index = Integer.parseInt(selectedItemsIndices[i]);
				String key = "" + index;
				String value = itemsList.get(index);
				checkedList.put(key, value);
			}
		}

		CheckableItemAdapter aadapter = new CheckableItemAdapter(getContext(), R.layout.custom_row_search_list_item, items);

		LinearLayout myLinearLayout = new XMWLinearLayout(getContext());
		LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		myLinearLayout.setLayoutParams(dialogParams);
		myLinearLayout.setOrientation(LinearLayout.VERTICAL);
		ListView bbListView = new ListView(getContext());

		bbListView.setCacheColorHint(Color.TRANSPARENT);

		bbListView.setAdapter(aadapter);
		bbListView.setDividerHeight(5);

		myLinearLayout.addView(bbListView);
		setView(myLinearLayout);

		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mOnOkClickListener != null) {
					// Keys come out in HashMap order rather than row order, e.g. checks at rows 2
					// and 0 may arrive as {"2","0"}.
					String[] indices = new String[checkedList.keySet().size()];

					indices = checkedList.keySet().toArray(indices);

					mOnOkClickListener.onOkClick(indices);
				}
			}
		};

		String pmy = getContext().getResources().getString(R.string.ok);
		setButton(DialogInterface.BUTTON_POSITIVE, pmy, okListener);

		show();
	}

	private class CheckableItemAdapter extends ArrayAdapter<String> {

		List<String> items;

		public CheckableItemAdapter(Context context, int resource, List<String> xitems) {
			super(context, resource, xitems);
			this.items = xitems;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows come from the custom_row_search_list_item layout, which these casts require to
			// be an XMWCheckBox.
			View view = super.getView(position, convertView, parent);
			((XMWCheckBox) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
			((CheckBox) view).setTextColor(Color.BLACK);

			String item = items.get(position);
			((CheckBox) view).setText(item);

			((CheckBox) view).setTag("" + position);

			// The tag is set before setChecked, so a listener left on a recycled row acts on this
			// row's key; because the state is copied from the map, that callback only repeats what
			// the map already holds.
			if (checkedList.containsKey("" + position)) {
				((CheckBox) view).setChecked(true);
			} else {

				((CheckBox) view).setChecked(false);
			}

			((CheckBox) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The position is read from the tag rather than the captured position, so it
					// matches the row the checkbox currently shows.
					String xtag = (String) buttonView.getTag();
					if (isChecked) {

						getOuter().checkedList.put(xtag, items.get(Integer.parseInt(xtag)));
					} else {

						getOuter().checkedList.remove(xtag);
					}

				}
			});

			return view;
		}

		private XMWMultiSelectPopup getOuter() {
			return XMWMultiSelectPopup.this;
		}

	}
}
