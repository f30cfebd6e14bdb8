/*
 * Receives push messages through the GCM client library and turns each one into a stored, visible
 * notification. onMessage logs every extra, shows a toast and passes the extras to
 * handlePushMessage. handlePushMessage parses the DATA extra as JSON, stores it with a timestamp
 * id, and posts a notification that opens the intent built for that id. The registration callbacks
 * hand the registration id to ServerUtilities.
 */
package com.norbetix.xmw.viewDraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.util2.NotificationUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.polycab.employee.R;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String TAG = "XMW";

	public GCMIntentService() {
		// The string given to the base class is the sender id that it registers with.
		super("YOUR_GCM_SENDER_ID");// GCM sender id
	}

	/**
	 * Holds the intent for the most recent message and is overwritten on each one.
	 */
	Intent nextScreen = null;

	/**
	 * The raw DATA string is stored before the title is read, so a payload that lacks
	 * NOTIFY_CONTENT_TITLE is still stored, but getString then throws and no notification is
	 * shown.
	 */
	private void handlePushMessage(Context gcmintentservice, Bundle extras) {

		String data = extras.getString("DATA");
		Log.v("Debug", "message:  " + data);

		try {

			JSONObject dataObj = new JSONObject(data);
			// The current time in milliseconds becomes the key under which the payload is stored
			// and then looked up again.
			String notiId = System.currentTimeMillis() + "";
			NotificationUtils.storeNotification(gcmintentservice,
					extras.getString("DATA"), notiId);
			nextScreen = NotificationUtils.getNotificationIntent(
					gcmintentservice, notiId);
			NotificationUtils.showNotification(gcmintentservice, nextScreen,
					getResources().getString(R.string.app_name),
					dataObj.getString("NOTIFY_CONTENT_TITLE"),
					(int) System.currentTimeMillis());
		} catch (Exception e) {

			// A malformed JSON payload or a missing key ends up here and is only printed, so
			// nothing is shown to the user.
			e.printStackTrace();
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {
		Log.i(TAG, "Received message");
		Bundle extras = intent.getExtras();

		for (String key : extras.keySet()) {
			Log.v(TAG, "Message Recd:  key:  " + key + "   =   "
					+ intent.getExtras().get(key).toString());
		}// end for loop
		Toast.makeText(getBaseContext(), "NewNotification", Toast.LENGTH_LONG)
				.show();
		handlePushMessage(context, extras);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's decision on whether the library should retry.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered");
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// The server is told to unregister only if the library's flag says that registration
		// reached the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

}
