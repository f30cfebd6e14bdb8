/*
 * Shows the product catalogue for one business vertical as a collapsible tree, then turns a leaf
 * tap into either a filter screen or a product search. The constructor captures the order form's
 * post and SHIP_TO/BILL_TO values. onViewCreated starts the category request, and its Handler
 * builds the tree when a CategoryList reply arrives. A leaf tap comes back through
 * leafNodeClicked. For three vertical names it opens CreateOrderSearchFilterScreen; for any other
 * it sends a search request whose records are formatted by makeListViewDataForSearch and handed to
 * the ProductSearchDialog. Replies are handled on the thread that created each Handler, and
 * failures are mostly swallowed.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.CatalogTreeAdapter;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.form.Form;
import app.form.FormElement;
import app.dratetor.draw.DrateTorRenderer;
import app.remote.codec.ServiceMessage;
import app.util2.ProductSearchDialog;
import app.util2.TreeLeafListener;
import app.util2.XmwUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.CategoryList;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ProductList;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeViewList;

public class AddFromCatalogue extends Fragment implements TreeLeafListener {
	
	public final String 					SEARCH_TEXT_FIELD_ID= "SEARCH_TEXT_FIELD_ID";
	public final String 					SEARCH_BY			= "SEARCH_BY";
	
	XMWActivity 							activity;
	
	public static final String 				SEARCH_TEXT 		= "SEARCH_TEXT";
	public static String 					SEARCH_TEXT_FIELD_KEY 	= "SEARCH_TEXT_FIELD_KEY";
	
	TextView 								valueHaedlineBusinessVertical;
	String 									businessVertical 	= "";

	XMWDialog 								dialog				= null;
	
	ProductSearchDialog 					searchFieldUtilsRowElements;
	
	DrateTorRenderer 						drateTorDraw;
	Form 									drateTor;
	ArrayList<String> 						drateTorData;
	FormElement 							drateTorElement;
	DrateTorPost 							drateTorPost;
	
	String 									searchBy;

	String 									masterValueMapping;

	HashMap<String,String>					dependentValueMap;

	View 									prevRow;

	String 									valueBusinessVertical;
	String nameCategory,nameSubCategory;
	PreferenceStore             			sharedPrefMedi;

	String shipTo,billTo ;

	public AddFromCatalogue() {}
	
	/**
	 * drateTorPost must be non-null, because SHIP_TO and BILL_TO are read from its post data here.
	 */
	public AddFromCatalogue(ProductSearchDialog searchFieldUtilsRowElements,String searchBy,String masterValueMapping,ArrayList<FormElement> masterValues,HashMap<String,String>depedentValueMap,
			DrateTorRenderer drateTorDraw,Form drateTor,ArrayList<String> drateTorData,FormElement drateTorElement,DrateTorPost drateTorPost,String valueBusinessVertical) {
		super();
		this.searchFieldUtilsRowElements = searchFieldUtilsRowElements;
		this.drateTorDraw = drateTorDraw;
		this.drateTor = drateTor;
		this.drateTorData = drateTorData;
		this.drateTorElement = drateTorElement;
		this.drateTorPost = drateTorPost;
		this.searchBy = searchBy;
		this.masterValueMapping = masterValueMapping;
		this.dependentValueMap = depedentValueMap;
		this.valueBusinessVertical = valueBusinessVertical;
		sharedPrefMedi = PreferenceStore.getInstance();
		// With no map, businessVertical stays ""; a map without the key sets it to null, which is
		// then sent as-is in every request.
		if(dependentValueMap != null)
			this.businessVertical = dependentValueMap.get("BUSINESS_VERTICAL");


		  // These two values are captured once and sent with every later request, even after
		  // networkCallSearchAction swaps drateTorPost for a new object.
		  shipTo = (String) drateTorPost.getPostData().get("SHIP_TO");
		  billTo = (String) drateTorPost.getPostData().get("BILL_TO");

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_add_from_catalogue, null);

		TextView headline = (TextView) view.findViewById(R.id.headline_businessVertical);
		valueHaedlineBusinessVertical = (TextView) view.findViewById(R.id.value_headline_businessVertical);
		// A null valueBusinessVertical shows as "FOR null".
		valueHaedlineBusinessVertical.setText("FOR "+ valueBusinessVertical);

		// activity is already set here because onCreate runs before onCreateView.
		activity.getSupportActionBar().setTitle("");

		headline.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
		valueHaedlineBusinessVertical.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The cast ties this fragment to DashBoardActivity; any other host throws
		// ClassCastException.
		activity = (DashBoardActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		// A fragment re-created through the no-argument constructor has no form state, so it
		// removes itself instead of loading the tree.
		if(drateTorPost == null) {
			activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
			return;
		}

		// The tree is filled later, when the reply arrives.
		fetchCatalogCategoryTree();

		activity.getSupportActionBar().setTitle("");
	}

	
	/**
	 * Only leaf taps act; expanding and collapsing need no extra work here.
	 */
	public void nodeExpanding(Object treeNode) {
		
	}

	public void nodeCollapsing(Object treeNode) {
		
	}

	@Override
	public void leafNodeClicked(Object treeNode) {
		JSONObject node = (JSONObject) treeNode;
		 // Matching is a case-sensitive substring test, so "LV Cables" takes the filter screen
		 // while "cables" falls through to the search request.
		 if(valueBusinessVertical.contains("Cables")||valueBusinessVertical.contains("Wires")||valueBusinessVertical.contains("PP & Flexibles")){
			 // Any open "productsearch" fragment is removed before the filter screen is stacked on
			 // top.
			 AppUtils.removeFragmentByTag(activity, "productsearch");
			 CreateOrderSearchFilterScreen createOrderSearchFilterScreenFragment = new CreateOrderSearchFilterScreen(node,businessVertical,drateTor,searchFieldUtilsRowElements,shipTo,billTo);
		 	// add() keeps this tree underneath, and the back-stack entry lets Back return to it.
		 	activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.menu_detail_container, createOrderSearchFilterScreenFragment, "createOrderSearchFilterScreen").addToBackStack("createOrderSearchFilterScreen").commit();
		 }else {
			 networkCallSearchAction(node);
		 }
	}
	
	void refreshCategoryTree(CategoryList catalogCategories) {
		ArrayList<JSONObject> products = 	catalogCategories.getCategoryList();
		InMemoryTreeStateManager manager;
		// A null or empty list leaves the tree view as it was.
		if(products!=null&&products.size()>0) {
			 manager = new InMemoryTreeStateManager<JSONObject>();
			final TreeBuilder<JSONObject> treeBuilder = new TreeBuilder<JSONObject>(manager);
			// New nodes start hidden under their parent, so the tree opens with only the top-level
			// categories showing.
			manager.setVisibleByDefault(false);
			for (int i = 0; i < products.size(); i++) {
				JSONObject productObj = products.get(i);
				// Each top-level category goes in at level 0, and its subtree is then attached
				// before the next sibling.
				treeBuilder.sequentiallyAddNextNode(productObj, 0);
				addChildCategories(treeBuilder, productObj);
			}
			TreeViewList treeViewList = (TreeViewList) getActivity().findViewById(R.id.mainTreeView);
			// Passing this as the listener is what routes leaf taps back to leafNodeClicked.
			treeViewList.setAdapter(new CatalogTreeAdapter(activity, manager, 6, this));
			treeViewList.setCollapsible(true);
		}
	}

	/**
	 * Walks "childList" depth-first, using each JSONObject itself as the tree node. A node without
	 * "childList" is a leaf. Because each recursive call catches its own JSONException, a leaf
	 * deep down does not stop its siblings from being added.
	 */
	void addChildCategories(final TreeBuilder<JSONObject> treeBuilder,JSONObject productObj){
		try {
			JSONArray childArray = productObj.getJSONArray("childList");
			for(int i = 0 ; i < childArray.length(); i++ ){
				JSONObject childObj = (JSONObject) childArray.get(i);
				treeBuilder.addRelation(productObj,childObj);
				addChildCategories(treeBuilder,childObj);
			}
		} catch (JSONException e) {
		}
	}

	void fetchCatalogCategoryTree(){

		ListScreenState listState = ListScreenState.getInstance();

		HashMap<String,String> dependentValuesList = new HashMap<>();
		dependentValuesList.put("BUSINESS_VERTICAL",businessVertical);
		// USERNAME comes from REGISTRY_ID in drateTorPost, so this depends on the post that field
		// holds at call time.
		dependentValuesList.put("USERNAME",(String) drateTorPost.getPostData().get("REGISTRY_ID"));
		dependentValuesList.put("CUSTOMER_NUMBER",listState.getCategoryName());
		dependentValuesList.put("SHIP_TO", shipTo);
		dependentValuesList.put("BILL_TO", billTo);

		// Only a reply with what == 1 and a CategoryList payload changes anything; other replies
		// and all exceptions are ignored.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					if(msg.what == 1){
						ServiceMessage actionContent = (ServiceMessage) msg.obj;
						if(actionContent.getResponseData() instanceof CategoryList){
							CategoryList catalogCategories = (CategoryList) actionContent.getResponseData();
							refreshCategoryTree(catalogCategories);
						}
					}
				}catch(Exception e){
				}
			}
		};
		ClientConstants.NETWORK_UTIL.sendRequest("GET_CATEGORY_FROM_CATALOG", dependentValuesList, (XMWActivity)getActivity(), XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG, handler);
	}

	/**
	 * Builds a GET_PRODUCTS request from a tree node. lobCode sits in the same try as USERNAME,
	 * SHIP_TO and BILL_TO, so a node without lobCode sends none of those five keys. The four
	 * category keys each have their own try, so one missing key does not drop the others.
	 */
	void  fetchCategoryProducts(JSONObject obj){
		HashMap<String,String> dependentValues = new HashMap<>();
		try {
			dependentValues.put("BUSINESS_VERTICAL", obj.getString("lobCode"));
			dependentValues.put("CUSTOMER_NUMBER", businessVertical );
			dependentValues.put("USERNAME", (String) drateTorPost.getPostData().get("REGISTRY_ID"));
			dependentValues.put("SHIP_TO", shipTo);
			dependentValues.put("BILL_TO", billTo);
		}catch (JSONException e){
		}
		try {
			dependentValues.put("PRIMARY_CATEGORY", obj.getString("primaryCategory"));
			// nameCategory and nameSubCategory are fields read when the reply arrives. If a node
			// lacks primaryCategory, the previous call's name remains and is shown.
			nameCategory = obj.getString("primaryCategory");

		}catch (JSONException e){
		}
		try {
			dependentValues.put("PRIMARY_SUBCATEGORY", obj.getString("primarySubCategory"));
			nameSubCategory = obj.getString("primarySubCategory");

		}catch (JSONException e){
		}
		try {
			dependentValues.put("SECONDARY_CATEGORY", obj.getString("secondaryItemCategory"));
		}catch (JSONException e){
		}
		try {
			dependentValues.put("SECONDARY_SUBCATEGORY", obj.getString("secondaryItemSubCategory"));
		}catch (JSONException e){
		}

		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					if(msg.what == 1){
						ServiceMessage actionContent = (ServiceMessage) msg.obj;
						if(actionContent.getResponseData() instanceof ProductList){
							// The dialog gets drateTorPost as it is when the reply arrives, not as
							// it was when the request went out.
							searchFieldUtilsRowElements.showSearchDialogWithLabels(activity, (ProductList) actionContent.getResponseData(), drateTorPost,nameSubCategory,nameCategory);
						}
					}
				}catch(Exception e){
					System.out.println("Error "+e.getMessage());
				}
			}
		};
		ClientConstants.NETWORK_UTIL.sendRequest("GET_PRODUCTS", dependentValues, (XMWActivity)getActivity(), XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG, handler);

	}

	
	/**
	 * This replaces the drateTorPost field. Every later read of drateTorPost in this fragment sees
	 * this search request instead of the form post passed to the constructor.
	 */
	private void networkCallSearchAction(JSONObject obj) {
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(msg.what == 1) {
						// Any dialog still open from an earlier search is closed before the new
						// result is shown.
						if(dialog!=null) {
							dialog.dismiss();
						}
						ServiceMessage actionContent = (ServiceMessage) msg.obj;
						// A payload that is not a SearchRequest fails this cast and lands in the
						// catch below, which shows the same no-records dialog.
						SearchRequest search = (SearchRequest) actionContent.getResponseData();
						List<String> listViewData = makeListViewDataForSearch((ArrayList)search.getSearchRecord());
						// makeListViewDataForSearch never returns null, so the empty check is what
						// triggers the no-records dialog.
						if(listViewData==null||listViewData.size()==0) { 
							dialog = new XMWDialog(activity);
							dialog.setMessage(activity.getResources().getString(R.string.no_records));
							DialogInterface.OnClickListener myListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogue, int which) {
									dialog.dismiss();
								}
							};
							dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), myListener);
							dialog.show();
						} else {
							searchFieldUtilsRowElements.showSearchDialogWithCancel(activity, search, drateTorPost, listViewData);
						}
					}
				}catch(Exception e){
					System.out.println("Error "+e.getMessage());
					// The error dialog is skipped when the activity is gone or closing.
					if(activity != null && !activity.isFinishing()) {
						dialog = new XMWDialog(activity);
						dialog.setMessage(activity.getResources().getString(R.string.no_records));
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogue, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			}
		};

		ListScreenState listState = ListScreenState.getInstance();

		// USERNAME here comes from ListScreenState's main title, not from REGISTRY_ID as in the
		// catalogue requests.
		drateTorPost = new DrateTorPost();
		drateTorPost.setDocId("MATERIAL_LOB_TREE_JDBC");
		drateTorPost.setModuleId(ClientVariable.currentModuleContext());
		drateTorPost.getPostData().put(SEARCH_TEXT, "");
		drateTorPost.getPostData().put(SEARCH_BY, "SBN");
		drateTorPost.getPostData().put("USERNAME", listState.getMainTitle());
		drateTorPost.getPostData().put("BUSINESS_VERTICAL", businessVertical);
		drateTorPost.getPostData().put("SHIP_TO", shipTo);
		drateTorPost.getPostData().put("BILL_TO", billTo);

		// All four keys share one try. If primarySubCategory is missing, PRY_ITEMCATEGORY is
		// already set but both secondary keys are left out.
		try {
			drateTorPost.getPostData().put("PRY_ITEMCATEGORY", obj.getString("primaryCategory"));
			drateTorPost.getPostData().put("PRY_SUBITEMCATEGORY", obj.getString("primarySubCategory"));
			drateTorPost.getPostData().put("SECOND_ITEMCATEGORY", obj.getString("secondaryItemCategory"));
			drateTorPost.getPostData().put("SECOND_SUBITEMCATEGORY", obj.getString("secondaryItemSubCategory"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("AddFromCatalogue", "networkCallSearchAction request = "+ drateTorPost.toJson());

		// This request goes to SERVICE_URL, not to the product-catalogue URL used by the two fetch
		// methods.
		ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH_IGNORE_SESSION", drateTorPost, activity, XmwcsConstant.SERVICE_URL,
				 handler);

		
	}
	
	// Joins each record's fields with spaces; the last field is put in parentheses.
	protected ArrayList<String> makeListViewDataForSearch(ArrayList<ArrayList<Object>> searchRecords) {
		// For the record ["A", null, "X1"], the steps are "A " then "A  " then "A  (X1)". A null
		// last field adds a single space, and an empty record gives "". An empty input gives an
		// empty list, never null.
		ArrayList<String> resultList = new ArrayList<String>();
		
		for (int cnt = 0; cnt < searchRecords.size(); cnt++) {
			String listItemText = "";
			ArrayList<Object> record = searchRecords.get(cnt);
			for(int inner = 0; inner < record.size(); inner++){
				if(inner != (record.size() - 1))
				 listItemText = listItemText + (record.get(inner)!=null?record.get(inner):"") + " ";
				 else
				listItemText = listItemText + (record.get(inner)!=null?"(" + record.get(inner) + ")":" ");
			}
			resultList.add(listItemText);

		}
		
		return resultList;
	}

	/**
	 * The new value is used only by requests sent after this call; the tree already on screen is
	 * not reloaded.
	 */
	public void setProductDivision(String productDivision) {
		this.businessVertical = productDivision;
	}
	
	public String getProductDivision() {
		return businessVertical;
	}
	
}
