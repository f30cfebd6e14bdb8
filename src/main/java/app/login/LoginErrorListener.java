/*
 * Ends a failed progress-dialog request: it quits the request thread's looper so its run returns,
 * drops the dialog and passes the localized error text to RequestManager.handleResult for display
 * and a handler message.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener implements Response.ErrorListener {
    final LoginRequestThread thread;

    LoginErrorListener(LoginRequestThread thread) {
        this.thread = thread;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        thread.looper.quit();
        if (thread.manager.progressDialog != null) {
            thread.manager.progressDialog.dismiss();
            thread.manager.progressDialog = null;
        }
        thread.manager.handleResult(
                thread.activity, thread.handler, thread.serviceMessage, error.getLocalizedMessage());
    }
}
