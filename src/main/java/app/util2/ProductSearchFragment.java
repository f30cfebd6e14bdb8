/*
 * Shows a product search form above a category tree and loads the products for a chosen category.
 * Android calls onCreate first, which stores the host activity that every later step uses.
 * onCreateView draws the search text field, a search-by radio group and a search button, and
 * onViewCreated requests the category list for the current business vertical. When that list
 * arrives, refreshCategoryTree builds a tree from the nested childList arrays and shows it. A leaf
 * click comes back through leafNodeClicked, which requests that node's products and hands them to
 * the ProductSearchDialog given to the constructor.
 */
package app.util2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.remote.codec.StructBootstrap;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.CategoryList;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ProductList;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import app.ui.form.FormFieldFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeViewList;

public class ProductSearchFragment extends Fragment implements TreeLeafListener {

    public final String searchTextFieldId = "SEARCH_TEXT_FIELD_ID";
    public final String searchByKey = "SEARCH_BY";
    XMWActivity activity;
    String categoryCode;
    HashMap<String, String> filterValues;
    ProductSearchDialog productListener;
    int categoryLevel;
    ArrayList<String> categories;
    FormElement selectedVertical;
    String primaryCategory;
    String subCategory;

    String businessVertical = "";
    DrateTorRenderer categoryAdapterData;
    Form catalogData;
    DrateTorPost drateTorPost;

    public ProductSearchFragment(ProductSearchDialog productListener,String categoryCode,
                                 String primaryCategory,String subCategory, ArrayList<FormElement> category ,
                       HashMap<String, String> filterValues, DrateTorRenderer categoryAdapterData, Form catalogData,
                                 ArrayList<String> categories, FormElement selectedVertical, int categoryLevel,
                                 DrateTorPost drateTorPost) {
        this.productListener = productListener;
        this.categoryAdapterData = categoryAdapterData;
        this.catalogData = catalogData;
        this.categories = categories;
        this.selectedVertical = selectedVertical;
        this.drateTorPost = drateTorPost;
        this.categoryLevel = categoryLevel;
        this.categoryCode = categoryCode;
        this.primaryCategory = primaryCategory;
        this.subCategory = subCategory;
        this.filterValues = filterValues;
        // Without filter values the vertical stays an empty string. With them it takes the
        // BUSINESS_VERTICAL entry, which is null when that key is absent.
        if(filterValues != null){

            businessVertical= filterValues.get("BUSINESS_VERTICAL");
        }
    }

