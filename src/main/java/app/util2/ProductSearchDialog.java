/*
 * Presents product search results as a filterable list of checkboxes and hands the checked rows
 * back to whatever opened the search. The open* methods store the criteria, target form and column
 * mapping in fields and slide a search fragment onto the back stack, while addSearchButton wires a
 * button whose server reply comes back to onSearchResult. Results become a SearchRequest table,
 * and each row is flattened to one display string. CheckableResultAdapter maps a checkbox's text
 * back to its table row so that checkedItems, keyed by the row's first value, can be kept. OK on
 * any dialog reads criteria and checkedItems and then removes the fragment on top of the back
 * stack, so an open* call has to come first.
 */
package app.util2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.order.form.poly.PolyItemForm;
import app.order.form.poly.PolySpaItemForm;
import app.remote.codec.StructBootstrap;
import app.util.AppUtils;
import app.util.PreferenceStore;

import com.norbetix.polycab.employee.fragments.AddFromCatalogue;
import com.norbetix.polycab.employee.fragments.SearchProducts;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ProductList;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWCheckBox;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry state between calls: the open* methods fill the fields, a dialog built later
 * reads them, and checkedItems outlives any single dialog because no method in this class clears
 * it.
 */
public class ProductSearchDialog {  
  ArrayList<FormElement> criteriaList;  

  XMWTableLayout tableLayout;  
  View anchorView;  

  /**
   * Renderer given to openProductSearch; the catalogue and search-products openers pass this field
   * on to their fragments, so it is null there unless openProductSearch ran earlier on this
   * instance.
   */
  DrateTorRenderer searchFilter;

  /**
   * Target of insertItems2 when OK is tapped in the detail or cancel dialogs and fromOrder is
   * false; set by openAddFromCatalogue and openSearchProducts.
   */
  PolyItemForm catalogueSelection = null;
  /**
   * Target of insertItems3 when fromOrder is true; set by the two order openers.
   */
  PolySpaItemForm orderSelection = null;

  Form columnMapping;  

  ArrayList<String> columnNames;  

  /**
   * Supplies the $-separated result column keys and target field names read by all three OK
   * listeners; an open* call must set it before OK is tapped, or those reads throw on null.
   */
  FormElement criteria;  

  /**
   * Row limit given to openProductSearch and passed on to ProductSearchFragment.
   */
  int rowLimit;  
  
  /**
   * Set only by the two order openers; the other two catalogue and search openers pass their
   * searchKey argument straight to the fragment without storing it.
   */
  String searchKey;

  /**
   * Key under which each OK listener puts a checked row's first value in its per-row map.
   */
  public static String searchTextKey="SEARCH_TEXT_FIELD_KEY";
  /**
   * Tag that SearchButtonListener looks up in its container to find the search text field, so the
   * field holding the text must carry exactly this tag.
   */
  public final String searchTextFieldId="SEARCH_TEXT_FIELD_ID";
  /**
   * Tag of the radio group whose checked button's attached data SearchButtonListener sends as the
   * search-by value.
   */
  public final String searchByKey="SEARCH_BY";

  /**
   * Sets nothing; the open* and show* methods fill the fields they need.
   */
  public ProductSearchDialog(){
    
  }

