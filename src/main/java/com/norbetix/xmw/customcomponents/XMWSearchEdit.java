/*
 * A compound form field: a label next to a horizontal row holding a text field and a search
 * button. The label gets a leading asterisk when the field is required. The text field carries the
 * given tag so other code can find it in mainLayout. The button passes that tag, searchBy and
 * masterValueMapping to SearchFieldUtils.showSearchPanel. setError shakes the view and shows a
 * toast only for non-empty text.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.util2.SearchFieldUtils;
import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWSearchEdit extends LinearLayout {
	
	Object attachData;

	String tag, labelText;
	boolean optional;
	
	String searchBy, masterValueMapping;
	
	XMWLinearLayout mainLayout;
	
	Context context;
	
	public XMWSearchEdit(Context context, String tag ,String labelText, boolean optional, XMWLinearLayout mainLayout, final String searchBy, String masterValueMapping) {
		super(context);
				
		this.context = context;
		this.tag = tag;
		this.labelText = labelText;
		this.optional = optional;
		this.mainLayout = mainLayout;
		this.searchBy = searchBy;
		this.masterValueMapping = masterValueMapping;
		
		
		// Called after every field is assigned, because the click listener and label read them.
		drawComponent();
	}

	public void drawComponent(){
		try {
			
			XMWLabel lblfName = new XMWLabel(context);
			// A required field labelled "City" is shown as "*City"; an optional one shows "City".
			lblfName.setText(this.optional ? this.labelText : "*" + this.labelText);
			// The label and the sub-row both have weight 1, so they split the width evenly. Inside
			// the sub-row, the text field (weight 5) and the button (weight 1) take about
			// five-sixths and one-sixth.
			lblfName.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));

			LinearLayout subLayout = new LinearLayout(context);
			subLayout.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));
			subLayout.setOrientation(LinearLayout.HORIZONTAL);
			subLayout.setGravity(Gravity.BOTTOM);
			
			XMWEditText firstName = new XMWEditText(context);
			LayoutParams param = new LayoutParams(0,LayoutParams.WRAP_CONTENT,5.0f);			
			firstName.setLayoutParams(param);
			firstName.setTag(this.tag);
			
					
			XMWButton imageButton = new XMWButton(context);
			
			imageButton.setBackgroundResource(R.drawable.xmw_search1);
			
			int px = (int) (TypedValue.applyDimension(
			        TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
			                .getDisplayMetrics()));
			
			LayoutParams imageButtonParam = new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f);
			
			imageButton.setLayoutParams(imageButtonParam);
			imageButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						
			imageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					SearchFieldUtils searchFieldUtils = new SearchFieldUtils();
					// The context is cast to XMWActivity here, so a field built with any other
					// context type throws ClassCastException when the button is clicked.
					searchFieldUtils.showSearchPanel((XMWActivity)context, mainLayout, tag , searchBy , masterValueMapping);
				}
			});
			
			subLayout.addView(firstName);
			subLayout.addView(imageButton);
			
			this.addView(lblfName);
			this.addView(subLayout);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	public Object getAttachData() {
		return attachData;
	}

	public void setAttachData(Object attachData) {
		this.attachData = attachData;
	}
	
	
	public void setError(CharSequence error) {
		 
		this.clearFocus();
		this.requestFocus();
		this.startAnimation(AnimationUtils.loadAnimation(
				context, R.anim.shake));
		if(error!=null && error.length() >0){
			new XmwUtils().showToast(context, error.toString());
		}
	}
}
