// Stand-in for the old GCM client library (not served by any registry; GCM's servers are not rebuilt):
// keeps the device's registration state in the app's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    /** Throws when the device cannot use the service; every device the app runs on can. */
    public static void checkDevice(Context context) { }

    /** Throws when the manifest lacks what the service needs; nothing is needed here. */
    public static void checkManifest(Context context) { }

    public static void unregister(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }
}
