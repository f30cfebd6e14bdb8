/*
 * Thin AlertDialog subclass that adds no behaviour; it only exposes the themed and plain-context
 * constructors, and the themed Context one is protected.
 */
package com.norbetix.xmw.customcomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class XMWDialog extends AlertDialog {
    public XMWDialog (Activity activity, int themeid){
        super(activity, themeid);

    }

    public XMWDialog(Context context) {
        super(context);
    }

    protected XMWDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
