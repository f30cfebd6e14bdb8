/*
 * A LinearLayout whose one- and two-argument constructors apply the bg_color background. The
 * style-taking constructors leave the background to the given attributes and style.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.polycab.employee.R;

public class XMWLinearLayout extends LinearLayout {
    public XMWLinearLayout(Context context) {
        super(context);
        this.setBackgroundResource(R.color.bg_color);
    }

    public XMWLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XMWLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundResource(R.color.bg_color);
    }

    public XMWLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
