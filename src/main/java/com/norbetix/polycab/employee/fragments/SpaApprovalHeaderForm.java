/*
 * Shows one SPA approval request as a read-only header and collects the two terms the approver
 * still has to pick before moving on to the request lines. After the screen is inflated, a POST
 * with the SPA_REQUEST_DETAIL opcode loads the request by its reference id. The reply fills the
 * text fields and stores the id, remarks, lines, order type and payment terms in fields. Four
 * search lookups then fill the dropdowns: order type and payment terms are preselected from the
 * stored values and locked, while freight terms and SPA payment terms start on a placeholder and
 * stay editable. Next checks those two choices and pushes the lines fragment with the stored data.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.remote.codec.SearchListener;
import app.remote.codec.SearchService;
import com.norbetix.xmw.clientStruct.SearchRequest;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.util.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.Model.SpaApprovalDataResponse;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.google.gson.Gson;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits inflateScreen and onCreateView from SimpleDrateTor, along with the activity and
 * dataForNextScreenDisplay fields that this class reads but does not declare.
 */
public class SpaApprovalHeaderForm extends SimpleDrateTor {

    /**
     * Display-only fields; handleResponse fills each one from the detail reply and disables it.
     */
    private XMWEditText customerName, projectName, enquiryRefernce, businessVertical, shipTo, noOfShipment, spaRequestId;
    /**
     * OrderType and paymentTerms end up locked to the request's own values; freightTerms and
     * spaPaymentTerms are the approver's choices that the Next handler checks.
     */
    private XMWDropdown  freightTerms, paymentTerms, OrderType, spaPaymentTerms;
    private XMWButton buttonNext;

    /**
     * Assigned in networkCallForData, so onDestroy relies on inflateScreen having run first.
     */
    private PreferenceStore sharedPrefMedi;
    /**
     * Set by handleResponse. orderType and paymentTerm must be in place before their lookups
     * return because they drive the preselection; spaId and customerRemark are only passed on to
     * the lines fragment.
     */
    private String spaId, paymentTerm, orderType, customerRemark;
    /**
     * Only ever appended to, never cleared, so each handled reply adds its lines after any already
     * held.
     */
    private ArrayList<SpaApprovalDataResponse.Spaline> spalines = new ArrayList<>();

