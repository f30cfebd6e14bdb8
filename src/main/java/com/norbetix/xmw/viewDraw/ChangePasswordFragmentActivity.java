/*
 * Reuses the dashboard activity; its back-press override only delegates to the parent.
 */
package com.norbetix.xmw.viewDraw;

import androidx.annotation.Keep;

import com.norbetix.polycab.employee.activities.DashBoardActivity;

@Keep
public class ChangePasswordFragmentActivity extends DashBoardActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
