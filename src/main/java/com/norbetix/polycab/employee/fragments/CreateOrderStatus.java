/*
 * Shows the result of a submitted sales order and lets the user confirm or cancel it with a second
 * server call. getInstance packs the server response string and a business vertical into the
 * fragment arguments. onCreate parses that string into jsonResponse: its so_header object fills
 * the header rows, and its so_lines array fills one card per line item plus the totals row. The
 * confirm and cancel buttons both call networkCall with their own label as the confirmation flag,
 * and the server's reply is shown in a dialog whose OK button trims the back stack. Views are
 * bound and the preference store is fetched in onCreateView, so every later method relies on that
 * having run before any click.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.PreferenceStore;
import app.form.Form;
import app.util2.XmwUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.polycab.employee.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CreateOrderStatus extends XMWFragment {

    /**
     * Header, totals and headline views of the result screen, all bound by inflateScreen.
     * inflateCard declares locals with the same totals names, and those locals hide these fields
     * inside that method.
     */
    TextView label_tracker_id, value_tracker_id, label_order_no, value_order_no, label_po, value_po,
             label_po_date, value_po_date, label_order_status, value_order_status, label_status_message,
             value_status_message, label_bill_to, value_bill_to, label_ship_to, value_ship_to,
             label_total, label_line_amount, value_line_amount, label_line_tax_amount, value_line_tax_amount,
             label_tot_line_amount, value_tot_line_amount, headline;

    /**
     * Container that inflateCard appends one card to for each line item.
     */
    LinearLayout layoutCards;
    XMWActivity activity;

    /**
     * Parsed response: the so_header object feeds the header rows and the reconfirmation request,
     * and the so_lines array feeds the cards and the totals. It stays null if the argument string
     * fails to parse.
     */
    JSONObject jsonResponse;
    String jsonResponseString, registryId, authToken, businessVertical;

    /**
     * Assigned in onCreateView rather than onCreate; getLocalStorageCredentials and createJson
     * both read it.
     */
    PreferenceStore sharedPrefMedi;
    XMWButton confirm, cancel, close;
    Form drateTor;
    DrateTorPost drateTorPost;

    /**
     * Stores the response under JSON_STRING and the vertical under BUSINESS_VERTICAL. ALLOW_BACK
     * is never set here, so a fragment built through this method takes the branches that lock
     * drawer, up and back navigation. Invalid JSON is only detected later, in onCreate.
     */
    public static CreateOrderStatus getInstance(String response, String businessVertical) {
        CreateOrderStatus fragment = new CreateOrderStatus();
        Bundle bundle = new Bundle();
        bundle.putString("JSON_STRING", response);
        bundle.putString("BUSINESS_VERTICAL", businessVertical);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * sharedPrefMedi must already be assigned; onCreateView does that on the line just before this
     * call.
     */
    private void getLocalStorageCredentials() {

        registryId = sharedPrefMedi.getRegistryId(activity);
        authToken = sharedPrefMedi.getAuthToken(activity);

    }

    /**
     * Inflates one line-item card, fills it from a single so_lines entry and appends it to
     * layoutCards. Each getString throws on a missing key, and the catch then skips every field
     * after it. The SPA price row and the ISCODE row are only made visible here, when their
     * conditions hold.
     */
    private void inflateCard(JSONObject getLineItems) {

        // Inflated with no parent, so the card root's layout attributes are dropped, and addView
        // later gives it layoutCards' default layout parameters.
        View view = ((LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.create_order_result_screen_card_view, null);

        TextView label_ordered_item = (TextView) view.findViewById(R.id.label_ordered_item);
        TextView value_ordered_item = (TextView) view.findViewById(R.id.value_ordered_item);
        TextView label_description = (TextView) view.findViewById(R.id.label_description);
        TextView value_description = (TextView) view.findViewById(R.id.value_description);
        TextView label_quantity = (TextView) view.findViewById(R.id.label_quantity);
        TextView value_quantity = (TextView) view.findViewById(R.id.value_quantity);
        TextView label_status_flag = (TextView) view.findViewById(R.id.label_status_flag);
        TextView value_status_flag = (TextView) view.findViewById(R.id.value_status_flag);
        TextView label_list_price = (TextView) view.findViewById(R.id.label_list_price);
        TextView value_list_price = (TextView) view.findViewById(R.id.value_list_price);
        final TextView label_list_spa_price = (TextView) view.findViewById(R.id.label_list_spa_price);
        TextView value_list_spa_price = (TextView) view.findViewById(R.id.value_list_spa_price);
        final LinearLayout spa_lay = (LinearLayout) view.findViewById(R.id.spa_lay);
        TextView label_unit_selling_price = (TextView) view.findViewById(R.id.label_unit_selling_price);
        TextView value_unit_selling_price = (TextView) view.findViewById(R.id.value_unit_selling_price);
        TextView label_line_amount = (TextView) view.findViewById(R.id.label_line_amount);
        TextView value_line_amount = (TextView) view.findViewById(R.id.value_line_amount);
        TextView label_line_tax_amount = (TextView) view.findViewById(R.id.label_line_tax_amount);
        TextView value_line_tax_amount = (TextView) view.findViewById(R.id.value_line_tax_amount);
        TextView label_tot_line_amount = (TextView) view.findViewById(R.id.label_tot_line_amount);
        TextView value_tot_line_amount = (TextView) view.findViewById(R.id.value_tot_line_amount);
        TextView label_per_discount = (TextView) view.findViewById(R.id.label_per_discount);
        TextView value_per_discount = (TextView) view.findViewById(R.id.value_per_discount);
        TextView label_is_code = (TextView) view.findViewById(R.id.label_is_code);
        TextView value_is_code = (TextView) view.findViewById(R.id.value_is_code);

        setTypefaceLineItems(label_ordered_item, value_ordered_item, label_description, value_description, label_quantity,
                             value_quantity, label_status_flag, value_status_flag, label_list_price, value_list_price,
                             label_unit_selling_price, value_unit_selling_price, label_line_amount, value_line_amount, label_line_tax_amount,
                             value_line_tax_amount, label_tot_line_amount, value_tot_line_amount, label_per_discount, value_per_discount,
                             label_is_code, value_is_code, label_list_spa_price, value_list_spa_price);

        try {

            value_ordered_item.setText(getLineItems.getString("ORDERED_ITEM"));
            value_description.setText(getLineItems.getString("DESCRIPTION"));
            value_quantity.setText(getLineItems.getString("QUANTITY"));
            value_status_flag.setText(getLineItems.getString("STATUS_FLAG"));
            value_list_price.setText(getLineItems.getString("LIST_PRICE"));
            value_unit_selling_price.setText(getLineItems.getString("UNIT_SELLING_PRICE"));
            value_line_amount.setText(getLineItems.getString("LINE_AMOUNT"));
            value_line_tax_amount.setText(getLineItems.getString("LINE_TAX_AMOUNT"));
            value_tot_line_amount.setText(getLineItems.getString("TOT_LINE_AMOUNT"));
            value_per_discount.setText(getLineItems.getString("PERCENT_DISCOUNT"));
            // The order type is read from the header again for every card, so all cards of one
            // response take the same branch. contains is used, so any ORDER_TYPE with SPA Order
            // anywhere in it shows the SPA price row and replaces the discount label.
            if (jsonResponse.getJSONObject("so_header").getString("ORDER_TYPE").contains("SPA Order")) {
                spa_lay.setVisibility(View.VISIBLE);
                value_list_spa_price.setText(getLineItems.getString("SPA_UNIT_PRICE"));
                label_per_discount.setText("Discount(%):");
            }

            // businessVertical must not be null here, because contains is called on it directly.
            // Any value containing Cables reveals the ISCODE row and fills it; otherwise that row
            // is left untouched.
            if (businessVertical.contains("Cables")) {
                LinearLayout layout_is_code = (LinearLayout) view.findViewById(R.id.layout_is_code);
                layout_is_code.setVisibility(View.VISIBLE);
                value_is_code.setText(getLineItems.getString("ISCODE"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs after the catch as well, so an entry with a missing key still yields a partly
        // filled card.
        layoutCards.addView(view);
    }

    /**
     * Must run before setHeaderdata, setLineItems, setTypefaceHeader and the click wiring, since
     * all of them dereference the fields bound here.
     */
    private void inflateScreen(View rootView) {

        headline = (TextView) rootView.findViewById(R.id.headline);
        label_tracker_id = (TextView) rootView.findViewById(R.id.label_tracker_id);
        value_tracker_id = (TextView) rootView.findViewById(R.id.value_tracker_id);
        label_order_no = (TextView) rootView.findViewById(R.id.label_order_no);
        value_order_no = (TextView) rootView.findViewById(R.id.value_order_no);
        label_po = (TextView) rootView.findViewById(R.id.label_po);
        value_po = (TextView) rootView.findViewById(R.id.value_po);
        label_po_date = (TextView) rootView.findViewById(R.id.label_po_date);
        value_po_date = (TextView) rootView.findViewById(R.id.value_po_date);
        label_order_status = (TextView) rootView.findViewById(R.id.label_order_status);
        value_order_status = (TextView) rootView.findViewById(R.id.value_order_status);
        label_status_message = (TextView) rootView.findViewById(R.id.label_status_message);
        value_status_message = (TextView) rootView.findViewById(R.id.value_status_message);
        label_bill_to = (TextView) rootView.findViewById(R.id.label_bill_to);
        value_bill_to = (TextView) rootView.findViewById(R.id.value_bill_to);
        label_ship_to = (TextView) rootView.findViewById(R.id.label_ship_to);
        value_ship_to = (TextView) rootView.findViewById(R.id.value_ship_to);
        layoutCards = (LinearLayout) rootView.findViewById(R.id.layout_cards);
        label_total = (TextView) rootView.findViewById(R.id.label_total);
        label_line_amount = (TextView) rootView.findViewById(R.id.label_line_amount);
        value_line_amount = (TextView) rootView.findViewById(R.id.value_line_amount);
        label_line_tax_amount = (TextView) rootView.findViewById(R.id.label_line_tax_amount);
        value_line_tax_amount = (TextView) rootView.findViewById(R.id.value_line_tax_amount);
        label_tot_line_amount = (TextView) rootView.findViewById(R.id.label_tot_line_amount);
        value_tot_line_amount = (TextView) rootView.findViewById(R.id.value_tot_line_amount);
        confirm = (XMWButton) rootView.findViewById(R.id.confirm);
        cancel = (XMWButton) rootView.findViewById(R.id.cancel);
        close = (XMWButton) rootView.findViewById(R.id.close);
    }

    /**
     * Sends the reconfirmation request only when ConnectivityUtil reports a network; offline, a
     * click does nothing and shows nothing. On a reply, the progress dialog closes and showDialog
     * shows the server message. On a Volley error, only the progress dialog closes.
     */
    private void networkCall(final String confirmationFlag) {

        if ((ConnectivityUtil.isNetworkConnected(activity))) {

            JSONObject request = createJson(confirmationFlag);

            // createJson returns its object even after a caught JSONException, so a request
            // without its data block can still pass this check.
            if (request != null) {

                final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);
                // The auth token stays out of the log
                Log.e("CreateOrderProductListFormSPA", confirmationFlag + "-Request = " + request.optJSONObject("data"));

                final Request<JSONObject> jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, request, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed first, so the progress dialog closes even if reading the reply
                        // throws below.
                        AppUtils.dismissProgressDialog(progressDialog);
                        Log.e("CreateOrderProductListFormSPA", "onResponse = " + response.toString());

                        try {

                            // The status value does not change the outcome: SUCCESS and any other
                            // value both pass the message and flag to showDialog. A reply without
                            // status or message throws, the exception is caught, and no dialog
                            // appears.
                            if (response.getString("status").equals("SUCCESS"))
                                showDialog(response.getString("message"), confirmationFlag);
                            else
                                showDialog(response.getString("message"), confirmationFlag);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissProgressDialog(progressDialog);
                    }

                });

                // Arguments are a 60000 ms timeout, zero retries and a backoff multiplier of 1.0.
                // A request that gets no answer within one minute is not resent and goes to
                // onErrorResponse.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));

                jsonRequest.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonRequest);
            }
        }
    }

    /**
     * Pops the host's back stack down to its bottom two entries. popBackStack only enqueues each
     * pop, so the count is read once before the loop and the pops take effect after this method
     * returns.
     */
    public void clearStack() {

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();

        if (supportFragmentManager != null) {

            int stackCount = supportFragmentManager.getBackStackEntryCount();
            // This runs stackCount - 2 times. With 5 entries it calls popBackStack() three times; with 2 or
            // fewer entries it does not run.
            for (int i = 0; i < stackCount - 2; i++) {
                supportFragmentManager.popBackStack();
            }
        }
    }

    /**
     * Builds the reConfirmation request: opcode and auth token at the top level, and under data
     * the username, tracker id, account number, bill-to and ship-to values from so_header plus the
     * flag. The auth token is read again from the preference store, not from the authToken field.
     * Because data is attached last, a missing header key leaves only opcode and authToken in the
     * returned object.
     */
    private JSONObject createJson(String confirmationFlag) {

        JSONObject JSONRequest = new JSONObject();
        try {

            JSONRequest.put("opcode", "reConfirmation");
            JSONRequest.put("authToken", sharedPrefMedi.getAuthToken(activity));
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("user_id", jsonResponse.getJSONObject("so_header").getString("USERNAME"));
            jsonObjectData.put("tracker_id", jsonResponse.getJSONObject("so_header").getString("TRACKER_ID"));
            jsonObjectData.put("account_number", jsonResponse.getJSONObject("so_header").getString("ACCOUNT_NUMBER"));
            jsonObjectData.put("bill_to", jsonResponse.getJSONObject("so_header").getString("BILL_TO_SITE"));
            jsonObjectData.put("ship_to", jsonResponse.getJSONObject("so_header").getString("SHIP_TO_SITE"));
            jsonObjectData.put("confirmation_flag", confirmationFlag);
            JSONRequest.put("data", jsonObjectData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSONRequest;
    }

    /**
     * Parses the arguments and, when ALLOW_BACK is absent, hides the drawer and up indicators and
     * blocks back presses. If the JSON string fails to parse, the error is only printed and
     * jsonResponse stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DashBoardActivity) getActivity();

        if (getArguments() != null) {

            jsonResponseString = getArguments().getString("JSON_STRING");
            businessVertical = getArguments().getString("BUSINESS_VERTICAL");

            try {
                jsonResponse = new JSONObject(jsonResponseString);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Only whether ALLOW_BACK is present matters here, not its value.
        if (getArguments().getString("ALLOW_BACK") == null) {

            ActionBarDrawerToggle drawerToggle = ((DashBoardActivity) activity).getDrawerToggle();
            drawerToggle.setDrawerIndicatorEnabled(false);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setHomeButtonEnabled(false);
            // syncState redraws the toggle so the disabled drawer indicator shows immediately.
            drawerToggle.syncState();
            setAllowBackPressed(false);
        }
    }

    /**
     * The call order matters: inflateScreen binds the fields that the next three calls use, and
     * sharedPrefMedi is assigned before getLocalStorageCredentials reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.create_order_result_screen, container, false);
        inflateScreen(rootView);
        setHeaderdata();
        setLineItems();
        setTypefaceHeader();
        sharedPrefMedi = PreferenceStore.getInstance();
        getLocalStorageCredentials();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's visible text becomes confirmation_flag in the request. Renaming the
                // label changes what the server receives and whether showDialog treats the reply
                // as a confirmation.
                networkCall(confirm.getText().toString());

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as confirm. When the label is not confirm, ignoring case, the dialog's
                // OK button only clears the stack.
                networkCall(cancel.getText().toString());
            }
        });

        // Applies the same ALLOW_BACK rule again after the view has been built.
        if (getArguments().getString("ALLOW_BACK") == null)
            setAllowBackPressed(false);

        return rootView;
    }

    /**
     * Fills the header rows from so_header. The order status row is set to Success whatever the
     * response says, and the status message row shows ERROR_MESSAGE. A missing key stops the
     * method at that point and leaves the later rows empty.
     */
    public void setHeaderdata() {
        try {
            value_tracker_id.setText(jsonResponse.getJSONObject("so_header").getString("TRACKER_ID"));
            value_order_no.setText(jsonResponse.getJSONObject("so_header").getString("ORDER_NUMBER"));
            value_po.setText(jsonResponse.getJSONObject("so_header").getString("CUSTOMER_PO"));
            value_po_date.setText(jsonResponse.getJSONObject("so_header").getString("PO_DATE"));
            value_order_status.setText("Success");
            value_status_message.setText(jsonResponse.getJSONObject("so_header").getString("ERROR_MESSAGE"));
            value_bill_to.setText(jsonResponse.getJSONObject("so_header").getString("BILL_TO_SITE"));
            value_ship_to.setText(jsonResponse.getJSONObject("so_header").getString("SHIP_TO_SITE"));

            // The last entry of so_lines carries the order totals
            if (jsonResponse.getJSONArray("so_lines").length() > 1) {
                // With three entries, indices 0 and 1 become cards and index 2 fills these totals.
                // With a single entry, no card is drawn and the totals stay empty.
                value_line_amount.setText(jsonResponse.getJSONArray("so_lines").getJSONObject(jsonResponse.getJSONArray("so_lines").length() - 1).getString("LINE_AMOUNT"));
                value_line_tax_amount.setText(jsonResponse.getJSONArray("so_lines").getJSONObject(jsonResponse.getJSONArray("so_lines").length() - 1).getString("LINE_TAX_AMOUNT"));
                value_tot_line_amount.setText(jsonResponse.getJSONArray("so_lines").getJSONObject(jsonResponse.getJSONArray("so_lines").length() - 1).getString("TOT_LINE_AMOUNT"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates a card for every so_lines entry except the last, which holds the totals. An empty
     * array gives a loop bound of -1, so no card is drawn. A bad key inside one entry is caught in
     * inflateCard, so the loop goes on to the next entry.
     */
    public void setLineItems() {

        try {

            for (int i = 0; i < jsonResponse.getJSONArray("so_lines").length() - 1; i++)
                inflateCard(jsonResponse.getJSONArray("so_lines").getJSONObject(i));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The headline and the totals caption get style 1 from XmwUtils.getRobotoTypeface; every other
     * header and totals view gets style 2.
     */
    public void setTypefaceHeader() {

        headline.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        label_tracker_id.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_tracker_id.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_order_no.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_order_no.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_po.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_po.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_po_date.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_po_date.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_order_status.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_order_status.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_status_message.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_status_message.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_bill_to.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_bill_to.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_ship_to.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_ship_to.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_total.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        label_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_line_tax_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_line_tax_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_tot_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_tot_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
    }

    /**
     * Applies style 2 to all twenty-four views of a card, labels and values alike. The parameters
     * come in label and value pairs, in the same order inflateCard passes them.
     */
    public void setTypefaceLineItems(TextView label_ordered_item, TextView value_ordered_item,
                                     TextView label_description, TextView value_description,
                                     TextView label_quantity, TextView value_quantity, TextView label_status_flag,
                                     TextView value_status_flag, TextView label_list_price, TextView value_list_price,
                                     TextView label_unit_selling_price, TextView value_unit_selling_price,
                                     TextView label_line_amount, TextView value_line_amount,
                                     TextView label_line_tax_amount, TextView value_line_tax_amount,
                                     TextView label_tot_line_amount, TextView value_tot_line_amount,
                                     TextView label_per_discount, TextView value_per_discount,
                                     TextView label_is_code, TextView value_is_code,
                                     TextView label_list_spa_price, TextView value_list_sap_price) {

        label_ordered_item.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_ordered_item.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_description.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_description.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_quantity.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_quantity.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_status_flag.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_status_flag.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_list_price.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_list_price.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_unit_selling_price.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_unit_selling_price.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_line_tax_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_line_tax_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_tot_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_tot_line_amount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_per_discount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_per_discount.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_is_code.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_is_code.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        label_list_spa_price.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        value_list_sap_price.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
    }

    /**
     * Shows the server message in a dialog that cannot be cancelled, so the user has to press OK.
     * OK dismisses the dialog and cuts the back stack down to two entries.
     */
    public void showDialog(String msg, final String confirmationFlag) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.create();

        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                clearStack();

                // equalsIgnoreCase matches the flag in any letter case. Only on that match are
                // back presses allowed again, one more back navigation triggered and
                // enableViews(false) called on the activity.
                if (confirmationFlag.equalsIgnoreCase("confirm")) {
                    setAllowBackPressed(true);
                    activity.onBackPressed();
                    activity.enableViews(false);
                }
            }
        });

        dialogBuilder.show();
    }
}
