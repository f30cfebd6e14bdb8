/*
 * Shows a customer onboarding form that checks the PAN while it is typed, asks the server whether
 * that PAN is already registered, and submits the form to the opcode API. inflateScreen looks up
 * the widgets by tag first, then attaches the submit click handler and the PAN text watcher, both
 * of which use those fields. A correctly formatted 10-character PAN starts a lookup, and the reply
 * decides whether the submit button is shown. Submitting checks the required fields one at a time,
 * posts the values as JSON, then clears the form and shows the server's message in a dialog, or
 * shows a toast if the request fails.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import app.util.PreferenceStore;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.Model.COBInititationResponse;
import com.norbetix.polycab.employee.Model.PanNumberResponseModel;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.google.gson.Gson;
import com.polycab.employee.R;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class COBInititationForm  extends SimpleDrateTor {


    /**
     * Widgets found by tag in getViews; they stay null until inflateScreen has run.
     */
    private XMWEditText middleName;
    private XMWEditText firstName;
    private XMWEditText mobileNo;
    private XMWEditText emailAddress;
    private XMWEditText companyName;
    private XMWEditText salesPerson;
    private XMWButton submitButton;
    private XMWDropdown title;
    private XMWEditText lastName;
    private XMWEditText landlineNo;
    private XMWEditText panNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        View convertView = super.onCreateView(inflater, container, savedInstanceState);

        return convertView;
    }




    /**
     * getViews must run before handleButtonClick and validatePanNumber, because both attach
     * listeners to the fields it fills.
     */
    @Override
    public void inflateScreen(View screenView) {
        super.inflateScreen(screenView);
        getViews(screenView);

        handleButtonClick();
        validatePanNumber();
    }

    /**
     * findViewWithTag returns null when no view in the layout carries the tag, so a missing tag
     * leaves that field null and the listener setup that follows would throw.
     */
    private void getViews(final View screenView) {
        mobileNo = (XMWEditText) screenView.findViewWithTag("MOBILE_NO");
        companyName = (XMWEditText) screenView.findViewWithTag("COMPANY_NAME");
        emailAddress = (XMWEditText) screenView.findViewWithTag("EMAIL_ADDRESS");
        submitButton = (XMWButton) screenView.findViewWithTag("SUBMIT_BTN");
        salesPerson = (XMWEditText) screenView.findViewWithTag("SALES_PERSON");
        title = (XMWDropdown) screenView.findViewWithTag("TITLE");
        middleName = (XMWEditText) screenView.findViewWithTag("MIDDLE_NAME");
        landlineNo = (XMWEditText) screenView.findViewWithTag("LANDLINE_NO");
        lastName = (XMWEditText) screenView.findViewWithTag("LAST_NAME");
        firstName = (XMWEditText) screenView.findViewWithTag("FIRST_NAME");
        panNumber = (XMWEditText) screenView.findViewWithTag("CUSTOMER_PAN");

    }

    /**
     * Only the first empty field gets focus and an error, and later fields are not checked until
     * it is filled. The order runs PAN, title, first name, last name, mobile, email, company,
     * sales person. Middle name and landline are optional and are never checked.
     */
    private void handleButtonClick() {
     submitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             if(panNumber.getText().toString().equals("")) {
                 panNumber.requestFocus();
                 panNumber.setError("Enter Pan Number");
             }
             else if(title.getSelectedCategory().equals("Please Select")){
                 title.requestFocus();
                 title.setError("Select Title");
             }
             else if(firstName.getText().toString().equals("")) {
                 firstName.requestFocus();
                 firstName.setError("Enter First Name");
             }
             else if(lastName.getText().toString().equals("")){
                 lastName.requestFocus();
                 lastName.setError("Enter Last Name");
             }
             else if (mobileNo.getText().toString().equals("")) {
                 mobileNo.requestFocus();
                 mobileNo.setError("Enter Mobile Number");
             }
             else if (emailAddress.getText().toString().equals("")) {
                 emailAddress.requestFocus();
                 emailAddress.setError("Enter Email Address");
             }
             else if (companyName.getText().toString().equals("")) {
                 companyName.requestFocus();
                 companyName.setError("Enter Company Name");
             }
             else if (salesPerson.getText().toString().equals("")) {
                 salesPerson.requestFocus();
                 salesPerson.setError("Select Sales Person");
             }
             else
                 makeNetworkCallToSubmitCOBData();
         }
     });
    }
    /**
     * The outer object carries the opcode and auth token, and the form values go in a nested
     * "data" object. copReference, copStatus and faxNumber are always sent as empty strings, and
     * copInitiatedBy comes from the stored registry id rather than from the form.
     */
    private void makeNetworkCallToSubmitCOBData() {
        PreferenceStore ps = PreferenceStore.getInstance();
        JSONObject requestBody = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            requestBody.put("opcode", "customer_onboard");
            requestBody.put("authToken", ps.getAuthToken(getActivity()));
            data.put("companyName", companyName.getText().toString());
            data.put("copEmail", emailAddress.getText().toString());
            data.put("copInitiatedBy", ps.getRegistryId(getActivity()));
            data.put("copReference","");
            data.put("copStatus","");
            data.put("faxNumber","");
            data.put("fisrtName", firstName.getText().toString());
            // Both branches write the key, so "landlineNumber" is present in the request even when
            // the field is empty.
            if(landlineNo.getText().toString().equals(""))
            data.put("landlineNumber","");
            else
                data.put("landlineNumber",landlineNo.getText().toString());
            // customerPAN is added only when non-empty, but the click handler already refuses an
            // empty PAN, so submissions from the button always include it.
            if(!panNumber.getText().toString().isEmpty())
            data.put("customerPAN",panNumber.getText().toString());
            data.put("lastName", lastName.getText().toString());
            data.put("middleName", middleName.getText().toString().equals("") ?  "" : middleName.getText().toString());
            data.put("mobileNumber", mobileNo.getText().toString());
            data.put("salesPersonId", salesPerson.getText().toString());
            data.put("salutation", title.getSelectedCategory());
            requestBody.put("data", data);
            Request request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API,
                    requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The text fields are cleared before the reply is parsed, so the form is
                    // emptied even if the server's message reports a problem; the title dropdown
                    // keeps its selection.
                    firstName.getText().clear();
                    lastName.getText().clear();
                    mobileNo.getText().clear();
                    emailAddress.getText().clear();
                    companyName.getText().clear();
                    panNumber.getText().clear();
                    salesPerson.getText().clear();
                    landlineNo.getText().clear();
                    if(!middleName.getText().toString().isEmpty())
                    middleName.getText().clear();
                    Gson gs = new Gson();
                    COBInititationResponse cobResponse = gs.fromJson(response.toString(), COBInititationResponse.class);

                    handleResponse(cobResponse);
                } // onResponse end
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    XMWToast.makeText(getActivity(), "Unable to submit. Please try again", 1).show();
                } // onErrorResponse end
            });
            // 60-second timeout with the default retry count; a backoff multiplier of 1.0 keeps
            // the timeout at 60 seconds on every retry.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            request.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(request);
        }
        catch (JSONException e) {};

    }
    /**
     * The dialog cannot be closed with back or an outside tap, only through its button. The
     * message shown is whatever text the server returned.
     */
    private void handleResponse(COBInititationResponse cobResponse) {
        final Dialog sdDraftDialog = new Dialog(getActivity());
        sdDraftDialog.setContentView(R.layout.cobinititationdialog);
        sdDraftDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sdDraftDialog.setCancelable(false);

        TextView draftButton = (TextView) sdDraftDialog.findViewById(R.id.btn_submit_draft);
        TextView message = (TextView) sdDraftDialog.findViewById(R.id.text_message);
        message.setText(cobResponse.getMessage());
        draftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdDraftDialog.dismiss();
            }
        });
        sdDraftDialog.show();
    }

    /**
     * onTextChanged fires on every edit, and validation runs only when the text is exactly 10
     * characters long. For example, "ABCDE1234F" matches and triggers a server lookup, while
     * "ABCDE12345" shows the invalid-PAN toast. Any edit that leaves the text at 10 characters,
     * such as replacing one letter, sends another lookup.
     */
    private void validatePanNumber() {
        panNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                    if(charSequence.length() == 10){
                        // Five letters, four digits, then one letter, in either case; matches()
                        // requires the whole string to fit.
                        String patternStr = "[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}";
                        String s    = charSequence.toString();
                        Pattern pattern = Pattern.compile(patternStr);
                        Matcher matcher = pattern.matcher(s);
                        if(matcher.matches()) {
                            String panNo = charSequence.toString();
                            checkPanNumberExists(panNo);
                        }else
                            XMWToast.makeText(getActivity(), "Please Enter Valid Pan Number", 1).show();

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * The PAN is sent at the top level under "customerpan", not inside a "data" object as in the
     * submit request. Network errors are ignored, so the submit button keeps whatever visibility
     * it already had.
     */
    private void checkPanNumberExists(String panNo) {
        PreferenceStore ps = PreferenceStore.getInstance();
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("opcode", "cob2_pan_already_exists");
            requestBody.put("authToken", ps.getAuthToken(getActivity()));
            requestBody.put("customerpan", panNo);

            Request request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API,
                    requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Gson gs = new Gson();
                    PanNumberResponseModel responseModel = gs.fromJson(response.toString(), PanNumberResponseModel.class);
                    handlePanResponse(responseModel);
                } // onResponse end
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                } // onErrorResponse end
            });
            // Same 60-second timeout and retry policy as the submit request.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            request.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(request);
        }
        catch (JSONException e) {e.printStackTrace();};
    }

    /**
     * Only the exact message "Pan number already exists", compared without case, hides the submit
     * button; any other message shows it again. The alert shows the message in both cases, so a
     * PAN that was rejected earlier can be corrected and rechecked.
     */
    private void handlePanResponse(PanNumberResponseModel response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(response.getMessage());
        if(response.getMessage().equalsIgnoreCase("Pan number already exists")){
            submitButton.setVisibility(View.GONE);
        }else
            submitButton.setVisibility(View.VISIBLE);

        builder.setCancelable(true);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

}
