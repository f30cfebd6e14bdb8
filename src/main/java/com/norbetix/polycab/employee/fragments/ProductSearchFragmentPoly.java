/*
 * Shows a product search screen with a search text field, a radio group of search options built
 * from the searchBy string, and a search button supplied by the ProductSearchDialog passed in,
 * above a collapsible category tree. Once the view exists, the fragment requests the catalog
 * categories for its business vertical. It builds the tree from the returned JSON objects and
 * their nested "childList" arrays. When a leaf is clicked, it requests that category's products
 * and hands them to the same dialog object to show. Both replies arrive through Handlers, which
 * act only on message code 1 carrying a response of the expected type.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.form.Form;
import app.dratetor.draw.DrateTorRenderer;
import app.remote.codec.StructBootstrap;
import app.remote.codec.ServiceMessage;
import app.util2.CategoryTreeAdapter;
import app.util2.TreeLeafListener;
import app.util2.ProductSearchDialog;
import app.form.FormElement;
import app.ui.form.FormFieldFactory;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.CategoryList;
import com.norbetix.xmw.clientStruct.ProductList;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeViewList;

/**
 * Implements TreeLeafListener so that the tree adapter built in refreshCategoryTree can report
 * leaf clicks back to this fragment.
 */
public class ProductSearchFragmentPoly extends Fragment implements TreeLeafListener {
    public static final String SEARCH_TEXT = "SEARCH_TEXT";
    public static String SEARCH_TEXT_FIELD_KEY = "SEARCH_TEXT_FIELD_KEY";
    XMWActivity activity;
    View prevRow;
    /**
     * Starts as "" but becomes null when the dependent map has no "BUSINESS_VERTICAL" key, and in
     * that case the category request is sent with a null value.
     */
    String businessVertical = "";
    public final String SEARCH_TEXT_FIELD_ID = "SEARCH_TEXT_FIELD_ID";
    public final String SEARCH_BY = "SEARCH_BY";
    ProductSearchDialog searchFieldUtilsRowElements;
    DrateTorRenderer drateTorDraw;
    Form drateTor;
    ArrayList<String> drateTorData;
    FormElement drateTorElement;
    DrateTorPost drateTorPost;
    String searchBy, masterValueMapping;
    HashMap<String, String> dependentValueMap;

    /**
     * Leaves every field except businessVertical unset, while onCreateView reads searchBy and
     * searchFieldUtilsRowElements, which only the other constructor supplies.
     */
    public ProductSearchFragmentPoly() {
    }

