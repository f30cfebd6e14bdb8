/*
 * Shows the product list step of order creation for one business vertical and submits it as a
 * sales order. onCreateView finds the views, builds a PolyItemForm, loads the form definition in
 * inflateScreen and wires three buttons. Two of the buttons open ProductSearchDialog to add rows,
 * and the third validates the items and submits them. Items come from PreferenceStore lists keyed
 * by the vertical and are paired by index with the quantity fields in listEditText. After a
 * successful submit returns a tracker id, two methods take turns polling order status every 10
 * seconds, sharing seconds, trackerId and progressDialogPingRequest, until a final status, an
 * error or the time cap.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.util2.DrateTorPostUtil;
import app.util2.ProductSearchDialog;
import app.util2.XmwUtils;
import app.order.form.poly.PolyItemForm;
import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CreateOrderProductListForm extends SimpleDrateTor {
    private static final String TAG = "CreateOrderPLForm";
    /**
     * Container for the item rows, handed to PolyItemForm in onCreateView.
     */
    LinearLayout layoutRows;
    private LinearLayout layout_tab;

    PreferenceStore sharedPrefMedi;
    ListScreenState singleTon;

    /**
     * These four lists are reloaded from PreferenceStore on every submit tap. Entry i of each list
     * and entry i of listEditText describe the same item, so the lists must stay the same length
     * and in the same order.
     */
    ArrayList<String> listName;
    ArrayList<String> listDesc;
    ArrayList<String> listDescRequestSend;
    ArrayList<String> listPack;

    /**
     * Created empty in onCreateView and shared by reference with PolyItemForm. This class only
     * reads it, by the same index as listName.
     */
    ArrayList<EditText> listEditText;
    TextView headline, labelOrderRefNo, valueOrderRefNo, labelDateDelivery, valueDateDelivery;
    Button buttonAddCatalaoge, buttonSearchProducts, buttonSubmit;
    /**
     * Rebuilt by getAdRowDrateTorElementArray on every add or search tap, then passed to
     * ProductSearchDialog.
     */
    ArrayList<FormElement> addRowDrateTorElementArray;
    TextView textNoItemsAdded;
    PolyItemForm drateTorDrawPoly;
    /**
     * businessVertical comes from display data and is also the prefix of every PreferenceStore key
     * used here. trackerId is set from the submit response and sent with every status poll.
     */
    String businessVertical, registryId, authToken, trackerId;
    /**
     * Count of polling time in seconds. pingNetworkCallRepeatedly adds 10 per poll, and several
     * end states reset it to 0.
     */
    int seconds = 0;
    /**
     * Created when a submit succeeds and shared by every polling step; whichever step ends the
     * polling dismisses it.
     */
    XMWProgressDialog progressDialogPingRequest;
    XMWLinearLayout layoutButton;

    public CreateOrderProductListForm(DrateTorPost drateTorPost, HashMap<String, Object> dataForNextScreenDisplay, HashMap<String, Object> dataForNextScreenPost,
                                      HashMap<String, Object> buttonAttachData) {
        super(drateTorPost, dataForNextScreenDisplay, dataForNextScreenPost, buttonAttachData);
        // Besides passing them to super, the four arguments are also stored in the inherited
        // fields that the rest of the class reads.
        this.drateTorPost = drateTorPost;
        this.dataForNextScreenDisplay = dataForNextScreenDisplay;
        this.dataForNextScreenPost = dataForNextScreenPost;
        this.buttonAttachData = buttonAttachData;
    }

    /**
     * Collects the form elements listed in the form's add-row field, a "$"-separated list of
     * element ids. The result is kept in key-sorted order, not in list order. For example,
     * "QTY$PRODUCT" with keys sorted as PRODUCT, QTY gives [PRODUCT, QTY].
     */
    private void getAdRowDrateTorElementArray() {
        HashMap<String, FormElement> elementsMap = drateTor.getElements();
        ArrayList<Object> keySorted = DrateTorRenderer.getSortedComponentKeys(elementsMap);
        String strAddRowFieldCSV = drateTor.getAddRowField();
        ArrayList<Object> keysAddRowFieldList = XmwUtils.splitString(strAddRowFieldCSV, "$");
        addRowDrateTorElementArray = new ArrayList<FormElement>();
        for (Object key : keySorted) {
            FormElement formElement = elementsMap.get(key);
            // Every sorted key must map to an element, because getElementId is called on the
            // result without a null check.
            if (keysAddRowFieldList.contains(formElement.getElementId())) {
                addRowDrateTorElementArray.add(formElement);
            }
        }
    }

    private void getLocalStorageCredentials() {
        registryId = sharedPrefMedi.getRegistryId(activity);
        authToken = sharedPrefMedi.getAuthToken(activity);
    }

    /**
     * Hides the rows of the three header fields drawn by the form. Their values are shown instead
     * in the custom header filled by setTextViewsExtraAdded. This has to run after inflateScreen
     * has populated mainLayout, or the tag lookups find nothing.
     */
    private void getViews() {
        XMWTextView businessVerticalView;
        businessVerticalView = (XMWTextView) mainLayout.findViewWithTag("BUSINESS_VERTICAL");
        hideViews(businessVerticalView);
        businessVerticalView = (XMWTextView) mainLayout.findViewWithTag("PURCH_NO");
        hideViews(businessVerticalView);
        businessVerticalView = (XMWTextView) mainLayout.findViewWithTag("DELIVERY_DATE");
        hideViews(businessVerticalView);
    }

    /**
     * Binds the custom header and the three buttons from the inflated root. setTypeface also
     * styles textNoItemsAdded, so onCreateView must find that view before calling here.
     */
    private void getViewsExtraAdded(View view) {
        headline = (TextView) view.findViewById(R.id.headline);
        labelOrderRefNo = (TextView) view.findViewById(R.id.label_order_ref_no);
        valueOrderRefNo = (TextView) view.findViewById(R.id.value_order_ref_no);

        labelDateDelivery = (TextView) view.findViewById(R.id.label_date_delivery);
        valueDateDelivery = (TextView) view.findViewById(R.id.value_date_delivery);

        buttonAddCatalaoge = (Button) view.findViewById(R.id.button_add_catalogue);
        buttonSearchProducts = (Button) view.findViewById(R.id.button_search_products);
        buttonSubmit = (Button) view.findViewById(R.id.button_submit);

        setTypeface();
        buttonAddCatalaoge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form must define an element with the id PRODUCT; its dependency and master
                // mapping settings drive the dialog.
                FormElement formElement = null;
                HashMap<String, FormElement> elementsMap = null;

                elementsMap = drateTor.getElements();
                String strAddRowFieldCSV = drateTor.getAddRowField();
                ArrayList<Object> keysAddRowFieldList = XmwUtils.splitString(strAddRowFieldCSV, "$");
                formElement = elementsMap.get("PRODUCT");

                // Each tap adds a new, empty table to mainLayout, and the dialog receives that
                // table to place its rows in.
                XMWTableLayout dratetorRowTable = new XMWTableLayout(activity);
                mainLayout.addView(dratetorRowTable);

                HashMap<String, String> dependencyData = null;
                // When PRODUCT depends on other fields, their current values are read from
                // mainLayout so the dialog can filter by them. Otherwise dependencyData stays
                // null.
                if (null != formElement.getDependedElementValue() && !formElement.getDependedElementValue().equals("")) {
                    String strDependedElement = formElement.getDependedElementValue();
                    dependencyData = getItemValueInMainLayout(activity, strDependedElement, drateTor);
                }
                // Refreshed on each tap so the dialog gets the current add-row elements.
                getAdRowDrateTorElementArray();
                ProductSearchDialog productSearchDialog = new ProductSearchDialog();
                productSearchDialog.openAddFromCatalogue(activity, dratetorRowTable, formElement.getDependedElementName(), formElement.getMasterValueMapping(), addRowDrateTorElementArray,
                        dependencyData, drateTorDrawPoly, drateTor, (ArrayList)keysAddRowFieldList, formElement, drateTorPost, businessVertical);
            }
        });
        // Same steps as the catalogue button, except that it opens the product search dialog
        // instead.
        buttonSearchProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormElement formElement = null;
                HashMap<String, FormElement> elementsMap = null;

                elementsMap = drateTor.getElements();
                String strAddRowFieldCSV = drateTor.getAddRowField();
                ArrayList<Object> keysAddRowFieldList = XmwUtils.splitString(strAddRowFieldCSV, "$");
                formElement = elementsMap.get("PRODUCT");

                XMWTableLayout dratetorRowTable = new XMWTableLayout(activity);
                mainLayout.addView(dratetorRowTable);

                HashMap<String, String> dependencyData = null;
                if (null != formElement.getDependedElementValue() && !formElement.getDependedElementValue().equals("")) {
                    String strDependedElement = formElement.getDependedElementValue();
                    dependencyData = getItemValueInMainLayout(activity, strDependedElement, drateTor);
                }
                getAdRowDrateTorElementArray();
                ProductSearchDialog productSearchDialog = new ProductSearchDialog();
                productSearchDialog.openSearchProducts(activity, dratetorRowTable, formElement.getDependedElementName(), formElement.getMasterValueMapping(), addRowDrateTorElementArray,
                        dependencyData, drateTorDrawPoly, drateTor, (ArrayList)keysAddRowFieldList, formElement, drateTorPost, businessVertical);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved item lists for this vertical. The pack sizes are read with
                // getNameList under the "-Pack" suffix.
                listName = sharedPrefMedi.getNameList(activity, businessVertical + "-Name");
                listDesc = sharedPrefMedi.getDescList(activity, businessVertical + "-Desc");
                listPack = sharedPrefMedi.getNameList(activity, businessVertical + "-Pack");
                listDescRequestSend = sharedPrefMedi.getDescRequestSendList(activity, businessVertical + "-DescReq");
                // Stops when either the names or the descriptions are missing or empty, or the
                // pack list is missing. A pack list that is present but empty still passes.
                if (listName == null || !(listName.size() > 0) || listDesc == null || !(listDesc.size() > 0) || listPack == null) {
                    XMWToast.makeText(activity, "No items added", Toast.LENGTH_LONG).show();
                } else {
                    // The pack check runs only when the vertical has a part after a hyphen and
                    // that part, trimmed, is a pack-size vertical. For example, "A - B" gives "B",
                    // while a vertical with no hyphen skips the check.
                    String[] parts = businessVertical.split("\\-");
                    if (parts.length > 1) {
                        String modGroup = parts[1].trim();
                        if (AppUtils.isPackSizeFeatureVertical(modGroup)) {
                            for (int i = 0; i < listName.size(); i++) {
                                // Only pack values longer than one character are checked. Each one
                                // is parsed as an int, so it must be digits, and the quantity at
                                // the same index must be a multiple of it.
                                if (listPack.get(i) != null && listPack.get(i).length() > 1) {
                                    // The first failing item ends the tap with no request sent and
                                    // no message shown.
                                    if (!validateCheckPackSize(listEditText.get(i), Integer.parseInt(listPack.get(i)))) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // This goes straight to the submit; createJson still rejects empty or zero
                    // quantities there.
                    networkCallSubmitaction();
                }
            }
        });
    }

    /**
     * Hides the whole parent row of the field, so its label disappears as well as the value.
     */
    private void hideViews(XMWTextView xmwTextView) {
        View tempLayout;
        tempLayout = (View) xmwTextView.getParent();
        tempLayout.setVisibility(View.GONE);
    }

    /**
     * One delayed call of networkCallAgainIn10SecAction, 10 seconds after now. It is used when the
     * order status is S but not every line has come back yet.
     */
    private void pingNetworkCallAgainIn10SecRepeatedly() {
        Log.e(TAG, "pingNetworkCallAgainIn10SecRepeatedly.....................");
        // new Handler() binds to the Looper of the calling thread, so the runnable runs on that
        // thread.
        final Handler _handler = new Handler();
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run.....................");
                networkCallAgainIn10SecAction();
            }
        }, 10000);
    }

    /**
     * Schedules the next networkCallPingAction in 10 seconds. Each poll reschedules itself through
     * here, so exactly one poll is waiting at a time unless a terminal case breaks the chain.
     */
    private void pingNetworkCallRepeatedly() {
        Log.e(TAG, "pingNetworkCallRepeatedly.....................");
        final Handler _handler = new Handler();
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run.....................");
                networkCallPingAction();
                // This runs after the request is queued, so the response sees the new count.
                seconds += 10;
            }
        }, 10000);
    }

    /**
     * Fills the custom header from display data. Missing order number or delivery date show as
     * empty text instead of the string "null".
     */
    private void setTextViewsExtraAdded() {
        String businessVertical = (String) dataForNextScreenDisplay.get("BUSINESS_VERTICAL");
        headline.setText(businessVertical);

        String strSalesOrderLabel = "";
        if (null != (String) dataForNextScreenDisplay.get("PURCH_NO")) {
            strSalesOrderLabel = (String) dataForNextScreenDisplay.get("PURCH_NO");
        }

        valueOrderRefNo.setText(strSalesOrderLabel);
        String strDeliveryDate = "";
        if (null != (String) dataForNextScreenDisplay.get("DELIVERY_DATE")) {
            strDeliveryDate = (String) dataForNextScreenDisplay.get("DELIVERY_DATE");
        }
        valueDateDelivery.setText(strDeliveryDate);
    }

    private void setTypeface() {
        headline.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        labelOrderRefNo.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        valueOrderRefNo.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

        labelDateDelivery.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        valueDateDelivery.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

        buttonAddCatalaoge.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        buttonSearchProducts.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));

        textNoItemsAdded.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

        buttonSubmit.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));

    }

    private void showAlertDialogPlaceOrderConfirmation() {
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure you want to place an order?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        networkCallSubmitaction();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns whether the quantity text in y is a multiple of a. Text that does not parse leaves x
     * at 0, and since 0 % a is 0 it passes. For example, 30 against 12 fails and 36 passes.
     */
    private boolean validateCheckPackSize(EditText y, int a) {
        int x = 0;
        try {
            x = Integer.parseInt(String.valueOf(y.getText()));
            Log.e("checkPackSize: ", y.getText().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return x % a == 0;
    }

    /**
     * Builds the createSalesOrder request from the header maps and the saved item lists. It
     * returns null when any quantity is empty or zero, and networkCallSubmitaction then sends
     * nothing.
     */
    public JSONObject createJson() {
        JSONObject json = new JSONObject();
        String itemName = "";
        boolean flag = false;
        try {
            json.put("opcode", "createSalesOrder");
            json.put("authToken", sharedPrefMedi.getAuthToken(activity));

            JSONObject objectData = new JSONObject();
            JSONObject ObjectLineItems;
            JSONArray ArrayLineItems;

            JSONObject so_header = new JSONObject();
            // USERNAME comes from the post data's REGISTRY_ID, while the status poll sends a
            // different source under the same key.
            so_header.put("USERNAME", drateTorPost.getPostData().get("REGISTRY_ID"));

            so_header.put("CUSTOMER_NAME", singleTon.getCategoryName());

            // ACCOUNT_NUMBER carries the vertical value from the post map, which may differ from
            // the display-map value used for keys and the header.
            so_header.put("ACCOUNT_NUMBER", (String) dataForNextScreenPost.get("BUSINESS_VERTICAL"));

            so_header.put("BILL_TO", dataForNextScreenPost.get("BILL_TO"));

            so_header.put("SHIP_TO", dataForNextScreenPost.get("SHIP_TO"));

            so_header.put("REMARK", "");

            so_header.put("DELIVERY_DATE", (String) dataForNextScreenDisplay.get("DELIVERY_DATE"));

            so_header.put("PURCHASE_NUMBER", (String) dataForNextScreenDisplay.get("PURCH_NO"));


            ArrayLineItems = new JSONArray();
            // First pass: finds the first item whose trimmed quantity is empty or parses to zero,
            // such as "", "0" or "0.00".
            for (int i = 0; i < listName.size(); i++) {
                if (listEditText.get(i).getText().toString().trim().equals("") || isEntereredQuantityZero(listEditText.get(i).getText().toString().trim())) {
                    flag = true;
                    itemName = listName.get(i);
                    break;
                }
            }
            // The dialog is titled with the item's saved name, so the user can see which row to
            // correct.
            if (flag == true && itemName.length() > 0) {
                showDialog(itemName, "Quantity cannot be empty or zero.");
                return null;
            } else {
                // After the first pass every quantity has text, so each item gives one line item.
                for (int i = 0; i < listName.size(); i++) {
                    if (!listEditText.get(i).getText().toString().equals("")) {
                        // The saved request text is split on " next ". It must have at least eight
                        // parts, because parts 0, 1, 2 and 7 fill ITEM_DESC, INVENTORY_ITEM_ID,
                        // UOM and UOMDESC.
                        String arr[] = listDescRequestSend.get(i).split(" next ");
                        // ITEM_CODE is the name text before the first " / ". For example, "AB12 /
                        // Cable" gives "AB12", and a name without " / " is used whole.
                        String arrName[] = listName.get(i).split(" / ");

                        ObjectLineItems = new JSONObject();
                        ObjectLineItems.put("INVENTORY_ITEM_ID", arr[1]);
                        ObjectLineItems.put("ITEM_CODE", arrName[0]);
                        ObjectLineItems.put("ITEM_DESC", arr[0]);
                        ObjectLineItems.put("UOM", arr[2]);
                        ObjectLineItems.put("UOMDESC", arr[7]);
                        // The quantity is sent as typed, untrimmed.
                        ObjectLineItems.put("QTY", listEditText.get(i).getText().toString());
                        ArrayLineItems.put(ObjectLineItems);
                    }
                }
                objectData.put("pc_so_line_items", ArrayLineItems);
                objectData.put("pc_so_header", so_header);

                json.put("data", objectData);
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException. The object built so far is returned, and it is
        // non-null, so the caller still sends it.
        return json;
    }

    /**
     * Builds the statusSalesOrder poll body. trackerId must already be set by a successful submit.
     */
    public JSONObject createJsonPingAction() {
        JSONObject json = new JSONObject();
        try {
            json.put("opcode", "statusSalesOrder");
            json.put("authToken", sharedPrefMedi.getAuthToken(activity));
            JSONObject objectData = new JSONObject();
            objectData.put("USERNAME", singleTon.getMainTitle());
            objectData.put("TRACKER_ID", trackerId);
            objectData.put("ACCOUNT_NUMBER", (String) dataForNextScreenPost.get("BUSINESS_VERTICAL"));
            json.put("data", objectData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // Request text for logging, with the auth token left out
    private String requestForLog(JSONObject json) {
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.remove("authToken");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Reads the current value of each "$"-separated element id from mainLayout and keeps the first
     * entry of each returned value array. For example, "A$B" gives a map with keys A and B.
     */
    protected HashMap<String, String> getItemValueInMainLayout(XMWActivity activity, String strKeys, Form drateTor) {
        ArrayList<Object> keyList = XmwUtils.splitString(strKeys, "$");
        HashMap<String, String> itemMap = new HashMap<String, String>();

        // The split result is viewed as strings, so every key has to be a String.
        for (String key : (ArrayList<String>) (Object) keyList) {
            FormElement formElement = (FormElement) drateTor.getElements().get(key);
            DrateTorPostUtil drateTorPostUtil = new DrateTorPostUtil();
            String[] value = drateTorPostUtil.readElementValue(activity, formElement, mainLayout, false);
            // A repeated key overwrites the earlier entry with the same value.
            itemMap.put(key, value[0]);
        }
        return itemMap;
    }

    @Override
    public void inflateScreen(View v) {
        try {
            XMWLinearLayout headerLayout = (XMWLinearLayout) v.findViewById(R.id.headerLayout);
            mainLayout = (XMWLinearLayout) v.findViewById(R.id.mainLayout);
            for (String key : dataForNextScreenPost.keySet()) {
                Log.v("Debug", "dataForNextScreenPost:  key = " + key + "  value = " + (String) dataForNextScreenPost.get(key));
            }
            if (drateTorPost.getDisplayData() == null) {
                drateTorPost.setDisplayData(new HashMap<>());
            }

            // FORM_ID in the button data picks the form definition. If it is missing, drateTor
            // ends up null and the later lookups fail.
            drateTorId = (String) buttonAttachData.get("FORM_ID");
            Log.v("SimpledotForm", "drateTorId = " + drateTorId);
            ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());
            // The form definition is looked up by FORM_ID from the button data. The button
            // handlers read drateTor when clicked, so it must be set by then.
            drateTor = (Form) clientVariable.getDOT_FORM_MAP().get(drateTorId);
            // PolyItemForm draws the form into the header, main and button layouts, using both
            // data maps for initial values.
            drateTorDrawPoly.populateForm(layoutButton, headerLayout, mainLayout, activity, drateTor, drateTorPost, dataForNextScreenDisplay,
                    dataForNextScreenPost, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when y parses as a float equal to zero, such as "0", "00" or "0.0". Text that does
     * not parse returns false, because the caller already tests for empty text separately.
     */
    boolean isEntereredQuantityZero(String y) {
        boolean x = false;
        try {
            float quantity = Float.parseFloat(y);
            if (quantity == 0)
                x = true;
        } catch (Exception ex) {
            x = false;
        }
        return x;
    }

    /**
     * Status poll used after an S reply came back with too few lines. Unlike
     * networkCallPingAction, it does not check seconds, and it accepts S without comparing the
     * line count.
     */
    public void networkCallAgainIn10SecAction() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject jsonObject = createJsonPingAction();
            if (jsonObject != null) {
                Log.e(TAG, "networkCallAgainIn10SecAction-Request = " + requestForLog(jsonObject));
                final JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "onResponse = " + response.toString());
                        try {
                            String message = "";
                            String sStatus = response.getString("status");
                            // ERROR ends polling here without resetting seconds.
                            if (sStatus.equals("ERROR")) {
                                progressDialogPingRequest.dismiss();
                                message = response.getString("message");
                                showDialog(message);
                            } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("S")) {
                                progressDialogPingRequest.dismiss();
                                AppUtils.removeFragmentByTag(activity, "CreateOrderProductListForm");
                                sharedPrefMedi.removePrefKey(activity, businessVertical + "-Name");
                                sharedPrefMedi.removePrefKey(activity, businessVertical + "-Desc");
                                sharedPrefMedi.removePrefKey(activity, businessVertical + "-DescReq");
                                sharedPrefMedi.removePrefKey(activity, businessVertical + "-Price");
                                sharedPrefMedi.removePrefKey(activity, businessVertical + "-Unit");
                                sharedPrefMedi.removePrefKey(activity, businessVertical + "-Pack");
                                CreateOrderStatus fragment = CreateOrderStatus.getInstance(response.toString(), businessVertical);
                                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.menu_detail_container, fragment, "createOrderStatus").addToBackStack("createOrderStatus").commit();
                            } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("E") ||
                                    response.getJSONObject("so_header").getString("STATUS_FLAG").equals("H")) {
                                message = response.getString("message");
                                seconds = 0;
                                progressDialogPingRequest.dismiss();
                                List<Double> values = AppUtils.extractNumbers(message);
                                // When the message holds exactly four numbers, it is shown as a
                                // credit-limit dialog built from them; any other count shows the
                                // raw text.
                                if (values.size() == 4)
                                    AppUtils.showCreditLimitDialog(activity, values);
                                else
                                    showDialog(message);
                            } else {
                                // Any other status goes back to the regular poll, which counts
                                // time again.
                                pingNetworkCallRepeatedly();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only closes the dialog. Nothing reschedules a poll, so
                        // the polling stops here.
                        progressDialogPingRequest.dismiss();
                    }
                });
                // Each request waits up to 60 seconds, with 0 retries and a backoff multiplier of
                // 1, so it is tried once.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
                jsonObjectRequest.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);
            }
        } else {
            // Without a connection no request is made and polling ends with a message asking the
            // user to check the order report later.
            seconds = 0;
            progressDialogPingRequest.dismiss();
            showDialog("No internet connection. Please check order status in Orders Awaiting for confirmation Report after some time.");
        }
    }

    /**
     * One status poll. seconds goes up by 10 right after this call is queued, so the response sees
     * the new value. The 29 replies that see 10 through 290 are checked, and the one that sees 300
     * ends polling with the queued-order message. Only ERROR, E/H, the timeout and a lost
     * connection reset seconds to 0.
     */
    public void networkCallPingAction() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject jsonObject = createJsonPingAction();
            if (jsonObject != null) {
                Log.e(TAG, "networkCallPingAction-Request = " + requestForLog(jsonObject));
                final JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "onResponse = " + response.toString());
                        try {
                            String message = "";
                            // 300 is reached after 30 polls of 10 seconds, about five minutes of
                            // polling beyond the first 10-second wait.
                            if (seconds < 300) {
                                String sStatus = response.getString("status");
                                if (sStatus.equals("ERROR")) {
                                    seconds = 0;
                                    progressDialogPingRequest.dismiss();
                                    message = response.getString("message");
                                    showDialog(message);
                                } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("S")) {
                                    // S counts as complete only when so_lines has one more entry
                                    // than the saved item count. For example, 3 items need 4
                                    // lines, and anything else waits 10 seconds and checks again.
                                    if (response.getJSONArray("so_lines").length() == listName.size() + 1) {
                                        progressDialogPingRequest.dismiss();
                                        AppUtils.removeFragmentByTag(activity, "CreateOrderProductListForm");
                                        sharedPrefMedi.removePrefKey(activity, businessVertical + "-Name");
                                        sharedPrefMedi.removePrefKey(activity, businessVertical + "-Desc");
                                        sharedPrefMedi.removePrefKey(activity, businessVertical + "-DescReq");
                                        sharedPrefMedi.removePrefKey(activity, businessVertical + "-Price");
                                        sharedPrefMedi.removePrefKey(activity, businessVertical + "-Unit");
                                        sharedPrefMedi.removePrefKey(activity, businessVertical + "-Pack");
                                        CreateOrderStatus fragment = CreateOrderStatus.getInstance(response.toString(), businessVertical);
                                        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.menu_detail_container, fragment, "createOrderStatus").addToBackStack("createOrderStatus").commit();
                                    } else {
                                        // This path goes through networkCallAgainIn10SecAction,
                                        // which does not add to seconds.
                                        pingNetworkCallAgainIn10SecRepeatedly();
                                    }
                                } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("E") || response.getJSONObject("so_header").getString("STATUS_FLAG").equals("H")) {
                                    message = response.getString("message");
                                    seconds = 0;
                                    progressDialogPingRequest.dismiss();
                                    List<Double> values = AppUtils.extractNumbers(message);
                                    if (values.size() == 4)
                                        AppUtils.showCreditLimitDialog(activity, values);
                                    else
                                        showDialog(message);
                                } else {
                                    // Still pending: the next poll is scheduled and seconds grows
                                    // by 10.
                                    pingNetworkCallRepeatedly();
                                }
                            } else {
                                seconds = 0;
                                progressDialogPingRequest.dismiss();
                                message = "Order generation is queued in Oracle , please check order status in Orders Awaiting for confirmation Report after some time.";
                                showDialog(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As in the other poll, a failed request only closes the dialog and no
                        // further poll is scheduled.
                        progressDialogPingRequest.dismiss();
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
                jsonObjectRequest.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);
            }
        } else {
            seconds = 0;
            progressDialogPingRequest.dismiss();
            showDialog("No internet connection. Please check order status in Orders Awaiting for confirmation Report after some time.");
        }
    }

    /**
     * Sends the order if a network connection is available and createJson returned a body. With no
     * connection, nothing happens and no message is shown.
     */
    public void networkCallSubmitaction() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject jsonObject = createJson();
            if (jsonObject != null) {
                // This dialog belongs only to the submit request and is closed on both success and
                // error, before any polling dialog opens.
                final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);
                Log.e(TAG, "Submitaction-Request = " + requestForLog(jsonObject));
                final JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissProgressDialog(progressDialog);
                        Log.e(TAG, "onResponse = " + response.toString());
                        try {
                            String sStatus = response.getString("status");
                            if (sStatus.equals("SUCCESS")) {
                                // The tracker id is stored in the field so that every later poll
                                // can send it; the local variable only shadows it.
                                String trackerId = response.getString("TRACKER_ID");
                                CreateOrderProductListForm.this.trackerId = trackerId;
                                // A new polling dialog is made for each successful submit. The
                                // first status check runs 10 seconds later.
                                progressDialogPingRequest = new XMWProgressDialog(activity);
                                progressDialogPingRequest.show();
                                pingNetworkCallRepeatedly();
                            } else {
                                String message = response.getString("message");
                                showDialog(message);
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
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
                jsonObjectRequest.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);
            }
        }
    }

    /**
     * The order of steps matters. Views used by PolyItemForm and setTypeface are found first, then
     * PolyItemForm is built, then the header is bound, then the form is drawn, and only then are
     * its fields hidden and the header filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.create_order_prod_list, container, false);
        layoutButton = (XMWLinearLayout) rootView.findViewById(R.id.layout_button);

        Log.e(TAG, "onCreateView");
        layoutRows = (LinearLayout) rootView.findViewById(R.id.layout_rows);
        textNoItemsAdded = (TextView) rootView.findViewById(R.id.no_items_added);
        // A fresh list on each view creation, shared with PolyItemForm below.
        listEditText = new ArrayList<>();

        sharedPrefMedi = PreferenceStore.getInstance();
        singleTon = ListScreenState.getInstance();

        // The vertical must be in display data, because it prefixes every saved-list key and feeds
        // the header.
        businessVertical = (String) dataForNextScreenDisplay.get("BUSINESS_VERTICAL");
        drateTorDrawPoly = new PolyItemForm(activity, this, mainLayout, layoutRows, businessVertical, listEditText, textNoItemsAdded);

        getViewsExtraAdded(rootView);
        inflateScreen(rootView);
        getViews();
        setTextViewsExtraAdded();
        setTypeface();

        activity.getSupportActionBar().setTitle("");
        activity.enableViews(true);
        // The activity's tab strip is hidden while this screen is shown.
        layout_tab = (LinearLayout) activity.findViewById(R.id.layout_tab);
        layout_tab.setVisibility(View.GONE);

        getLocalStorageCredentials();

        return rootView;
    }

    /**
     * Non-cancelable, so only OK closes it.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.create();
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same as the one-argument form, with a title; createJson passes the item name as the title.
     */
    public void showDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.create();
        builder.setTitle(title.toString());
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
