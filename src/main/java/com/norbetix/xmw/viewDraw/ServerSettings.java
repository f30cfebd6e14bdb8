package com.norbetix.xmw.viewDraw;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;

/**
 * Lets the user choose the server: the base context URL (e.g. "https://host/xmwpolycab") is
 * saved in the default preferences under PREF_LIST and every server URL is derived from it again.
 * An empty field removes the setting, so the production base applies.
 */
public class ServerSettings extends XMWActivity {

    EditText serverField;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView label = new TextView(this);
        label.setText("Server URL");
        layout.addView(label);

        serverField = new EditText(this);
        serverField.setSingleLine(true);
        serverField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        serverField.setText(prefs.getString(XmwcsConstant.PREF_SERVER_BASE, XmwcsConstant.PRODUSER_URL_BASE_CONTEXT));
        layout.addView(serverField);

        saveButton = new Button(this);
        saveButton.setText("Save");
        layout.addView(saveButton);

        setContentView(layout);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String base = serverField.getText().toString().trim();
                // A trailing '/' would double the separator in every derived URL.
                while (base.endsWith("/")) {
                    base = base.substring(0, base.length() - 1);
                }
                SharedPreferences.Editor editor = prefs.edit();
                if (base.length() > 0) {
                    editor.putString(XmwcsConstant.PREF_SERVER_BASE, base);
                } else {
                    editor.remove(XmwcsConstant.PREF_SERVER_BASE);
                }
                editor.commit();
                XmwcsConstant.applyServerSetting(ServerSettings.this);
                finish();
            }
        });
    }
}