    /**
     * Walks the category JSON depth first, adding a parent-to-child relation for each entry of
     * childList and then recursing into that child. A node without childList makes getJSONArray
     * throw, and the empty catch treats that node as a leaf, so recursion stops there.
     */
    void addChildCategories(TreeBuilder<JSONObject> treeBuilder,JSONObject categoryObject){
        try {
            JSONArray childArray = categoryObject.getJSONArray("childList");
            for(int i=0;i<childArray.length();i++) {
                JSONObject object = (JSONObject) childArray.get(i);
                treeBuilder.addRelation(categoryObject, object);
                addChildCategories(treeBuilder,object);
            }

        }catch (JSONException e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.xmw_productsearchfragment, null);

        XMWLinearLayout tabView = (XMWLinearLayout) view.findViewById(R.id.main_linearss);

        FormFieldFactory drawLib = ClientConstants.COMPONET_DRAW;

        drawLib.addHeadline(activity, tabView, (activity).getResources().getString(R.string.search));
        drawLib.addEditText(activity, tabView, null, searchTextFieldId,
                activity.getResources().getString(R.string.search), null,
                true, "", "", 0);

        ProductSearchDialog searchDialog = new ProductSearchDialog();
        // splitSearchGroups returns an Object array for primaryCategory whose first item holds the
        // radio values and whose second holds the matching titles.
        Object[] searchKey = searchDialog.splitSearchGroups(primaryCategory);
        String[] searchValues = (String[]) searchKey[0];
        String[] searchTitles = (String[]) searchKey[1];
        drawLib.addRadioGroup(activity, tabView, searchByKey, "",
                searchTitles, searchValues, true, "");

        productListener.addSearchButton(activity, tabView,subCategory, filterValues, drateTorPost,
                null, null, null, null, "", "");
        activity.getSupportActionBar().setTitle("");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        fetchCatalogCategoryTree();
        (activity).getSupportActionBar().setTitle("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by DashBoardActivity. The stored reference
        // is used by onCreateView and by both response handlers.
        activity = (DashBoardActivity) getActivity();
    }

    void fetchCatalogCategoryTree(){
    	HashMap params = new HashMap();
        params.put("BUSINESS_VERTICAL",businessVertical);

        // The handler is created on the main thread that runs onViewCreated, so responses are
        // handled there. It acts only on what 1 with a CategoryList payload; every other reply,
        // and any exception, is ignored and leaves the tree empty.
        Handler getFileHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                try {
                    if (msg.what == 1) {
                        StructBootstrap sb = (StructBootstrap) msg.obj;
                        if(sb.getResponseData() instanceof CategoryList) {
                            CategoryList categoryList = (CategoryList) sb.getResponseData();
                            refreshCategoryTree(categoryList);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        ClientConstants.NETWORK_UTIL.sendRequest("GET_CATEGORY_FROM_CATALOG",
                params, (XMWActivity) getActivity(), XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG, getFileHandler);
    }

    void refreshCategoryTree(CategoryList categoryList){
        ArrayList<JSONObject> categoryObjects = categoryList.getCategoryList();

        // A null or empty list leaves the tree view as it was.
        if(categoryObjects != null && categoryObjects.size() > 0) {

            InMemoryTreeStateManager<JSONObject> manager = new InMemoryTreeStateManager<JSONObject>();

            TreeBuilder<JSONObject> treeBuilder = new TreeBuilder<JSONObject>(manager);

            boolean addRootNodeToManager = false;
            manager.setVisibleByDefault(addRootNodeToManager);
            // Top-level categories are added in list order at level 0, and addChildCategories then
            // links each one's descendants beneath it.
            for (int i = 0; i < categoryObjects.size(); i++) {
                JSONObject categoryObject = categoryObjects.get(i);

                treeBuilder.sequentiallyAddNextNode(categoryObject, 0);
                addChildCategories(treeBuilder, categoryObject);

            }

            // The tree view is looked up in the activity's hierarchy rather than this fragment's
            // view. If mainTreeView is missing, findViewById returns null and the resulting
            // exception is swallowed by the response handler.
            TreeViewList view = (TreeViewList) getActivity().findViewById(R.id.mainTreeView);
            view.setAdapter(new CategoryTreeAdapter(activity, manager, 6, this));
            view.setCollapsible(true);
        }
    }

    @Override
    public void leafNodeClicked(Object itemClicked) {
        fetchCategoryProducts((JSONObject) itemClicked);
    }



    /**
     * Each filter is added only when the clicked node has the matching key; a missing key throws
     * JSONException, which skips just that parameter. Example: a node with only lobCode and
     * primaryCategory sends BUSINESS_VERTICAL and PRIMARY_CATEGORY.
     */
    void fetchCategoryProducts(JSONObject itemClicked){
        HashMap params = new HashMap();

        try {
            params.put("BUSINESS_VERTICAL", itemClicked.getString("lobCode"));
        }catch (JSONException e){}

        try {
            params.put("PRIMARY_CATEGORY", itemClicked.getString("primaryCategory"));
        }catch (JSONException e){}

        try {
            params.put("PRIMARY_SUBCATEGORY", itemClicked.getString("primarySubCategory"));
        }catch (JSONException e){}

        try {
            params.put("SECONDARY_CATEGORY", itemClicked.getString("secondaryItemCategory"));
        }catch (JSONException e){}

        try {
            params.put("SECONDARY_SUBCATEGORY", itemClicked.getString("secondaryItemSubCategory"));
        }catch (JSONException e){}

        // Only a what 1 reply carrying a ProductList opens the search dialog, which gets the same
        // DrateTorPost given to the constructor; other replies and exceptions are dropped.
        Handler getFileHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                try {
                    if (msg.what == 1) {
                        StructBootstrap driver = (StructBootstrap) msg.obj;
                        if (driver.getResponseData() instanceof ProductList) {
                            productListener.showSearchDialog(activity, (ProductList) driver.getResponseData(),drateTorPost);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        ClientConstants.NETWORK_UTIL.sendRequest("GET_PRODUCTS",
                params, (XMWActivity) getActivity(), XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG, getFileHandler
        );
    }
}
