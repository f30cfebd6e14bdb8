/*
 * Runs a request sent without a progress dialog on its own thread: it prepares a Looper, builds a
 * JsonRequest from the ServiceMessage JSON with the report listeners, queues it and loops until a
 * listener quits the looper. If building the request throws, the error is handed to
 * ReportErrorListener on the UI thread and run returns without looping.
 */
package app.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.remote.codec.ServiceMessage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.norbetix.xmw.customcomponents.XMWActivity;

import java.util.Date;

import org.json.JSONObject;

class ReportRequestThread extends Thread {
    final RequestManager manager;
    final ServiceMessage serviceMessage;
    final String url;
    final XMWActivity activity;
    final Handler handler;
    /** Quit by the request's listener once the reply or error has come. */
    Looper looper;

    ReportRequestThread(RequestManager manager, ServiceMessage serviceMessage, String url,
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
            Log.e("NetworkUtilities", "Requset - W/o PB");
            jsObjRequest = new JsonRequest(
                    Request.Method.POST, url, serviceMessage.toJson(), new ReportResponseListener(this),
                    new ReportErrorListener(this));
        } catch (final RuntimeException e) {
            // Reported on the UI thread, where Volley delivers its errors.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ReportErrorListener(ReportRequestThread.this).onErrorResponse(new VolleyError(e));
                }
            });
            return;
        }
        // Timeout of 120000 ms with one retry; with a backoff multiplier of 1.0 the retry's
        // timeout grows to 120000 + 120000 × 1.0 = 240000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0F));
        jsObjRequest.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsObjRequest);
        // Blocks until a listener calls quit on the looper stored above.
        Looper.loop();
    }
}
