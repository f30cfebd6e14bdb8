/*
 * Renders the rows of a dispatch report as label/value pairs and lets the "Vehicle No" row fetch
 * that vehicle's location. The overridden addLabel builds each row. A tap on the vehicle row calls
 * networkCallGetVehicleLocation, which takes its payload from createJson and posts it through the
 * shared Volley queue. On a SUCCESS reply it opens a RouteMap fragment over the menu detail
 * container, using the coordinates the server returned. Rows and requests share only the inherited
 * activity.
 */
package com.norbetix.polycab.employee.fragments;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.PreferenceStore;
import app.util2.XmwUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.polycab.employee.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class DispatchDetails extends SimpleDotReportListView {
    /**
     * Builds one horizontal row and appends it to the given layout. Label and value both get zero
     * width and weight 1, so each takes half the row: the label sits on the left and the value is
     * right-aligned. A null value is shown as "--".
     */
    @Override
    protected void addLabel(XMWLinearLayout layout, String data, String value, String color) {
        int leftRightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);

        int rightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);

        // The row has top padding only and no bottom padding, so consecutive rows are separated by
        // this single gap.
        int topBottomMargin = (int) activity.getResources().getDimension(R.dimen.label_input_box_difference);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setPadding(leftRightMargin, topBottomMargin, rightMargin, 0);

        RelativeLayout.LayoutParams linearlayoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

        linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

        LinearLayout.LayoutParams textDlslParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textDlslParams.gravity = Gravity.LEFT;

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textViewParams.gravity = Gravity.RIGHT;


        TextView labelMobileNumber = new XMWLabel(activity);
        labelMobileNumber.setTextColor(R.color.black);
        labelMobileNumber.setText(data);

        // Each setTextColor call replaces the previous one, so this parsed color is the one the
        // label finally shows.
        labelMobileNumber.setTextColor(Color.parseColor("#000000"));
        // The id comes from the clock in milliseconds; the int cast keeps only its low 32 bits.
        labelMobileNumber.setId((int) System.currentTimeMillis());
        labelMobileNumber.setLayoutParams(textDlslParams);
        labelMobileNumber.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        linearLayout.addView(labelMobileNumber);

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(R.color.black);
        if (value != null) {
            textView.setText(value);
        } else {
            textView.setText("--");
        }
        textView.setTextColor(Color.parseColor("#000000"));

        textView.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        textView.setLayoutParams(textViewParams);
        linearLayout.addView(textView);

        linearLayout.setLayoutParams(linearlayoutParams);
        // The match is exact and case-sensitive. The click passes the raw value, which stays null
        // when the row shows "--".
        if (data.equals("Vehicle No")) {
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   networkCallGetVehicleLocation(value);
                }
            });
        }

        layout.addView(linearLayout);
    }

    /**
     * When there is no network the method returns without sending anything and without telling the
     * user. Otherwise the progress dialog is shown before the request is queued, and both the
     * response and error listeners close it.
     */
    public void networkCallGetVehicleLocation(String value) {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject jsonRequest = createJson(value);
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);
            Log.e("DispatchDetails", "networkCallGetVehicleLocation-" + "Request = " + jsonRequest.optJSONObject("data"));
            JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST,
                    XmwcsConstant.URL_GET_OTP, jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppUtils.dismissProgressDialog(progressDialog);
                    Log.e("DispatchDetails", "onResponse = " + response.toString());
                    try {
                        if (response.getString("status").equals("SUCCESS")) {
                            // Each getString throws JSONException if responseData or one of its
                            // five keys is missing. The catch below then only logs, so no fragment
                            // opens, although the dialog is already closed.
                            XMWFragment mobNumLoginFragment = RouteMap.getInstance(response.getJSONObject("responseData").getString("Latitude"),response.getJSONObject("responseData").getString("Longitude"),response.getJSONObject("responseData").getString("Location"),response.getJSONObject("responseData").getString("Date"),response.getJSONObject("responseData").getString("Vehicle_No"));
                            // The map is added on top of the current content, not swapped in for
                            // it. The back-stack entry is named after the current millisecond, so
                            // Back removes the map again.
                            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                    .add(R.id.menu_detail_container, mobNumLoginFragment)
                                    .addToBackStack("" + System.currentTimeMillis()).commit();
                        } else {
                            // Any status other than "SUCCESS" shows the server's message. If
                            // "message" is missing as well, this throws and the reply is only
                            // logged.
                            XMWToast.makeText(activity,
                                    response.getString("message"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Timeouts and HTTP errors only close the dialog; no message is shown.
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });
            // Volley's DefaultRetryPolicy(timeoutMs, maxRetries, backoff): 60000, 0 and 1f give a
            // single attempt that may wait up to 60 seconds.
            jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                    60000,

                    0,
                    1f));
            jsonObjectRequest.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);

        }
    }

    /**
     * Builds {"opcode":"vehicleTracker","authToken":<stored
     * token>,"data":{"vehiclenumber":value}}. org.json drops a key whose value is put as null, so
     * a null value leaves "data" as {}. If a put fails, the exception is printed and the partly
     * built object is still returned.
     */
    public JSONObject createJson(String value) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("opcode", "vehicleTracker");
            String jwt = prefs.getAuthToken(activity);
            rootObject.put("authToken", jwt);
            JSONObject data = new JSONObject();
            data.put("vehiclenumber", value);
            rootObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObject;
    }
}
