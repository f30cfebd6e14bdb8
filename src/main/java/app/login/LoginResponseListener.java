/*
 * Reads the reply to a progress-dialog request into its ServiceMessage, updates the shared session
 * token and dismisses the dialog. A FAIL status goes to RequestManager.handleResult, and any other
 * status reaches the caller's handler as message 1 carrying the ServiceMessage.
 */
package app.login;

import android.os.Message;

import app.util2.XmwUtils;

import com.android.volley.Response;

import org.json.JSONObject;

class LoginResponseListener implements Response.Listener<JSONObject> {
    final LoginRequestThread thread;

    LoginResponseListener(LoginRequestThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResponse(JSONObject response) {
        thread.looper.quit();
        thread.serviceMessage.fromJson(response);
        // The assignment is skipped only when the token already equals the reply's service id, so
        // afterwards the token always matches it.
        if (RequestManager.sessionToken.equals(XmwUtils.getDeviceId(thread.activity))
                || !(RequestManager.sessionToken.equals(thread.serviceMessage.getServiceId()))) {
            RequestManager.sessionToken = thread.serviceMessage.getServiceId();
        }
        String status = thread.serviceMessage.getStatus();
        String msg = thread.serviceMessage.getMessage();
        if (thread.manager.progressDialog != null) {
            thread.manager.progressDialog.dismiss();
            thread.manager.progressDialog = null;
        }
        if (status.equalsIgnoreCase("FAIL")) {
            thread.manager.handleResult(
                    thread.activity, thread.handler, thread.serviceMessage, "");
        } else {
            Message message = new Message();
            message.what = 1;
            message.obj = thread.serviceMessage;
            thread.handler.sendMessage(message);
        }
    }
}
