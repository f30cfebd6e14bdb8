/*
 * Draws a per-row PDF control in a credit-note report list and keeps it in step with the server.
 * Each row's state lives in pdfStatusList, and customRenderElement reads it to place a progress
 * bar, a generate button or a download button in the cell. It sends the first cn_checkStatus
 * request when a row is drawn without a state. handleCheckStatusResponse turns the reply into a
 * new state, re-polls every 10 s on the shared timer while the server answers Processing, and
 * calls refreshRow to re-bind the visible rows. The generate button posts cn_regenerate; once that
 * is queued, a dialog's OK schedules the next check.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.report.ReportElement;
import app.util.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CreditNotes extends SimpleDotReportListView {

    static String TAG = "CreditNotes";
    /**
     * One map per table row, holding the keys status, downloadurl, generateurl and retryCount. The
     * status value, from -1 to 3, decides what customRenderElement draws: -1 or 1 gives a progress
     * bar, 0 or 3 a generate button, and 2 a download button.
     */
    ArrayList<HashMap<String, String>> pdfStatusList = null;
    /**
     * Shared by the 10 s rechecks scheduled here and in RetryDialogClickListener. It is created in
     * onCreate and cancelled in onDestroy, and after that it accepts no new tasks.
     */
    Timer timer;

    public CreditNotes() {
        timer = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSearch(false);
        timer = new Timer();
        pdfStatusList = new ArrayList<HashMap<String, String>>();

        // Adds one empty map per table row, so index i here matches row i of getTableData and the
        // row index customRenderElement receives. When there is no table data, the list stays
        // empty.
        if (reportPostResponse != null && reportPostResponse.getTableData() != null) {
            for (int i = 0; i < reportPostResponse.getTableData().size(); i++) {
                pdfStatusList.add(new HashMap<String, String>());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling drops any pending 10 s rechecks, so no status request is sent for a destroyed
        // fragment.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setEnableSearch(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void customRenderElement(
            final ReportElement re,
            final int rowIndex,
            final int colIndex,
            final String value,
            final FrameLayout frameLayout
    ) {
        // binding data
        Log.d(TAG, "customRenderElement(): rowIndex = " + rowIndex + ", colIndex = " + colIndex);
        // rowIndex indexes pdfStatusList directly, so it must be below the table's row count.
        // Changes to this map persist across re-binds of the row.
        HashMap<String, String> status = (HashMap<String, String>) pdfStatusList.get(rowIndex);
        String colStatus = (String) status.get("status");
        // A row with no state yet is treated as -1, the not-yet-checked state.
        if (colStatus == null) {
            colStatus = "-1";
        }

        // render the view. i.e inflate/add the views, with specified methods
        // also add onclick listeners where applicable
        if (colStatus.equalsIgnoreCase("-1")) {
            // The control is tagged with the row number as text (row 7 gets "7"). A re-bind finds
            // and removes the previous control before adding the new one, so the cell never holds
            // two.
            String tag = "" + rowIndex;

            View btn = frameLayout.findViewWithTag(tag);
            if (btn != null) {
                frameLayout.removeView(btn);
            }
            // Loading bar.
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.setTag(tag);
            frameLayout.addView(progressBar);

            // Setting 0 right after queuing makes the check fire only once per row from rendering.
            // Until a reply changes the state, a re-bind of this row draws the generate button.
            checkDocumentStatus(rowIndex);
            status.put("status", "0");
        } else if (colStatus.equalsIgnoreCase("0")) {
            String tag = "" + rowIndex;
            View old = frameLayout.findViewWithTag(tag);
            if (old != null) {
                frameLayout.removeView(old);
            }
            // Regenerate button.
            Button btn = new Button(activity);
            btn.setTag(tag);
            btn.setText("");
            btn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.generate), null, null, null);
            frameLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Regenerate PDF
                    generateCreditNotePDF(rowIndex);
                }
            });
        } else if (colStatus.equalsIgnoreCase("1")) {
            // State 1 means the server is still processing. Only a progress bar is drawn, because
            // the next check comes from the timer, not from rendering.
            String tag = "" + rowIndex;
            View btn = frameLayout.findViewWithTag(tag);
            if (btn != null) {
                frameLayout.removeView(btn);
            }
            // Loading bar.
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.setTag(tag);
            frameLayout.addView(progressBar);
        } else if (colStatus.equalsIgnoreCase("2")) {
            String tag = "" + rowIndex;
            View old = frameLayout.findViewWithTag(tag);
            if (old != null) {
                frameLayout.removeView(old);
            }
            Button btn = new Button(activity);
            btn.setTag(tag);
            btn.setText("");
            btn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.download), null, null, null);
            frameLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download PDF
                    downloadPdf(rowIndex);
                }
            });
        } else if (colStatus.equalsIgnoreCase("3")) {
            // State 3 means the server returned a generate URL; the button sends the same
            // generation request as state 0.
            String tag = "" + rowIndex;
            View old = frameLayout.findViewWithTag(tag);
            if (old != null) {
                frameLayout.removeView(old);
            }
            Button btn = new Button(activity);
            btn.setTag(tag);
            btn.setText("");
            btn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.generate), null, null, null);
            frameLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Regenerate PDF
                    generateCreditNotePDF(rowIndex);
                }
            });
        }
    }

    /**
     * Posts a cn_checkStatus request for one row. The reply goes to handleCheckStatusResponse,
     * while a transport error sets the row to 0 and redraws it. Rechecks also call this from Timer
     * tasks, which run on the timer's own thread.
     */
    void checkDocumentStatus(final int rowIndex) {

        // get params.
        ArrayList<String> d = (ArrayList<String>) reportPostResponse.getTableData().get(rowIndex);
        // Columns 3, 4 and 9 of the row's table data supply the invoice number, invoice date and
        // document type.
        String invoicenumber = d.get(3);
        String invoicedate = d.get(4);
        String authToken = PreferenceStore.getInstance().getAuthToken(activity);
        JSONObject oParent = new JSONObject();
        try {
            oParent.put("authToken", authToken);
            oParent.put("opcode", "cn_checkStatus");
            String custNumber = (String) forwardedDataDisplay.get("CUSTOMER_NUMBER");
            // bugroup is the part after the first hyphen of the displayed customer number, so
            // "1234-AB" gives "AB". A value without a hyphen makes custParts[1] throw.
            String[] custParts = custNumber.split("\\-");
            JSONObject oData = new JSONObject();
            oData.put("registryid", (String) forwardedDataPost.get("REGISTRY_ID"));
            oData.put("customernumber", (String) forwardedDataPost.get("CUSTOMER_NUMBER"));
            oData.put("invoicenumber", invoicenumber);
            oData.put("invoicedate", invoicedate);
            oData.put("bugroup", custParts[1]);
            oData.put("docType", d.get(9));
            oParent.put("data", oData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The policy allows one 60 s attempt with no retries. A failed or timed-out check sets the
        // row to "0" and refreshes it.
        Request<JSONObject> req = new JsonRequest(
                Request.Method.POST,
                XmwcsConstant.URL_DEALER_OPCODE_API,
                oParent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o) {
                        Log.e(TAG, "onResponse CN = " + o.toString());
                        handleCheckStatusResponse(o, rowIndex);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pdfStatusList.get(rowIndex).put("status", "0");
                        refreshRow(rowIndex);
                    }
                });

        // communication timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000, // timeout
                0, // retries
                1.0f
        ));

        req.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(req);
    }

    /**
     * Maps a cn_checkStatus reply to a row state. Each missing field reads as an empty string, and
     * only a SUCCESS status can change the state. Any other reply leaves the state as it was
     * (normally 0), but the row is still redrawn.
     */
    void handleCheckStatusResponse(JSONObject o, final int rowIndex) {
        HashMap<String, String> status = (HashMap<String, String>) pdfStatusList.get(rowIndex);
        String retStatus = "";
        try {
            retStatus = o.getString("status");
        } catch (JSONException e) {
        }
        String msg = "";
        try {
            msg = o.getString("message");
        } catch (JSONException e) {
        }
        String downloadurl = "";
        try {
            downloadurl = o.getString("downloadurl");
        } catch (JSONException e) {
        }
        String generateurl = "";
        try {
            generateurl = o.getString("generateurl");
        } catch (JSONException e) {
        }
        if (retStatus.equalsIgnoreCase("SUCCESS")) {
            if (msg.equalsIgnoreCase("Processing")) {
                status.put("status", "1");
                status.put("downloadurl", "");
                status.put("generateurl", "");
                // Retry after some time.
                String retryCount = status.get("retryCount");
                if (retryCount == null) {
                    retryCount = "0";
                }
                int r = Integer.parseInt(retryCount);
                r++;
                status.put("retryCount", "" + r);
                // Retry checking status after 10 seconds if retry count < 10.
                if (r < 10 && getActivity() != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            checkDocumentStatus(rowIndex);
                        }
                    }, 10000);
                }
            } else if (downloadurl != null && downloadurl.length() > 0) {
                status.put("status", "2");
                status.put("downloadurl", downloadurl);
                status.put("generateurl", "");
            } else if (generateurl != null && generateurl.length() > 0) {
                status.put("status", "3");
                status.put("downloadurl", "");
                status.put("generateurl", generateurl);
            }
        }
        // The row is redrawn for every reply, including replies that changed nothing.
        refreshRow(rowIndex);
    }

    /**
     * Posts cn_regenerate with the same row payload as checkDocumentStatus. A reply goes to
     * handleRegenerateStatusResponse; a transport error only shows an alert and leaves the row's
     * state as it was.
     */
    private void generateCreditNotePDF(final int rowIndex) {
        // get params.
        HashMap<String, String> status = (HashMap<String, String>) pdfStatusList.get(rowIndex);
        ArrayList<String> d = (ArrayList<String>) reportPostResponse.getTableData().get(rowIndex);
        String invoicenumber = d.get(3);
        String invoicedate = d.get(4);
        JSONObject oParent = new JSONObject();
        String authToken = PreferenceStore.getInstance().getAuthToken(activity);
        try {
            oParent.put("authToken", authToken);
            oParent.put("opcode", "cn_regenerate");
            String custNumber = (String) forwardedDataDisplay.get("CUSTOMER_NUMBER");
            String[] custParts = custNumber.split("\\-");
            JSONObject oData = new JSONObject();
            oData.put("registryid", (String) forwardedDataPost.get("REGISTRY_ID"));
            oData.put("customernumber", (String) forwardedDataPost.get("CUSTOMER_NUMBER"));
            oData.put("invoicenumber", invoicenumber);
            oData.put("invoicedate", invoicedate);
            oData.put("bugroup", custParts[1]);
            oData.put("docType", d.get(9));
            oParent.put("data", oData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> req = new JsonRequest(
                Request.Method.POST,
                XmwcsConstant.URL_DEALER_OPCODE_API,
                oParent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o) {
                        Log.e(TAG, "onResponse CN = " + o.toString());
                        handleRegenerateStatusResponse(o, rowIndex);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The alert is skipped when the fragment is no longer attached.
                        if (getActivity() != null) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Polycab")
                                    .setMessage("Document generation request failed.")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    }
                });

        // communication timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000, // timeout
                0, // retries
                1.0f
        ));

        req.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(req);
    }

    /**
     * Acts only on a SUCCESS reply whose message contains "Regenerate Request": the row becomes 1
     * and a dialog is shown. Any other reply changes nothing and shows nothing.
     */
    void handleRegenerateStatusResponse(
            JSONObject o,
            final int rowIndex) {
        HashMap<String, String> status = (HashMap<String, String>) pdfStatusList.get(rowIndex);
        String retStatus = "";
        try {
            retStatus = o.getString("status");
        } catch (JSONException e) {
        }
        String msg = "";
        try {
            msg = o.getString("message");
        } catch (JSONException e) {
        }
        String downloadurl = "";
        try {
            downloadurl = o.getString("downloadurl");
        } catch (JSONException e) {
        }
        String generateurl = "";
        try {
            generateurl = o.getString("generateurl");
        } catch (JSONException e) {
        }
        if (retStatus.equalsIgnoreCase("SUCCESS")) {
            if (msg.contains("Regenerate Request")) {
                status.put("status", "1");
                status.put("downloadurl", "");
                status.put("generateurl", "");
                // Show notification / alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity()
                );
                // The dialog cannot be cancelled, so it closes only through OK, whose listener
                // schedules the recheck and redraws the row. Without that, the row would stay at 1
                // with no further check.
                builder.setCancelable(false);
                builder.setTitle("Polycab");
                builder.setMessage("Document generation request queued.");
                builder.setPositiveButton("OK", new RetryDialogClickListener(
                        this,
                        rowIndex
                ));
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        }
    }

    /**
     * Re-binds the visible rows on the UI thread, so it can be called from request or timer
     * callbacks. It reaches only rows whose views currently exist.
     */
    void refreshRow(final int rowIndex) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int firstVisiblePosition = reportListView.getFirstVisiblePosition();
                    int lastVisiblePosition = reportListView.getLastVisiblePosition();

                    Log.d(TAG, "rowIndex = " + rowIndex + ", firstVisiblePosition = " + firstVisiblePosition);
                    Log.d(TAG, "rowIndex - firstVisiblePosition = " + (rowIndex - firstVisiblePosition));
                    // Re-bind every visible row through getAdapter#getView(int position, View convertView, ViewGroup parent)
                    // to update the views.
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        View v = (View) reportListView.getChildAt(i - firstVisiblePosition);
                        View ret = reportListView.getAdapter().getView(i, v, reportListView);
                    }
                }
            });
        }
    }

    private void downloadPdf(final int rowIndex) {
        // get the download url stored for the row
        HashMap<String, String> status = (HashMap<String, String>) pdfStatusList.get(rowIndex);
        String downloadurl = (String) status.get("downloadurl");
        // The stored downloadurl replaces the "jsonservice" text of the API URL, so
        // ".../jsonservice" with "pdf/42" becomes ".../pdf/42". If the API URL lacks that text, it
        // is used unchanged.
        String pdfurl = XmwcsConstant.URL_DEALER_OPCODE_API.replace("jsonservice", downloadurl);
        try {
            Log.v(TAG, "pdfurl = " + pdfurl);
            // View in browser.
            Intent pdfIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                    pdfurl
            ));
            // Opens the URL with whatever app handles ACTION_VIEW. A failure, such as no app to
            // handle it, is only logged.
            activity.startActivity(pdfIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
