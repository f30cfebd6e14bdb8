/*
 * Compares the installed app version with the one the server reports and passes the result to a
 * caller-supplied Handler. The constructor parses the installed version name into the static
 * majorVersion and minorVersion, which all instances share, then sends a FOR_UPDATE_APP_VERSION
 * request whose reply arrives in versionHandler. The reply becomes a message code: 0 for a newer
 * major, 1 for a newer minor within the same major, 2 when no upgrade applies, and 4 when the
 * reply cannot be read.
 */
package app.util2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.remote.codec.StructBootstrap;

import com.norbetix.xmw.clientStruct.VersionInfo;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;

import java.util.HashMap;

public class VersionChecker {
    String appControlUrl;
    XMWActivity activity;
    Handler responseHandler;

    /**
     * Both stay at 1 until a name parses. If parsing fails after the major part, minorVersion
     * keeps its earlier value.
     */
    public static int majorVersion = 1, minorVersion = 1;
    String versionName;

    public VersionChecker(XMWActivity activity, Handler responseHandler) {
        this.appControlUrl = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/appControl";
        this.activity = activity;
        this.responseHandler = responseHandler;

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;

            // Major is the text before the first dot and minor is all of the text after it. For
            // example, "2.15" gives 2 and 15. A name with no dot, or with a second dot, throws a
            // runtime exception that is caught below, and parsing stops there.
            majorVersion = Integer.valueOf(versionName.substring(0,versionName.indexOf(".")));

            int index = Integer.valueOf(versionName.indexOf(".")) + 1;
            int minIndex = Integer.valueOf( versionName.length() );
            minorVersion = Integer.valueOf(versionName.substring(index, minIndex));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // versionHandler is an instance field initializer, so it is already assigned when this
        // call passes it to the request.
        checkVersion();
    }

    private void checkVersion() {
        try {
            HashMap params = new HashMap();
            params.put("APP_ID", "1");
            params.put("DEVICE_TYPE", "Android");
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            params.put("APP_VERSION", pInfo.versionName);

            ClientConstants.NETWORK_UTIL.sendRequest("FOR_UPDATE_APP_VERSION",
                    params, activity, appControlUrl, versionHandler);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    Handler versionHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                StructBootstrap structBootstrap =
                        (StructBootstrap) msg.obj;

                VersionInfo versionInfo = (VersionInfo) structBootstrap.getResponseData();
                Log.v("Debug", "Recieved Version: " + versionInfo.getMajorVersion() + "." + versionInfo.getMinorVersion());
                // Example with installed 2.15: server 3.0 sends 0, 1.9 sends 2, 2.15 sends 2, and
                // 2.16 sends 1 with the VersionInfo attached.
                if (versionInfo.getMajorVersion() > majorVersion) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = versionInfo;
                    responseHandler.sendMessage(message);
                } else if(versionInfo.getMajorVersion() != majorVersion) {
                    responseHandler.sendEmptyMessage(2);
                }
                else if (versionInfo.getMinorVersion() <= minorVersion) {
                    responseHandler.sendEmptyMessage(2);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = versionInfo;
                    responseHandler.sendMessage(message);
                }
            } catch (Exception e) {
                responseHandler.sendEmptyMessage(4);
            }
        }
    };
}
