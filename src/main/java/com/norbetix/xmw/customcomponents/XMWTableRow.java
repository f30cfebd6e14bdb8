/*
 * Table row with a selectable background and a setError that shakes the row and, when there is a
 * message, toasts it.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableRow;

import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWTableRow extends TableRow {
	public XMWTableRow(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundResource(R.drawable.custom_row_background);

	}

	/**
	 * Inflated rows get the selector from XmwUtils.getColorSelector instead of the
	 * custom_row_background drawable that the code constructor uses.
	 */
	public XMWTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setBackgroundDrawable(XmwUtils.getColorSelector(context,null));
	}

	Object attachData;

	Context context;

	public void setError(CharSequence error) {
		clearFocus();
		requestFocus();
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		startAnimation(shake);

		// Null or empty errors only shake the row, with no toast.
		if (error != null && error.length() > 0)
			new XmwUtils().showToast(context, error.toString());
	}
}
