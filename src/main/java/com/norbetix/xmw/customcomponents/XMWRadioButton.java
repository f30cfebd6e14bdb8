/*
 * A radio button with the app's text size, colour, button drawable and typeface. It carries an
 * attachData object that callers can read back; the search dialog reads it as the search-by value
 * of the checked option. setError shows a shake animation and a toast instead of the platform
 * error indicator.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;

import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

public class XMWRadioButton extends RadioButton {

	Context context;
	/**
	 * An arbitrary payload set by whoever builds the button; it is not used inside this class.
	 */
	Object attachData;
	
	public XMWRadioButton(Context context) {
		super(context);
		this.context = context;
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ClientConstants.COMPONENT_TEXT_HEIGHT);
		this.setTextColor(this.getResources().getColor(R.color.body_color));
		this.setButtonDrawable(R.drawable.theme_radiobutton);
		this.setTypeface(XmwUtils.getRobotoTypeface(context,2));
	}
	
	public Object getAttachData() {
		return attachData;
	}
	
	public void setAttachData(Object attachData) {
		this.attachData = attachData;
	}
	
	
	@Override
	public void setError(CharSequence error) {
		 
		this.clearFocus();
		this.requestFocus();
		this.startAnimation(AnimationUtils.loadAnimation(
				context, R.anim.shake));
		new XmwUtils().showToast(context, error.toString());
	}

}
