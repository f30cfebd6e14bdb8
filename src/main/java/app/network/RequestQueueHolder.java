/*
 * Keeps one holder for each application context and lazily builds one Volley queue for each
 * holder, reusing AppController's queue when the application object is one. Both accessors are
 * synchronized, so simultaneous first calls still create only one holder and one queue.
 */
package app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norbetix.xmw.app.AppController;

/**
 * Gives access to the application's single Volley queue, the one AppController keeps.
 */
public class RequestQueueHolder {

    private static RequestQueueHolder instance;
    private final Context appContext;
    private RequestQueue requestQueue;

    private RequestQueueHolder(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized RequestQueueHolder getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the holder, and any queue it held is no longer
        // handed out.
        if (instance == null || instance.appContext != appContext) {
            instance = new RequestQueueHolder(appContext);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            if (appContext instanceof AppController) {
                requestQueue = ((AppController) appContext).getRequestQueue();
            } else {
                requestQueue = Volley.newRequestQueue(appContext);
            }
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
