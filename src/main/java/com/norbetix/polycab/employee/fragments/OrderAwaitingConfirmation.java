/*
 * Shows a report of sales orders awaiting confirmation and, when a row is drilled into, asks the
 * server for that order's current status. handleDrillDown copies the row's tracker, billing,
 * shipping, registry, account and vertical values into fields, shows a progress dialog and calls
 * networkCallForCheckStatus. That method posts a statusSalesOrder request built by
 * createJsonPingAction through the shared Volley queue. The reply either opens CreateOrderStatus
 * over the detail container or shows an error dialog through showDialog. Search is switched off in
 * onCreate.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import app.util.ConnectivityUtil;
import app.util.PreferenceStore;

import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class OrderAwaitingConfirmation extends ReportHorizontalScroll {
    static String TAG = "OrderAwaitingConfirmation";
    XMWProgressDialog progressDialogPingRequest;
    /**
     * Filled by handleDrillDown from the selected row. createJsonPingAction reads registryId, so
     * the drill-down must run before the request is built.
     */
    String trackerId = "", billTo = "", billToAddress = "", shipTo = "", shipToAddress = "";
    String registryId = "", customerAccount = "", businessVertial = "";
    /**
     * The USERNAME value comes from the registryId field, not from a parameter. A JSONException is
     * printed, and the object is returned with whatever keys were added before it.
     */
    public JSONObject createJsonPingAction(String trackerId, String customerAccount) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("opcode", "statusSalesOrder");
            jsonObject.put("authToken", preferenceStore.getAuthToken(activity));
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("USERNAME", this.registryId);
            dataJSON.put("TRACKER_ID", trackerId);
            dataJSON.put("ACCOUNT_NUMBER", customerAccount);
            jsonObject.put("data", dataJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void handleDrillDown( int position, HashMap<String, Object> messageHeaderMap, HashMap<String, Object> messageParams)
    {
        Log.d(TAG, "handleDrillDown() in the derived class. for the index = " + position);
        // position indexes the unfiltered table data of reportPostResponse. Each column position
        // is found by header name in the TABLE components as ordered by sortReportComponents, so
        // values are read by name rather than fixed index. A name absent from that list gives
        // index -1, and get then throws.
        ArrayList<String> record = (ArrayList<String>) reportPostResponse.getTableData().get(position);
        ArrayList reportHeaderList = SimpleDotReportListView.sortReportComponents(getDotReport().getReportElements(), "TABLE");
        String filedValue = "";
        filedValue = record.get(reportHeaderList.indexOf("SYSTEM_NUMBER"));
        trackerId = filedValue;
        filedValue = record.get(reportHeaderList.indexOf("BILL_TO"));
        billTo = filedValue;
        filedValue = record.get(reportHeaderList.indexOf("BILL_TO_ADDRESS"));
        billToAddress = filedValue;
        filedValue = record.get(reportHeaderList.indexOf("SHIP_TO"));
        shipTo = filedValue;
        filedValue = record.get(reportHeaderList.indexOf("SHIP_TO_ADDRESS"));
        shipToAddress = filedValue;
        filedValue = record.get(reportHeaderList.indexOf("REGISTRY_ID"));
        registryId = filedValue;
        filedValue = record.get(reportHeaderList.indexOf("CUSTOMER_ACCOUNT"));
        customerAccount = filedValue;
        filedValue = record.get(reportHeaderList.indexOf("BUSINESS_VERTICAL"));
        businessVertial = filedValue;
        // With a connection the dialog is shown before the call. Each response branch that
        // finishes the flow dismisses it.
        progressDialogPingRequest = new XMWProgressDialog(activity);
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            progressDialogPingRequest.show();
        }

        networkCallForCheckStatus(trackerId, businessVertial, customerAccount);
    }

    /**
     * Does nothing without a connection, the same condition under which handleDrillDown skips
     * showing the dialog.
     */
    public void networkCallForCheckStatus(String TrackerId, final String businessVertical, String customerAccount) {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject jsonObject = createJsonPingAction(TrackerId, customerAccount);
            if (jsonObject != null) {
                Log.e(TAG, "networkCallAgainIn10SecAction-Request = " + jsonObject.toString());
                // A POST to the opcode API. The retry policy set below allows one attempt with a
                // 60000 ms timeout and no retries, and the request is tagged with its creation
                // time before being queued.
                JsonRequest request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e(TAG, "onResponse = " + response.toString());

                                try {
                                    // A top-level ERROR status ends the flow with the server
                                    // message. Otherwise the so_header STATUS_FLAG decides: S
                                    // opens the status screen, E shows its ERROR_MESSAGE, and any
                                    // other flag leaves the dialog showing.
                                    if (response.getString("status").equals("ERROR")) {
                                        progressDialogPingRequest.dismiss();
                                        showDialog(response.getString("message"));
                                    } else {
                                        if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("S")) {
                                            progressDialogPingRequest.dismiss();
                                            // The full response JSON and the row's business
                                            // vertical are passed on, and ALLOW_BACK is written
                                            // into the arguments created by getInstance. The
                                            // fragment is added rather than replacing the report,
                                            // with a back stack entry, so back returns to this
                                            // report.
                                            Fragment ordersConfirmationFragment = CreateOrderStatus.getInstance(response.toString(), businessVertical);
                                            ordersConfirmationFragment.getArguments().putString("ALLOW_BACK", "true");
                                            activity.getSupportFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.slide_in_up,
                                                            R.anim.slide_out_up)
                                                    .add(R.id.menu_detail_container, ordersConfirmationFragment, "createOrderStatus")
                                                    .addToBackStack("createOrderStatus")
                                                    .commit();
                                        } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("E")) {
                                            progressDialogPingRequest.dismiss();
                                            showDialog(response.getJSONObject("so_header").getString("ERROR_MESSAGE"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A missing or malformed field lands here and is only printed;
                                    // the progress dialog is not dismissed on this path.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and timeout errors dismiss the dialog without showing
                                // any message.
                                progressDialogPingRequest.dismiss();
                            }
                        });
                // Adding the retry policy for this particular request
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
                request.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(request);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base setup happens first.
        setEnableSearch(false);
    }


    /**
     * The dialog cannot be cancelled, so it closes only through OK. builder.show creates and shows
     * a new dialog from the configured builder.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alertDialog = builder.create();
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
