/*
 * Builds a product search screen with a headline, a search box, a radio group of search modes
 * split from searchBy, and a search button supplied by ProductSearchDialog. When
 * valueBusinessVertical names Cables, Wires or PP & Flexibles, it also adds four cascading
 * dropdowns: Core, Square MM, Color and UOM Description. Their options come from server lookups
 * sent through ClientConstants.NETWORK_UTIL. Each lookup builds a fresh DrateTorPost carrying the
 * shipTo, billTo, user title and businessVertical captured at construction, and its reply reaches
 * handleResponse, which refills the matching dropdown. receiverAction drives the cascade: a new
 * selection loads the next dropdown and resets those below it, and later lookups read the current
 * Core and Square MM back from their text views. onCreateView expects the full constructor to have
 * set searchBy, valueBusinessVertical and the search dialog.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.form.Form;
import app.form.FormElement;
import app.dratetor.draw.DrateTorRenderer;
import app.remote.codec.StructBootstrap;
import app.util2.ProductSearchDialog;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWDropdownPopup;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWRadioGroup;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class SearchProducts extends XMWFragment {

    /**
     * Supplies the search button added in onCreateView, which receives the opening form's post and
     * the four dropdown text views.
     */
    ProductSearchDialog searchFieldUtilsRowElements;
    DrateTorRenderer drateTorDraw;
    Form drateTor;
    ArrayList<String> drateTorData;
    FormElement drateTorElement;
    /**
     * Starts as the post of the form that opened the screen and is replaced by each lookup's own
     * request.
     */
    DrateTorPost drateTorPost;
    /**
     * Search modes passed to splitSearchGroups to build the radio group's keys and labels.
     */
    String searchBy;
    String masterValueMapping;
    /**
     * Sent with every lookup. It stays empty when dependentValueMap is null and becomes null when
     * the map has no BUSINESS_VERTICAL key.
     */
    String businessVertical = "";
    HashMap<String, String> dependentValueMap;
    /**
     * Decides in onCreateView whether the four dropdowns are shown, and must not be null there.
     */
    String valueBusinessVertical;
    /**
     * Supplies getMainTitle, which is sent as USERNAME in every lookup.
     */
    ListScreenState singleTon;
    // layout that holds the search field, radio group and dropdowns
    XMWLinearLayout linearLayout;
    XMWActivity activity;

    View prevRow;
    /**
     * Found in onCreateView only for the dropdown business verticals and null otherwise.
     * receiverAction and handleResponse both work on them.
     */
    XMWDropdown dropDownCore, dropDownColor, dropDownSqMM, dropDownUomDesc;
    XMWRadioGroup radioGroup;
    public final String SEARCH_TEXT_FIELD_ID = "SEARCH_TEXT_FIELD_ID";
    public final String SEARCH_BY = "SEARCH_BY";
    public static String SEARCH_TEXT_FIELD_KEY = "SEARCH_TEXT_FIELD_KEY";
    public static final String SEARCH_TEXT = "SEARCH_TEXT";
    /**
     * Right-hand text views of the dropdowns. The lookups read the current Core and Square MM from
     * these rather than from stored selections.
     */
    TextView textViewCore, textViewColor, textViewSqMM, textViewUomDesc;
    /**
     * Clickable right-hand areas of the dropdowns. Their click listener opens the option popup and
     * is removed whenever a dropdown is reset.
     */
    LinearLayout layoutRightSideDropDownCore, layoutRightSideDropDownColor, layoutRightSideDropDownSqMM, layoutRightSideDropDownUomDesc;
    PreferenceStore sharedPrefMedi;
    /**
     * Copied from the opening form's post in the constructor and reused unchanged by every lookup.
     */
    String shipTo, billTo;

    public SearchProducts() {

    }

    /**
     * Stores the search dialog, form objects and filter values for onCreateView and the lookups,
     * and derives businessVertical, shipTo and billTo from them.
     */
    public SearchProducts(ProductSearchDialog searchFieldUtilsRowElements, String searchBy, String masterValueMapping,
                          ArrayList<FormElement> radioElements, HashMap<String, String> dependentValueMap, DrateTorRenderer drateTorDraw, Form drateTor,
                          ArrayList<String> drateTorData, FormElement drateTorElement, DrateTorPost drateTorPost, String valueBusinessVertical) {
        this.searchFieldUtilsRowElements = searchFieldUtilsRowElements;
        this.drateTorDraw = drateTorDraw;
        this.drateTor = drateTor;
        this.drateTorData = drateTorData;
        this.drateTorElement = drateTorElement;
        this.drateTorPost = drateTorPost;
        this.searchBy = searchBy;
        this.masterValueMapping = masterValueMapping;
        this.dependentValueMap = dependentValueMap;
        this.valueBusinessVertical = valueBusinessVertical;

        if (dependentValueMap != null)
            businessVertical = dependentValueMap.get("BUSINESS_VERTICAL");

        // Read before any network call replaces the drateTorPost field, so every later dropdown
        // request reuses the SHIP_TO and BILL_TO of the form that opened this screen. The passed
        // drateTorPost must not be null.
        shipTo = (String) drateTorPost.getPostData().get("SHIP_TO");
        billTo = (String) drateTorPost.getPostData().get("BILL_TO");
        singleTon = ListScreenState.getInstance();
    }

    /**
     * Returns a one-element array holding only defaultValue, so each dropdown is first drawn with
     * just its placeholder until a lookup fills it; for example, CORE with Select Core gives
     * {Select Core}.
     */
    private String[] getArrayKey(String dependentKey, String defaultValue) {
        DrateTorRenderer.getMasterOptions("", dependentKey);
        return new String[]{defaultValue};
    }

    /**
     * Gives the same result as getArrayKey, so the placeholder alone serves as both key and label.
     */
    private String[] getArrayValues(String dependentKey, String defaultValue) {
        DrateTorRenderer.getMasterOptions("", dependentKey);
        return new String[]{defaultValue};
    }

    /**
     * Requests the colors available for the Core shown in textViewCore and the given Square MM,
     * and the reply refills the Color dropdown through handleResponse.
     */
    private void networkCallColor(String SQAUREMM) {
        // The handler is created on the calling thread, so the reply is handled on that thread's
        // looper; the Color tag makes handleResponse pick the Color dropdown.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleResponse(msg, "Color");
            }
        };

        // Replaces the field with this lookup request, so the form's original post is no longer
        // held.
        drateTorPost = new DrateTorPost();
        drateTorPost.setDocId("COLORS_BY_WNC_CORE_SQAUREMM");
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());

        // SEARCH_TEXT is empty and SEARCH_BY is fixed to SBN for every cascade lookup, so only the
        // filter keys below narrow the result.
        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBN");
        drateTorPost.getPostData().put("CORE", textViewCore.getText().toString());
        drateTorPost.getPostData().put("SQAUREMM", SQAUREMM);
        drateTorPost.getPostData().put("SHIP_TO", shipTo);
        drateTorPost.getPostData().put("BILL_TO", billTo);
        drateTorPost.getPostData().put("USERNAME", singleTon.getMainTitle());
        drateTorPost.getPostData().put("BUSINESS_VERTICAL", businessVertical);
        Log.e("SearchProduct", "networkCallColor request = " + drateTorPost.toJson());

        // The reply goes to handler, where a what of 1 carries the records and a what of 0 is only
        // logged.
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION", drateTorPost, activity, XmwcsConstant.SERVICE_URL, handler);
    }

    /**
     * First step of the cascade, sent once from onCreateView. It asks for all Core values using
     * only the shared filters, with no dependent key.
     */
    private void networkCallCore() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleResponse(msg, "Core");
            }
        };

        drateTorPost = new DrateTorPost();
        drateTorPost.setDocId("CORES_BY_CAT_TREE");
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());

        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBN");
        drateTorPost.getPostData().put("SHIP_TO", shipTo);
        drateTorPost.getPostData().put("BILL_TO", billTo);
        drateTorPost.getPostData().put("USERNAME", singleTon.getMainTitle());
        drateTorPost.getPostData().put("BUSINESS_VERTICAL", businessVertical);
        Log.e("SearchProducts", "networkCallCore request = " + drateTorPost.toJson());
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION", drateTorPost, activity, XmwcsConstant.SERVICE_URL, handler);
    }

    /**
     * Asks for the Square MM values for the given Core; receiverAction calls it when a real Core
     * is chosen.
     */
    private void networkCallSqMM(String CORE) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleResponse(msg, "SQMM");
            }
        };

        drateTorPost = new DrateTorPost();
        drateTorPost.setDocId("SQAUREMM_BY_WNC_CORE");
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());

        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBN");
        drateTorPost.getPostData().put("CORE", CORE);
        drateTorPost.getPostData().put("SHIP_TO", shipTo);
        drateTorPost.getPostData().put("BILL_TO", billTo);
        drateTorPost.getPostData().put("USERNAME", singleTon.getMainTitle());
        drateTorPost.getPostData().put("BUSINESS_VERTICAL", businessVertical);
        Log.e("SearchProduct", "networkCallSqMM request = " + drateTorPost.toJson());
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION", drateTorPost, activity, XmwcsConstant.SERVICE_URL, handler);
    }


    /**
     * Last step of the cascade, asking for UOM descriptions that match the Core and Square MM
     * shown in their text views and the given color.
     */
    private void networkCallUomDesc(String color) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleResponse(msg, "UomDesc");
            }
        };

        drateTorPost = new DrateTorPost();
        drateTorPost.setDocId("UOMDESC_BY_WNC_CORE_SQAUREMM_COLOR");
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());
        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBN");
        // These values are whatever the dropdowns currently display, so Core and Square MM must
        // already be chosen when Color changes.
        drateTorPost.getPostData().put("CORE", textViewCore.getText().toString());
        drateTorPost.getPostData().put("SQAUREMM", textViewSqMM.getText().toString());
        drateTorPost.getPostData().put("COLOR", color);
        drateTorPost.getPostData().put("SHIP_TO", shipTo);
        drateTorPost.getPostData().put("BILL_TO", billTo);
        drateTorPost.getPostData().put("USERNAME", singleTon.getMainTitle());
        drateTorPost.getPostData().put("BUSINESS_VERTICAL", businessVertical);
        Log.e("SearchProduct", "networkCallColor request = " + drateTorPost.toJson());

        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION", drateTorPost, activity, XmwcsConstant.SERVICE_URL, handler);
    }


    /**
     * Shrinks a dropdown to its placeholder alone and selects it. It also removes the click
     * listener, so no popup of stale options can open until a lookup refills the dropdown.
     */
    private void resetDropdown(XMWDropdown dropDownColor, LinearLayout layoutRightSideDropDownColor, String text) {
        String[] textArr = {text};
        layoutRightSideDropDownColor.setOnClickListener(null);
        dropDownColor.configureAgain(activity, textArr, textArr, false);
        dropDownColor.setSelectedItemsIndex(0);
        dropDownColor.configureSelectedItem();
        dropDownColor.setDisable(false);
    }

    /**
     * Rebuilds a dropdown from lookup records, putting the placeholder first and then the first
     * column of each record.
     */
    private void setDropDownValues(ArrayList<ArrayList<String>> searchRecordList, String text, XMWDropdown dropDownColor,
                                   LinearLayout layoutRightSideDropDownColor) {
        // One extra slot holds the placeholder; two records [[1.5],[2.5]] with Select Square MM
        // give {Select Square MM, 1.5, 2.5}. A record with no columns throws here, and
        // handleResponse catches the exception.
        String[] viewIds = new String[searchRecordList.size() + 1];
        viewIds[0] = text;

        for (int i = 0; i < searchRecordList.size(); i++)
            viewIds[i + 1] = searchRecordList.get(i).get(0);

        final String[] displayItems = viewIds;

        // One popup is made per refill and shared by the dropdown configuration and the click
        // listener below.
        XMWDropdownPopup popup = new XMWDropdownPopup(activity);


        layoutRightSideDropDownColor.setOnClickListener(null);
        dropDownColor.configureAgainSearchProducts(activity, displayItems, displayItems, false, popup);
        // Index 0 is the placeholder, so a refilled dropdown shows no chosen value.
        dropDownColor.setSelectedItemsIndex(0);
        dropDownColor.configureSelectedItemSearchProducts(activity);
        dropDownColor.setDisable(false);


        layoutRightSideDropDownColor.setOnClickListener(null);


        // Null entries become a single space, which receiverAction's Core branch treats as no
        // selection.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < displayItems.length; i++) {
            if (displayItems[i] == null) {
                list.add(" ");
            } else {
                if (displayItems[i] == null) {
                    continue;
                } else {
                    list.add(displayItems[i]);
                }
            }
        }
        // Maps each list position to its item. It is built once per refill and shared by every
        // popup opened from this listener.
        final HashMap<Integer, String> indexMap = createHashmap(list);

        // Each click rebuilds the list from displayItems and opens the popup with it, passing 0
        // and the shared index map.
        layoutRightSideDropDownColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < displayItems.length; i++) {
                    if (displayItems[i] == null) {
                        list.add(" ");
                    } else {
                        if (displayItems[i] == null) {
                            continue;
                        } else {
                            list.add(displayItems[i]);
                        }
                    }
                }
                popup.showPopupListSearchProducts(list, 0, indexMap);
            }
        });

    }

    /**
     * Maps each position to its item in list order, so duplicate items keep separate keys and an
     * empty list gives an empty map.
     */
    public HashMap<Integer, String> createHashmap(List<String> myDataset) {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (int i = 0; i < myDataset.size(); i++) {
            map.put(i, myDataset.get(i));

        }
        return map;
    }

    /**
     * Called from the lookup handlers. fieldName is Core, Color, SQMM or UomDesc and picks which
     * dropdown and placeholder to refill.
     */
    public void handleResponse(Message msg, String fieldName) {
        ArrayList<ArrayList<String>> searchRecordList;
        try {
            // what == 0 is a failed or empty lookup and is only logged.
            // what == 1 fills a dropdown. Any other value is ignored.
            if (msg.what == 0) {
                Log.e("SearchProducts", "lookup returned no result for " + fieldName);
            } else if (msg.what == 1) {
                // A what of 1 must carry a StructBootstrap wrapping a SearchRequest. A wrong type,
                // a null record list or a null dropdown throws, and the catch below prints the
                // exception.
                StructBootstrap db = (StructBootstrap) msg.obj;
                SearchRequest searchRequest = (SearchRequest) db.getResponseData();
                searchRecordList = searchRequest.getSearchRecord();
                Log.e("@@@@@@@@", "searchRecordList size = " + searchRecordList.size());
                LinearLayout layoutRightSideDropDownColor;
                XMWDropdown dropDownColor;
                String text;

                if (fieldName.equals("Core")) {
                    text = "Select Core";
                    dropDownColor = dropDownCore;
                    layoutRightSideDropDownColor = layoutRightSideDropDownCore;
                } else if (fieldName.equals("Color")) {
                    text = "Select Color";
                    dropDownColor = this.dropDownColor;
                    layoutRightSideDropDownColor = this.layoutRightSideDropDownColor;
                } else if (fieldName.equals("SQMM")) {
                    text = "Select Square MM";
                    dropDownColor = dropDownSqMM;
                    layoutRightSideDropDownColor = layoutRightSideDropDownSqMM;
                } else if (fieldName.equals("UomDesc")) {
                    text = "Select UOM Description";
                    dropDownColor = dropDownUomDesc;
                    layoutRightSideDropDownColor = layoutRightSideDropDownUomDesc;
                } else {
                    // An unknown field name refills nothing.
                    return;
                }

                setDropDownValues(searchRecordList, text, dropDownColor, layoutRightSideDropDownColor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DashBoardActivity, or this cast fails; every view and network call in
        // this class uses activity.
        activity = (DashBoardActivity) getActivity();
        sharedPrefMedi = PreferenceStore.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, and the returned view becomes the fragment's root.
        View rootView = inflater.inflate(R.layout.layout_search_products, null);
        linearLayout = rootView.findViewById(R.id.main_linearss);

        ClientConstants.COMPONET_DRAW.addHeadline(activity, linearLayout, activity.getResources().getString(R.string.search));
        ClientConstants.COMPONET_DRAW.addSearchBox(activity, linearLayout, null, SEARCH_TEXT_FIELD_ID,
                activity.getResources().getString(R.string.search), null, true, "", "", 0);

        //Groups
        ProductSearchDialog productSearchDialog = new ProductSearchDialog();
        // splitSearchGroups returns keys at index 0 and display labels at index 1, both as String
        // arrays, which matches the casts below.
        Object[] groups = productSearchDialog.splitSearchGroups(searchBy);
        String[] keys = (String[]) groups[0];
        String[] displayItems = (String[]) groups[1];

        ClientConstants.COMPONET_DRAW.addRadioGroup(activity, linearLayout, SEARCH_BY,
                "", displayItems, keys, true, "");

        // Found again by the same SEARCH_BY tag it was added with.
        radioGroup = linearLayout.findViewWithTag(SEARCH_BY);

        // Only these verticals get the cascading dropdowns. The match is by substring, so any
        // value that contains one of these words qualifies.
        if (valueBusinessVertical.contains("Cables") || valueBusinessVertical.contains("Wires")
                || valueBusinessVertical.contains("PP & Flexibles")) {

            String[] coreValues = getArrayKey("CORE", "Select Core");
            String[] coreKeys = getArrayValues("CORE", "Select Core");

            String[] colorValues = getArrayKey("COLOR", "Select Color");
            String[] colorKeys = getArrayValues("COLOR", "Select Color");

            String[] sqMMValues = getArrayKey("SQAUREMM", "Select Square MM");
            String[] sqMMKeys = getArrayValues("SQAUREMM", "Select Square MM");

            String[] uomDescValues = getArrayKey("UOMDESC", "Select UOM Description");
            String[] uomDescKeys = getArrayValues("UOMDESC", "Select UOM Description");


            // The dropdowns are added in display order Core, Square MM, Color and UOM Description.
            // Each gets a tag so it can be found below and recognised in receiverAction.
            ClientConstants.COMPONET_DRAW.addDropdown2(activity, linearLayout, coreValues, "CORE_SEARCH_PRODUCTS",
                    "", coreKeys, null, false, 0, false);

            ClientConstants.COMPONET_DRAW.addDropdown2(activity, linearLayout, sqMMValues, "SQ_MM_SEARCH_PRODUCTS",
                    "", sqMMKeys, null, false, 0, false);

            ClientConstants.COMPONET_DRAW.addDropdown2(activity, linearLayout, colorValues, "COLOR_SEARCH_PRODUCTS",
                    "", colorKeys, null, false, 0, false);

            ClientConstants.COMPONET_DRAW.addDropdown2(activity, linearLayout, uomDescValues, "UOM_DESC_SEARCH_PRODUCTS",
                    "", uomDescKeys, null, false, 0, false);

            dropDownCore = linearLayout.findViewWithTag("CORE_SEARCH_PRODUCTS");
            dropDownColor = linearLayout.findViewWithTag("COLOR_SEARCH_PRODUCTS");
            dropDownSqMM = linearLayout.findViewWithTag("SQ_MM_SEARCH_PRODUCTS");
            dropDownUomDesc = linearLayout.findViewWithTag("UOM_DESC_SEARCH_PRODUCTS");

            // Each dropdown's right side holds the text view showing its selection, and clicking
            // that area opens the popup.
            layoutRightSideDropDownCore = dropDownCore.findViewById(R.id.rightSide);
            textViewCore = layoutRightSideDropDownCore.findViewById(R.id.rightTextView);

            layoutRightSideDropDownColor = dropDownColor.findViewById(R.id.rightSide);
            textViewColor = layoutRightSideDropDownColor.findViewById(R.id.rightTextView);

            layoutRightSideDropDownSqMM = dropDownSqMM.findViewById(R.id.rightSide);
            textViewSqMM = layoutRightSideDropDownSqMM.findViewById(R.id.rightTextView);

            layoutRightSideDropDownUomDesc = dropDownUomDesc.findViewById(R.id.rightSide);
            textViewUomDesc = layoutRightSideDropDownUomDesc.findViewById(R.id.rightTextView);

            // Called before networkCallCore on purpose. The button receives the constructor's
            // drateTorPost, which the network calls then replace in the field but not in the
            // button.
            searchFieldUtilsRowElements.addSearchButton(activity, linearLayout, masterValueMapping, dependentValueMap, drateTorPost, textViewCore,
                    textViewColor, textViewSqMM, textViewUomDesc, shipTo, billTo);
            // Fills only the Core dropdown; the other three keep their placeholders until
            // receiverAction loads them.
            networkCallCore();
        } else
            searchFieldUtilsRowElements.addSearchButton(activity, linearLayout, masterValueMapping, dependentValueMap, drateTorPost, null, null,
                    null, null, shipTo, billTo);

        activity.getSupportActionBar().setTitle("");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.getSupportActionBar().setTitle("");

    }

    /**
     * Reloads or resets the dropdowns that depend on the one whose selection changed.
     *
     * @param keyLob selected value
     * @param tagKey tag of the dropdown that changed
     */
    public void receiverAction(String keyLob, String tagKey) {
        // Each branch loads the dropdown just below the changed one and resets those further down.
        // A change to any other tag, including the UOM dropdown, does nothing.
        Log.e("SearchProducts", "receiverAction....................");
        Log.e("SearchProducts", "onReceive- keyLob = " + keyLob);
        if (tagKey.equals("CORE_SEARCH_PRODUCTS")) {
            // Core counts as unselected when it is empty, the placeholder, the text Null, or the
            // single space used for null options. Only the Core branch checks these extra forms.
            if (TextUtils.isEmpty(keyLob) || keyLob.equals("Select Core") || keyLob.equals("Null") || keyLob.equals(" ")) {
                resetDropdown(dropDownSqMM, layoutRightSideDropDownSqMM, "Select Square MM");
            } else
                networkCallSqMM(keyLob);

            // Color and UOM are always reset because their options depend on the Core, while a
            // real Core reloads only Square MM.
            resetDropdown(dropDownColor, layoutRightSideDropDownColor, "Select Color");
            resetDropdown(dropDownUomDesc, layoutRightSideDropDownUomDesc, "Select UOM Description");
        } else if (tagKey.equals("SQ_MM_SEARCH_PRODUCTS")) {
            // keyLob must not be null here, and any value other than the placeholder loads the
            // colors for that Square MM.
            if (!keyLob.equals("Select Square MM")) {
                networkCallColor(keyLob);
            } else {
                resetDropdown(dropDownColor, layoutRightSideDropDownColor, "Select Color");
            }
            resetDropdown(dropDownUomDesc, layoutRightSideDropDownUomDesc, "Select UOM Description");
        } else if (tagKey.equals("COLOR_SEARCH_PRODUCTS")) {
            if (!keyLob.equals("Select Color")) {
                // Returns before the reset below, so the UOM dropdown is not reset while its new
                // options are requested, and the reply replaces them.
                networkCallUomDesc(keyLob);
                return;
            }
            resetDropdown(dropDownUomDesc, layoutRightSideDropDownUomDesc, "Select UOM Description");
        }
    }


}
