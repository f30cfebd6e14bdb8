/*
 * Runs an order-entry screen for items priced at user-entered SPA prices, then submits the order
 * and polls the server until it is confirmed, rejected or left queued. onCreateView binds the
 * views, builds a PolySpaItemForm that fills the shared quantity field list, and loads the form
 * definition in inflateScreen; the catalogue and search buttons open a ProductSearchDialog that
 * adds items. Submit reads the item lists saved in PreferenceStore under a key built from form id
 * and business vertical, checks pack sizes and prices, and posts a createSalesOrder request. A
 * success reply gives a tracker id that drives statusSalesOrder polls every ten seconds, with the
 * fields seconds, trackerId and progressDialogPingRequest shared across the asynchronous
 * callbacks.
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

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.form.Form;
import app.form.FormElement;
import app.util2.DrateTorPostUtil;
import app.util2.ProductSearchDialog;
import app.util2.XmwUtils;
import app.order.form.poly.PolySpaItemForm;
import app.dratetor.draw.DrateTorRenderer;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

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

/**
 * Kept by annotation so the class survives shrinking. Its fields are written by view setup and by
 * Volley callbacks on the main thread, so polling state lives here rather than in locals.
 */
@Keep
public class CreateOrderProductListFormSPA extends SimpleDrateTor {

    private static final String TAG = "CreateOrderPLFormSPA";
    /**
     * Header views that show business vertical, order reference and delivery date in place of the
     * hidden form rows; textNoItemsAdded is bound in onCreateView, not with the others.
     */
    TextView headline, labelOrderRefNo, valueOrderRefNo, labelDateDelivery, valueDateDelivery, textNoItemsAdded;
    private LinearLayout layout_tab;
    Button buttonAddCatalaoge, buttonSearchProducts, buttonSubmit;
    LinearLayout layoutRows;
    String businessVertical;
    ArrayList<String> listDesc, listPack;
    ListScreenState singleTon;
    String authToken, registryId;
    PreferenceStore sharedPrefMedi;
    ArrayList<String> listName, listDescRequestSend;
    /**
     * Maps each item name, as stored in listName, to its SPA price text; createJson looks prices
     * up by name, so every listed name needs an entry.
     */
    HashMap<String, String> SPAPriceMap;
    /**
     * One quantity field per added item, filled by PolySpaItemForm, which gets this same list.
     * Index i must match listName index i, because validation and JSON building read both by
     * position.
     */
    ArrayList<EditText> listEditText;
    PolySpaItemForm drateTorDrawPolySPA;
    /**
     * Form elements whose ids appear in the form's add-row field list, rebuilt before each product
     * dialog opens.
     */
    ArrayList<FormElement> addRowDrateTorElementArray;
    XMWLinearLayout layoutButton;
    /**
     * Id returned by a successful createSalesOrder reply and sent in every status poll for that
     * order.
     */
    String trackerId;
    /**
     * Progress dialog created when submission succeeds and kept up across polls; every ending path
     * of the polling dismisses it.
     */
    XMWProgressDialog progressDialogPingRequest;
    /**
     * Polling time in seconds, raised by 10 after each main poll is queued and checked against 300
     * when a reply comes back; the ending paths reset it to 0.
     */
    int seconds = 0;
    ArrayList<String> listPrice;

    /**
     * Passes the data to the base class and also assigns the same inherited fields here, so they
     * hold these maps before onCreateView runs.
     */
    public CreateOrderProductListFormSPA(DrateTorPost postData, HashMap<String, Object> dataForNextScreenDisplay, HashMap<String, Object> dataForNextScreenPost, HashMap<String, Object> buttonAttachedData) {
        super(postData, dataForNextScreenDisplay, dataForNextScreenPost, buttonAttachedData);
        this.drateTorPost = postData;
        this.dataForNextScreenDisplay = dataForNextScreenDisplay;
        this.dataForNextScreenPost = dataForNextScreenPost;
        this.buttonAttachData = buttonAttachedData;
    }

