/*
 * Shows an approval screen for one SPA request and posts the approver's decision. The line list,
 * payment terms, customer remark and SPA id arrive in the fragment arguments during onCreate.
 * onCreateView then binds the views, wires the two buttons, asks the LME report for copper,
 * aluminium and dollar rates, and totals the lines. Approve and Reject both set status and call
 * networkCallToSubmitData. That method sends one SPA_REQUEST_APPROVE request carrying the rates
 * fetched earlier, the three approver remarks and each line's approved value. A successful reply
 * clears the form and shows the server message, and OK then removes this screen and two earlier
 * ones by tag.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.util.PreferenceStore;
import app.remote.codec.ReportListener;
import app.remote.codec.ReportRequest;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.Model.SpaApprovalDataResponse;
import com.norbetix.polycab.employee.Model.SpaApproveResponse;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.google.gson.Gson;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSpaApproval extends SimpleDrateTor {


    private TextView txt_copper, txt_aluminium, txt_us_dollar, txt_required_total_value, txt_spa_total_value;
    private EditText approver_remark_1, approver_remark_2, approver_remark_3, customer_remark;
    private Button button_approve, button_reject;

    private ReportPostResponse reportResponse;
    /**
     * Copper rate as returned by the LME report. It stays null until that asynchronous reply
     * arrives and is sent back with the decision, like usdInr below.
     */
    private String lmeCopper;
    private String usdInr;
    /**
     * Starts empty, so the totals loops and the submit loop run zero times when no arguments were
     * passed. It is replaced by the list from the arguments otherwise.
     */
    private ArrayList<SpaApprovalDataResponse.Spaline> spalines = new ArrayList<>();
    private String spaId;
    private String customerRemark;
    private String spaPaymentTerms;
    /**
     * Last decision chosen, either approved or rejected, and sent as the top-level status field.
     */
    private String status;

    private PreferenceStore sharedPrefMedi;
    /**
     * Running sums filled by setDataOnViews and shown in the two total labels.
     */
    private double req_total_value = 0, spaTotalValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so customerRemark and spalines are in place before onCreateView binds
        // and totals them.
        getBundleData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_spa_approval, container, false);
        // Views must be bound first, because the button wiring, the LME callback and the totals
        // all write into these fields and would hit null otherwise.
        inflateViews(view);
        handleButtonClick();
        // Asynchronous: the rates are displayed and stored only when the report answers, which may
        // be after onCreateView has returned.
        getLMEDetails();
        setDataOnViews();
        return view;
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast, so the caller must put an ArrayList of Spaline under this key.
            spalines = (ArrayList<SpaApprovalDataResponse.Spaline>) bundle.getSerializable("spalines");
            spaPaymentTerms = bundle.getString("spaPaymentTerms");
            customerRemark = bundle.getString("customerRemark");
            spaId = bundle.getString("spaId");
        }
    }

    private void getLMEDetails() {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());
        drateTorPost.setAdapterId("DR_LME_DETAILS");
        drateTorPost.setAdapterType("CLASSLOADER");

        // Runs the DR_LME_DETAILS report for the module current in ClientVariable and answers
        // through the listener below. The host activity is cast to XMWActivity for sendReport.
        new ReportRequest(drateTorPost, "elementId:" + "DR_LME_DETAILS", new ReportListener() {
            @Override
            public void postFailed(DrateTorPost drateTorPost, String s, String s1) {

            }

            @Override
            public void postSuccess(DrateTorPost drateTorPost, String s, ReportPostResponse reportPostResponse) {
                // A null response leaves the labels and both stored rates unchanged. Only copper
                // and the dollar rate are kept for submission, while aluminium is displayed only.
                // A key missing from the header data shows as the text null.
                if (reportPostResponse != null) {
                    txt_copper.setText("Copper: " + reportPostResponse.getHeaderData().get("LME_COPPER"));
                    txt_aluminium.setText("Aluminium: " + reportPostResponse.getHeaderData().get("LME_ALUMINIUM"));
                    txt_us_dollar.setText("US Dollar: " + reportPostResponse.getHeaderData().get("LME_DOLLAR_RATE"));
                    lmeCopper = (String) reportPostResponse.getHeaderData().get("LME_COPPER");
                    usdInr = (String) reportPostResponse.getHeaderData().get("LME_DOLLAR_RATE");
                }
            }
        }).sendReport((XMWActivity) getActivity());
    }


    private void handleButtonClick() {
        // Both buttons share one submit path and differ only in the status string they store
        // before calling it.
        button_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "approved";
                networkCallToSubmitData();
            }
        });

        button_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "rejected";
                networkCallToSubmitData();
            }
        });
    }


    /**
     * Only reached on a successful response. OK removes this form, the lines screen and the header
     * form by their tags.
     */
    private void handleResponse(SpaApproveResponse spaApproveResponse) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("SUCCESS");
        // The title is fixed, and the text is the message field Gson parsed from the reply.
        alertDialog.setMessage(spaApproveResponse.getMessage());
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.removeFragmentByTag(activity, "SubmitSpaApproval");
                AppUtils.removeFragmentByTag(activity, "SpaApprovalHeaderForm");
                AppUtils.removeFragmentByTag(activity, "DF_SPA_APPROVAL_HEADER");
            }
        });
        alertDialog.create().show();
    }

    private void inflateViews(View view) {
        this.txt_copper = view.findViewById(R.id.txt_copper);
        this.txt_aluminium = view.findViewById(R.id.txt_aluminium);
        this.txt_us_dollar = view.findViewById(R.id.txt_us_dollar);
        this.approver_remark_1 = view.findViewById(R.id.approver_remark_1);
        this.approver_remark_2 = view.findViewById(R.id.approver_remark_2);
        this.approver_remark_3 = view.findViewById(R.id.approver_remark_3);
        this.customer_remark = view.findViewById(R.id.customer_remark);
        this.button_approve = view.findViewById(R.id.button_approve);
        this.button_reject = view.findViewById(R.id.button_reject);
        this.txt_required_total_value = view.findViewById(R.id.text_required_total_value);
        this.txt_spa_total_value = view.findViewById(R.id.text_spa_total_value);
        // The customer's remark is shown read-only and is not part of the submitted payload.
        customer_remark.setText(customerRemark);
        customer_remark.setEnabled(false);
    }


    /**
     * Builds the body in three levels. The top level holds opcode, auth token and status. A data
     * object holds the SPA id, the LME rates, the remarks, the payment terms and the approver
     * registry id. Inside it, a spaLines array holds one object per line. The progress dialog is
     * dismissed in both the success and the error listener.
     */
    private void networkCallToSubmitData() {

        final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);
        sharedPrefMedi = PreferenceStore.getInstance();
        JSONObject submitData = new JSONObject();
        JSONObject nestedSubmitData = new JSONObject();
        JSONArray postSpaLines = new JSONArray();
        try {
            submitData.put("opcode", "SPA_REQUEST_APPROVE");
            submitData.put("authToken", sharedPrefMedi.getAuthToken(getActivity()));
            submitData.put("status", status);
            nestedSubmitData.put("spahrefId", spaId);
            // If the LME report has not answered yet these values are null, and org.json drops a
            // key whose value is null, so the request goes without them.
            nestedSubmitData.put("lmeCopper", lmeCopper);
            nestedSubmitData.put("usdInr", usdInr);
            // A remark field is null only if the layout lacks that id, and it is then sent as an
            // empty string.
            if (approver_remark_1 == null)
                nestedSubmitData.put("approverRemarks", "");
            else
                nestedSubmitData.put("approverRemarks", approver_remark_1.getText().toString());
            if (approver_remark_2 == null)
                nestedSubmitData.put("approverRemarks2", "");
            else
                nestedSubmitData.put("approverRemarks2", approver_remark_2.getText().toString());
            if (approver_remark_3 == null)
                nestedSubmitData.put("approverRemarks3", "");
            else
                nestedSubmitData.put("approverRemarks3", approver_remark_3.getText().toString());
            nestedSubmitData.put("showLmeDetails", "YES");
            nestedSubmitData.put("spa_payment_terms", spaPaymentTerms);
            nestedSubmitData.put("approvedBy", sharedPrefMedi.getRegistryId(getActivity()));

            for (int i = 0; i < spalines.size(); i++) {
                JSONObject jObject = new JSONObject();
                jObject.put("spalrefId", spalines.get(i).getSpalrefid()); //spalrefId
                // A line without an approved value is sent as the string 0, and any other value is
                // sent unchanged. For example, line A with 150 and line B with none give
                // approvedValue 150 and "0".
                jObject.put("approvedValue", spalines.get(i).getSpaApprovedValue() == null ? "0" : spalines.get(i).getSpaApprovedValue());
                postSpaLines.put(jObject);
            }
            nestedSubmitData.put("spaLines", postSpaLines);
            submitData.put("data", nestedSubmitData);

        } catch (JSONException e) {
            // A JSON failure is only logged, and the request below is still sent with whatever was
            // put before the exception.
            e.printStackTrace();
        }
        JsonRequest request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, submitData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                AppUtils.dismissProgressDialog(progressDialog);
                // Remarks and the line list are cleared before the reply is parsed, whatever
                // message the server returns.
                approver_remark_1.getText().clear();
                approver_remark_2.getText().clear();
                approver_remark_3.getText().clear();
                spalines.clear();

                Gson gson = new Gson();
                // Gson maps the whole reply onto SpaApproveResponse, and handleResponse shows its
                // message.
                SpaApproveResponse spaApproveResponse = gson.fromJson(jsonObject.toString(), SpaApproveResponse.class);
                handleResponse(spaApproveResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, including a timeout after the retry, ends here with a fixed
                // message. The form is left untouched, so the entries remain for another try.
                AppUtils.dismissProgressDialog(progressDialog);
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
                errorDialog.setTitle("ERROR");
                errorDialog.setMessage("The approval could not be submitted. Please try again.");
                errorDialog.setPositiveButton(android.R.string.ok, null);
                errorDialog.create().show();
            }
        });
        // Sets a 60 s timeout with one retry. Volley grows the timeout by the multiplier before
        // retrying, so with 1.0 the second attempt waits 60 000 + 60 000 = 120 000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        request.setTag(new Date());
        RequestQueueHolder.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Required total = sum of spavalue × qtyMtr. For example, 12.5 × 40 + 8.0 × 10 = 580.0. qtyMtr
     * is parsed as a double, so a fractional value like "12.5" is accepted.
     */
    private void setDataOnViews() {
        // Both sums restart at zero, so calling this again does not add onto earlier totals.
        req_total_value = 0;
        spaTotalValue = 0;
        for (int i = 0; i < spalines.size(); i++) {
            Float spaOrderValue = spalines.get(i).getSpavalue();
            double spaQty = Double.parseDouble(spalines.get(i).getQtyMtr());
            // The Float unboxes and widens to double before the multiply, so the sum is kept in
            // double precision.
            req_total_value = req_total_value + (spaOrderValue * spaQty);
        }
        txt_required_total_value.setText(String.valueOf(req_total_value));

        // The SPA total is the plain sum of each line's own total string, parsed as a float. For
        // example, "100.5" and "200" give 300.5, and the label shows 300.5.
        for (int i = 0; i < spalines.size(); i++) {
            Float spaTotalCurrValue = Float.parseFloat(spalines.get(i).getSpaTotalValue());
            spaTotalValue = spaTotalValue + spaTotalCurrValue;
        }
        txt_spa_total_value.setText(String.valueOf(spaTotalValue));
    }
}
