/*
 * Single-line text view with a grey background, the label text colour, the shared text size and a
 * minimum height; it carries an attached object and reports errors with a shake and a toast.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

public class XMWTextView extends TextView {
	/**
	 * Both constructors apply identical styling, so a change to one must also be made in the
	 * other.
	 */
	public XMWTextView(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundColor(ContextCompat.getColor(context,R.color.grey_background));
		this.setTextColor(getResources().getColor(R.color.label_text_color));
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
		this.setMaxLines(1);

		// COMPONENT_HEIGHT is passed to setMinHeight, which takes pixels.
		this.setMinHeight(ClientConstants.COMPONENT_HEIGHT);
		this.setTypeface(XmwUtils.getRobotoTypeface(context,2));

	}

	public XMWTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setBackgroundColor(ContextCompat.getColor(context,R.color.grey_background));
		this.setTextColor(getResources().getColor(R.color.label_text_color));
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
		this.setMaxLines(1);

		this.setMinHeight(ClientConstants.COMPONENT_HEIGHT);
		this.setTypeface(XmwUtils.getRobotoTypeface(context,2));

	}

	public Object getAttachData() {
		return attachData;
	}

	public void setAttachData(Object attachData) {
		this.attachData = attachData;
	}

	/**
	 * Opaque value held for callers; this class never reads it.
	 */
	Object attachData;

	Context context;

	/**
	 * Replaces TextView's built-in error icon, since super is not called, with refocusing, the
	 * shake animation and a toast; the message must be non-null.
	 */
	@Override
	public void setError(CharSequence error) {
		clearFocus();
		requestFocus();
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		startAnimation(shake);
		new XmwUtils().showToast(context, error.toString());
	}
}
