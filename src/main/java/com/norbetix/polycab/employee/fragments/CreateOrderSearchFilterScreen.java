/*
 * Builds a cascading product filter with four dropdowns (core, square MM, color, UOM description)
 * and a search button. onCreateView builds the views and loads only the core options. Each later
 * selection reaches receiverAction, which requests the next level's options and resets the levels
 * below it. Each lookup's Handler passes its reply to handleResponse, which fills the matching
 * dropdown through setDropDownValues. The search button sends every non-placeholder selection,
 * plus the category node, ship-to, bill-to and business vertical, and shows the rows in a
 * ProductSearchDialog or a no-records dialog. Later requests read earlier choices back from the
 * dropdowns' text views, so the steps must run in order.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.util.PreferenceStore;
import app.util.ListScreenState;
import app.util.AppUtils;
import app.form.Form;
import app.remote.codec.StructBootstrap;
import app.util2.ProductSearchDialog;
import app.util2.XmwUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWDropdownPopup;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CreateOrderSearchFilterScreen extends XMWFragment {

    XMWActivity activity;
    ListScreenState singleTon;
    PreferenceStore sharedPrefMedi;

    Form drateTor;
    /**
     * Holds the request most recently built by any of the network methods; each one replaces it
     * with a new object before filling it.
     */
    DrateTorPost drateTorPost;

    TextView headline;
    LinearLayout layoutRightSideDropDownCore,layoutRightSideDropDownColor,layoutRightSideDropDownSqMM,layoutRightSideDropDownUomDesc;
    TextView textViewCore,textViewColor,textViewSqMM,textViewUomDesc;
    XMWDropdown dropDownCore,dropDownColor,dropDownSqMM,dropDownUomDesc;
    Button buttonSearch;

    /**
     * Supplies the four category keys that every request reads with getString; a missing key
     * throws JSONException inside each request builder.
     */
    JSONObject polycabCatNode;
    String businessVertical = "";
    String jsonStringCatNodeObject;
    String shipTo;
    String billTo;

    XMWLinearLayout linearLayout;
    /**
     * Holds the last dialog this screen showed; the next search reply dismisses it before showing
     * anything new.
     */
    XMWDialog dialog = null;

    /**
     * Receives the request, the reply and the flattened rows when a search returns at least one
     * record.
     */
    ProductSearchDialog searchFieldUtilsRowElements;

    /**
     * Stores the inputs that every lookup and the final search copy into their post data; none of
     * them are read until onCreateView runs.
     */
    public CreateOrderSearchFilterScreen(JSONObject polycabCatNode,String businessVertical, Form drateTor,ProductSearchDialog searchFieldUtilsRowElements, String shipTo, String billTo){
        this.polycabCatNode = polycabCatNode;
        this.businessVertical = businessVertical;
        this.drateTor = drateTor;
        this.searchFieldUtilsRowElements = searchFieldUtilsRowElements;
        this.shipTo = shipTo;
        this.billTo = billTo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DashBoardActivity, because any other activity makes this cast throw a
        // ClassCastException.
        activity = (DashBoardActivity) getActivity();
        singleTon = ListScreenState.getInstance();
        sharedPrefMedi = PreferenceStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_order_search_filter_screen, container, false);
        // The order matters: addComponents adds to the layout found here, and networkCallCore
        // fills the dropdown that addComponents creates.
        inflateScreen(v);
        addComponents();
        setTypeFace();
        // Only the first level is fetched up front; square MM, color and UOM stay on their
        // placeholders until a selection calls receiverAction.
        networkCallCore();

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                networkCallSearchAction();

            }
        });

        return v;
    }

    private void inflateScreen(View v) {
        headline = (TextView) v.findViewById(R.id.headline);
        linearLayout = (XMWLinearLayout) v.findViewById(R.id.layout);
        buttonSearch = (Button) v.findViewById(R.id.button_search);
    }

    private void addComponents() {
        String coreWithSelectCompList[] = AppUtils.asSingleArray("CORE","Select Core");
        String coreWithSelectCompListCopy[] = AppUtils.asSingletonArray("CORE","Select Core");
        String colorWithSelectCompList[] = AppUtils.asSingleArray("COLOR","Select Color");
        String colorWithSelectCompListCopy[] = AppUtils.asSingletonArray("COLOR","Select Color");
        String sqMMWithSelectCompList[] = AppUtils.asSingleArray("SQAUREMM","Select Square MM");
        String sqMMWithSelectCompListCopy[] = AppUtils.asSingletonArray("SQAUREMM","Select Square MM");
        String uomDescWithSelectCompList[] = AppUtils.asSingleArray("UOMDESC","Select UOM Description");
        String uomDescWithSelectCompListCopy[] = AppUtils.asSingletonArray("UOMDESC","Select UOM Description");

        // The dropdowns are added in cascade order (core, square MM, color, UOM), and
        // receiverAction switches on these same tag strings.
        ClientConstants.COMPONET_DRAW.addDropdown2(activity,linearLayout,coreWithSelectCompList,"CORE_ADD_PRODUCTS","",coreWithSelectCompListCopy,null,false,0,false);
        ClientConstants.COMPONET_DRAW.addDropdown2(activity,linearLayout,sqMMWithSelectCompList,"SQ_MM_ADD_PRODUCTS","",sqMMWithSelectCompListCopy,null,false,0,false);
        ClientConstants.COMPONET_DRAW.addDropdown2(activity,linearLayout,colorWithSelectCompList,"COLOR_ADD_PRODUCTS","",colorWithSelectCompListCopy,null,false,0,false);
        ClientConstants.COMPONET_DRAW.addDropdown2(activity,linearLayout,uomDescWithSelectCompList,"UOM_DESC_ADD_PRODUCTS","",uomDescWithSelectCompListCopy,null,false,0,false);

        // Finds the dropdowns again by the tags given above; a tag that does not match returns
        // null, and the next lines then throw.
        dropDownCore = (XMWDropdown) linearLayout.findViewWithTag("CORE_ADD_PRODUCTS");
        dropDownColor = (XMWDropdown) linearLayout.findViewWithTag("COLOR_ADD_PRODUCTS");
        dropDownSqMM = (XMWDropdown) linearLayout.findViewWithTag("SQ_MM_ADD_PRODUCTS");
        dropDownUomDesc = (XMWDropdown) linearLayout.findViewWithTag("UOM_DESC_ADD_PRODUCTS");

        // Each rightSide layout is the tap target that setDropDownValues wires to its popup, and
        // each rightTextView shows the current choice that later requests read back.
        layoutRightSideDropDownCore = (LinearLayout) dropDownCore.findViewById(R.id.rightSide);
        textViewCore = (TextView) layoutRightSideDropDownCore.findViewById(R.id.rightTextView);
        layoutRightSideDropDownColor = (LinearLayout) dropDownColor.findViewById(R.id.rightSide);
        textViewColor = (TextView) layoutRightSideDropDownColor.findViewById(R.id.rightTextView);
        layoutRightSideDropDownSqMM = (LinearLayout) dropDownSqMM.findViewById(R.id.rightSide);
        textViewSqMM = (TextView) layoutRightSideDropDownSqMM.findViewById(R.id.rightTextView);
        layoutRightSideDropDownUomDesc = (LinearLayout) dropDownUomDesc.findViewById(R.id.rightSide);
        textViewUomDesc = (TextView) layoutRightSideDropDownUomDesc.findViewById(R.id.rightTextView);
    }

    private void setTypeFace(){
        headline.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        buttonSearch.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
    }

    private void networkCallCore(){
        // new Handler() binds to the looper of the calling thread, so handleResponse runs on that
        // thread when the reply arrives.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String mainModel = "Core";
                handleResponse(msg,mainModel);
            }
        };

        try {
            // drateTorPost is a shared field and each request replaces it.
            drateTorPost = new DrateTorPost();
            drateTorPost.setDocId("CORES_BY_CAT_TREE");
            drateTorPost.setModuleId(ClientVariable.currentModuleContext());
            drateTorPost.getPostData().put("SEARCH_TEXT","");
            drateTorPost.getPostData().put("SEARCH_BY","SBN");
            // If a category key is missing, getString throws here and the puts after it are
            // skipped. For example, with no "secondaryItemCategory", SHIP_TO, BILL_TO,
            // BUSINESS_VERTICAL and USERNAME are never added, yet the request is still sent below.
            drateTorPost.getPostData().put("PRY_ITEMCATEGORY", polycabCatNode.getString("primaryCategory"));
            drateTorPost.getPostData().put("PRY_SUBITEMCATEGORY", polycabCatNode.getString("primarySubCategory"));
            drateTorPost.getPostData().put("SECOND_ITEMCATEGORY", polycabCatNode.getString("secondaryItemCategory"));
            drateTorPost.getPostData().put("SECOND_SUBITEMCATEGORY", polycabCatNode.getString("secondaryItemSubCategory"));
            drateTorPost.getPostData().put("SHIP_TO",shipTo);
            drateTorPost.getPostData().put("BILL_TO",billTo);
            drateTorPost.getPostData().put("BUSINESS_VERTICAL",businessVertical);
            drateTorPost.getPostData().put("USERNAME",singleTon.getMainTitle());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("CreateOrderSearchFilterScreen", "networkCallCore request = " + drateTorPost.toJson());
        // The reply goes to the handler above, and its "Core" label routes it to dropDownCore.
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION",drateTorPost, activity, XmwcsConstant.SERVICE_URL,handler);

    }

    /**
     * Receives the chosen core straight from receiverAction and sends it as CORE.
     */
    private void networkCallSqMM(String core){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String mainModel = "SQMM";
                handleResponse(msg,mainModel);
            }
        };

        try {
            drateTorPost = new DrateTorPost();
            drateTorPost.setDocId("SQAUREMM_BY_WNC_CORE");
            drateTorPost.setModuleId(ClientVariable.currentModuleContext());
            drateTorPost.getPostData().put("SEARCH_TEXT","");
            drateTorPost.getPostData().put("SEARCH_BY","SBN");
            drateTorPost.getPostData().put("CORE", core);
            drateTorPost.getPostData().put("PRY_ITEMCATEGORY", polycabCatNode.getString("primaryCategory"));
            drateTorPost.getPostData().put("PRY_SUBITEMCATEGORY", polycabCatNode.getString("primarySubCategory"));
            drateTorPost.getPostData().put("SECOND_ITEMCATEGORY", polycabCatNode.getString("secondaryItemCategory"));
            drateTorPost.getPostData().put("SECOND_SUBITEMCATEGORY", polycabCatNode.getString("secondaryItemSubCategory"));
            drateTorPost.getPostData().put("SHIP_TO",shipTo);
            drateTorPost.getPostData().put("BILL_TO",billTo);
            drateTorPost.getPostData().put("BUSINESS_VERTICAL",businessVertical);
            drateTorPost.getPostData().put("USERNAME",singleTon.getMainTitle());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("CreateOrderSearchFilterScreen", "networkCallSqMM request = " + drateTorPost.toJson());
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION",drateTorPost, activity, XmwcsConstant.SERVICE_URL,handler);

    }

    private void networkCallColor(String sqMM){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String mainModel = "Color";
                handleResponse(msg,mainModel);
            }
        };

        try {
            drateTorPost = new DrateTorPost();
            drateTorPost.setDocId("COLORS_BY_WNC_CORE_SQAUREMM");
            drateTorPost.setModuleId(ClientVariable.currentModuleContext());
            drateTorPost.getPostData().put("SEARCH_TEXT","");
            drateTorPost.getPostData().put("SEARCH_BY","SBN");
            // The core comes from the core dropdown's visible text, so that dropdown must still
            // show the chosen core when the square MM selection arrives.
            drateTorPost.getPostData().put("CORE", textViewCore.getText().toString());
            drateTorPost.getPostData().put("SQAUREMM",sqMM);
            drateTorPost.getPostData().put("PRY_ITEMCATEGORY", polycabCatNode.getString("primaryCategory"));
            drateTorPost.getPostData().put("PRY_SUBITEMCATEGORY", polycabCatNode.getString("primarySubCategory"));
            drateTorPost.getPostData().put("SECOND_ITEMCATEGORY", polycabCatNode.getString("secondaryItemCategory"));
            drateTorPost.getPostData().put("SECOND_SUBITEMCATEGORY", polycabCatNode.getString("secondaryItemSubCategory"));
            drateTorPost.getPostData().put("SHIP_TO",shipTo);
            drateTorPost.getPostData().put("BILL_TO",billTo);
            drateTorPost.getPostData().put("BUSINESS_VERTICAL",businessVertical);
            drateTorPost.getPostData().put("USERNAME",singleTon.getMainTitle());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("CreateOrderSearchFilterScreen", "networkCallColor request = " + drateTorPost.toJson());
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION",drateTorPost, activity, XmwcsConstant.SERVICE_URL,handler);
    }

    /**
     * Sends the chosen color from the argument, while core and square MM are read back from their
     * dropdowns' displayed text.
     */
    private void networkCallUomDesc(String lastClickedValue){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String mainModel = "UomDesc";
                handleResponse(msg,mainModel);
            }
        };

        try {
            drateTorPost = new DrateTorPost();
            drateTorPost.setDocId("UOMDESC_BY_WNC_CORE_SQAUREMM_COLOR");
            drateTorPost.setModuleId(ClientVariable.currentModuleContext());
            drateTorPost.getPostData().put("SEARCH_TEXT","");
            drateTorPost.getPostData().put("SEARCH_BY","SBN");
            drateTorPost.getPostData().put("CORE", textViewCore.getText().toString());
            drateTorPost.getPostData().put("SQAUREMM",textViewSqMM.getText().toString());
            drateTorPost.getPostData().put("COLOR", lastClickedValue);
            drateTorPost.getPostData().put("PRY_ITEMCATEGORY", polycabCatNode.getString("primaryCategory"));
            drateTorPost.getPostData().put("PRY_SUBITEMCATEGORY", polycabCatNode.getString("primarySubCategory"));
            drateTorPost.getPostData().put("SECOND_ITEMCATEGORY", polycabCatNode.getString("secondaryItemCategory"));
            drateTorPost.getPostData().put("SECOND_SUBITEMCATEGORY", polycabCatNode.getString("secondaryItemSubCategory"));
            drateTorPost.getPostData().put("SHIP_TO",shipTo);
            drateTorPost.getPostData().put("BILL_TO",billTo);
            drateTorPost.getPostData().put("BUSINESS_VERTICAL",businessVertical);
            drateTorPost.getPostData().put("USERNAME",singleTon.getMainTitle());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("CreateOrderSearchFilterScreen", "networkCallColor request = " + drateTorPost.toJson());
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION",drateTorPost, activity, XmwcsConstant.SERVICE_URL,handler);
    }

    private void networkCallSearchAction(){
        // Declared final so the handler can pass this exact request to the search dialog with the
        // reply.
        final DrateTorPost searchPost = new DrateTorPost();
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // 1: response received
                    if (msg.what == 1) {
                        // Dismisses any dialog from an earlier search before the new result is
                        // shown.
                        if (dialog!= null){
                            dialog.dismiss();
                        }
                        StructBootstrap boxStruct = (StructBootstrap) msg.obj;
                        SearchRequest searchRequest = (SearchRequest) boxStruct.getResponseData();
                        ArrayList<ArrayList<String>> typeList = searchRequest.getSearchRecord();
                        List<String> mList = makeListViewDataForSearch(typeList);
                        // An empty record list gives an empty list from makeListViewDataForSearch,
                        // so a search that matches nothing shows the no-records dialog with one OK
                        // button.
                        if (mList == null || mList.size() == 0){
                            dialog = new XMWDialog(activity);
                            dialog.setMessage(activity.getResources().getString(R.string.no_records));
                            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialog.dismiss();
                                }
                            };
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), okListener);
                            dialog.show();

                        } else {
                            // Passes the original request, the raw reply and the flattened display
                            // rows together, so the dialog can show the rows next to the request
                            // that produced them.
                            searchFieldUtilsRowElements.showSearchDialogWithCancel(activity,searchRequest,searchPost,mList);
                        }
                    }
                } catch (Exception e){
                    // Any failure here, such as an unexpected type in msg.obj, is only printed,
                    // and no dialog is shown; replies with a what other than 1 are ignored.
                    System.out.println("Error " + e.getMessage());
                }
            }
        };

        String valueOfCore = textViewCore.getText().toString();
        String valueOfColor = textViewColor.getText().toString();
        String valueOfSqMM = textViewSqMM.getText().toString();
        String valueOfUom = textViewUomDesc.getText().toString();

        // Also stores the search request in the shared field, so the field always holds the latest
        // request of any kind.
        drateTorPost = searchPost;
        drateTorPost.setDocId("MATERIAL_LOB_TREE_JDBC");
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());
        drateTorPost.getPostData().put("SEARCH_TEXT","");
        drateTorPost.getPostData().put("SEARCH_BY","SBN");
        drateTorPost.getPostData().put("USERNAME",singleTon.getMainTitle());
        drateTorPost.getPostData().put("BUSINESS_VERTICAL",businessVertical);
        drateTorPost.getPostData().put("SHIP_TO",shipTo);
        drateTorPost.getPostData().put("BILL_TO",billTo);
        // Only the category lookups are inside the try; a missing key skips the remaining category
        // puts but still adds the dropdown filters below.
        try {
            drateTorPost.getPostData().put("PRY_ITEMCATEGORY",polycabCatNode.getString("primaryCategory"));
            drateTorPost.getPostData().put("PRY_SUBITEMCATEGORY",polycabCatNode.getString("primarySubCategory"));
            drateTorPost.getPostData().put("SECOND_ITEMCATEGORY",polycabCatNode.getString("secondaryItemCategory"));
            drateTorPost.getPostData().put("SECOND_SUBITEMCATEGORY",polycabCatNode.getString("secondaryItemSubCategory"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A dropdown still on its placeholder, or blank, adds no filter. For example, core "3"
        // with color still on "Select Color" sends CORE=3 and no COLOR key.
        if (!valueOfCore.equals("Select Core") && !valueOfCore.equals("")) {
            drateTorPost.getPostData().put("CORE",textViewCore.getText().toString());
        }
        if (!valueOfColor.equals("Select Color") && !valueOfColor.equals("")) {
            drateTorPost.getPostData().put("COLOR",textViewColor.getText().toString());
        }
        if (!valueOfSqMM.equals("Select Square MM") && !valueOfSqMM.equals("")) {
            drateTorPost.getPostData().put("SQAUREMM",textViewSqMM.getText().toString());

        }
        if (!valueOfUom.equals("Select UOM Description") && !valueOfUom.equals("")) {
            drateTorPost.getPostData().put("UOMDESC",textViewUomDesc.getText().toString());
        }

        Log.e("CreateOrderSearchFilterScreen","networkCallSearchAction request = " + drateTorPost.toJson());
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION",drateTorPost, activity, XmwcsConstant.SERVICE_URL,handler);

    }

    /**
     * Fills a dropdown with the placeholder followed by the first column of each record. For
     * example, records [["2","a"],["3","b"]] with "Select Core" give items ["Select
     * Core","2","3"].
     */
    private void setDropDownValues(final ArrayList<ArrayList<String>> searchRecordList, String selectItem, final XMWDropdown dropdown, LinearLayout rightSideDropDown) {
        // first entry is the placeholder, followed by the first column of each record
        final String[] items = new String[searchRecordList.size() + 1];
        items[0] = selectItem;
        for (int i = 0; i < searchRecordList.size(); i++) {
            items[i+1] = searchRecordList.get(i).get(0);
        }

        final XMWDropdownPopup popup = new XMWDropdownPopup(activity);

        // Drops the previous tap listener while the dropdown is rebuilt; a new one is attached at
        // the end.
        rightSideDropDown.setOnClickListener(null);

        dropdown.configureAgainSearchProducts(activity, items, items, false, popup);
        // Index 0 is the placeholder, so a freshly filled dropdown always starts with nothing
        // chosen.
        dropdown.setSelectedItemsIndex(0);
        dropdown.configureSelectedItemSearchProducts(activity);
        dropdown.setDisable(false);

        // Null first columns become a single space so the popup gets no nulls; receiverAction
        // treats " " as no core choice.
        List<String> mList = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null){
                mList.add (" ");
            } else if (items[i] != null) {
                mList.add(items[i]);
            }
        }
        // Built once from the same list, so the keys 0..n match the popup rows by position.
        final HashMap<Integer, String> hashMap = createHashmap(mList);

        rightSideDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every tap from the same final items array, so it always matches the
                // hash map built above.
                List<String> mList = new ArrayList<String>();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] == null){
                        mList.add (" ");
                    } else if (items[i] != null) {
                        mList.add(items[i]);
                    }
                }
                popup.showPopupListSearchProducts(mList, 0, hashMap);
            }
        });
    }

    /**
     * Shrinks a dropdown to just its placeholder and drops the tap listener that setDropDownValues
     * attached, so tapping that row opens no list until the level above is chosen again.
     */
    private void resetDropdown(XMWDropdown dropdown, LinearLayout linearLayout, String plchldrSltItem) {
        String[] items = {plchldrSltItem};
        linearLayout.setOnClickListener(null);
        dropdown.configureAgain(activity, items, items, false);
        dropdown.setSelectedItemsIndex(0);
        dropdown.configureSelectedItem();
        dropdown.setDisable(false);
    }

    //helper method to convert List<String> to HashMap<Integer,String>
    public HashMap<Integer, String> createHashmap(List<String> list){
        HashMap<Integer, String> hashMap = new HashMap();//create a new HashMap object.
        // Keys follow list positions; for example, ["Select Core","2"] gives {0="Select Core",
        // 1="2"}.
        for(int i =0; i<list.size();i++){
            hashMap.put(i,list.get(i));//add the list elements into the Hashmap
        }
        return hashMap;
    }

    /**
     * Routes a lookup reply to the dropdown named by mainModel; a mainModel that matches none of
     * the four labels changes nothing.
     */
    public void handleResponse(Message msg, String mainModel) {

        try {

            // 0: request failed and is only logged, 1: response received
            if (msg.what == 0) {
                // A failed lookup only logs, so the target dropdown keeps its previous contents or
                // placeholder.
                Log.e("CreateOrderSearchFilterScreen", "lookup returned no result for " + mainModel);
            }
            else if (msg.what == 1) {

                StructBootstrap boxStruct = (StructBootstrap) msg.obj;
                SearchRequest searchRequest = (SearchRequest) boxStruct.getResponseData();

                // A reply with no records still calls setDropDownValues, which leaves the dropdown
                // with just its placeholder.
                ArrayList<ArrayList<String>> searchRecordList = searchRequest.getSearchRecord();
                Log.e("CreateOrderSearchFilterScreen", "searchRecordList size = " + searchRecordList.size());

                if (mainModel.equals("Core")) {
                    setDropDownValues(searchRecordList, "Select Core", dropDownCore, layoutRightSideDropDownCore);
                } else if (mainModel.equals("Color")) {
                    setDropDownValues(searchRecordList, "Select Color", dropDownColor, layoutRightSideDropDownColor);
                } else if (mainModel.equals("SQMM")) {
                    setDropDownValues(searchRecordList, "Select Square MM", dropDownSqMM, layoutRightSideDropDownSqMM);
                } else if (mainModel.equals("UomDesc")) {
                    setDropDownValues(searchRecordList, "Select UOM Description", dropDownUomDesc, layoutRightSideDropDownUomDesc);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a choice made in one of the tagged dropdowns: it loads the next level for that
     * choice and clears every level below it. For example, choosing core "3" sends
     * SQAUREMM_BY_WNC_CORE with CORE=3 and puts color and UOM back on their placeholders.
     */
    public void receiverAction(String s , String tag){

        Log.e("CreateOrderSearchFilterScreen", "receiverAction- keyLob = " + s);

        if (tag.equals("CORE_ADD_PRODUCTS")) {

            // For core, an empty string, the placeholder, "Null" and a single space all count as
            // no choice, so square MM is cleared instead of queried.
            if (TextUtils.isEmpty(s) || s.equals("Select Core") || s.equals("Null") || s.equals(" ")) {
                resetDropdown(dropDownSqMM,layoutRightSideDropDownSqMM,"Select Square MM");
            } else {
                networkCallSqMM(s);
            }

                // These resets run in both branches, because any core change makes the color and
                // UOM options out of date.
                resetDropdown(dropDownColor,layoutRightSideDropDownColor,"Select Color");
                resetDropdown(dropDownUomDesc,layoutRightSideDropDownUomDesc,"Select UOM Description");

        } else if (tag.equals("SQ_MM_ADD_PRODUCTS")) {

            // For square MM, only the exact placeholder counts as no choice; any other text, a
            // single space included, starts a color lookup.
            if (!s.equals("Select Square MM")){
                networkCallColor(s);
            } else {
                resetDropdown(dropDownColor,layoutRightSideDropDownColor,"Select Color");
            }

                // UOM is cleared whether or not a new color lookup starts, because its options
                // depend on square MM.
                resetDropdown(dropDownUomDesc,layoutRightSideDropDownUomDesc,"Select UOM Description");

        } else if (tag.equals("COLOR_ADD_PRODUCTS")) {

            // Choosing a color loads UOM options, and the placeholder clears them; no level sits
            // below UOM, so nothing else is reset.
            if (!s.equals("Select Color")){
                networkCallUomDesc(s);
            } else {
                resetDropdown(dropDownUomDesc,layoutRightSideDropDownUomDesc,"Select UOM Description");
            }

        }

    }



    /**
     * Turns each record row into one display string: every column but the last is followed by a
     * space, and the last is wrapped in parentheses. For example, ["P100","Wire","M"] becomes
     * "P100 Wire (M)", ["X"] becomes "(X)", and an empty row becomes "".
     */
    protected ArrayList makeListViewDataForSearch(ArrayList list) {
        ArrayList productCodeDescriptionList = new ArrayList<>();
        String product = "";
        for (int i = 0; i < list.size(); i++) {
            ArrayList resultFlds = (ArrayList) list.get(i);
            for (int fldsIndex = 0; fldsIndex < resultFlds.size(); fldsIndex++) {
                if (fldsIndex != resultFlds.size() - 1) {
                    product += resultFlds.get(fldsIndex) + " ";
                } else {
                    product += "(" + resultFlds.get(fldsIndex) + ")";
                }
            }
            productCodeDescriptionList.add(product);
            // Cleared after each row so one row's text does not carry into the next.
            product = "";
        }
        return productCodeDescriptionList;
    }

}
