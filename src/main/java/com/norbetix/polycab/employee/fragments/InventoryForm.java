/*
 * Requests option data for a form field through a SEARCH adapter call and loads the returned rows
 * into that field's component. getPlantValues builds a DrateTorPost from the field's master value
 * mapping and the current module, sends it through RequestManager with a progress indicator, and
 * receives the reply on a Handler that fills the component via setComponentData.
 * postLayoutInitialization runs after the layout exists, looks up the dropdown tagged
 * ORGANIZATION_NAME and keeps it in plantDD.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.remote.codec.StructBootstrap;
import app.form.FormElement;
import app.login.RequestManager;

import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class InventoryForm extends SimpleDrateTor{
    /**
     * Null until postLayoutInitialization finds a view tagged ORGANIZATION_NAME; it stays null
     * when the layout has none.
     */
    XMWDropdown plantDD = null;
    /**
     * The tag selects the FormElement whose master value mapping becomes the adapter id. The
     * element argument supplies the search map and the element type checked in the reply.
     */
    void getPlantValues(final String tag,FormElement element){
        final FormElement f = element;
        HashMap messageParams = element.getSearchMap();
        DrateTorPost searchPost = new DrateTorPost();
        searchPost.setAdapterType("SEARCH");
        searchPost.setAdapterId(((FormElement)drateTor.getElements().get(tag)).getMasterValueMapping());
        searchPost.setModuleId(ClientVariable.currentModuleContext());
        // Doc id choice: with no REQUEST_DEFAULT_VALUE key, the master value mapping is used. With
        // the key set to "TRUE" in any letter case, REQUEST_DOC_ID is used. With the key set to
        // anything else, no doc id is set.
        if (messageParams != null && messageParams.containsKey("REQUEST_DEFAULT_VALUE")){
            if(messageParams.get("REQUEST_DEFAULT_VALUE").toString().equalsIgnoreCase("TRUE")){
                searchPost.setDocId(messageParams.get("REQUEST_DOC_ID").toString());
            }
        }else{
            searchPost.setDocId(((FormElement)drateTor.getElements().get(tag)).getMasterValueMapping());
        }
        searchPost.setReportCacheRefresh("true");
        // The post always carries an empty SEARCH_TEXT, so no typed filter text is sent.
        searchPost.getPostData().put("SEARCH_TEXT", "");
        searchPost.getPostData().put("SEARCH_BY", "SBC");//Always  Search by SBC for this source of Search
        Log.e("InventoryForm", "networkCall plant data:....." + searchPost.toJson().toString());
        // The no-argument Handler binds to the calling thread's Looper, so the reply is handled on
        // that thread. Only msg.what == 1 is acted on.
        Handler serviceHandlerHandler = new Handler()
        {
            @Override
            public void handleMessage ( Message msg )
            {
                if (msg.what == 1) {
                    StructBootstrap structBootstrap = (StructBootstrap) msg.obj;
                    if (structBootstrap.getStatus().equals("SUCCESS")) {
                        SearchRequest searchRequest = (SearchRequest) structBootstrap.getResponseData();
                        ArrayList<ArrayList<String>> searchRecords = searchRequest.getSearchRecord();
                        // Multi-select and text field elements get no data from this reply; every
                        // other element type is filled from searchRecords under the given tag.
                        if (!f.getElementType().equalsIgnoreCase("MULTI_SELECT") && !f.getElementType().equalsIgnoreCase("TEXTFIELD")){
                            setComponentData(searchRecords,tag);
                        }
                    } else {
                        // Any status other than SUCCESS shows the server message as a long toast
                        // and leaves the component unchanged.
                        XMWToast.makeText(AppController.getInstance().getApplicationContext(), structBootstrap.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        RequestManager requestManager = new RequestManager();
        requestManager.sendRequestWithProgress("FOR_SEARCH",searchPost,activity, XmwcsConstant.SERVICE_URL,serviceHandlerHandler);
    }

    @Override
    public void postLayoutInitialization(View view){
        plantDD = (XMWDropdown) mainLayout.findViewWithTag("ORGANIZATION_NAME");
        if (plantDD != null){
            FormElement element = (FormElement) getDrateTor().getElements().get(plantDD.getTag());
        }
    }



}