    /**
     * Third lookup, started from the payment-terms result; it fills the editable freight dropdown
     * and, on success, starts the SPA payment-terms lookup.
     */
    private void getMasterDataForFreightTerms() {
        DrateTorPost forData = new DrateTorPost();
        forData.setModuleId(ClientVariable.currentModuleContext());
        forData.setAdapterId("FREIGHT_TERMS");
        forData.setDocId("FREIGHT_TERMS");
        forData.setAdapterType("SEARCH_JDBC");
        forData.setReportCacheRefresh("true");
        // Same search parameters as the other three lookups; only the adapter and doc id differ.
        forData.getPostData().put("SEARCH_BY", "SBC");
        forData.getPostData().put("SEARCH_TEXT", "");
        // Local listener class, so its callbacks can reach this fragment's dropdowns and the next
        // step's method directly.
        class SearchResponseListenerExt implements SearchListener {

            @Override
            public void onResult(DrateTorPost forData, String reportTitle, SearchRequest respDoc) {
                // The next step is only called inside the innermost block, so a null reply, null
                // records or an empty record list silently ends the chain here.
                if (respDoc != null) {
                    if (respDoc.getSearchRecord() != null) {
                        if (respDoc.getSearchRecord().size() > 0) {
                            ArrayList<String> fullItems = new ArrayList<>();
                            ArrayList<String> shortItems = new ArrayList<>();
                            for (int i = 0; i < respDoc.getSearchRecord().size(); i++) {
                                // Each record is a list of columns: column 0 becomes the short
                                // value and column 1 the display text; a one-column record uses
                                // column 0 for both. For example, records [A, Alpha] and [B] give
                                // short values A, B and display texts Alpha, B.
                                ArrayList<Object> fieldData = (ArrayList) respDoc.getSearchRecord().get(i);
                                if (fieldData.size() > 1) {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(1));
                                } else {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(0));
                                }
                            }

                            // One slot larger than the record count so index 0 can hold the
                            // placeholder. Two records give arrays of length 3: placeholder, then
                            // the two entries at indices 1 and 2.
                            String fullIds[] = new String[fullItems.size() + 1];
                            String shortIds[] = new String[fullItems.size() + 1];
                            // The Next handler detects "nothing chosen" by comparing the selected
                            // category with fixed text, so this placeholder must produce that same
                            // text for the check to work.
                            fullIds[0] = activity.getResources().getString(R.string.select_one) + " Freight Terms";
                            shortIds[0] = activity.getResources().getString(R.string.select_one) + " Freight Terms";
                            for (int i = 0; i < fullItems.size(); i++) {
                                fullIds[i + 1] = fullItems.get(i);
                                shortIds[i + 1] = shortItems.get(i);
                            }

                            // Clears the click handler on OrderType's rightSide view, when that
                            // view exists, rather than on the dropdown configured here.
                            LinearLayout currentView = (LinearLayout) OrderType.findViewById(R.id.rightSide);
                            if(currentView != null){
                                currentView.setOnClickListener(null);
                            }
                            // Starts on the placeholder at index 0 and stays enabled, so the
                            // approver has to make a choice.
                            freightTerms.configureAgain(activity, fullIds, shortIds, false);
                            freightTerms.setSelectedItemsIndex(0);
                            freightTerms.configureSelectedItem();
                            freightTerms.setDisable(false);

                            // Starts the fourth and last lookup.
                            getMasterDataForSpaTerms();

                        }
                    }
                }
            }
            /**
             * Empty on purpose or not, a failure shows nothing and stops the chain, leaving this
             * and every later dropdown unconfigured.
             */
            @Override
            public void postFailed(DrateTorPost forData, String reportTitle, String errorMessage) {

            }

        }
        SearchService searchRequest = new SearchService(forData, "elementId:SPA_ORDER_REQUIREMENT", new SearchResponseListenerExt());
        searchRequest.send((XMWActivity) getActivity());
    }

    /**
     * First lookup in the chain, started once the detail reply has been handled.
     */
    private void getMasterDataForOrderType() {
        DrateTorPost forData = new DrateTorPost();
        forData.setModuleId(ClientVariable.currentModuleContext());
        forData.setAdapterId("SPA_ORDER_REQUIREMENT");
        forData.setDocId("SPA_ORDER_REQUIREMENT");
        forData.setAdapterType("SEARCH_JDBC");
        forData.setReportCacheRefresh("true");
        forData.getPostData().put("SEARCH_BY", "SBC");
        forData.getPostData().put("SEARCH_TEXT", "");
        class SearchResponseListenerExt implements SearchListener {

            @Override
            public void onResult(DrateTorPost forData, String reportTitle, SearchRequest respDoc) {
                if (respDoc != null) {
                    if (respDoc.getSearchRecord() != null) {
                        if (respDoc.getSearchRecord().size() > 0) {
                            ArrayList<String> fullItems = new ArrayList<>();
                            ArrayList<String> shortItems = new ArrayList<>();
                            for (int i = 0; i < respDoc.getSearchRecord().size(); i++) {
                                ArrayList<Object> fieldData = (ArrayList) respDoc.getSearchRecord().get(i);
                                if (fieldData.size() > 1) {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(1));
                                } else {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(0));
                                }
                            }

                            String fullIds[] = new String[fullItems.size() + 1];
                            // Sized from shortItems, which always has the same count as fullItems
                            // because each record adds one entry to both.
                            String shortIds[] = new String[shortItems.size() + 1];
                            fullIds[0] = activity.getResources().getString(R.string.select_one) + " Order Type";
                            shortIds[0] = activity.getResources().getString(R.string.select_one) + " Order Type";
                            for (int i = 0; i < fullItems.size(); i++) {
                                fullIds[i + 1] = fullItems.get(i);
                                shortIds[i + 1] = shortItems.get(i);
                            }

                            // Removes the click handler from OrderType's rightSide view, if
                            // present, alongside the setDisable call below.
                            LinearLayout currentView = (LinearLayout) OrderType.findViewById(R.id.rightSide);
                            if(currentView != null){
                                currentView.setOnClickListener(null);
                            }

                            // Finds the request's order type among the short values. If orderType
                            // is B in the example above, the match is at index 2. No match, or a
                            // null orderType, leaves index 0, the placeholder.
                            int matchPosition = 0;
                            for(int i = 0; i < shortIds.length; i++){
                                if(shortIds[i].equals(orderType)){
                                    matchPosition = i;
                                    break;
                                }
                            }

                            OrderType.configureAgain(activity, fullIds, shortIds, false);
                            OrderType.setSelectedItemsIndex(matchPosition);
                            OrderType.configureSelectedItem();
                            // Locked, because the order type comes from the request and is not
                            // chosen here.
                            OrderType.setDisable(true);

                            // Starts the payment-terms lookup.
                            getMasterValueForPaymentTerms();

                        }
                    }
                }

            }
            @Override
            public void postFailed(DrateTorPost forData, String reportTitle, String errorMessage) {

            }

        }
        SearchService searchRequest = new SearchService(forData, "elementId:SPA_ORDER_REQUIREMENT", new SearchResponseListenerExt());
        searchRequest.send((XMWActivity) getActivity());
    }

    /**
     * Last lookup, started from the freight-terms result. It queries the same PAYMENT_TERMS
     * adapter as getMasterValueForPaymentTerms, so both payment dropdowns list the same options,
     * and it starts no further request.
     */
    private void getMasterDataForSpaTerms() {
        DrateTorPost forData = new DrateTorPost();
        forData.setModuleId(ClientVariable.currentModuleContext());
        forData.setAdapterId("PAYMENT_TERMS");
        forData.setDocId("PAYMENT_TERMS");
        forData.setAdapterType("SEARCH_JDBC");
        forData.setReportCacheRefresh("true");
        forData.getPostData().put("SEARCH_BY", "SBC");
        forData.getPostData().put("SEARCH_TEXT", "");
        class SearchResponseListenerExt implements SearchListener {

            @Override
            public void onResult(DrateTorPost forData, String reportTitle, SearchRequest respDoc) {
                if (respDoc != null) {
                    if (respDoc.getSearchRecord() != null) {
                        if (respDoc.getSearchRecord().size() > 0) {
                            ArrayList<String> fullItems = new ArrayList<>();
                            ArrayList<String> shortItems = new ArrayList<>();
                            for (int i = 0; i < respDoc.getSearchRecord().size(); i++) {
                                ArrayList<Object> fieldData = (ArrayList) respDoc.getSearchRecord().get(i);
                                if (fieldData.size() > 1) {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(1));
                                } else {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(0));
                                }
                            }

                            String fullIds[] = new String[fullItems.size() + 1];
                            String shortIds[] = new String[fullItems.size() + 1];
                            // The Next handler matches this placeholder text to decide that no SPA
                            // payment term has been chosen.
                            fullIds[0] = activity.getResources().getString(R.string.select_one) + " Spa Payment Terms";
                            shortIds[0] = activity.getResources().getString(R.string.select_one) + " Spa Payment Terms";
                            for (int i = 0; i < fullItems.size(); i++) {
                                fullIds[i + 1] = fullItems.get(i);
                                shortIds[i + 1] = shortItems.get(i);
                            }

                            LinearLayout currentView = (LinearLayout) OrderType.findViewById(R.id.rightSide);
                            if(currentView != null){
                                currentView.setOnClickListener(null);
                            }
                            // Unlike the locked payment-terms dropdown, this one starts on the
                            // placeholder and stays editable.
                            spaPaymentTerms.configureAgain(activity, fullIds, shortIds, false);
                            spaPaymentTerms.setSelectedItemsIndex(0);
                            spaPaymentTerms.configureSelectedItem();
                            spaPaymentTerms.setDisable(false);
                        }
                    }
                }
            }
            @Override
            public void postFailed(DrateTorPost forData, String reportTitle, String errorMessage) {

            }

        }
        SearchService searchRequest = new SearchService(forData, "elementId:SPA_ORDER_REQUIREMENT", new SearchResponseListenerExt());
        searchRequest.send((XMWActivity) getActivity());
    }

    /**
     * Second lookup, started from the order-type result. It preselects and locks the request's own
     * payment term, then starts the freight-terms lookup.
     */
    private void getMasterValueForPaymentTerms() {
        DrateTorPost forData = new DrateTorPost();
        forData.setModuleId(ClientVariable.currentModuleContext());
        forData.setAdapterId("PAYMENT_TERMS");
        forData.setDocId("PAYMENT_TERMS");
        forData.setAdapterType("SEARCH_JDBC");
        forData.setReportCacheRefresh("true");
        forData.getPostData().put("SEARCH_BY", "SBC");
        forData.getPostData().put("SEARCH_TEXT", "");
        class SearchResponseListenerExt implements SearchListener {

            @Override
            public void onResult(DrateTorPost forData, String reportTitle, SearchRequest respDoc) {
                if (respDoc != null) {
                    if (respDoc.getSearchRecord() != null) {
                        if (respDoc.getSearchRecord().size() > 0) {
                            ArrayList<String> fullItems = new ArrayList<>();
                            ArrayList<String> shortItems = new ArrayList<>();
                            for (int i = 0; i < respDoc.getSearchRecord().size(); i++) {
                                ArrayList<Object> fieldData = (ArrayList) respDoc.getSearchRecord().get(i);
                                if (fieldData.size() > 1) {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(1));
                                } else {
                                    shortItems.add((String) fieldData.get(0));
                                    fullItems.add((String) fieldData.get(0));
                                }
                            }

                            String fullIds[] = new String[fullItems.size() + 1];
                            String shortIds[] = new String[fullItems.size() + 1];
                            fullIds[0] = activity.getResources().getString(R.string.select_one) + " Payment Terms";
                            shortIds[0] = activity.getResources().getString(R.string.select_one) + " Payment Terms";
                            for (int i = 0; i < fullItems.size(); i++) {
                                fullIds[i + 1] = fullItems.get(i);
                                shortIds[i + 1] = shortItems.get(i);
                            }

                            LinearLayout currentView = (LinearLayout) OrderType.findViewById(R.id.rightSide);
                            if(currentView != null){
                                currentView.setOnClickListener(null);
                            }

                            // Matches against the short values, so paymentTerm from the reply must
                            // equal a record's column 0 to be preselected; otherwise the
                            // placeholder at index 0 stays selected.
                            int matchPosition = 0;
                            for(int i = 0; i < shortIds.length; i++){
                                if(shortIds[i].equals(paymentTerm)){
                                    matchPosition = i;
                                    break;
                                }
                            }

                            paymentTerms.configureAgain(activity, fullIds, shortIds, false);
                            paymentTerms.setSelectedItemsIndex(matchPosition);
                            paymentTerms.configureSelectedItem();
                            // Locked, like the order type, because it reflects the request rather
                            // than a choice made here.
                            paymentTerms.setDisable(true);

                            getMasterDataForFreightTerms();
                        }
                    }
                }
            }
            @Override
            public void postFailed(DrateTorPost forData, String reportTitle, String errorMessage) {

            }

        }
        SearchService searchRequest = new SearchService(forData, "elementId:SPA_ORDER_REQUIREMENT", new SearchResponseListenerExt());
        searchRequest.send((XMWActivity) getActivity());
    }

    /**
     * Wires the Next button. It is called right after the detail request is queued, so the handler
     * is already attached before any reply has arrived.
     */
    private void handleButtonClick() {
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: freight terms first, then
                // SPA payment terms. Each failure focuses the dropdown and sets an error without
                // navigating.
                if(freightTerms.getSelectedCategory().equals("Select Freight Terms")){
                    freightTerms.requestFocus();
                    freightTerms.setError("Select Freight Terms");
                }else if(spaPaymentTerms.getSelectedCategory().equals("Select Spa Payment Terms")){
                    spaPaymentTerms.requestFocus();
                    spaPaymentTerms.setError("Select Spa Payment Terms");
                } else{
                    // The lines fragment receives the request id, the chosen SPA payment term's
                    // short value, the remarks and the lines list taken from the reply.
                    Fragment approvalLines = new SpaApprovalLines();
                    Bundle args = new Bundle();
                    args.putString("spaId", spaId);
                    args.putString("spaPaymentTerms", spaPaymentTerms.getSelectedValue());
                    args.putString("customerRemark", customerRemark);
                    args.putSerializable("spaLines", spalines);
                    approvalLines.setArguments(args);

                    // Uses add rather than replace, so this form stays under the lines fragment,
                    // and the back-stack entry lets Back return to it.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.menu_detail_container, approvalLines, "SpaApprovalHeaderForm")
                            .addToBackStack("SpaApprovalHeaderForm")
                            .commit();
                }
            }
        });
    }

    /**
     * Copies the reply into the form. String.valueOf turns a null field into the text "null" on
     * screen instead of failing.
     */
    private void handleResponse(SpaApprovalDataResponse responseList) {
        spaRequestId.setText(String.valueOf(responseList.getSpahrefid()));
        spaRequestId.setEnabled(false);

        customerName.setText(String.valueOf(responseList.getData().getCustomerName()));
        customerName.setEnabled(false);

        projectName.setText(String.valueOf(responseList.getData().getOpportunity()));
        projectName.setEnabled(false);

        enquiryRefernce.setText(String.valueOf(responseList.getData().getReferenceNo()));
        enquiryRefernce.setEnabled(false);

        businessVertical.setText(String.valueOf(responseList.getData().getVertical()));
        businessVertical.setEnabled(false);

        shipTo.setText(String.valueOf(responseList.getData().getShipto()));
        shipTo.setEnabled(false);

        noOfShipment.setText(String.valueOf(responseList.getData().getNoOfShipmentLots()));
        noOfShipment.setEnabled(false);

        // Same value shown in spaRequestId; kept as a string for the lines fragment.
        spaId = String.valueOf(responseList.getSpahrefid());
        paymentTerm = responseList.getData().getPaymentTerms();
        orderType = responseList.getData().getRequirementType();
        customerRemark = responseList.getData().getCustomerRemarks();
        // Appends every reply line to spalines, which is then handed to the lines fragment.
        for (int i = 0; i < responseList.getData().getSpalines().size(); i++)
            spalines.add(responseList.getData().getSpalines().get(i));
    }

    /**
     * Builds and queues the detail request. The reply handler then fills the form and starts the
     * dropdown lookups.
     */
    private void networkCallForData() {
        // Assigned here so that both the reply handler and onDestroy can clear the stored
        // reference id.
        sharedPrefMedi = PreferenceStore.getInstance();
        JSONObject detailSpa = new JSONObject();
        JSONObject jsonDataString = new JSONObject();
        try {
            detailSpa.put("opcode", "SPA_REQUEST_DETAIL");
            detailSpa.put("authToken", sharedPrefMedi.getAuthToken(getActivity()));
            // The reference id is sent twice: at the top level of the body and inside the nested
            // data object.
            detailSpa.put("SPAHREFID", dataForNextScreenDisplay.get("spa_ref_id"));

            jsonDataString.put("USERNAME", "demo_user");
            // Android's JSONObject removes a key when it is put with a null value, so
            // ACCOUNT_NUMBER is left out of the body.
            jsonDataString.put("ACCOUNT_NUMBER", null);
            jsonDataString.put("SPAHREFID", dataForNextScreenDisplay.get("spa_ref_id"));


            detailSpa.put("data", jsonDataString);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> jsonObjectRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, detailSpa,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The stored reference id is cleared as soon as a reply arrives, before
                        // parsing, so it is not reused for a later screen.
                        sharedPrefMedi.clearSpaRefId(getActivity());
                        Gson gson = new Gson();
                        // Maps the whole reply onto SpaApprovalDataResponse, which handleResponse
                        // then reads through getData().
                        SpaApprovalDataResponse responseList = gson.fromJson(response.toString(), SpaApprovalDataResponse.class);
                        handleResponse(responseList);
                        // orderType and paymentTerm are stored now, so the preselections can match.
                        getMasterDataForOrderType();
                    }
                },
                new Response.ErrorListener() {
                    // On failure a message is shown, Next is disabled and the fields keep their
                    // inflated contents. The stored reference id is then cleared only in onDestroy.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "Unable to load SPA request details", Toast.LENGTH_LONG).show();
                        buttonNext.setEnabled(false);
                    }
                });

        // The master-data chain starts from the detail reply, after handleResponse has stored
        // orderType and paymentTerm. The chain runs order type, then payment terms, then freight
        // terms, then SPA payment terms, each step starting from the previous step's success
        // callback.

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
            60000,
            1,
            1.0f));
        // With the policy just set, Volley waits 60000 ms, then retries once with the timeout
        // grown by 1.0 times itself to 120000 ms, so an unresponsive server takes about 180 s
        // before the error listener runs. The tag is a fresh Date object, so only code holding
        // this exact object could cancel the request by tag.
        jsonObjectRequest.setTag(new Date());
        // Queues the request and returns immediately; the form is filled only later, in the
        // listener.
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Entry point for the inflated screen. super runs first so that the layout exists before the
     * tag lookups, and each field is then found by its view tag.
     */
    @Override
    public void inflateScreen(View screen) {
        super.inflateScreen(screen);
        spaRequestId = (XMWEditText) screen.findViewWithTag("REQUEST_ID");
        customerName = (XMWEditText) screen.findViewWithTag("CUSTOMER_NAME");
        projectName = (XMWEditText) screen.findViewWithTag("OPPORTUNITY_NAME");
        enquiryRefernce = (XMWEditText) screen.findViewWithTag("REFERENCE_NO");
        businessVertical = (XMWEditText) screen.findViewWithTag("BUSINESS_VERTICAL");
        shipTo = (XMWEditText) screen.findViewWithTag("SHIP_TO");
        noOfShipment = (XMWEditText) screen.findViewWithTag("NO_OF_SHIPMENT");
        OrderType = (XMWDropdown) screen.findViewWithTag("ORDER_TYPE");
        paymentTerms = (XMWDropdown) screen.findViewWithTag("PAYMENT_TERMS");
        freightTerms = (XMWDropdown) screen.findViewWithTag("FREIGHT_TERMS");
        spaPaymentTerms = (XMWDropdown) screen.findViewWithTag("SPA_APPROVE_PAYMENT_TERM");
        buttonNext = (XMWButton) screen.findViewWithTag("NEXT");

        // Must run after the lookups above, because the reply handler writes into these views.
        networkCallForData();

        handleButtonClick();
    }

    /**
     * Adds nothing; view creation is left entirely to SimpleDrateTor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Clears the reference id a second time, which covers the case where no reply ever arrived to
     * clear it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sharedPrefMedi.clearSpaRefId(getActivity());
    }
}
