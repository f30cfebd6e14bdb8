/*
 * Button with the app's shared look: both constructors apply the minimum height, text size,
 * background and white text colour, and an arbitrary object can be attached and read back.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;


public class XMWButton extends Button {
    Object attachData;

    public XMWButton(Context context) {
        super(context);
        this.setMinHeight((int) (ClientConstants.COMPONENT_HEIGHT));
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT_LARGE);
        this.setBackgroundResource(R.drawable.background_button);
        this.setTextColor(getResources().getColor(R.color.button_text_color_white));
        // Clearing the transformation method shows the text exactly as set, so a theme's all-caps
        // style does not change it.
        this.setTransformationMethod(null);
    }

    /**
     * Used when inflating from XML; the styling runs after super, so it overrides matching
     * attributes from the layout.
     */
    public XMWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setMinHeight((int) (ClientConstants.COMPONENT_HEIGHT));
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT_LARGE);
        this.setBackgroundResource(R.drawable.background_button);
        this.setTextColor(getResources().getColor(R.color.button_text_color_white));
        this.setTransformationMethod(null);

    }

    public void setAttachData(Object data) {
        attachData = data;
    }

    public Object getAttachData() {
        return attachData;
    }

}
