/*
 * A dialog that lets the user type a search text and pick what to search by, then passes both to
 * an OnSearchClickListener when the Search button is pressed. showSearchDialog builds a text field
 * and a radio group through the shared FormFieldFactory. It takes the options from getRadioGroup,
 * which looks up each $-separated piece of masterFieldName in the SEARCH_GROUP master data map.
 * When the button fires, both inputs are found again by their tags, and the checked button's
 * attachData becomes the search-by value.
 */
package com.norbetix.xmw.customcomponents;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import app.ui.form.FormFieldFactory;
import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

public class XMWSearchDialog extends XMWDialog {
	
	/**
	 * Tag given to the search text field so the click listener can find it again in mainLayout.
	 */
	public final String SEARCH_TEXT_FIELD_ID = "SEARCH_TEXT_FIELD_ID";
	OnSearchClickListener onSearchClickListener = null;
	
	public static final String SEARCH_TEXT = "SEARCH_TEXT";
	public static final String SEARCH_BY = "SEARCH_BY";
	 
	
	public XMWSearchDialog(Context context) {
		super(context);
	}

	public XMWSearchDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	protected XMWSearchDialog(Context context, int theme) {
		super(context, theme);
	}
		
	public void showSearchDialog(String masterFieldName) {
		
		final XMWLinearLayout mainLayout = new XMWLinearLayout(this.getContext());
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		FormFieldFactory drawer = ClientConstants.COMPONET_DRAW;
		
		String labelName = getContext().getResources().getString(R.string.search);
		drawer.addEditText(getContext(), mainLayout, null, SEARCH_TEXT_FIELD_ID, labelName, null, true, "", "",0);
		
		// Index 0 holds the key array and index 1 the value array; both have one slot per piece of
		// masterFieldName.
		Object[] radioGroupData = this.getRadioGroup(masterFieldName);

		String[] radioGroupKey = (String[])radioGroupData[0];
		String[] radioGroupValue = (String[])radioGroupData[1];
		
		// The group is tagged SEARCH_BY; the click listener finds it by that tag and reads each
		// child as an XMWRadioButton.
		drawer.addRadioGroup(getContext(), mainLayout,SEARCH_BY, "", radioGroupValue, radioGroupKey,true, "");
		
		this.setView(mainLayout);
		
		OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id) {
				if(onSearchClickListener!=null){
					XMWEditText componention = (XMWEditText) mainLayout.findViewWithTag(SEARCH_TEXT_FIELD_ID);
					XMWRadioGroup radioGroup = (XMWRadioGroup) mainLayout.findViewWithTag(SEARCH_BY);
					// If no button is checked, the value stays SBC; because the loop does not
					// stop, the last checked child wins.
					String radioButtonValue = "SBC";
					for (int i = 0; i < radioGroup.getChildCount(); i++) {
						XMWRadioButton tmp = (XMWRadioButton) radioGroup.getChildAt(i);
						if (tmp.isChecked()) {
							radioButtonValue = (String) tmp.getAttachData();
						}
					}
										
					// The search-by value arrives as fieldId and the typed text as fieldValue.
					// Nothing is sent when no listener has been set.
					onSearchClickListener.onSearchClick(radioButtonValue, componention.getText().toString());					
				}				
			}
		};
		
		
		// Cancelling only closes the dialog; onSearchClick is not called.
		OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		};
		
		this.setCancelable(true);
		
		this.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.search), dialogClickListener);

		this.setOnCancelListener(onCancelListener);
		
		this.show();

	}
	
	
	
	/**
	 * Builds parallel key and value arrays from the pieces that XmwUtils.splitString returns for
	 * masterFieldName on "$". A piece not found in SEARCH_GROUP leaves null at its index. For
	 * example, with two pieces where only the first is a key, the result is keys [piece1, null]
	 * and values [its mapped value, null].
	 */
	public Object[] getRadioGroup(String masterFieldName){
		@SuppressWarnings("unchecked")
		HashMap<String, String> tempArr = (HashMap<String, String>)ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA().get("SEARCH_GROUP");
		
		ArrayList<Object> tmp = XmwUtils.splitString(masterFieldName, "$");
				
		Object[] radioGroupData = new Object[2];
		
		String[] radioGroupKey = new String[tmp.size()];
		String[] radioGroupValue = new String[tmp.size()];
		
		for(int i=0;i<tmp.size();i++){
			
			if( tempArr.get(tmp.get(i).toString()) != null){
				radioGroupKey[i] = (String) tmp.get(i);
				radioGroupValue[i] = tempArr.get(tmp.get(i));
			}
		}
		
		radioGroupData[0] = radioGroupKey;
		radioGroupData[1] = radioGroupValue;
		
		
		return radioGroupData;
	}
	
	
	public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
		this.onSearchClickListener = onSearchClickListener;
	}

	/**
	 * Callback for the Search button; it receives the search-by value and the typed text.
	 */
	public interface OnSearchClickListener{
		void onSearchClick(String fieldId, String fieldValue);
	}
}
