package com.norbetix.xmw.viewDraw;

import android.content.Context;
import android.util.Log;

import app.login.RequestManager;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DeviceRegistration;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Random;

/**
 * Helper class used to register the device with the notification server.
 */
public final class ServerUtilities {

	/**
	 * Registers or unregisters this device's push registration id with the notification server.
	 */
	private static final int MAX_ATTEMPTS = 5;

	private static final int BACKOFF_MILLI_SECONDS = 2000;

	private static final Random random = new Random();

	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/*
	 * For registration and un-registration purpose
	 */
	private static void onlineRequest(String key, Object registrationObject, Context activity, String url) {
		RequestManager requestInitiate = new RequestManager();
		requestInitiate.registerDevice(key, registrationObject, activity, url);
	}

	/**
	 * Builds the registration payload with a fixed device port and module id and sends it under
	 * the given key.
	 */
	private static void post(String serverUrl, String regId, Context ctx, String key) throws IOException {
		try {
			
			DeviceRegistration gcmRegistrationObj = new DeviceRegistration();
			gcmRegistrationObj.setAppId(ctx.getPackageName());
			gcmRegistrationObj.setDevicePort("123");
			gcmRegistrationObj.setDeviceRegisterId(regId);
			gcmRegistrationObj.setImei(XmwUtils.getDeviceId(ctx));
			gcmRegistrationObj.setModuleId("xmwpolycab");
			gcmRegistrationObj.setSessionDetail("");
			gcmRegistrationObj.setUserId(ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName());
			gcmRegistrationObj.setOs("Android");
			onlineRequest(key, gcmRegistrationObj, ctx, serverUrl);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		}
		
	}

	/**
	 * Register this account/device pair within the server.
	 * 
	 */
	public static boolean register(final Context ctx, final String regId) {
		String serverUrl = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + XmwcsConstant.SERVICE_URL_NOTIFY_CONTEXT;
		Log.v("Debug", "serverUrl:  " + serverUrl);
		// The first wait is 2000 to 2999 ms and doubles after each failed attempt. For example,
		// 2500 gives waits of 2500, 5000, 10000 and 20000 ms.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				post(serverUrl, regId, ctx, "FOR_NOTIFY_DEVICE_REGISTER");
				GCMRegistrar.setRegisteredOnServer(ctx, true);
				Log.v("XMW", "Registered");
				return true;
			} catch (IOException e) {
				// There is no wait after the last attempt.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag so the caller can see it, and stops retrying.
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
			}
		}
		Log.v("XMW", "Maximum attempts exceeded");
		return false;
	}

	static Thread backgroundThread;
	
	/**
	 * Unregister this account/device pair within the server.
	 */
	static void unregister(final Context ctx, final String regId) {
		// Uses SERVICE_URL, not SERVICE_URL_BASE_CONTEXT as register does. It sends the same
		// payload under the deregister key once, with no retry.
		String serverUrl = XmwcsConstant.SERVICE_URL + XmwcsConstant.SERVICE_URL_NOTIFY_CONTEXT;
		try {
			post(serverUrl, regId, ctx, "FOR_NOTIFY_DEVICE_DEREGISTER");
			GCMRegistrar.setRegisteredOnServer(ctx, false);
			Log.v("XMW", "Unregistered");
		} catch (IOException e) {
			Log.v("XMW", "Unregisteration error");
		}
	}

}
