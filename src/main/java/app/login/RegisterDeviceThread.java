/*
 * Runs a device registration POST on its own thread: it prepares a Looper, builds a JsonRequest
 * from the ServiceMessage JSON with the registration listeners, queues it in the shared request
 * queue and loops until one of those listeners quits the looper. It has no handler or activity, so
 * a request that cannot be built is only logged.
 */
package app.login;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.remote.codec.ServiceMessage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.Date;

import org.json.JSONObject;

class RegisterDeviceThread extends Thread {
    final RequestManager manager;
    final ServiceMessage serviceMessage;
    final String url;
    final Context context;
    /** Quit by the request's listener once the reply or error has come. */
    Looper looper;

    RegisterDeviceThread(RequestManager manager, ServiceMessage serviceMessage,
                         String url, Context context) {
        this.manager = manager;
        this.serviceMessage = serviceMessage;
        this.url = url;
        this.context = context;
    }

    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        Request<JSONObject> jsObjRequest = null;
        try {
            Log.e("NetworkUtilities", "Requset- Device Register");
            jsObjRequest = new JsonRequest(
                    Request.Method.POST, url, serviceMessage.toJson(), new RegisterResponseListener(this),
                    new RegisterErrorListener(this));
        } catch (RuntimeException e) {
            Log.e("NetworkUtilities", "Device Register request could not be built", e);
            return;
        }
        // A 60000 ms timeout and zero retries give a single attempt, so the backoff multiplier
        // never comes into play.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        // The tag records when the request was queued.
        jsObjRequest.setTag(new Date());
        RequestQueueHolder.getInstance(context).addToRequestQueue(jsObjRequest);
        // loop() blocks, keeping this thread alive after the request is queued, until a listener
        // quits the looper.
        Looper.loop();
    }
}