    /**
     * Keeps, in the renderer's sorted order, each form element whose id is among the "$"-separated
     * add-row field names. For a field list "PRODUCT$QTY" only those two elements are kept,
     * ordered as getSortedComponentKeys orders them, not as the list names them.
     */
    private void getAdRowDrateTorElementArray() {
        HashMap<String, FormElement> elementMap = drateTor.getElements();
        ArrayList<Object> sortedElementArray = DrateTorRenderer.getSortedComponentKeys(elementMap);
        ArrayList<Object> addRowFieldNames = XmwUtils.splitString(drateTor.getAddRowField(), "$");
        addRowDrateTorElementArray = new ArrayList<>();
        for (Object o : sortedElementArray) {
            FormElement el = elementMap.get(o);
            if (addRowFieldNames.contains(el.getElementId())) {
                addRowDrateTorElementArray.add(el);
            }
        }
    }

    /**
     * Needs sharedPrefMedi, so it is called only after onCreateView has set it.
     */
    private void getLocalStorageCredentials() {
        registryId = sharedPrefMedi.getRegistryId(activity);
        authToken = sharedPrefMedi.getAuthToken(activity);
    }

    /**
     * Hides the parent row of the three header fields, since setTextViewsExtraAdded shows their
     * values at the top. Needs mainLayout, so it runs after inflateScreen.
     */
    private void getViews() {
        hideViews((XMWTextView) mainLayout.findViewWithTag("BUSINESS_VERTICAL"));
        hideViews((XMWTextView) mainLayout.findViewWithTag("PURCH_NO"));
        hideViews((XMWTextView) mainLayout.findViewWithTag("DELIVERY_DATE"));
    }

    /**
     * Binds the extra header views and buttons and installs the click handlers. setTypeface is
     * called here, so textNoItemsAdded must already be bound by the caller.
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

        // Each click appends a new empty table to mainLayout and hands it to the dialog, which
        // draws the chosen items into it.
        buttonAddCatalaoge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Object> addRowFieldNames = XmwUtils.splitString(drateTor.getAddRowField(), "$");
                FormElement el = drateTor.getElements().get("PRODUCT");
                XMWTableLayout drawTable = new XMWTableLayout(activity);
                mainLayout.addView(drawTable);

                // Values of the fields PRODUCT depends on are read from the screen only when its
                // depended-value list is non-empty; otherwise the dialog receives null.
                HashMap<String, String> itemValuesInFormMap = null;
                if (el.getDependedElementValue() != null && !el.getDependedElementValue().equals("")) {
                    String dependedElementsStr = el.getDependedElementValue();
                    itemValuesInFormMap = getItemValueInMainLayout(activity, dependedElementsStr, drateTor);
                }
                // Rebuilt on every click so the dialog gets the current add-row elements of the
                // loaded form.
                getAdRowDrateTorElementArray();
                ProductSearchDialog productSearchDialog = new ProductSearchDialog();
                productSearchDialog.openAddFromCatalogueOrder(activity, drawTable, el.getDependedElementName(), el.getMasterValueMapping(), addRowDrateTorElementArray, itemValuesInFormMap, drateTorDrawPolySPA, drateTor, (ArrayList)addRowFieldNames, el, drateTorPost, businessVertical);
            }
        });
        // Same preparation as the catalogue button; only the dialog method differs.
        buttonSearchProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<Object> addRowFieldNames = XmwUtils.splitString(drateTor.getAddRowField(), "$");
                FormElement el = drateTor.getElements().get("PRODUCT");
                XMWTableLayout drawTable = new XMWTableLayout(activity);
                mainLayout.addView(drawTable);
                HashMap<String, String> itemValuesInFormMap = null;
                if (el.getDependedElementValue() != null && !el.getDependedElementValue().equals("")) {
                    String dependedElementsStr = el.getDependedElementValue();
                    itemValuesInFormMap = getItemValueInMainLayout(activity, dependedElementsStr, drateTor);
                }
                getAdRowDrateTorElementArray();
                ProductSearchDialog productSearchDialog = new ProductSearchDialog();
                productSearchDialog.openSearchProductsOrder(activity, drawTable, el.getDependedElementName(), el.getMasterValueMapping(), addRowDrateTorElementArray, itemValuesInFormMap, drateTorDrawPolySPA, drateTor, (ArrayList)addRowFieldNames, el, drateTorPost, businessVertical);
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Key prefix under which the item lists are stored; for form id "F1" and vertical
                // "NORTH-WIRES" the names are read from "F1_NORTH-WIRES-Name".
                String HEADER_KEY = drateTor.getFormId() + "_" + businessVertical;

                listName = sharedPrefMedi.getNameList(activity, HEADER_KEY + "-Name");
                listDesc = sharedPrefMedi.getDescList(activity, HEADER_KEY + "-Desc");
                listPack = sharedPrefMedi.getNameList(activity, HEADER_KEY + "-Pack");
                SPAPriceMap = sharedPrefMedi.loadSpaPriceMapCopy(activity, HEADER_KEY + "-SPAPrice");

                listPrice = sharedPrefMedi.getPriceList(activity, HEADER_KEY + "-Price");
                listDescRequestSend = sharedPrefMedi.getDescRequestSendList(activity, HEADER_KEY + "-DescReq");
                // Submission needs at least one name and one description and a non-null pack list;
                // anything else only shows the toast.
                if (listName != null && listName.size() > 0 && listDesc != null && listDesc.size() > 0 && listPack != null) {
                    // The pack-size rule is applied only when the vertical has a part after a
                    // hyphen and that trimmed part is accepted by isPackSizeFeatureVertical; for
                    // "NORTH-WIRES" the check uses "WIRES", and a vertical with no hyphen skips
                    // it.
                    String temp[] = businessVertical.split("\\-");
                    if (temp.length > 1 && AppUtils.isPackSizeFeatureVertical(temp[1].trim())) {
                        for (int i = 0; i < listName.size(); i++) {

                            // Only pack strings of two or more characters are checked, so a pack
                            // of "10" is enforced while "5" is not.
                            if (listPack.get(i) != null && listPack.get(i).length() > 1) {
                                // A quantity that is not a multiple of the pack stops the
                                // submission here with no message.
                                boolean validPackSize = validateCheckPackSize(listEditText.get(i), Integer.parseInt(listPack.get(i)));
                                if (!validPackSize)
                                    return;
                            }
                        }
                    }
                    networkCallSubmitaction();


                } else {
                    XMWToast.makeText(activity, "No items added", 1).show();
                }
            }
        });
    }

    /**
     * Hides the parent container of the tagged text view so its label and value disappear
     * together.
     */
    private void hideViews(XMWTextView viewText) {
        View v = (View) viewText.getParent();
        v.setVisibility(View.GONE);
    }


