/*
 * Spinner that carries an attached object, reports errors with a shake and a toast, and tells an
 * extra listener about every setSelection call, even when the position does not change.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWSpinner extends Spinner {
	public XMWSpinner(Context context) {
		super(context);
		this.context = context;
	}

	public XMWSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	Context context;

	public Object getAttachData() {
		return attachData;
	}

	public void setAttachData(Object attachData) {
		this.attachData = attachData;
	}

	Object attachData;

	/**
	 * Clears and then requests focus, plays the shake animation and toasts the message; error must
	 * be non-null because toString is called on it.
	 */
	public void setError(CharSequence error) {
		clearFocus();
		requestFocus();
		startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
		new XmwUtils().showToast(context, error.toString());
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	AdapterView.OnItemSelectedListener listener;

	@Override
	public void setSelection(int position) {
		super.setSelection(position);

		if (listener != null) {
			// The listener gets a null parent, a null view and id 0, so it can rely only on the
			// position argument.
			listener.onItemSelected(null, null, position, 0);
		}
	}
}
