/*
 * A spinner with the app's spinner background and a 35-pixel minimum height. Its setSelection also
 * notifies an extra listener, so a selection is reported even when the position does not change.
 * setError shakes the spinner and shows non-empty messages as a toast.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWSearchField extends Spinner{

	Object attachData;
	
	Context context;
	AdapterView.OnItemSelectedListener listener;
	
	public XMWSearchField(Context context) {
		super(context);
		
		this.context = context;
				
		// The value is in pixels, not dp, so the height does not scale with screen density.
		this.setMinimumHeight(35);		
		this.setBackgroundResource(R.drawable.theme_spinner);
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

	
	/**
	 * Holds a single listener; each call replaces the previous one, and passing null turns the
	 * extra notification off.
	 */
	public void setOnItemSelectedEvenIfUnchangedListener(
	            AdapterView.OnItemSelectedListener listener) {
	        this.listener = listener;
	   }

	@Override
	public void setSelection(int position) {
	    super.setSelection(position);
	    if( null != this.listener ) {
	        // Fired after the base selection, on every setSelection call, with a null parent and
	        // view and an id of 0. The listener can therefore rely only on position.
	        this.listener.onItemSelected(null, null, position, 0);
	    }   
	 }

}
