/*
 * Sets up a form with a registry ID dropdown and a dependent customer account dropdown, both
 * filled from the shared ListScreenState rather than from the network. Registry rows come from its
 * child items, and account rows come from its child map keyed by registry. Its main title and
 * source title give the registry and the account to preselect. onCreateView inflates the screen,
 * finds both dropdowns by tag, resets the account list to its placeholder and then fills the
 * registry list. Choosing a registry rebuilds the account list for that registry.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.util.ListScreenState;

import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TSIForm extends SimpleDrateTor {

    static String TAG = "TSIForm";
    /**
     * Account number to preselect, read from the source title when the view is created.
     */
    String accountNo;
    XMWDropdown regIdDD, customerAccountDD;
    boolean setCustomerAccountFirstTime;
    ListScreenState singleTon;
    /**
     * Registry used for the account lookup: the main title at first, then the value of each
     * registry the user picks.
     */
    String registryId;
    /**
     * Parallel to the account dropdown's values, with index 0 as the placeholder, so a match at
     * index i selects item i.
     */
    String[] arrayKeysCustomerAccounts;

    /**
     * Leaves the account dropdown with only its placeholder, selected and enabled. It does nothing
     * if no account dropdown was found.
     */
    private void initialStateCustomerAccount() {
        String[] labels = {"Select Customer Account"};
        String[] values = {"Select Customer Account"};

        if (customerAccountDD != null) {
            customerAccountDD.configureAgain(activity, labels, values, false);
            customerAccountDD.setSelectedItemsIndex(0);
            customerAccountDD.configureSelectedItem();
            customerAccountDD.setDisable(false);
        }
    }

    /**
     * Account rows come from the child map under "BUSINESS_VERTICAL_" + id. Index 0 is a
     * placeholder, so row i goes to slot i + 1; two rows give arrays of length 3. A missing key
     * returns the dropdown to its placeholder-only state.
     */
    private void setCustomerAccount(String selectedId) {
        // With no child map, the account dropdown keeps whatever it already had.
        if (ListScreenState.getInstance().getChildMap() != null) {
            ArrayList<ArrayList<String>> hCustData = (ArrayList<ArrayList<String>>) ListScreenState.getInstance().getChildMap().get("BUSINESS_VERTICAL_" + selectedId);
            if (hCustData == null) {
                initialStateCustomerAccount();
                return;
            }
            String[] labels = new String[hCustData.size() + 1];
            String[] values = new String[hCustData.size() + 1];
            arrayKeysCustomerAccounts = new String[hCustData.size() + 1];

            values[0] = "Select Customer Account";
            labels[0] = "Select Customer Account";
            arrayKeysCustomerAccounts[0] = "Select Customer Account";

            for (int i = 0; i < hCustData.size(); i++) {
                ArrayList<String> custData = hCustData.get(i);
                values[i + 1] = custData.get(0);
                labels[i + 1] = custData.get(1);
                arrayKeysCustomerAccounts[i + 1] = custData.get(0);
            }

            customerAccountDD.configureAgain(activity, labels, values, false);
            customerAccountDD.setDisable(false);

            // Picking a registry always sets registryId first, so the preselect path runs there.
            // Index 1, the first real account, is used directly only when no registry is known.
            if (registryId != null) {
                setCustomerAccountPreSelected();
            } else {
                customerAccountDD.setSelectedItemsIndex(1);
                customerAccountDD.configureSelectedItem();
            }

        }
    }

    private void setCustomerAccountPreSelected() {
        boolean hasRegIdSelectedCustomerAcc = false;
        // Matches against account keys, not labels, and does not stop at the first hit, so a
        // repeated key selects its last match. With keys [placeholder, A1, A2] and accountNo A2,
        // index 2 is chosen.
        for (int i = 0; i < arrayKeysCustomerAccounts.length; i++) {
            if (accountNo != null) {
                if (accountNo.equals(arrayKeysCustomerAccounts[i])) {
                    customerAccountDD.setSelectedItemsIndex(i);
                    customerAccountDD.configureSelectedItem();
                    hasRegIdSelectedCustomerAcc = true;
                }
            }
        }

        // No match, or no account number at all, falls back to the first real account.
        if (!hasRegIdSelectedCustomerAcc) {
            customerAccountDD.setSelectedItemsIndex(1);
            customerAccountDD.configureSelectedItem();
        }
    }

    private void setRegIdPreSelected(String[] arrayKeys) {
        // Compared with the id values, not with the "id-name" labels.
        String regId = singleTon.getMainTitle();

        for (int i = 0; i < arrayKeys.length; i++) {
            if (regId.equals(arrayKeys[i])) {
                regIdDD.setSelectedItemsIndex(i);
                regIdDD.configureSelectedItem();
            }
        }
    }

    void initializeFilters() {
        List<ArrayList<String>> listData = ListScreenState.getInstance().getChildItems();

        // An empty or missing list leaves the registry dropdown as inflated, and no preselection
        // happens.
        if (listData != null && listData.size() > 0) {
            String[] labels = new String[listData.size() + 1];
            String[] values = new String[listData.size() + 1];

            labels[0] = "Select Registry ID";
            values[0] = "Select Registry ID";

            for (int i = 0; i < listData.size(); i++) {
                ArrayList<String> dataList = listData.get(i);
                // Each row gives an id and a name. For the row [R12, North], the label is
                // R12-North and the value is R12.
                labels[i + 1] = dataList.get(0) + "-" + dataList.get(1);
                values[i + 1] = dataList.get(0);
            }

            regIdDD.configureAgain(activity, labels, values, false);
            // Preselects the registry and loads its accounts only when a registry was passed in.
            if (registryId != null) {
                setRegIdPreSelected(values);
                setCustomerAccount(registryId);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
        Log.e(TAG, "onCreateView()");

        singleTon = ListScreenState.getInstance();
        accountNo = singleTon.getSourceTitle();
        registryId = singleTon.getMainTitle();

        inflateScreen(v);
        // These lookups need the screen built by inflateScreen above.
        regIdDD = (XMWDropdown) mainLayout.findViewWithTag("REGISTRY_ID");
        customerAccountDD = (XMWDropdown) mainLayout.findViewWithTag("BUSINESS_VERTICAL");
        // The account dropdown may carry any of three tags. They are tried in this order and the
        // first one found is used.
        if (customerAccountDD == null) {
            customerAccountDD = (XMWDropdown) mainLayout.findViewWithTag("CUSTOMER_NUMBER");
        }
        if (customerAccountDD == null) {
            customerAccountDD = (XMWDropdown) mainLayout.findViewWithTag("CUSTOMER_ACCOUNT");
        }

        if (customerAccountDD != null) {
            customerAccountDD.getSelectedValue();

            customerAccountDD.setOnItemSelectedListener(new XMWDropdown.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, int position) {
                    Log.e(TAG, "Customer Account: selected index is " + position);
                }
            });
        }

        if (regIdDD != null) {
            regIdDD.getSelectedValue();

            regIdDD.setOnItemSelectedListener(new XMWDropdown.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, int position) {
                    Log.e(TAG, "Registry Id: selected index is " + position);

                    try {
                        // position indexes the value array, so position 0 yields the placeholder
                        // string as the lookup key. That resets the accounts unless the map holds
                        // that key.
                        String[] arrayKeys = regIdDD.getValueItems();
                        registryId = arrayKeys[position];
                        setCustomerAccount(registryId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Placeholder first, so the account list is valid even when initializeFilters has no
        // registry to preselect.
        initialStateCustomerAccount();
        initializeFilters();
        activity.getSupportActionBar().setTitle("");
        return v;
    }
}
