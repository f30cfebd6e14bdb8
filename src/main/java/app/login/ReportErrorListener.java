/*
 * Quits the report request thread's looper so it ends, then passes the error's localized text to
 * RequestManager.handleResult, which shows it and messages the handler.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReportErrorListener implements Response.ErrorListener {
    final ReportRequestThread thread;

    ReportErrorListener(ReportRequestThread thread) {
        this.thread = thread;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        thread.looper.quit();
        thread.manager.handleResult(
                thread.activity, thread.handler, thread.serviceMessage, error.getLocalizedMessage());
    }
}
