/*
 * Turns a reply to a request sent without a progress dialog into a handler message. The message's
 * what is 0 for a FAIL status and 1 otherwise, with the ServiceMessage as obj in both cases.
 * Before that it updates the shared session token. For a FAIL whose message carries error type 3
 * with sub type 3 or 13, it logs the error text and shows it as a long toast when the app is in
 * the foreground.
 */
package app.login;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.util2.XmwUtils;

import com.android.volley.Response;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.customcomponents.XMWToast;

import org.json.JSONObject;

class ReportResponseListener implements Response.Listener<JSONObject> {
    final ReportRequestThread thread;

    ReportResponseListener(ReportRequestThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResponse(JSONObject response) {
        thread.looper.quit();
        thread.serviceMessage.fromJson(response);
        // The token is left alone only when it already equals the reply's service id, so it ends
        // up as that id.
        if (RequestManager.sessionToken.equals(XmwUtils.getDeviceId(thread.activity)) ||
                !(RequestManager.sessionToken.equals(thread.serviceMessage.getServiceId())))
        RequestManager.sessionToken = thread.serviceMessage.getServiceId();
        String status = thread.serviceMessage.getStatus();
        String msg = thread.serviceMessage.getMessage();
        Message message;
        if (status.equalsIgnoreCase("FAIL")) {
            message = new Message();
            message.what = 0;
            message.obj = thread.serviceMessage;
            // msg should hold integer ERROR_TYPE and ERROR_SUB_TYPE. Otherwise the session check is
            // skipped and the message still reaches the handler.
            try {
                int errorType = Integer.parseInt(thread.manager.extractValue(msg, "ERROR_TYPE"));
                int errorSubType = Integer.parseInt(thread.manager.extractValue(msg, "ERROR_SUB_TYPE"));
                String errorMsg = thread.manager.extractValue(msg, "ERROR_MSG");
                // For example "ERROR_TYPE:3$ERROR_SUB_TYPE:13$ERROR_MSG:Expired" parses to 3 and
                // 13 and toasts "Expired".
                if (errorType == 3 && (errorSubType == 3 || errorSubType == 13)) {
                    Log.d("SERVER_MESSAGE", errorMsg);
                    if (AppController.getInstance().isForeground())
                        XMWToast.makeText(thread.activity, errorMsg, Toast.LENGTH_LONG).show();
                }
            } catch (NumberFormatException e) {
                // No integer error type fields; nothing more to check.
            }
        } else {
            message = new Message();
            message.what = 1;
            message.obj = thread.serviceMessage;
        }
        thread.handler.sendMessage(message);
    }
}
