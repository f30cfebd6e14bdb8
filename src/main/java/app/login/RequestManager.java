/*
 * Sends service requests on background threads and turns failed replies into dialogs. Each send
 * builds a StructBootstrap ServiceMessage and initialises it with the service name and the static
 * session token, using the device id while the token is null or empty. It then starts one thread:
 * LoginRequestThread after showing a progress dialog, ReportRequestThread with no dialog, or
 * RegisterDeviceThread with no handler. The threads' listeners call back into extractValue and
 * handleResult, dismiss progressDialog, and replace the token with each reply's service id.
 */
package app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.util.PreferenceStore;
import app.util2.XmwUtils;

import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.chat.ChatDatabaseHelper;
import com.norbetix.polycab.employee.fragments.DashBoardSingleton;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.polycab.employee.R;

public class RequestManager {

    /**
     * Static, so the token is shared by every manager and request thread; an empty or null value
     * makes the next send use the device id.
     */
    public static String sessionToken = "";
    /**
     * Only the most recently started thread is kept; each send overwrites it.
     */
    Thread requestThread;
    boolean requestRunning = true;
    /**
     * One dialog at a time: it is created only when none exists, and the listeners and the cancel
     * callback set it back to null.
     */
    XMWProgressDialog progressDialog;

    /**
     * Returns the text after the first occurrence of key, up to the next '$', trimmed and with one
     * leading ':' removed, or "" if key is absent. With res "ERROR_TYPE:3$ERROR_SUB_TYPE:13" and
     * key "ERROR_SUB_TYPE" it cuts to ":13", then returns "13". The trim comes before the colon is
     * dropped, so "KEY: 3" yields " 3".
     */
    final String extractValue(String res, String key) {
        int ix = res.indexOf(key);
        String r = "";
        if (ix != -1) {
            res = res.substring(ix + key.length());
            ix = res.indexOf("$");
            if (ix != -1) {
                res = res.substring(0, ix);
            }
            res = res.trim();
            if (res.startsWith(":")) {
                r = res.substring(1);
            } else {
                r = res;
            }
            res = null;
        }
        return r;
    }

