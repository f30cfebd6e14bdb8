/*
 * Handles a failed registration only by quitting the request thread's looper, which lets that
 * thread finish.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RegisterErrorListener implements Response.ErrorListener {
    final RegisterDeviceThread thread;

    RegisterErrorListener(RegisterDeviceThread thread) {
        this.thread = thread;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        thread.looper.quit();

    }
}
