/*
 * Quits the registration thread's looper, reads the reply into its ServiceMessage, then updates
 * the shared session token.
 */
package app.login;

import android.os.Message;
import android.util.Log;

import app.util2.XmwUtils;

import com.android.volley.Response;

import org.json.JSONObject;

class RegisterResponseListener implements Response.Listener<JSONObject> {
    final RegisterDeviceThread thread;

    RegisterResponseListener(RegisterDeviceThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResponse(JSONObject response) {
        thread.looper.quit();
        Log.e("NetworkUtilities", "Device Register Response - onResponse");
        thread.serviceMessage.fromJson(response);
        Message message = new Message();
        message.what = 1;
        message.obj = thread.serviceMessage;
        // Only a token already equal to the reply's service id skips the assignment, so the token
        // ends up as that service id.
        if (RequestManager.sessionToken.equals(XmwUtils.getDeviceId(thread.context)) ||
                !(RequestManager.sessionToken.equals(thread.serviceMessage.getServiceId()))) {
            RequestManager.sessionToken = thread.serviceMessage.getServiceId();
        }
    }
}
