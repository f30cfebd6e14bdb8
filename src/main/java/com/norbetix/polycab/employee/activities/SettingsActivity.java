/*
 * Lets the user turn notifications on or off: onCreate shows the stored "showNotification" flag
 * from "XmwNotificationsPref" on a switch, Submit writes the switch state and closes, and the back
 * area closes without saving. bindViews must run before applyTypefaces because it sets the context
 * the typefaces use.
 */
package com.norbetix.polycab.employee.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.core.ui.util.ViewUtils;

import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

public class SettingsActivity extends XMWActivity {

    LinearLayout backLayout;
    TextView heading;
    Switch notificationSwitch;
    Button submitButton;
    /**
     * Set to this in bindViews and used as the context for loading typefaces.
     */
    XMWActivity settingsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        bindViews();
        applyTypefaces();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Mode 0 opens the preferences privately; the default of true means notifications stay on
        // until the user turns them off.
        boolean s=getApplicationContext().
                getSharedPreferences("XmwNotificationsPref",0).
                getBoolean("showNotification",true);
        notificationSwitch.setChecked(s);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor =
                        getApplicationContext().getSharedPreferences("XmwNotificationsPref",0).edit();
                if(notificationSwitch.isChecked()){
                    editor.putBoolean("showNotification",true);
                }
                else {
                    editor.putBoolean("showNotification",false);
                }
                // commit writes synchronously, so the flag is stored before finish closes the
                // screen.
                editor.commit();
                finish();
            }
        });
    }

    private void applyTypefaces(){
        heading.setTypeface(ViewUtils.getRobotoTypeface(settingsActivity,1));
        submitButton.setTypeface(ViewUtils.getRobotoTypeface(settingsActivity,1));
    }

    public void bindViews(){
        settingsActivity = this;
        backLayout = ( LinearLayout) findViewById(R.id.layout_icon_back);
        heading = (TextView) findViewById(R.id.heading);
        notificationSwitch = (Switch) findViewById(R.id.switchNotifications);
        submitButton = (Button) findViewById(R.id.button_submit);
    }
}
