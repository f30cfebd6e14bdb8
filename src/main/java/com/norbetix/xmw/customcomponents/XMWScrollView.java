/*
 * A ScrollView, built from layout XML attributes, that paints the app's background colour behind
 * its content.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.polycab.employee.R;

public class XMWScrollView extends ScrollView{

	public XMWScrollView(Context context, AttributeSet appAttribute) {
		super(context, appAttribute);
		this.setBackgroundResource(R.color.bg_color);
	}
}
