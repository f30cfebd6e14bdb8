/*
 * A TextView preset with a label text size, a label color and a Roboto typeface. Its setError does
 * not show the usual error state; it shakes the label and shows the message in a toast.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWLabel extends TextView {
    Context context;

    public XMWLabel(Context context) {
        super(context);
        this.context = context;

        // The dimension is read in pixels and truncated to int before being applied as a pixel
        // size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.label_text_size));
        setTextColor(getResources().getColor(R.color.label_text_color));
        setTypeface(XmwUtils.getRobotoTypeface(context, 2));
    }

    public XMWLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.label_text_size));
        setTextColor(getResources().getColor(R.color.label_text_color));
        setTypeface(XmwUtils.getRobotoTypeface(context, 2));
    }

    @Override
    public void setError(CharSequence error) {
        // A null error clears nothing and is simply ignored.
        if (error == null) {
            return;
        }
        clearFocus();
        requestFocus();
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        XmwUtils utils = new XmwUtils();
        utils.showToast(context, error.toString());
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // Only forwards to TextView, so behavior matches the parent.
        super.setTextColor(colors);
    }
}
