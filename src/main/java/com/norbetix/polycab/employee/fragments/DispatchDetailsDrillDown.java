/*
 * Shows a dispatch drill-down report with Invoice and RTC buttons and a tappable "Vehicle No" row.
 * makeReportScreen walks the report's sections and draws each one, adding the button pair right
 * after the header. It then moves the header, main table and footer into the inherited
 * reportListView as its header and footer views. Each button reads a status and a URI from
 * forwardedDataDisplay: the status either starts a VehicleTrackerTask GET that reports a tracker
 * number, or hands a full URL to downloadPdf. The vehicle row posts a vehicleTracker request built
 * by createJson to XmwcsConstant.URL_OPCODE_API and opens RouteMap on SUCCESS.
 */
package com.norbetix.polycab.employee.fragments;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.polycab.employee.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class DispatchDetailsDrillDown extends SimpleDotReportListView {
    /**
     * Adds one row holding two equal-weight buttons to mainLayoutUp: invoice on the left, RTC on
     * the right. A 5px inner margin on each button keeps them apart. Each button's label and click
     * action depend only on its status string in forwardedDataDisplay, read again at click time.
     */
    private void addDownloadButtonsLayout() {
        LinearLayout linearLayout = new LinearLayout(activity);
        Button downloadInvoice = new Button(activity);
        Button downloadRtc = new Button(activity);

        int leftRightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);

        int rightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);

        int topBottomMargin = (int) activity.getResources().getDimension(R.dimen.label_input_box_difference);

        LinearLayout.LayoutParams leftButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        leftButtonLayoutParams.setMargins(leftRightMargin, topBottomMargin, 5, 0);

        LinearLayout.LayoutParams rightButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        rightButtonLayoutParams.setMargins(5, topBottomMargin, rightMargin, 0);

        downloadInvoice.setLayoutParams(leftButtonLayoutParams);
        downloadRtc.setLayoutParams(rightButtonLayoutParams);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable to apply the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            downloadInvoice.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.background_button));
            downloadRtc.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.background_button));
        } else {
            downloadInvoice.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_button));
            downloadRtc.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_button));
        }

        // There are three recognised statuses. "Processing" also swaps in the background_disable
        // drawable. Any other status leaves the button with no text.
        if (forwardedDataDisplay.get("DOWNLOAD_DISPLAY_STATUS").equals("Generate Invoice")) {
            downloadInvoice.setText("Generate Invoice");
        } else if (forwardedDataDisplay.get("DOWNLOAD_DISPLAY_STATUS").equals("Download Invoice")) {
            downloadInvoice.setText("Download Invoice");
        } else if (forwardedDataDisplay.get("DOWNLOAD_DISPLAY_STATUS").equals("Processing")) {
            downloadInvoice.setText("Processing Invoice");
            downloadInvoice.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_disable));
        }
        if (forwardedDataDisplay.get("RTC_DOWNLOAD_DISPLAY_STATUS").equals("Generate RTC")) {
            downloadRtc.setText("Generate RTC");
        } else if (forwardedDataDisplay.get("RTC_DOWNLOAD_DISPLAY_STATUS").equals("Download RTC")) {
            downloadRtc.setText("Download RTC");
        } else if (forwardedDataDisplay.get("RTC_DOWNLOAD_DISPLAY_STATUS").equals("Processing")) {
            downloadRtc.setText("Processing RTC");
            downloadRtc.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_disable));
        }

        downloadInvoice.setTextColor(ContextCompat.getColor(activity, R.color.white));
        downloadRtc.setTextColor(ContextCompat.getColor(activity, R.color.white));

        // "Generate Invoice" sends DOWNLOAD_URI as a relative path to VehicleTrackerTask.
        // "Download Invoice" prefixes the service base URL and a slash and downloads the file. Any
        // other status, "Processing" included, makes the tap do nothing.
        downloadInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forwardedDataDisplay.get("DOWNLOAD_DISPLAY_STATUS").equals("Generate Invoice")) {
                    // The dialog is shown here, and the task closes it in onPostExecute.
                    final XMWProgressDialog progressDialog = new XMWProgressDialog(activity);
                    progressDialog.show();
                    VehicleTrackerTask vehicleTrackerTask = new VehicleTrackerTask(progressDialog);
                    vehicleTrackerTask.execute((String) forwardedDataDisplay.get("DOWNLOAD_URI"));
                } else if (forwardedDataDisplay.get("DOWNLOAD_DISPLAY_STATUS").equals("Download Invoice")) {
                    downloadPdf(XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/" + forwardedDataDisplay.get("DOWNLOAD_URI"));
                }
            }
        });
        // Mirrors the invoice button, using RTC_DOWNLOAD_DISPLAY_STATUS and RTC_DOWNLOAD_URI.
        downloadRtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forwardedDataDisplay.get("RTC_DOWNLOAD_DISPLAY_STATUS").equals("Generate RTC")) {
                    final XMWProgressDialog progressDialog = new XMWProgressDialog(activity);
                    progressDialog.show();
                    VehicleTrackerTask vehicleTrackerTask = new VehicleTrackerTask(progressDialog);
                    vehicleTrackerTask.execute((String) forwardedDataDisplay.get("RTC_DOWNLOAD_URI"));
                } else if (forwardedDataDisplay.get("RTC_DOWNLOAD_DISPLAY_STATUS").equals("Download RTC")) {
                    downloadPdf(XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/" + forwardedDataDisplay.get("RTC_DOWNLOAD_URI"));
                }
            }
        });
        linearLayout.addView(downloadInvoice);
        linearLayout.addView(downloadRtc);
        mainLayoutUp.addView(linearLayout);
    }

    /**
     * Shows a toast, then passes the full URL unchanged to the inherited storagePermissions.
     */
    private void downloadPdf(String downloadUri) {
        new XmwUtils().showToast(activity, "Downloading started. Please wait..");
        storagePermissions(downloadUri);
    }


    /**
     * Builds the same half-and-half label/value row as DispatchDetails. Only a row whose label is
     * exactly "Vehicle No" gets a click that requests that vehicle's location. A null value is
     * displayed as "--" but passed on as null.
     */
    @Override
    protected void addLabel(XMWLinearLayout layout, String data, String value, String color) {
        int leftRightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);

        int rightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);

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

        // This parsed color replaces the resource id set two lines above, so it is the color the
        // label shows.
        labelMobileNumber.setTextColor(Color.parseColor("#000000"));
        // The millisecond clock cast to int keeps only its low 32 bits.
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
     * Returns {"opcode":"vehicleTracker","authToken":<stored
     * token>,"data":{"vehiclenumber":value}}. A null value is dropped by org.json, leaving "data"
     * empty. A failed put is printed and the partial object is still returned.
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

    /**
     * Section order comes from the "$"-separated reportPlaces. For example, "HEADER$TABLE$FOOTER"
     * draws the header and buttons, then the table, then the footer. After the loop, the views are
     * reparented into the list: headerLayout, with the table inside it, becomes the list header,
     * and footerLayout becomes the list footer.
     */
    @Override
    public void makeReportScreen(HashMap headerData, HashMap footerData, XMWLinearLayout headerLayout, XMWLinearLayout footerLayout, XMWTableLayout mainTlyt) {
        ArrayList listOfSections = XmwUtils.splitString(dotReport.getReportPlaces(), "$");
        for (int i = 0; i < listOfSections.size(); i++) {
            String sectionName = (String) listOfSections.get(i);
            ArrayList sectionArrayList = SimpleDotReportListView.sortReportComponents(dotReport.getReportElements(), sectionName);

            if (sectionName.equals("HEADER")) {
                Log.e("SimpleDotReportListView", "makeReportScreen");
                drawHeader(sectionArrayList, headerLayout, headerData, footerData, dotReport.getReportElements());
                // The buttons go into mainLayoutUp immediately after the header is drawn. They are
                // added only when the report has a HEADER section.
                addDownloadButtonsLayout();
            } else if (sectionName.equals("TABLE")) {
                Log.e("SimpleDotReportListView", "1111");
                // For a LEGEND report the legends go into footerLayout before the table is drawn.
                if (dotReport.getReportType().equals("LEGEND")) {
                    Log.e("SimpleDotReportListView", "2222");
                    makeLegends(footerLayout);
                    Log.e("SimpleDotReportListView", "33333");
                }
                drawTable(sectionArrayList, dotReport.getReportElements(), footerData, headerData);
            } else if (sectionName.equals("FOOTER")) {
                drawFooter(sectionArrayList, footerLayout, dotReport.getReportElements(), footerData);
            } else if (sectionName.equals("SUBHEADER")) {
                // This passes the instance field headerLayout, not the method parameter of the
                // same name.
                drawSubHeader(this.headerLayout);
            }
        }

        // A view that already has a parent cannot be added to another one, so each view is
        // detached before it is reattached below.
        ViewGroup parent = (ViewGroup) headerLayout.getParent();
        if (parent != null) {
            parent.removeView(headerLayout);
        }
        ViewGroup mainTableParent = (ViewGroup) mainTlyt.getParent();

        // The table is moved inside headerLayout only when it currently has a parent. If it has
        // none, it is not added to the list.
        if (mainTableParent != null) {
            mainTableParent.removeView(mainTlyt);
            headerLayout.addView(mainTlyt);
        }

        // ListView header and footer views need AbsListView.LayoutParams. The footer is given the
        // full display width in pixels rather than MATCH_PARENT.
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        reportListView.addHeaderView(headerLayout);

        ViewGroup footerParent = (ViewGroup) footerLayout.getParent();
        if (footerParent != null) {
            // removeViewInLayout detaches the footer without requesting a new layout pass.
            footerParent.removeViewInLayout(footerLayout);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        footerLayout.setLayoutParams(new AbsListView.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The header and footer are added before any adapter is set, which older ListView versions
        // require.
        reportListView.addFooterView(footerLayout);
        if (reportListView.getAdapter() == null) {
            // Empty adapter so that the header and footer views are shown
            ListAdapter blankAdapter = new ListAdapter() {
                // Zero rows, so only the header and footer views are drawn.
                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return null;
                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public int getViewTypeCount() {
                    return 1;
                }

                // Reporting not-empty stops AdapterView from swapping the list for an empty view
                // when one is set.
                @Override
                public boolean isEmpty() {
                    return false;
                }

                // Observers are ignored because the data never changes.
                @Override
                public void registerDataSetObserver(DataSetObserver observer) {

                }

                @Override
                public void unregisterDataSetObserver(DataSetObserver observer) {

                }

                // Together with isEnabled, this keeps every position from being selectable.
                @Override
                public boolean areAllItemsEnabled() {
                    return false;
                }

                @Override
                public boolean isEnabled(int position) {
                    return false;
                }
            };
            reportListView.setAdapter(blankAdapter);
        }

    }

    /**
     * Behaves like DispatchDetails' vehicle lookup but posts to XmwcsConstant.URL_OPCODE_API. When
     * offline it does nothing. On SUCCESS it adds a RouteMap built from the five responseData
     * strings to the back stack. Any other status shows "message". A missing key is only logged,
     * and network errors only close the dialog.
     */
    public void networkCallGetVehicleLocation(String value) {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject jsonRequest = createJson(value);
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);
            Log.e("DispatchDetailsDrillDown", "networkCallGetVehicleLocation-" + "Request = " + jsonRequest.optJSONObject("data"));
            JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST,
                    XmwcsConstant.URL_OPCODE_API, jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppUtils.dismissProgressDialog(progressDialog);
                    Log.e("DispatchDetailsDrillDown", "onResponse = " + response.toString());
                    try {
                        if (response.getString("status").equals("SUCCESS")) {
                            XMWFragment mobNumLoginFragment = RouteMap.getInstance(response.getJSONObject("responseData").getString("Latitude"), response.getJSONObject("responseData").getString("Longitude"), response.getJSONObject("responseData").getString("Location"), response.getJSONObject("responseData").getString("Date"), response.getJSONObject("responseData").getString("Vehicle_No"));
                            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                    .add(R.id.menu_detail_container, mobNumLoginFragment)
                                    .addToBackStack("" + System.currentTimeMillis()).commit();
                        } else {
                            XMWToast.makeText(activity,
                                    response.getString("message"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });
            // A single attempt (0 retries) that may wait up to 60000 ms.
            jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                    60000,

                    0,
                    1f));
            jsonObjectRequest.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);

        }
    }

    /**
     * Runs one GET to the service base URL plus "/" plus the given relative path. On success it
     * shows the returned tracker number. The caller must show progressDialog before execute,
     * because onPostExecute dismisses it.
     */
    class VehicleTrackerTask extends AsyncTask<String, Void, String> {

        XMWProgressDialog progressDialog;

        public VehicleTrackerTask(XMWProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("DispatchDetailsDrillDown", "UrlCall - doInBackground..................");
            String result = null;

            BufferedReader br = null;
            try {
                String method = params[0];
                // Only params[0] is used, joined to the base context with a slash.
                URL url = new URL(XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/" + params[0]);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // Only connecting is limited to 5000 ms; reading the response has no timeout set
                // here.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                // Only status 200 yields a body. Any other code returns null, and onPostExecute
                // then just closes the dialog.
                if (httpURLConnection.getResponseCode() == 200) {
                    StringBuilder sb = new StringBuilder();

                    br = new BufferedReader(new InputStreamReader(
                            httpURLConnection.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line read gets "\n" appended, so the result ends with a newline.
                        // JSONObject parsing ignores it.
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                }

                httpURLConnection.disconnect();
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            } finally {
                // The reader is closed on every path, including after an exception.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is checked, so it goes away even when nothing
            // is shown.
            progressDialog.dismiss();
            Log.e("DispatchDetailsDrillDown", "UrlCall - onPostExecute.................." + result);
            if (result == null) {
                return;
            }
            // Only a "SUCCESS" status shows a dialog. Other statuses, and JSON missing "tracker"
            // or "message", show nothing; the parse error is only printed.
            try {
                JSONObject rootObject = new JSONObject(result);
                if (rootObject.getString("status").equals("SUCCESS")) {
                    // The HTML is turned into plain text, with <br> becoming a line break. For
                    // example, tracker "T1" and message "Queued" become "Your tracker number: T1"
                    // and "Queued" on two lines.
                    String text = "Your tracker number: " + rootObject.getString("tracker") + "<br>" +
                            rootObject.getString("message");
                    ClientConstants.XMW_UTIL.showInfoDialog(Html.fromHtml(text).toString(), activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