    /**
     * Reports a failed request and ends the caller's wait. An app-version call only cancels the
     * progress dialog and sends message 0. A message with error type 3 and sub type 3 or 13 opens
     * the session-expired dialog and sends no handler message. Any other message, or a null one,
     * shows an error dialog and sends message 0. A null ServiceMessage shows e in a copyable
     * dialog. If anything throws, the dialog is cancelled and message 0 is still sent.
     */
    final void handleResult(XMWActivity activity, Handler handler, ServiceMessage serviceMessage,
                            String e) {
        try {
            if (serviceMessage != null && serviceMessage.getCallName().
                    equals("FOR_UPDATE_APP_VERSION")) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } else if (serviceMessage != null) {
                String result = serviceMessage.getMessage();
                if (result != null) {
                    int errorType = 0;
                    int errorSubType = 0;
                    try {
                        errorType = Integer.parseInt(extractValue(result, "ERROR_TYPE"));
                        errorSubType = Integer.parseInt(extractValue(result, "ERROR_SUB_TYPE"));
                    } catch (NumberFormatException nfe) {
                        // An absent or non-integer key keeps 0, so the error is still shown.
                    }
                    String msg = extractValue(result, "ERROR_MSG");
                    if (errorType == 3 && (errorSubType == 3 || errorSubType == 13)) {
                        showSessionExpiredDialog(activity, msg);
                    } else {
                        showErrorDialog(activity, errorType, errorSubType, msg);
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // No message text in the reply, so e is shown: the Volley error text, or ""
                    // for a FAIL reply from the progress-dialog path.
                    showErrorDialog(activity, 0, 0, e);
                    handler.sendEmptyMessage(0);
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // Returning here keeps the message 0 below from being sent a second time.
                return;
            } else {
                ClientConstants.XMW_UTIL.showCopyableDialog(activity, e, false, false, null);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
            handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            handler.sendEmptyMessage(0);
            ex.printStackTrace();
        }
    }

    /**
     * Starts a request behind a progress dialog, reusing an open one, and runs it on a
     * LoginRequestThread. An exception during setup is only printed, so the handler then gets no
     * message.
     */
    private void showProgressAndSend(String serviceName, Object requestData,
                                     final XMWActivity activity, String defaultUrl, final Handler handler) {
        try {
            requestRunning = true;
            if (progressDialog == null) {
                progressDialog = new XMWProgressDialog(activity);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Log.v("Debug", "Prog.on cancel");
                        requestRunning = false;
                        // Only clears the field if the cancelled dialog is still the current one,
                        // so a newer dialog is not lost.
                        if (progressDialog == arg0) {
                            progressDialog = null;
                        }
                    }
                });
                progressDialog.show();
            }
            ServiceMessage msg = new StructBootstrap();
            if (sessionToken == null || sessionToken.length() == 0) {
                sessionToken = XmwUtils.getDeviceId(activity);
            }
            msg.setRequestData(requestData);
            msg.init(serviceName, sessionToken);
            requestThread = new LoginRequestThread(this, msg, defaultUrl, activity, handler);
            requestThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's message with a single Yes button that logs the user out. It clears
     * auto-login, the stored session, list and flag preferences, cached dashboard data and chat
     * contacts. It then starts the login screen in a new task that replaces the back stack, and
     * this activity finishes.
     */
    private void showSessionExpiredDialog(final XMWActivity activity, String msg) {
        new AlertDialog.Builder(activity).
                setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceStore prefStore = PreferenceStore.getInstance();
                        prefStore.saveAutoLogin(activity, false);
                        prefStore.clearSession(activity);
                        prefStore.clearListPrefs(activity);
                        DashBoardSingleton.getInstance().setSalesAggregateJson(null);
                        DashBoardSingleton.getInstance().setSalesBuWise(null);
                        DashBoardSingleton.getInstance().setOutstandingJson(null);
                        DashBoardSingleton.getInstance().setOverdueJson(null);
                        prefStore.clearFlagPrefs(activity);
                        new ChatDatabaseHelper(activity).deleteContacts();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Shows msg with one OK button that cancels any progress dialog and closes the dialog; for
     * error type 3 it also clears ClientVariable and posts a back press on the UI thread.
     */
    private void showErrorDialog(final XMWActivity activity, final int errorType, int errorSubType,
                                 String msg) {
        AlertDialog dialog = new XMWDialog(activity);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                dialog.dismiss();
                if (errorType == 3) {
                    ClientVariable.clear();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            activity.onBackPressed();
                        }
                    });
                }
            }
        };
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getResources().getString(R.string.ok), clickListener);
        dialog.show();
    }

    /**
     * Like the progress variant but without a dialog; the request runs on a ReportRequestThread,
     * whose reply reaches the handler as message 0 or 1.
     */
    public void sendRequest(String serviceName, Object requestData,
                            final XMWActivity activity, String defaultUrl, final Handler handler) {
        try {
            requestRunning = true;
            ServiceMessage msg = new StructBootstrap();
            if (sessionToken == null || sessionToken.length() == 0) {
                sessionToken = XmwUtils.getDeviceId(activity);
            }
            msg.setRequestData(requestData);
            msg.init(serviceName, sessionToken);
            requestThread = new ReportRequestThread(this, msg, defaultUrl, activity, handler);
            requestThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the device with only a Context and no handler, so the reply's only effect in this
     * code is updating sessionToken.
     */
    public void registerDevice(String serviceName, Object requestData,
                               final Context activity, String defaultUrl) {
        try {
            requestRunning = true;
            ServiceMessage msg = new StructBootstrap();
            if (sessionToken == null || sessionToken.length() == 0) {
                sessionToken = XmwUtils.getDeviceId(activity);
            }
            msg.setRequestData(requestData);
            msg.init(serviceName, sessionToken);
            requestThread = new RegisterDeviceThread(this, msg, defaultUrl, activity);
            requestThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRequestWithProgress(String serviceName, Object requestData,
                                        final XMWActivity activity, String defaultUrl, final Handler handler) {
        showProgressAndSend(serviceName, requestData, activity, defaultUrl, handler);
    }
}