    /**
     * One-shot status poll after 10000 ms, used while the header is confirmed but not all lines
     * are back; unlike the main poll it does not add to seconds.
     */
    private void pingNetworkCallAgainIn10SecRepeatedly() {
        Log.e(TAG, "pingNetworkCallAgainIn10SecRepeatedly.....................");
        // A Handler built with no looper argument posts to the calling thread's looper; this is
        // called from Volley reply callbacks, which run on the main thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "run.....................");
                networkCallAgainIn10SecAction();
            }
        }, 10000);
    }

    /**
     * Schedules one main status poll 10000 ms later. The request is queued asynchronously, so
     * seconds is already raised when its reply arrives: after the 30th run it reads 300 and that
     * reply takes the timeout branch, about five minutes plus request time after submission.
     */
    private void pingNetworkCallRepeatedly() {
        Log.e(TAG, "pingNetworkCallRepeatedly.....................");
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "run.....................");
                networkCallPingAction();
                seconds += 10;
            }
        }, 10000);
    }

    /**
     * Copies the three header values from the display map; these are the same keys whose form rows
     * getViews hides.
     */
    private void setTextViewsExtraAdded() {
        headline.setText((String) dataForNextScreenDisplay.get("BUSINESS_VERTICAL"));
        valueOrderRefNo.setText((String) dataForNextScreenDisplay.get("PURCH_NO"));
        valueDateDelivery.setText((String) dataForNextScreenDisplay.get("DELIVERY_DATE"));
    }

    /**
     * The number passed to getRobotoTypeface selects one of its typefaces: headline and buttons
     * share 1, labels and values share 2.
     */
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

    /**
     * Asks before placing the order; Yes runs the same submission as the Submit button, No only
     * closes the dialog.
     */
    private void showAlertDialogPlaceOrderConfirmation() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setMessage("Are you sure you want to place an order?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        networkCallSubmitaction();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * True when the entered quantity is an exact multiple of the pack: 30 with a pack of 10
     * passes, 25 fails. A blank or non-numeric field leaves qtyEntered at 0, which passes, and
     * createJson later rejects blank or zero quantities.
     */
    private boolean validateCheckPackSize(EditText et, int pack) {
        int qtyEntered = 0;
        try {
            qtyEntered = Integer.parseInt(String.valueOf(et.getText()));
            Log.e("checkPackSize: ", et.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (qtyEntered % pack == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the createSalesOrder request from the header maps and the stored item lists. Returns
     * null after showing a dialog when validation fails, which tells networkCallSubmitaction not
     * to send anything.
     */
    public JSONObject createJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("opcode", "createSalesOrder");
            json.put("authToken", sharedPrefMedi.getAuthToken(activity));

            JSONObject dataJson = new JSONObject();
            JSONObject header = new JSONObject();
            // USERNAME comes from the post data's REGISTRY_ID, while the status request takes its
            // USERNAME from ListScreenState's main title.
            header.put("USERNAME", drateTorPost.getPostData().get("REGISTRY_ID"));
            header.put("CUSTOMER_NAME", singleTon.getCategoryName());
            // ACCOUNT_NUMBER is read from the post map, while the headline shows BUSINESS_VERTICAL
            // from the display map.
            header.put("ACCOUNT_NUMBER", (String) dataForNextScreenPost.get("BUSINESS_VERTICAL"));
            header.put("BILL_TO", dataForNextScreenPost.get("BILL_TO"));
            header.put("SHIP_TO", dataForNextScreenPost.get("SHIP_TO"));
            header.put("REMARK", "");
            header.put("DELIVERY_DATE", (String) dataForNextScreenDisplay.get("DELIVERY_DATE"));
            header.put("PURCHASE_NUMBER", (String) dataForNextScreenDisplay.get("PURCH_NO"));
            header.put("IS_SPA", "YES");
            header.put("spa_attachment_id", dataForNextScreenPost.get("spa_attachment_id"));

            JSONArray detail = new JSONArray();

            // Finds the first item whose quantity is blank or numerically zero; its dialog is held
            // back until the price checks finish, so price errors are shown first.
            boolean isBlank = false;
            String quantityEmptyItem = "";
            for (int i = 0; i < listName.size(); i++) {
                if (listEditText.get(i).getText().toString().trim().equals("") || isEntereredQuantityZero(listEditText.get(i).getText().toString().trim())) {
                    isBlank = true;
                    quantityEmptyItem = listName.get(i);
                    break;
                }
            }


            // Every item needs a SPA price that is non-empty, parses as a float and is not zero:
            // "0.00" gives the zero message, "abc" gives the valid-price message. Only the first
            // failing item is reported.
            for (int i = 0; i < listName.size(); i++) {
                try {
                    if (SPAPriceMap.get(listName.get(i)).equals("")) {
                        showDialog(listName.get(i), "Please enter SPA price");
                        return null;
                    } else {
                        if (Float.parseFloat(SPAPriceMap.get(listName.get(i))) == 0) {
                            showDialog(listName.get(i), "SPA price can not be zero");
                            return null;
                        }

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showDialog(listName.get(i), "Please enter a valid SPA price");
                    return null;
                }
            }

            if (isBlank == true && quantityEmptyItem.length() > 0) {
                showDialog(quantityEmptyItem, "Quantity cannot be empty or zero.");
                return null;
            }


            // Adds one line per item with a non-blank quantity; blank ones already returned null
            // above, so each stored item gets a line.
            for (int key_selected = 0; key_selected < listName.size(); key_selected++) {
                if (!listEditText.get(key_selected).getText().toString().equals("")) {
                    // The request description is split on " next ": part 0 is the description, 1
                    // the inventory id, 2 the UOM and 7 the UOM text, so each entry needs at least
                    // eight parts.
                    String[] desc_fullSplit = listDescRequestSend.get(key_selected).split(" next ");
                    // The item code is the text before the first " / " in the stored name, so
                    // "AB12 / Cable" gives "AB12".
                    String[] desc_listName_ItemCode = listName.get(key_selected).split(" / ");
                    JSONObject json_item_selected = new JSONObject();
                    json_item_selected.put("INVENTORY_ITEM_ID", desc_fullSplit[1]);
                    json_item_selected.put("ITEM_CODE", desc_listName_ItemCode[0]);
                    json_item_selected.put("ITEM_DESC", desc_fullSplit[0]);
                    json_item_selected.put("UOM", desc_fullSplit[2]);
                    json_item_selected.put("UOMDESC", desc_fullSplit[7]);
                    json_item_selected.put("QTY", listEditText.get(key_selected).getText().toString());
                    json_item_selected.put("USER_PRICE", SPAPriceMap.get(listName.get(key_selected)));
                    detail.put(json_item_selected);
                }
            }
            dataJson.put("pc_so_line_items", detail);
            dataJson.put("pc_so_header", header);

            json.put("data", dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds the statusSalesOrder request for the current trackerId. It never returns null, so the
     * callers' null checks always pass.
     */
    public JSONObject createJsonPingAction() {
        JSONObject json = new JSONObject();
        try {
            json.put("opcode", "statusSalesOrder");
            json.put("authToken", sharedPrefMedi.getAuthToken(activity));

            JSONObject dataJson = new JSONObject();
            dataJson.put("USERNAME", singleTon.getMainTitle());
            dataJson.put("TRACKER_ID", trackerId);
            dataJson.put("ACCOUNT_NUMBER", (String) dataForNextScreenPost.get("BUSINESS_VERTICAL"));

            json.put("data", dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads the current on-screen value of each "$"-separated element id from mainLayout and maps
     * the id to the first entry DrateTorPostUtil returns. The unchecked cast means every split
     * part must be a String.
     */
    protected HashMap<String, String> getItemValueInMainLayout(XMWActivity activity, String dependedElementsStr, Form dratetor) {
        ArrayList<Object> dependedElementsArray = XmwUtils.splitString(dependedElementsStr, "$");
        HashMap<String, String> itemValuesInFormMap = new HashMap<>();
        for (String s : (ArrayList<String>) (ArrayList) dependedElementsArray) {
            FormElement element = dratetor.getElements().get(s);
            DrateTorPostUtil drateTorPostUtil = new DrateTorPostUtil();
            String[] valueInDrateTorObj = drateTorPostUtil.readElementValue(activity, element, mainLayout, false);
            itemValuesInFormMap.put(s, valueInDrateTorObj[0]);
        }
        return itemValuesInFormMap;
    }


    /**
     * Finds the header and main layouts, loads the form definition named by the button's FORM_ID
     * from the current module's form map, and has PolySpaItemForm redraw the saved items. Any
     * exception is only logged, which can leave drateTor or mainLayout unset for later steps.
     */
    @Override
    public void inflateScreen(View view) {
        try {
            XMWLinearLayout xwmHeaderLayout = (XMWLinearLayout) view.findViewById(R.id.headerLayout);
            mainLayout = (XMWLinearLayout) view.findViewById(R.id.mainLayout);
            for (String key : dataForNextScreenPost.keySet()) {
                Log.v("Debug", "dataForNextScreenPost:  key = " + key + "  value = " + (String) dataForNextScreenPost.get(key));
            }
            // Gives the post object an empty display map when it has none, so later code that
            // reads it gets a map.
            if (drateTorPost.getDisplayData() == null) {
                drateTorPost.setDisplayData(new HashMap<>());
            }

            this.drateTorId = (String) buttonAttachData.get("FORM_ID");
            Log.v("SimpledotForm", "drateTorId = " + drateTorId);
            drateTor = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
            drateTorDrawPolySPA.restoreItems(layoutButton, xwmHeaderLayout, mainLayout, activity, drateTor, drateTorPost, (HashMap)dataForNextScreenDisplay, (HashMap)dataForNextScreenPost, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for text that parses to zero, such as "0" or "0.0"; text that does not parse gives
     * false, not an error.
     */
    boolean isEntereredQuantityZero(String qty) {
        try {
            return Float.parseFloat(qty) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Secondary status poll, reached when the header is confirmed before all lines are. A
     * confirmed header here finishes the order without the line-count check, and a pending status
     * returns to the main poll.
     */
    public void networkCallAgainIn10SecAction() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject json = createJsonPingAction();
            if (json != null) {
                Log.e(TAG, "networkCallAgainIn10SecAction-Request = " + json.toString());

                // POSTs the status request to the shared opcode endpoint; the reply decides
                // whether polling stops or continues.
                Request<JSONObject> requestObject = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, json,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                Log.e(TAG, "onResponse = " + response.toString());

                                try {
                                    if (response.getString("status").equals("ERROR")) {
                                        progressDialogPingRequest.dismiss();
                                        String message = response.getString("message");
                                        showDialog(message);

                                    } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("S")) {
                                        progressDialogPingRequest.dismiss();

                                        // On confirmation this screen is removed and all eight
                                        // stored lists for the form and vertical are deleted, so
                                        // the next order starts empty; the full reply then goes to
                                        // CreateOrderStatus.
                                        AppUtils.removeFragmentByTag(activity, TAG);

                                        String HEADER_KEY = drateTor.getFormId() + "_" + businessVertical;
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Name");
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Desc");
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-DescReq");
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Price");
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Unit");
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Pack");
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-SPAPrice");
                                        sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Qty");

                                        CreateOrderStatus createOrderStatus = CreateOrderStatus.getInstance(response.toString(), businessVertical);
                                        activity.getSupportFragmentManager().
                                                beginTransaction().
                                                setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
                                                add(R.id.menu_detail_container, createOrderStatus, "createOrderStatus").
                                                addToBackStack("createOrderStatus").
                                                commit();

                                    } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("E") ||
                                            response.getJSONObject("so_header").getString("STATUS_FLAG").equals("H")) {

                                        String message = response.getString("message");
                                        seconds = 0;

                                        progressDialogPingRequest.dismiss();
                                        // A message holding exactly four numbers is shown through
                                        // the credit-limit dialog with those numbers; any other
                                        // count shows the raw message.
                                        List numbers = AppUtils.extractNumbers(message);
                                        if (numbers.size() == 4) {
                                            AppUtils.showCreditLimitDialog(activity, numbers);
                                        } else {
                                            showDialog(message);
                                        }

                                    } else {
                                        // Any other status flag means the order is still pending,
                                        // so the main ten-second poll resumes.
                                        pingNetworkCallRepeatedly();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialogPingRequest.dismiss();
                    }
                });
                // 60-second timeout with zero retries, so Volley sends the request once and a
                // timeout goes straight to the error listener, which only dismisses the dialog.
                requestObject.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestObject.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(requestObject);
            }
        } else {
            // Without a connection polling stops and the user is told to check the order status
            // later.
            seconds = 0;
            progressDialogPingRequest.dismiss();
            showDialog("No network connection. Please check order status in Orders Awaiting for confirmation Report after some time.");
        }
    }


    /**
     * Main status poll. While seconds is under 300 it ends on an error or an E or H flag, finishes
     * on a confirmed header with all lines, or schedules another poll; at 300 or more it stops and
     * reports the order as queued.
     */
    public void networkCallPingAction() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject json = createJsonPingAction();
            if (json != null) {
                Log.e(TAG, "networkCallPingAction-Request = " + json.toString());

                Request<JSONObject> requestObject = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, json,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                Log.e(TAG, "onResponse = " + response.toString());

                                try {
                                    if (seconds < 300) { // 5 min timeout


                                        if (response.getString("status").equals("ERROR")) {
                                            seconds = 0;
                                            progressDialogPingRequest.dismiss();
                                            String message = response.getString("message");
                                            showDialog(message);

                                        } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("S")) {
                                            // A confirmed header finishes the order only when the
                                            // reply carries one more line than there are items, so
                                            // three items need four entries in so_lines; otherwise
                                            // a secondary poll is scheduled.
                                            if (response.getJSONArray("so_lines").length() == listName.size() + 1) {

                                                progressDialogPingRequest.dismiss();

                                                AppUtils.removeFragmentByTag(activity, TAG);

                                                String HEADER_KEY = drateTor.getFormId() + "_" + businessVertical;
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Name");
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Desc");
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-DescReq");
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Price");
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Unit");
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Pack");
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-SPAPrice");
                                                sharedPrefMedi.removePrefKey(activity, HEADER_KEY + "-Qty");

                                                CreateOrderStatus createOrderStatus = CreateOrderStatus.getInstance(response.toString(), businessVertical);
                                                activity.getSupportFragmentManager().
                                                        beginTransaction().
                                                        setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
                                                        add(R.id.menu_detail_container, createOrderStatus, "createOrderStatus").
                                                        addToBackStack("createOrderStatus").
                                                        commit();

                                            } else {
                                                pingNetworkCallAgainIn10SecRepeatedly();
                                            }

                                        } else if (response.getJSONObject("so_header").getString("STATUS_FLAG").equals("E") ||
                                                response.getJSONObject("so_header").getString("STATUS_FLAG").equals("H")) {

                                            String message = response.getString("message");
                                            seconds = 0;

                                            progressDialogPingRequest.dismiss();
                                            List numbers = AppUtils.extractNumbers(message);
                                            if (numbers.size() == 4) {
                                                AppUtils.showCreditLimitDialog(activity, numbers);
                                            } else {
                                                showDialog(message);
                                            }

                                        } else {
                                            // Flag not yet S, E or H, so another main poll is
                                            // scheduled and seconds moves on by 10.
                                            pingNetworkCallRepeatedly();
                                        }

                                    } else {
                                        // The time limit is reached with no final status, so
                                        // polling stops and the user is told to check the order
                                        // later.
                                        seconds = 0;
                                        progressDialogPingRequest.dismiss();
                                        showDialog("Order generation is queued in Oracle , please check order status in Orders Awaiting for confirmation Report after some time.");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialogPingRequest.dismiss();
                    }
                });
                requestObject.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestObject.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(requestObject);
            }
        } else {
            seconds = 0;
            progressDialogPingRequest.dismiss();
            showDialog("No network connection. Please check order status in Orders Awaiting for confirmation Report after some time.");
        }
    }

    /**
     * Does nothing when offline or when createJson returned null; createJson has already shown the
     * reason for a null. On a SUCCESS reply it stores the tracker id, opens the long-lived
     * progress dialog and starts polling.
     */
    public void networkCallSubmitaction() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject json = createJson();
            if (json != null) {
                // This short-lived dialog covers only the submit request; polling uses
                // progressDialogPingRequest.
                final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);
                Log.e(TAG, "Submitaction-Request = " + json.toString());

                Request<JSONObject> requestObject = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, json,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                AppUtils.dismissProgressDialog(progressDialog);
                                Log.e(TAG, "onResponse = " + response.toString());

                                try {
                                    if (response.getString("status").equals("SUCCESS")) {
                                        trackerId = response.getString("TRACKER_ID");
                                        progressDialogPingRequest = new XMWProgressDialog(activity);
                                        progressDialogPingRequest.show();
                                        pingNetworkCallRepeatedly();

                                    } else {
                                        showDialog(response.getString("message"));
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
                requestObject.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestObject.setTag(new Date());
                RequestQueueHolder.getInstance(activity).addToRequestQueue(requestObject);
            }
        }
    }


    /**
     * Order matters here: listEditText must exist before PolySpaItemForm is built so both share
     * one list, and textNoItemsAdded must be bound before getViewsExtraAdded calls setTypeface.
     * sharedPrefMedi, singleTon and businessVertical are set before the button handlers or the
     * form can read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.create_order_prod_list, container, false);
        layoutButton = (XMWLinearLayout) v.findViewById(R.id.layout_button);
        Log.e(TAG, "onCreateView");
        layoutRows = (LinearLayout) v.findViewById(R.id.layout_rows);
        textNoItemsAdded = (TextView) v.findViewById(R.id.no_items_added);
        listEditText = new ArrayList<EditText>();

        sharedPrefMedi = PreferenceStore.getInstance();
        singleTon = ListScreenState.getInstance();
        businessVertical = (String) dataForNextScreenDisplay.get("BUSINESS_VERTICAL");

        drateTorDrawPolySPA = new PolySpaItemForm(activity, this, mainLayout, layoutRows, businessVertical, listEditText, textNoItemsAdded);
        getViewsExtraAdded(v);
        // inflateScreen sets mainLayout and drateTor. getViews and the button handlers depend on
        // both.
        inflateScreen(v);
        getViews();
        setTextViewsExtraAdded();
        setTypeface();

        activity.getSupportActionBar().setTitle("");

        // Hides the activity's tab strip while this screen is shown.
        activity.enableViews(true);
        layout_tab = (LinearLayout) activity.findViewById(R.id.layout_tab);
        layout_tab.setVisibility(View.GONE);

        getLocalStorageCredentials();

        return v;
    }


    /**
     * Non-cancelable message dialog, so it closes only through OK.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.create();
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Same as the one-argument dialog but titled; createJson passes the failing item's name as the
     * title.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.create();
        builder.setTitle(title.toString());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
