/*
 * Check box styled like the app's labels, with a themed button drawable and a slot for an attached
 * object. All three constructors apply the same styling after super, so it replaces matching XML
 * attributes. setError is overridden to shake the box and show the message as a toast instead of
 * the standard error display.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWCheckBox extends AppCompatCheckBox {
    Object attachData;
    Context context;

    public XMWCheckBox(Context context) {
        super(context);
        this.context = context;
        // The dimension is already in pixels, hence the PX unit; the int cast drops any fraction,
        // so 14.7 px becomes 14.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.label_text_size));
        this.setTextColor(getResources().getColor(R.color.label_text_color));
        this.setButtonDrawable(R.drawable.theme_checkbox);
        this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        // The padding of 30 is in pixels, not dp, so the gap between box and text changes with
        // screen density.
        this.setCompoundDrawablePadding(30);
    }

    public XMWCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.label_text_size));
        this.setTextColor(getResources().getColor(R.color.label_text_color));
        this.setButtonDrawable(R.drawable.theme_checkbox);
        this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        this.setCompoundDrawablePadding(30);
    }

    public XMWCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.label_text_size));
        this.setTextColor(getResources().getColor(R.color.label_text_color));
        this.setButtonDrawable(R.drawable.theme_checkbox);
        this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        this.setCompoundDrawablePadding(30);
    }

    public void setAttachData(Object data) {
        attachData = data;
    }

    public Object getAttachData() {
        return attachData;
    }

    @Override
    public void setError(CharSequence error) {
        clearFocus();
        requestFocus();
        this.startAnimation(AnimationUtils.loadAnimation(context,R.anim.shake));
        // Unlike the barcode field, showToast is called on every call, whatever the message.
        new XmwUtils().showToast(context,error.toString());
    }



}
