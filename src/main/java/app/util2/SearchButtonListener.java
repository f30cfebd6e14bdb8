/*
 * Sends a product search to the server when the search button is tapped. It keeps only its
 * constructor arguments, so each tap builds a fresh request and a fresh reply handler, and the
 * views are read at tap time so the latest text and choices go out.
 */
package app.util2;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWRadioButton;
import com.norbetix.xmw.customcomponents.XMWRadioGroup;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Click handler for the search button. It reads the text field, the search-by radio choice and the
 * attribute views at click time. These go into a DrateTorPost with user, ship-to, bill-to and the
 * extra post entries, which is sent as a "FOR_SEARCH" request. The reply goes to
 * SearchResultHandler.
 */
class SearchButtonListener implements View.OnClickListener{
    final ProductSearchDialog searchDialog;
    final XMWLinearLayout container;
    final String shipTo,billTo;
    final String serviceCode;
    final HashMap post;
    final TextView core, color, squaremm, uomdesc;
    final XMWActivity activity;
    final DrateTorPost searchList;
    SearchButtonListener(ProductSearchDialog searchDialog, final XMWLinearLayout container,
                         final String shipTo, final String billTo, final HashMap post,
                         final String serviceCode, final TextView core, final TextView color, final TextView squaremm, final TextView uomdesc,
                         final XMWActivity activity, final DrateTorPost searchList ){
      this.searchDialog=searchDialog;
      this.container = container;
      this.shipTo=shipTo;
      this.billTo = billTo;
      this.post = post;
      this.serviceCode=serviceCode;
      this.core = core;
      this.color = color;
      this.squaremm = squaremm;
      this.uomdesc = uomdesc;
      this.activity = activity;
      this.searchList = searchList;

    }
    @Override
    public void onClick(View v){
      final String DOCUMENT_TYPE_LOV = "FOR_SEARCH";
      DrateTorPost message=new DrateTorPost();
      
      // findViewWithTag searches the container and its descendants; with no view tagged
      // searchTextFieldId this is null and getText throws. The value stored is the Editable
      // itself, not a String.
      XMWEditText editText = (XMWEditText) container.findViewWithTag(searchDialog.searchTextFieldId);
      message.getPostData().put("SEARCH_TEXT", editText.getText());
      
      XMWRadioGroup group = (XMWRadioGroup) container.findViewWithTag(searchDialog.searchByKey);
      // SBC is sent when no radio button is checked; if several are checked, the last one wins.
      String selectedSearchBy = "SBC";
      for (int i = 0; i < group.getChildCount(); i++) {
        XMWRadioButton child = (XMWRadioButton) group.getChildAt(i);
        if (child.isChecked()) {
          selectedSearchBy = (String) child.getAttachData();
        }
      }
      message.getPostData().put("SEARCH_BY", selectedSearchBy);
      // Reads REGISTRY_ID from DrateTorPostUtil.currentPost, so that post has to be set before a
      // tap or this throws on null.
      message.getPostData().put("USERNAME", DrateTorPostUtil.currentPost.getPostData().get("REGISTRY_ID"));
      message.getPostData().put("SHIP_TO", shipTo);
      message.getPostData().put("BILL_TO", billTo);
      // post entries are copied after the fixed keys, so an entry named SEARCH_TEXT, SEARCH_BY,
      // USERNAME, SHIP_TO or BILL_TO replaces that value; the attribute keys below are written
      // later and win over post.
      if(post != null){
        Iterator keyItr = post.keySet().iterator();
        while (keyItr.hasNext()){
          String key = (String) keyItr.next();
          message.getPostData().put(key, post.get(key));
        }
      }
      
      message.setModuleId(ClientVariable.currentModuleContext());
      message.setDocId(serviceCode);
      // The non-short-circuit & evaluates all four checks, and a single null view skips all four
      // attributes.
      if(core != null & color != null & squaremm != null & uomdesc != null ) {
        String coreVal = core.getText().toString();
        String colorVal = color.getText().toString();
        String squaremmVal = squaremm.getText().toString();
        String uomdescVal = uomdesc.getText().toString();
        // the texts starting with "Select" are the unselected placeholders
        if (!coreVal.equals("Select Core") && !coreVal.equals("")) {
          message.getPostData().put("CORE", core.getText().toString());
        }
        if (!colorVal.equals("Select Color") && !colorVal.equals("")) {
          message.getPostData().put("COLOR", color.getText().toString());
        }
        if (!squaremmVal.equals("Select Square MM") && !squaremmVal.equals("")) {
          message.getPostData().put("SQAUREMM", squaremm.getText().toString());
        }
        if (!uomdescVal.equals("Select UOM Description") && !uomdescVal.equals("")) {
          message.getPostData().put("UOMDESC", uomdesc.getText().toString());
        }
      }
      
      // A Handler built with no arguments binds to the calling thread's looper, here the one that
      // delivered the click, so onSearchResult runs on that thread.
      final Handler responseHandler=new SearchResultHandler(this);
      ClientConstants.NETWORK_UTIL.sendRequest(DOCUMENT_TYPE_LOV, message, activity, XmwcsConstant.SERVICE_URL, responseHandler);
    }

  }
