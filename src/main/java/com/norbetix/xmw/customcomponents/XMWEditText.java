/*
 * An EditText given the app's shared minimum height, text size, label colour and italic Roboto
 * face in both constructors. It can carry an arbitrary attached object for its owner. Its setError
 * override shows the message as a toast with a shake animation, and never calls the platform's
 * error display.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

public class XMWEditText extends EditText {

    Context context;
    Object attachData;

    public XMWEditText(Context context) {
        super(context);
        this.context = context;
        this.setMinHeight(ClientConstants.COMPONENT_HEIGHT_LARGE);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        this.setTextColor(this.getResources().getColor(R.color.label_text_color));
        this.setTypeface(XmwUtils.getRobotoTypeface(context, Typeface.ITALIC));
    }

    public XMWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setMinHeight(ClientConstants.COMPONENT_HEIGHT_LARGE);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        this.setTextColor(this.getResources().getColor(R.color.label_text_color));
        this.setTypeface(XmwUtils.getRobotoTypeface(context, Typeface.ITALIC));
    }

    public Object getAttachData() {
        return attachData;
    }

    public void setAttachData(Object attachData) {
        this.attachData = attachData;
    }

    @Override
    public void setError(CharSequence error) {
        // Clearing focus and then requesting it moves the cursor to this field before the shake.
        clearFocus();
        requestFocus();
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        startAnimation(shake);
        XmwUtils utils = new XmwUtils();
        utils.showToast(context, error.toString());
    }
}
