/*
 * TableLayout that applies the bg_color resource as its background in both constructors, so tables
 * built in code and inflated from XML look the same.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.polycab.employee.R;

public class XMWTableLayout extends TableLayout {
	public XMWTableLayout(Context context) {
		super(context);
		this.setBackgroundResource(R.color.bg_color);
	}

	public XMWTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(R.color.bg_color);
	}
}
