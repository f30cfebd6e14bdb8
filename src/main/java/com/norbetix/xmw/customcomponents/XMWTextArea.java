/*
 * Multi-line text view, at least three lines tall, styled with the shared text size and typeface;
 * it carries an attached object and reports errors with a shake and a toast.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

public class XMWTextArea extends TextView {
    /**
     * Only the Context constructor exists, so instances are made in code; XML inflation would need
     * the two-argument form.
     */
    public XMWTextArea(Context context) {
        super(context);
        this.context = context;
        this.setBackgroundResource(R.drawable.theme_others);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        setMinLines(3);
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
     * Overrides TextView.setError without calling super, so no built-in error icon appears; error
     * must be non-null because toString is called on it.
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