  /**
   * Cuts each header entry at its first colon to get the column key, keeping any space before the
   * colon; "ITEMNO:SKU Code" gives "ITEMNO", and an entry with no colon is kept whole. The OK
   * listeners use these untrimmed keys to find result columns.
   */
  private ArrayList<String> extractKeys(ArrayList<String> list){
    ArrayList<String> keys=new ArrayList<String>();
    for (int i=0;i<list.size();i++){
      String key=list.get(i);
      if (key.indexOf(":")!=-1){
        key=key.substring(0, key.indexOf(":"));
      }
      keys.add(key);
    }
    return keys;
  }
  /**
   * Like extractKeys but trims the key, so "UOM :Unit" gives "UOM"; formatRow also trims the
   * display and submit keys, so stray spaces on either side still match.
   */
  private ArrayList<String> extractKeysTrimmed(ArrayList<String> list){
    ArrayList<String> keys=new ArrayList<String>();
    for (int i=0;i<list.size();i++){
      String key=list.get(i);
      if (key.indexOf(":")!=-1){
        key=key.split(":")[0].trim();
      }
      keys.add(key);
    }
    return keys;
  }
  /**
   * Turns a ProductList of JSON product objects into a SearchRequest with eight named header
   * columns, ITEMNO as the submit column and SHORTDESC and UOM as display columns. Each row holds
   * ten values in a fixed order: positions 0 to 7 line up with the headers, and uomdesc and price
   * follow at 8 and 9. formatRow finds values by header position, so ITEMNO reads position 0,
   * SHORTDESC 1 and UOM 3.
   */
  SearchRequest buildItemTable(ProductList itemList) {
    SearchRequest searchList = new SearchRequest();
    searchList.setSearchMessage("");
    searchList.setSearchDataForSubmit("ITEMNO");
    ArrayList<String> headers = new ArrayList<String>();
    headers.add("ITEMNO:SKU Code");
    headers.add("SHORTDESC:Desc");
    headers.add("INVENTORYITEMID: Inventory Id");
    headers.add("UOM:Unit");
    headers.add("COLOR:Color");
    headers.add("CORE:Core");
    headers.add("SQUAREMM:Square MM");
    headers.add("VOLTAGE:Voltage");
    searchList.setSearchHeaderDetail(headers);

    ArrayList<String> displayFields = new ArrayList<String>();
    displayFields.add("SHORTDESC");
    displayFields.add("UOM");
    searchList.setSearchDataForDisplay(displayFields);
    ArrayList<ArrayList<String>> itemTable = new ArrayList<ArrayList<String>>();
    ArrayList items = itemList.getProductList();
    for (int i = 0; i < items.size(); i++){
      // The raw list is read by cast, so every element of getProductList has to be a JSONObject.
      JSONObject item=(JSONObject)items.get(i);
      // values are kept as the JSON returns them, not converted to strings
      ArrayList row = new ArrayList();
      // JSONObject.get throws on a missing key, so a row keeps only the values added before that
      // key. Such a shorter row is logged and left out of the table.
      try {
        row.add(item.get("itemNo"));
        row.add(item.get("shortDesc"));
        row.add(item.get("inventoryItemId"));
        row.add(item.get("uom"));
        row.add(item.get("color"));
        row.add(item.get("core"));
        row.add(item.get("squaremm"));
        row.add(item.get("voltage"));
        row.add(item.get("uomdesc"));
        row.add(item.get("price"));
      }
      catch (JSONException e){
        Log.e("ProductSearchDialog", "product row skipped", e);
        continue;
      }
      itemTable.add(row);
    }
    searchList.setSearchRecord(itemTable);
    return searchList;
  }

  /**
   * Appends a centred search button to container. The click handler keeps every argument, so views
   * such as core or color are read when the button is tapped rather than now. The reply to that
   * search request comes back to onSearchResult on this instance.
   */
  public void addSearchButton(final XMWActivity activity, final XMWLinearLayout container, final String serviceCode,
                              final HashMap<String, String> post, final DrateTorPost searchList,
                              final TextView core, final TextView color, final TextView squaremm, final TextView uomdesc, String shipTo, String billTo){

    RelativeLayout params = new RelativeLayout(activity);
    params.setPadding(15, 5, 15, 5);
    params.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    int h = (int) activity.getResources().getDimension(R.dimen.button_height);  
    RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);  
    Button searchButton = new XMWButton(activity);  
    searchButton.setText(activity.getResources().getString(R.string.search));  
    searchButton.setLayoutParams(buttonParam);  

