/*
 * Tracks whether the activity is alive: isAilve turns true as onCreate starts and false as
 * onDestroy starts.
 */
package com.norbetix.xmw.viewDraw;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

@Keep
public class CustomActionBarActivity extends AppCompatActivity {
    public boolean isAilve = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isAilve = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        isAilve = false;
        super.onDestroy();
    }
}
