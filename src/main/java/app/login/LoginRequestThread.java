package app.login;

import android.os.Handler;
import android.os.Looper;

import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.remote.codec.ServiceMessage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.norbetix.xmw.customcomponents.XMWActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * Sends one POST for a request that shows the progress dialog, then keeps its Looper running
 * until the reply or error comes.
 */
class LoginRequestThread extends Thread {
    final RequestManager manager;
    final ServiceMessage serviceMessage;
    final String url;
    final XMWActivity activity;
    final Handler handler;
    /** Quit by the request's listener once the reply or error has come. */
    Looper looper;

    LoginRequestThread(RequestManager manager, ServiceMessage serviceMessage, String url,
                       XMWActivity activity, Handler handler) {
        this.manager = manager;
        this.serviceMessage = serviceMessage;
        this.url = url;
        this.activity = activity;
        this.handler = handler;
    }

    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        Request<JSONObject> jsObjRequest = null;
        try {
            jsObjRequest = new JsonRequest(
                    Request.Method.POST, url, serviceMessage.toJson(), new LoginResponseListener(this),
                    new LoginErrorListener(this));
        } catch (final RuntimeException e) {
            // Reported on the UI thread, where Volley delivers its errors.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LoginErrorListener(LoginRequestThread.this).onErrorResponse(new VolleyError(e));
                }
            });
            return;
        }
        // 60 s timeout and no retries, so the POST is sent at most once.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        jsObjRequest.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsObjRequest);
        // loop() blocks, so this thread stays alive after the request is queued, until a listener
        // quits the looper.
        Looper.loop();
    }
}
