/*
 * Shows the splash layout for two seconds, then opens LoginActivity and finishes. Before that it
 * reads the auto-login flag and stored login details, records a chat thread id when opened from a
 * chat notification, and saves the URL of any VIEW intent. onStop cancels the pending navigation
 * and onRestart schedules it again with the full delay.
 */
package com.norbetix.polycab.employee.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.util.ListScreenState;
import app.util.PreferenceStore;

import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

public class SplashActivity extends XMWActivity {

	
	XMWActivity activity;
	SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String savedUsername, savedPassword;
    PreferenceStore sessionManager;
    boolean loggedIn;
    Runnable loginNavigator;
    Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Black_NoTitleBar);
        getSupportActionBar().hide();

		setContentView(R.layout.activity_splash_screen);

		activity = this;
        sessionManager = PreferenceStore.getInstance();
        loggedIn = sessionManager.isAutoLogin(activity);
        // Reads "uname" and "pwd" from the private "LoginDetail" preferences, defaulting to empty
        // strings.
        prefs = getSharedPreferences("LoginDetail", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        savedUsername = prefs.getString("uname", "");
        savedPassword = prefs.getString("pwd", "");


        handleChatNotification();


        // Must be assigned before scheduleNavigation posts it.
        loginNavigator=new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };

        scheduleNavigation();

        handleViewIntent(getIntent());

	}


    // Stores the URL of a deep link the app was opened with
    private void handleViewIntent(Intent viewIntent) {
        if(Intent.ACTION_VIEW.equalsIgnoreCase(viewIntent.getAction())) {
            Uri uri = viewIntent.getData();
            String url = uri.toString();
            sessionManager.saveCobApprovalUrl(this,url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers a link delivered while this activity is already running.
        handleViewIntent(intent);
    }

    public void handleChatNotification(){
        if(getIntent().hasExtra("OPEN_FROM")){
            // Only OPEN_FROM "NotificationHandlingUtils" together with OPEN "Chat Screen" expands
            // the list state and stores the thread id; getInt gives 0 when CHAT_THREAD_ID is
            // absent.
            String openedFrom=getIntent().getExtras().getString("OPEN_FROM");
            String whereTo=getIntent().getExtras().getString("OPEN");
            int threadId=getIntent().getExtras().getInt("CHAT_THREAD_ID");
            if(openedFrom.equals("NotificationHandlingUtils")&&whereTo.equals("Chat Screen"))
            {
                ListScreenState.getInstance().setExpanded(true);
                sessionManager.saveChatThreadId(AppController.getAppContext(),threadId);

            }
            Log.e("SplashActivity","CHAT_THREAD_ID........................"+threadId);
        }
    }
    public void scheduleNavigation() {
        // Each call creates a new Handler, and onStop removes the runnable from the latest one.
        handler = new Handler();
        handler.postDelayed(loginNavigator, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            // Keeps the login screen from opening while this activity is stopped.
            handler.removeCallbacks(loginNavigator);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the app restarts the full 2000 ms wait.
        scheduleNavigation();
    }
    
}
