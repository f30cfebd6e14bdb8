/*
 * A radio group drawn on the catalogue background colour, with constructors for both code and XML.
 * setError shakes the group and shows the message as a toast.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;

import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWRadioGroup extends RadioGroup {

	Context context;
	
	public XMWRadioGroup(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundResource(R.color.background_add_from_catalogue);
	}

	public XMWRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setBackgroundResource(R.color.background_add_from_catalogue);
	}
	
	
	/**
	 * Unlike the search widgets, this does not check error for null or empty before showing the
	 * toast.
	 */
	public void setError(CharSequence error) {
		 
		this.clearFocus();
		this.requestFocus();
		this.startAnimation(AnimationUtils.loadAnimation(
				context, R.anim.shake));
		new XmwUtils().showToast(context, error.toString());
	}
	
}