    public ProductSearchFragmentPoly(ProductSearchDialog searchFieldUtilsRowElements,
                                     String searchBy, String masterValueMapping,
                                     ArrayList<FormElement> elements,
                                     HashMap<String, String> dependentValueMap,
                                     DrateTorRenderer drateTorDraw, Form drateTor,
                                     ArrayList<String> drateTorData,
                                     FormElement drateTorElement, DrateTorPost drateTorPost) {
        this.searchFieldUtilsRowElements = searchFieldUtilsRowElements;
        this.drateTorDraw = drateTorDraw;
        this.drateTor = drateTor;
        this.drateTorData = drateTorData;
        this.drateTorElement = drateTorElement;
        this.drateTorPost = drateTorPost;
        this.searchBy = searchBy;
        this.masterValueMapping = masterValueMapping;
        this.dependentValueMap = dependentValueMap;
        // A null map keeps the default "" vertical.
        if (dependentValueMap != null)
            businessVertical = dependentValueMap.get("BUSINESS_VERTICAL");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the hosting activity to be a DashBoardActivity, otherwise it throws
        // ClassCastException.
        this.activity = (DashBoardActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment container attaches the returned view.
        View view = inflater.inflate(R.layout.xmw_productsearchfragment,
                null);
        XMWLinearLayout mainLayout = (XMWLinearLayout) view
                .findViewById(R.id.main_linearss);
        // All form components are drawn through the shared factory held in ClientConstants.
        FormFieldFactory compDrawer = ClientConstants.COMPONET_DRAW;
        compDrawer.addHeadline(activity, mainLayout,
                activity.getResources().getString(R.string.search));
        // The text field is registered under SEARCH_TEXT_FIELD_ID, the key other code uses to find
        // the entered text.
        compDrawer.addEditText(activity, mainLayout, null, SEARCH_TEXT_FIELD_ID,
                activity.getResources().getString(R.string.search), null, true, "", "", 0);
        // index 0 holds the selected values, index 1 the selectable values
        Object[] searchData = new ProductSearchDialog().splitSearchGroups(searchBy);
        String[] selectedValues = (String[]) searchData[0];
        String[] selectablevalues = (String[]) searchData[1];
        // Offers the selectable options with the selected ones preset, keyed by SEARCH_BY.
        compDrawer.addRadioGroup(activity, mainLayout, SEARCH_BY, "",
                selectablevalues, selectedValues, true, "");
        // The dialog object builds the button and carries the master mapping, dependent values and
        // post target that the search uses.
        searchFieldUtilsRowElements.addSearchButton(activity, mainLayout,
                masterValueMapping, dependentValueMap, drateTorPost, null, null, null, null, "", "");
        activity.getSupportActionBar().setTitle("");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists because the reply fills mainTreeView, which
        // refreshCategoryTree looks up through the activity.
        fetchCatalogCategoryTree();
        activity.getSupportActionBar().setTitle("");
    }

    void fetchCatalogCategoryTree() {
        HashMap<String, String> criteria = new HashMap<String, String>();
        criteria.put("BUSINESS_VERTICAL", businessVertical);
        // A Handler built with no Looper argument binds to the calling thread's Looper, so
        // handleMessage runs on the thread that created the view.
        Handler categoryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Any other message code is ignored, and every exception is swallowed, so a
                    // failed or malformed reply simply leaves the tree unfilled.
                    switch (msg.what) {
                        case 1:
                            ServiceMessage serviceMessage = (StructBootstrap) msg.obj;
                            if (serviceMessage.getResponseData() instanceof CategoryList) {
                                refreshCategoryTree(((CategoryList) serviceMessage.getResponseData()));
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        };
        ClientConstants.NETWORK_UTIL
                .sendRequest("GET_CATEGORY_FROM_CATALOG", criteria,
                        (XMWActivity) getActivity(),
                        XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG, categoryHandler);
    }

    @SuppressWarnings("unchecked")
    void refreshCategoryTree(CategoryList categoryList) {
        ArrayList<JSONObject> catList = (ArrayList<JSONObject>) categoryList.getCategoryList();
        // A null or empty list leaves the tree view untouched.
        if (catList != null && catList.size() > 0) {
            InMemoryTreeStateManager<JSONObject> manager = new InMemoryTreeStateManager<JSONObject>();
            final TreeBuilder<JSONObject> treeBuilder = new TreeBuilder(
                    manager);
            // Set before any node is added, so it applies to every node the builder adds.
            manager.setVisibleByDefault(false);
            for (int i = 0; i < catList.size(); i++) {
                JSONObject category = catList.get(i);
                // Each top-level category becomes a root at level 0 before its descendants are
                // attached. For example, root R with childList [A] whose own childList is [B]
                // gives the relations R to A and then A to B.
                treeBuilder.sequentiallyAddNextNode(category, 0);
                addChildCategories(treeBuilder, category);
            }
            final TreeViewList treeView = (TreeViewList) getActivity()
                    .findViewById(R.id.mainTreeView);
            final CategoryTreeAdapter treeAdapter = new CategoryTreeAdapter(
                    (XMWActivity) activity, manager, 6, this);
            treeView.setAdapter(treeAdapter);
            treeView.setCollapsible(true);
        }
    }

    @Override
    public void leafNodeClicked(Object obj) {
        // Leaves are the same JSONObjects added to the tree, so the cast holds.
        fetchCategoryProducts((JSONObject) obj);
    }

    /**
     * No-op, because expanding and collapsing are left to the tree view.
     */
    public void nodeCollapsing(Object obj) {

    }

    /**
     * No-op, like nodeCollapsing.
     */
    public void nodeExpanding(Object obj) {

    }

    // Recursively adds the "childList" entries of a category below it in the tree
    void addChildCategories(TreeBuilder<JSONObject> treeBuilder, JSONObject parent) {
        try {
            // getJSONArray throws when "childList" is missing or is not an array, and catching
            // that exception is what stops the recursion at leaf categories.
            JSONArray childList = parent.getJSONArray("childList");
            for (int i = 0; i < childList.length(); i++) {
                JSONObject child = (JSONObject) childList.get(i);
                treeBuilder.addRelation(parent, child);
                addChildCategories(treeBuilder, child);
            }
        } catch (JSONException e) {
        }
    }

    void fetchCategoryProducts(JSONObject category) {
        HashMap<String, String> criteria = new HashMap<String, String>();
        // Each key is read in its own try, so a missing field drops only that criterion. A
        // category with only lobCode and primaryCategory yields exactly BUSINESS_VERTICAL and
        // PRIMARY_CATEGORY.
        try {
            criteria.put("BUSINESS_VERTICAL",
                    category.getString("lobCode"));
        } catch (JSONException e2) {
        }
        try {
            criteria.put("PRIMARY_CATEGORY",
                    category.getString("primaryCategory"));
        } catch (JSONException e2) {
        }
        try {
            criteria.put("PRIMARY_SUBCATEGORY",
                    category.getString("primarySubCategory"));
        } catch (JSONException e2) {
        }
        try {
            criteria.put("SECONDARY_CATEGORY",
                    category.getString("secondaryItemCategory"));
        } catch (JSONException e2) {
        }
        try {
            criteria.put("SECONDARY_SUBCATEGORY",
                    category.getString("secondaryItemSubCategory"));
        } catch (JSONException e2) {
        }
        Handler productHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            ServiceMessage serviceMessage = (StructBootstrap) msg.obj;
                            if (serviceMessage.getResponseData() instanceof ProductList) {
                                // The product list opens in the dialog object supplied at
                                // construction, together with the same drateTorPost used by the
                                // search button.
                                searchFieldUtilsRowElements.showSearchDialog(activity, (ProductList) serviceMessage.getResponseData(), drateTorPost);
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        };
        ClientConstants.NETWORK_UTIL
                .sendRequest("GET_PRODUCTS", criteria,
                        (XMWActivity) getActivity(),
                        XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG, productHandler);
    }

    /**
     * Returns the business vertical under the name product division.
     */
    public String getProductDivision() {
        return businessVertical;
    }

    /**
     * A change only affects category requests made afterwards, since fetchCatalogCategoryTree
     * reads the field when it builds its criteria.
     */
    public void setProductDivision(String productDivision) {
        this.businessVertical = productDivision;
    }
}
