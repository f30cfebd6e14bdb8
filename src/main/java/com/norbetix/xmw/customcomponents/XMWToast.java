package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast; shown like a platform Toast.
 */
public class XMWToast {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
