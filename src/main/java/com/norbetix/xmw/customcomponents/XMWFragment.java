/*
 * A Fragment carrying a back-press flag, true unless set otherwise, for its host to read when Back
 * is pressed.
 */
package com.norbetix.xmw.customcomponents;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class XMWFragment extends Fragment {
    boolean mAllowBackPressed = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean allowBackPressed() {
        return this.mAllowBackPressed;
    }

    public void setAllowBackPressed(boolean status) {
        this.mAllowBackPressed = status;
    }
}