  searchButton.setOnClickListener(new SearchButtonListener(this,container,shipTo, billTo, post, serviceCode, core, color,squaremm,uomdesc,activity, searchList));
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params2.addRule(RelativeLayout.CENTER_VERTICAL);
    // This replaces buttonParam set above, so the button takes params2's wrap-content height and
    // is centred vertically inside the wrapper.
    searchButton.setLayoutParams(params2);
    params.addView(searchButton);
    params.setLayoutParams(paramsLayout);
    container.addView(params);
  }

  /**
   * Splits input on "$" and looks each part up in the SEARCH_GROUP map from the current module's
   * master data. The two result arrays are parallel and as long as the number of parts, and a part
   * missing from the map leaves null at its index in both. For "A$B" with only A mapped, the
   * result is {["A", null], [mapping of A, null]}. Any exception is printed and null is returned,
   * so callers have to check for null.
   */
  public Object[] splitSearchGroups(String input){
    try{
      HashMap searchGroup= (HashMap) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA().get("SEARCH_GROUP");
      ArrayList output = XmwUtils.splitString(input, "$");
      Object[] message= new Object[2];  
      String[] columnsKey=new String[output.size()];  
      String[] searchKey=new String[output.size()];  
      for(int i=0;i<output.size();i++) {
        if(searchGroup.get(output.get(i).toString())!=null) {
          columnsKey[i] = (String) output.get(i);  
          searchKey[i] = (String) searchGroup.get(output.get(i));  
        }
      }
      message[0] = columnsKey;  
      message[1] = searchKey;  
      return message;  
    }
    catch(Exception e){
      e.printStackTrace();  
    }
    return null;  
  }

  /**
   * Builds the text shown for a row and the value submitted for it. With two or more display keys,
   * each value is followed by " - " and a null becomes " NA -"; with exactly one, that value
   * stands alone. For a buildItemTable row with "Cable" and "MTR", the display is "Cable - MTR - "
   * and the submitted value is ITEMNO at position 0. A display or submit key that is not among the
   * headers gives index -1, and an empty display list fails at get(0); both cases throw.
   */
  protected String[] formatRow(SearchRequest table, int index){
    String[] output=new String[2];  
    ArrayList<String> row=(ArrayList<String>)table.getSearchRecord().get(index);  
    ArrayList<String> columnKeys=extractKeysTrimmed(table.getSearchHeaderDetail());  
    ArrayList<String> dataForDisplayKeys=table.getSearchDataForDisplay();  
    ArrayList<Integer> dataForDisplayPositions=new ArrayList<Integer>();  
    for(int i=0;i<dataForDisplayKeys.size();i++) {
      dataForDisplayPositions.add(columnKeys.indexOf(dataForDisplayKeys.get(i).trim()));
    }
    String displayString="";
    
    String submitString="";

    if(dataForDisplayPositions.size()>1) {  
      for (int i = 0; i < dataForDisplayPositions.size(); i++) {
        if (row.get(dataForDisplayPositions.get(i)) != null) {
          displayString += row.get(dataForDisplayPositions.get(i)) + " - ";
        } else {
          displayString += " NA -";
        }
      }
    }
    else{

      displayString=row.get(dataForDisplayPositions.get(0));
    }
    submitString=row.get(columnKeys.indexOf(table.getSearchDataForSubmit().trim()));  
    output[0]=displayString;  
    output[1]=submitString;  
    return output;  
  }
  /**
   * Handles the reply to the request sent by addSearchButton's button. Any open dialog is closed
   * first, and the reply's SearchRequest rows become display strings. With rows, the cancel dialog
   * opens; with none, a message dialog with an OK button replaces the dialog field. Failed casts
   * or lookups here throw back into SearchResultHandler, which prints them.
   */
  protected void onSearchResult(final XMWActivity activity, Object result, String serviceCode, final DrateTorPost searchList) {
    if (dialog != null)
    dialog.dismiss();
    StructBootstrap resp = (StructBootstrap)result;

SearchRequest table=(SearchRequest)resp.getResponseData();

    List choices = buildRowStrings(table.getSearchRecord());
    if (choices != null && choices.size() != 0) {  
      showSearchDialogWithCancel(activity,table, searchList, choices);


    }
    else{
      dialog = new XMWDialog(activity);   

      dialog.setMessage(activity.getResources().getString(R.string.no_records));  

      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          // The parameter named dialog hides the field, so the field is reached through
          // ProductSearchDialog.this; it still holds this message dialog unless another show call
          // has replaced it.
          ProductSearchDialog.this.dialog.dismiss();  
        }
      };
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), listener);
      dialog.show();  
    }

  }

  /**
   * Flattens each row into one string: every value but the last is followed by a space, the last
   * is wrapped in parentheses, and any null becomes a single space. For example, [A, null, C]
   * gives "A  (C)" and an empty row gives "". These strings are both the list text and, through
   * CheckableResultAdapter, the way a checked box is traced back to its row, so two rows with the
   * same string cannot be told apart.
   */
  protected ArrayList buildRowStrings(ArrayList rows) {
    String searchTable = "";
    ArrayList choices = new ArrayList();
    for (int i = 0; i < rows.size(); ++i) {
      ArrayList aRow=(ArrayList)rows.get(i);  

      searchTable = "";
      for (int j = 0; j < aRow.size(); ++j) {
        if (j != aRow.size()-1) {  
          if(aRow.get(j)!=null) {
            searchTable += aRow.get(j) + " ";
          }
          else{
            searchTable += " ";
          }
        }
        else {
          // the last column is shown in parentheses
          if(aRow.get(j)!=null) {
            searchTable += "(" + aRow.get(j) + ")";
          }
          else{
            searchTable += " ";
          }
        }
      }
      choices.add(searchTable);
    }
    return choices;
  }
  /**
   * The dialog this instance is showing or last showed; each show path dismisses or replaces it,
   * and showListSearchDialog and showDetailSearchDialog configure whatever dialog their caller
   * stored here.
   */
  XMWDialog dialog = null;
  /**
   * Checked rows keyed by their first value (the item number for buildItemTable tables), each
   * mapped to the whole row, so a row checked twice is stored once. The checkbox listeners fill it
   * and every OK listener reads it; nothing here clears it, so selections carry over to later
   * dialogs on the same instance.
   */
  HashMap<String,ArrayList<String>> checkedItems=new HashMap<String,ArrayList<String>>();  
  /**
   * Makes OK call insertItems3 on orderSelection instead of insertItems2 on catalogueSelection;
   * only the two order openers set it, to true, and no method here sets it back.
   */
  boolean fromOrder  = false;
  /**
   * Builds the table from a ProductList and shows it in the plain list dialog. The new dialog must
   * be stored before showListSearchDialog runs, because that method sets up and shows the dialog
   * field.
   */
  public void showSearchDialog(final XMWActivity activity, final ProductList searchList, final DrateTorPost post)    {
    if (dialog != null) {
      dialog.dismiss();
    }

    dialog = new XMWDialog(activity);  

    SearchRequest table=buildItemTable(searchList);
    List<String> choices=buildRowStrings(table.getSearchRecord());  


    showListSearchDialog(activity, table, post, choices);  
  }

  /**
   * Same as showSearchDialog but uses the detail dialog, which puts heading and lable above the
   * search box and sends OK selections to the order or catalogue form.
   */
  public void showSearchDialogWithLabels(final XMWActivity activity, final ProductList list, final DrateTorPost post, String lable, String heading)    {
    if (dialog != null) {
      dialog.dismiss();  

    }

    dialog = new XMWDialog(activity);  

    SearchRequest table=buildItemTable(list);
    List<String> choices=buildRowStrings(table.getSearchRecord());  


    showDetailSearchDialog(activity, table, post, choices, lable, heading);  
  }

  /**
   * Records the search context in fields and slides in ProductSearchFragment. The fragment's tag
   * and back-stack name are both "productsearch". The OK listeners find the top back-stack entry
   * by name and remove the fragment with that tag, so the two strings must stay equal.
   */
  public void openProductSearch(final XMWActivity activity, View view, String shipTo, String billTo, String serviceCode, ArrayList<FormElement> eleList, HashMap<String, String> post,
                                DrateTorRenderer elementViewRenderer, Form csvToColumnMapper, ArrayList<String> orderedKey, FormElement criteria, int i, DrateTorPost formPost)    {

    criteriaList = eleList;

    // The cast requires view's direct parent to be an XMWTableLayout; any other parent throws
    // ClassCastException.
    tableLayout = (XMWTableLayout) view.getParent();
    anchorView = view;
    
    searchFilter=elementViewRenderer;
    columnMapping=csvToColumnMapper;
    columnNames=orderedKey;
    this.criteria=criteria;
    rowLimit=i;

    Fragment frag = new ProductSearchFragment(this,shipTo, billTo,serviceCode, eleList, post, elementViewRenderer, csvToColumnMapper, orderedKey, criteria, i, formPost);

    activity.getSupportFragmentManager().beginTransaction().
        setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).

        add(R.id.menu_detail_container, frag, "productsearch").addToBackStack("productsearch").commit();

  }
  /**
   * Prepares OK to insert into polyItemForm and opens AddFromCatalogue. fromOrder is left as it
   * is, so on an instance where an order opener ran earlier, OK still goes to orderSelection.
   */
  public void openAddFromCatalogue(final XMWActivity activity, XMWTableLayout anchorView, String shipTo, String billTo, ArrayList<FormElement> elements, HashMap<String, String> post,
                                   PolyItemForm polyItemForm, Form columnMapping, ArrayList<String> columnNames, FormElement criteria,
                                   DrateTorPost formPost, String searchKey)    {

    criteriaList = elements;
    catalogueSelection = polyItemForm;
    
    this.columnMapping = columnMapping;
    this.columnNames = columnNames;
    this.criteria = criteria;

    sessionManager = PreferenceStore.getInstance();
    Fragment frag = new AddFromCatalogue(this, shipTo, billTo, elements, post, searchFilter, columnMapping, columnNames,  criteria, formPost, searchKey);

    activity.getSupportFragmentManager().beginTransaction().
        setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
        add(R.id.menu_detail_container, frag, "productsearch").addToBackStack("productsearch").commit();

  }
  PreferenceStore sessionManager;
  /**
   * Order variant of openAddFromCatalogue: it also sets fromOrder and stores searchKey, so OK in
   * the detail or cancel dialogs calls insertItems3 on polyItemForm.
   */
  public void openAddFromCatalogueOrder(final XMWActivity activity, XMWTableLayout anchorView, String shipTo, String billTo, ArrayList<FormElement> elements, HashMap<String, String> post,
                                        PolySpaItemForm polyItemForm, Form columnMapping, ArrayList<String> columnNames, FormElement criteria,
                                        DrateTorPost formPost, String searchKey)    {

    criteriaList = elements;
    orderSelection = polyItemForm;
    fromOrder = true;
    
    this.columnMapping = columnMapping;
    this.columnNames = columnNames;
    this.criteria = criteria;
    sessionManager = PreferenceStore.getInstance();
    this.searchKey = searchKey;
    Fragment frag = new AddFromCatalogue(this, shipTo, billTo, elements, post, searchFilter, columnMapping, columnNames,  criteria, formPost, searchKey);

    activity.getSupportFragmentManager().beginTransaction().
        setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
        add(R.id.menu_detail_container, frag, "productsearch").addToBackStack("productsearch").commit();

  }

  /**
   * Opens SearchProducts with tag and back-stack name "searchProduct", which the OK listeners use
   * to find and remove it; OK inserts into polyItemForm unless fromOrder is already true.
   */
  public void openSearchProducts(final XMWActivity activity, XMWTableLayout anchorView, String shipTo, String billTo, ArrayList<FormElement> elements, HashMap<String, String> post,
                                 PolyItemForm polyItemForm, Form columnMapping, ArrayList<String> columnNames, FormElement criteria,
                                 DrateTorPost formPost, String searchKey)    {

    criteriaList = elements;
    catalogueSelection = polyItemForm;
    
    this.columnMapping = columnMapping;
    this.columnNames = columnNames;
    this.criteria = criteria;
    sessionManager = PreferenceStore.getInstance();
    Fragment frag = new SearchProducts(this,shipTo,  billTo,elements, post, searchFilter, columnMapping, columnNames,  criteria, formPost, searchKey);

    activity.getSupportFragmentManager().beginTransaction().
        setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
        add(R.id.menu_detail_container, frag, "searchProduct").addToBackStack("searchProduct").commit();
  }
  /**
   * Order variant of openSearchProducts; it sets fromOrder so that OK goes to insertItems3 on
   * polyItemForm.
   */
  public void openSearchProductsOrder(final XMWActivity activity, XMWTableLayout anchorView, String shipTo, String billTo, ArrayList<FormElement> elements, HashMap<String, String> post,
                                      PolySpaItemForm polyItemForm, Form columnMapping, ArrayList<String> columnNames, FormElement criteria,
                                      DrateTorPost formPost, String searchKey)    {

    criteriaList = elements;
    orderSelection = polyItemForm;
    fromOrder = true;
    
    this.columnMapping = columnMapping;
    this.columnNames = columnNames;
    this.criteria = criteria;
    this.searchKey = searchKey;
    sessionManager = PreferenceStore.getInstance();
    Fragment frag = new SearchProducts(this,shipTo,  billTo,elements, post, searchFilter, columnMapping, columnNames,  criteria, formPost, searchKey);

    activity.getSupportFragmentManager().beginTransaction().
        setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
        add(R.id.menu_detail_container, frag, "searchProduct").addToBackStack("searchProduct").commit();
  }

  /**
   * Shows a search box over a checkbox list in the dialog field, which the caller must already
   * have created. OK here does not call the form insert methods. Instead it broadcasts
   * checkedItems as the "map" extra with action "CustomReceiver", then removes the top back-stack
   * fragment without popping its entry.
   */
  protected void  showListSearchDialog(final XMWActivity activity, final SearchRequest searchTable, final DrateTorPost searchList, final List<String> choices)    {

    final CheckableResultAdapter aa = new CheckableResultAdapter(activity, R.layout.custom_row_search_list_item, choices, searchTable);
    XMWLinearLayout ll = new XMWLinearLayout(activity);
    ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    ll.setOrientation(LinearLayout.VERTICAL);
    int margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
    int height = (int) activity.getResources().getDimension(R.dimen.input_box_height);
    int dividerHeight = (int) activity.getResources().getDimension(R.dimen.divider_height);
    ll.setPadding(margin, 0, margin, 0);  
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
    params2.setMargins(0, margin, 6, 0);  
    final EditText searchBox = new XMWEditText(activity);   
    searchBox.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_add_from_catalogue));
    searchBox.setHint("Search");   
    searchBox.setHintTextColor(ContextCompat.getColor(activity, R.color.back));   
    searchBox.setTextColor(ContextCompat.getColor(activity, R.color.back));   
    searchBox.setLayoutParams(params2);  
    final ListView listView = new ListView(activity);   
    listView.setCacheColorHint(0);  
    listView.setAdapter(aa);  
    listView.setDividerHeight(dividerHeight);   
    ll.addView(searchBox);  
    searchBox.setSingleLine(true);   
    ll.addView(listView);  
    searchBox.addTextChangedListener(new TextWatcher() {  
      public void afterTextChanged(Editable s) {  
      }
      public void beforeTextChanged(CharSequence s, int start, int count,  
                                    int after) {  
      }

      public void onTextChanged(CharSequence s, int start, int before,  
                                int count) {  
        if (aa != null) {  
          // ArrayAdapter's built-in filter runs asynchronously and keeps strings whose start, or
          // the start of any space-separated word, matches the trimmed text, ignoring case.
          aa.getFilter().filter(s.toString().trim());  
           
          listView.setAdapter(aa);  
        }
      }
    });
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {  
      public void onClick(DialogInterface dialog, int item)    {


        // conditionValue lists result column keys and keys lists the fields to fill, paired by
        // position, so keys needs at least as many entries as conditionValue.
        ArrayList conditionValue=XmwUtils.splitString(criteria.getSearchValueFieldInSearchResult(), "$");  
        ArrayList keys = XmwUtils.splitString(criteria.getSearchValueSetFieldElement(), "$");  
        // These keys come from extractKeys and are untrimmed, so a column key in criteria must
        // match the header text before its colon exactly.
        ArrayList<String> columnNames=extractKeys(searchTable.getSearchHeaderDetail());  

        Iterator<String> it=checkedItems.keySet().iterator();  
        while (it.hasNext()){
          String key = it.next();
          Log.v("Debug", "checkedList:  key: " + key +  "  value:  " + String.valueOf(checkedItems.get(key)));
          ArrayList<String> row=checkedItems.get(key);  
          HashMap<String,String> map=new HashMap<String,String>();  
          // A condition key not found among the columns gives index -1, and row.get then throws.
          for(int j=0;j<conditionValue.size();j++) {
            String conditionItem = (String) conditionValue.get(j);
            map.put((String) keys.get(j), (String) row.get(columnNames.indexOf(conditionItem)));
          }
          map.put(searchTextKey, (String) row.get(0));
        }
        Intent intent = new Intent();
        intent.setAction("CustomReceiver");
        // checkedItems is a HashMap and so can travel as a Serializable extra.
        intent.putExtra("map", checkedItems);
        activity.sendBroadcast(intent);

        // getBackStackEntryAt(count - 1) throws on an empty back stack, so an open* call has to
        // have added an entry; the fragment is found by that entry's name.
        FragmentManager.BackStackEntry entry = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1);
        if (entry != null) {
          Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(entry.getName());
          if(fragment!=null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
          }
        }
      }
    };
    dialog.setView(ll);  
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), listener);  
    dialog.show();  
  }

  /**
   * Like showListSearchDialog, but with a bold heading and an italic label above the search box.
   * On OK the checked rows go to insertItems3 or insertItems2 according to fromOrder, and then the
   * top fragment is removed and its back-stack entry popped.
   */
  protected void  showDetailSearchDialog(final XMWActivity activity, final SearchRequest searchTable, final DrateTorPost searchList,
                                         final List<String> choices, String lable, String heading)    {
    final CheckableResultAdapter aa = new CheckableResultAdapter(activity, R.layout.custom_row_search_list_item, choices, searchTable);
    XMWLinearLayout ll = new XMWLinearLayout(activity);
    ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    ll.setOrientation(LinearLayout.VERTICAL);
    int margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
    int buttonTextSize = (int) activity.getResources().getDimension(R.dimen.button_text_size);
    ll.setPadding(margin, 0, margin, 0);  
    int headlineTextSize = (int) activity.getResources().getDimension(R.dimen.headline_text_size);
    int lableTextSize = (int) activity.getResources().getDimension(R.dimen.label_text_size);
    int height = (int) activity.getResources().getDimension(R.dimen.input_box_height);
    int dividerHeight = (int) activity.getResources().getDimension(R.dimen.divider_height);
    int margin2 = (int) activity.getResources().getDimension(R.dimen.headline_top_bottom_margin);
    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    params4.setMargins(0, (int)margin2, 0, 0);
    params4.gravity = Gravity.CENTER_HORIZONTAL;
    LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    params5.setMargins(0, 0, 0, (int)margin2);
    params5.gravity = Gravity.CENTER_HORIZONTAL;
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
    TextView productTxt = new TextView(activity);
    productTxt.setText(heading);
    productTxt.setGravity(Gravity.CENTER_HORIZONTAL);
    productTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,headlineTextSize);
    productTxt.setTextColor(ContextCompat.getColor(activity, R.color.black));
    productTxt.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
    productTxt.setLayoutParams(params4);
    ll.addView(productTxt);
    TextView lableTxt = new TextView(activity);
    lableTxt.setText(lable);
    lableTxt.setGravity(Gravity.CENTER_HORIZONTAL);
    lableTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,lableTextSize);
    lableTxt.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
    lableTxt.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC));
    lableTxt.setLayoutParams(params5);
    ll.addView(lableTxt);
    final XMWEditText searchBox = new XMWEditText(activity);  
    searchBox.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_add_from_catalogue));
    searchBox.setHint("Search");  
    searchBox.setHintTextColor(ContextCompat.getColor(activity, R.color.back));  
    searchBox.setTextColor(ContextCompat.getColor(activity, R.color.back));  
    searchBox.setLayoutParams(params2);  
    AppUtils.focusAtEnd(searchBox);


    final ListView listView = new ListView(activity);   
    listView.setCacheColorHint(0);  
    listView.setAdapter(aa);  
    listView.setDividerHeight(dividerHeight);   
    ll.addView(searchBox);  
    searchBox.setSingleLine(true);   
    ll.addView(listView);  
    searchBox.addTextChangedListener(new TextWatcher() {  
      public void afterTextChanged(Editable s) {  
      }
      public void beforeTextChanged(CharSequence s, int start, int count,  
                                    int after) {  
      }

      public void onTextChanged(CharSequence s, int start, int before,  
                                int count) {  
        if (aa != null) {  
          aa.getFilter().filter(s.toString().trim());  
           
          listView.setAdapter(aa);  
        }
      }
    });
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {  
      public void onClick(DialogInterface dialog, int item)    {


        // Same positional pairing as in the list dialog: keys needs at least as many entries as
        // conditionValue, and each condition key must match an untrimmed header key.
        ArrayList conditionValue=XmwUtils.splitString(criteria.getSearchValueFieldInSearchResult(), "$");  
        ArrayList keys = XmwUtils.splitString(criteria.getSearchValueSetFieldElement(), "$");  
        ArrayList<String> columnNames=extractKeys(searchTable.getSearchHeaderDetail());  

        Iterator<String> it=checkedItems.keySet().iterator();  
        while (it.hasNext()){
          String key = it.next();
          Log.v("Debug", "checkedList:  key: " + key +  "  value:  " + String.valueOf(checkedItems.get(key)));
          ArrayList<String> row=checkedItems.get(key);  
          HashMap<String,String> map=new HashMap<String,String>();  
          for(int j=0;j<conditionValue.size();j++){
            String conditionItem = (String) conditionValue.get(j);
            map.put((String)keys.get(j),(String) row.get(columnNames.indexOf(conditionItem)));
          }
          map.put(searchTextKey,(String)row.get(0));
        }

        // The chosen form must have been set by its matching opener, or this throws on null.
        if (fromOrder)
          orderSelection.insertItems3(checkedItems);
        else
          catalogueSelection.insertItems2(checkedItems);
        FragmentManager.BackStackEntry entry = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1);
        if (entry != null) {
          Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(entry.getName());
          if(fragment!=null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            // Unlike the list dialog, the entry is also popped after the fragment is removed.
            activity.getSupportFragmentManager().popBackStack();
          }
        }
      }
    };
    dialog.setView(ll);  
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), listener);  
    dialog.show();
    // The positive button is fetched after show() and given the app's button background, white
    // text and button text size.
    Button yesBtn = (Button)dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    yesBtn.setBackgroundResource(R.drawable.background_button);
    yesBtn.setTextColor(activity.getResources().getColor(R.color.button_text_color_white));
    yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
  }

  /**
   * Builds and shows its own dialog with Cancel and OK buttons, replacing the field;
   * onSearchResult opens this one. OK handles selections the same way as showDetailSearchDialog.
   */
  public void showSearchDialogWithCancel(final XMWActivity activity, final SearchRequest searchTable, final DrateTorPost searchList,
                                         final List<String> choices)   {
    final CheckableResultAdapter aa = new CheckableResultAdapter(activity, R.layout.custom_row_search_list_item, choices, searchTable);
    XMWLinearLayout ll = new XMWLinearLayout(activity);
    ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    ll.setOrientation(LinearLayout.VERTICAL);
    int margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
    int height = (int) activity.getResources().getDimension(R.dimen.input_box_height);
    int buttonHeight = (int) activity.getResources().getDimension(R.dimen.button_height);
    int dividerHeight = (int) activity.getResources().getDimension(R.dimen.divider_height);
    int buttonMargin = (int) activity.getResources().getDimension(R.dimen.button_top_bottom_margin);
    int buttonTextSize = (int) activity.getResources().getDimension(R.dimen.button_text_size);
    ll.setPadding(margin, 0, margin, 0);  
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
    params2.setMargins(0, margin, 0, 0);  
    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);  
    dialog = new XMWDialog(activity);   
    final XMWEditText searchBox = new XMWEditText(activity);  
    searchBox.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_add_from_catalogue));
    searchBox.setHint("Search");  
    searchBox.setHintTextColor(ContextCompat.getColor(activity, R.color.back));  
    searchBox.setTextColor(ContextCompat.getColor(activity, R.color.back));  
    searchBox.setLayoutParams(params2);  
    AppUtils.focusAtEnd(searchBox);


    final ListView listView = new ListView(activity);  
    listView.setCacheColorHint(0);  
    listView.setAdapter(aa);  
    listView.setDividerHeight(dividerHeight);   
    ll.addView(searchBox);  
    searchBox.setSingleLine(true);   
    ll.addView(listView);  
    searchBox.addTextChangedListener(new TextWatcher() {  
      public void afterTextChanged(Editable s) {  
      }
      public void beforeTextChanged(CharSequence s, int start, int count,  
                                    int after) {  
      }

      public void onTextChanged(CharSequence s, int start, int before,  
                                int count) {  
        if (aa != null) {  
          aa.getFilter().filter(s.toString().trim());  
           
          listView.setAdapter(aa);  
        }
      }
    });
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {  
      public void onClick(DialogInterface dialog, int item)    {


        ArrayList conditionValue=XmwUtils.splitString(criteria.getSearchValueFieldInSearchResult(), "$");  
        ArrayList keys = XmwUtils.splitString(criteria.getSearchValueSetFieldElement(), "$");  
        ArrayList<String> columnNames=extractKeys(searchTable.getSearchHeaderDetail());  

        Iterator<String> it=checkedItems.keySet().iterator();  
        while (it.hasNext()){
          String key = it.next();
          Log.v("Debug", "checkedList:  key: " + key +  "  value:  " + String.valueOf(checkedItems.get(key)));
          ArrayList<String> row=checkedItems.get(key);  
          HashMap<String,String> map=new HashMap<String,String>();  
          for(int j=0;j<conditionValue.size();j++){
            String conditionItem = (String) conditionValue.get(j);
            map.put((String)keys.get(j),(String) row.get(columnNames.indexOf(conditionItem)));
          }
          map.put(searchTextKey,(String)row.get(0));
        }

        // fromOrder picks the order form; otherwise the catalogue form gets the rows.
        if (fromOrder)
          orderSelection.insertItems3(checkedItems);
        else
          catalogueSelection.insertItems2(checkedItems);
        FragmentManager.BackStackEntry entry = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1);
        if (entry != null) {
          Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(entry.getName());
          if(fragment!=null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            activity.getSupportFragmentManager().popBackStack();
          }
        }
      }
    };
    dialog.setView(ll);  
    // The Cancel listener leaves checkedItems untouched, so rows checked before cancelling stay
    // selected for the next dialog on this instance.
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), listener);  
    // Back and taps outside do not close the dialog; only its buttons do.
    dialog.setCancelable(false);
    dialog.show();

    Button yesBtn = (Button)dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    yesBtn.setBackgroundResource(R.drawable.background_button);
    yesBtn.setTextColor(activity.getResources().getColor(R.color.button_text_color_white));
    yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
  }
  

  /**
   * List adapter whose row layout must have an XMWCheckBox as its root, since getView casts the
   * inflated row to it. Filtering changes which string sits at each position, so indexMap maps a
   * row's text back to its place in the table.
   */
  private class CheckableResultAdapter extends ArrayAdapter<String> {   
    HashMap<Integer,String> indexMap;   
    List<String> items;   
    SearchRequest table;   
    public CheckableResultAdapter(Context context, int textViewResourceId, List<String> objects, SearchRequest table) {   
      super(context, textViewResourceId, objects);   
      items = objects;   
      Log.v("CustomArrayAdapter", "list size = " + objects.size());   
      this.table = table;   
      // Built from the full list before any filtering, so its indexes match the positions of the
      // table's records.
      indexMap = buildIndexMap(objects);   
    }   
    
    public HashMap<Integer,String> buildIndexMap(List<String> list) {   
      HashMap<Integer,String> temp = new HashMap<Integer,String>();   
      for (int i = 0; i < list.size(); ++i) {   
        temp.put(i, list.get(i));   
      }   
      return temp;   
    }   
    // position in the unfiltered list of the row with this text, 0 if none
    public int findIndex(HashMap<Integer,String> map, String value) {   
      // HashMap iteration order is unspecified, so when two rows share the same text, either index
      // may come back.
      for (Map.Entry<Integer,String> entry : map.entrySet()) {   
        if (value.equals(entry.getValue())) {   
          return entry.getKey();   
        }   
      }   
      return 0;   
    }   
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
      // A recycled convertView may be returned here with the previous row's listener and check
      // state, which are reset below.
      final XMWCheckBox cb = (XMWCheckBox) super.getView(position, convertView, parent);
      String heading=formatRow(table, position)[0];  
      // The record is found by checkbox text rather than by position, because after filtering,
      // position counts only within the filtered list.
      int index = findIndex(indexMap, cb.getText().toString());   

      ArrayList row=(ArrayList)table.getSearchRecord().get(index);  
      // The record's first value is its key in checkedItems.
      String submitValue = (String) row.get(0);
      Log.v("CustomArrayAdapter", "submitValue = " + submitValue);
      cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);

      cb.setTextColor(Color.BLACK);
      boolean isExist = checkedItems.containsKey(submitValue);   
      // The old listener is removed before setChecked; otherwise a recycled checkbox would fire
      // the previous row's listener and add or remove the wrong row in checkedItems.
      cb.setOnCheckedChangeListener(null);   
      if (isExist) {   
        cb.setChecked(true);   
      } else{   
        cb.setChecked(false);   
      }
      // Checking maps the record's first value to the whole record in checkedItems, and unchecking
      // removes that key; the record is found again from the text at the moment of the change.
      cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {   
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {   
          if (isChecked) {   
            Log.v("CustomArrayAdapter", "cb text = " + cb.getText().toString());
            int index = findIndex(indexMap, cb.getText().toString());
            ((HashMap) checkedItems).put(((ArrayList)table.getSearchRecord().get(index)).get(0),table.getSearchRecord().get(index));
          } else {
            Log.v("CustomArrayAdapter", "cb text = " + cb.getText().toString());
            int index = findIndex(indexMap, cb.getText().toString());
            checkedItems.remove(((ArrayList)table.getSearchRecord().get(index)).get(0));
          }
        }   
      });
      return cb;
    }   
    
  }  
}
