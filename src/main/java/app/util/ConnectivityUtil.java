/*
 * Reports whether a Wi-Fi or mobile data network is connected, checking only those two network
 * types through ConnectivityManager.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {

    public static Boolean isNetworkConnected(Context ctx) {
        // A null context counts as connected, so callers behave as if online when they have no
        // context to pass.
        if (ctx == null)
            return true;

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Either type in the CONNECTED state is enough. States such as CONNECTING, and every
            // other network type, lead to false.
            if ((mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) ||
                    (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED)) {
                return true;

            }
        }
        return false;
    }
}
