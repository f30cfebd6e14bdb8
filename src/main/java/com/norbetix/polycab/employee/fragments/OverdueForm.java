/*
 * Drives a form with a registry ID dropdown and a dependent customer account dropdown, both found
 * by tag after the form layout is inflated. onCreateView reads the preselected account number and
 * registry ID from the shared ListScreenState and registers OverdueReceiver for "overdue"
 * broadcasts. It then resets the account dropdown to its placeholder and fills the registry
 * dropdown from the state's child items. When a broadcast carries a registry ID while the form is
 * visible, the account dropdown is refilled from the state's child map. onDestroyView unregisters
 * the receiver.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.util.ListScreenState;
import app.util.AppUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class OverdueForm extends SimpleDrateTor {

    XMWDropdown regId, customerAccount;
    String accountNo, registryId;
    String[] arrayKeysCustomerAccounts;
    ListScreenState screenState;
    OverdueReceiver receiver;

    /**
     * Android recreates fragments through the public no-argument constructor, so this constructor
     * must stay.
     */
    public OverdueForm() {
    }

    /**
     * Passes the post and the three maps to SimpleDrateTor unchanged.
     */
    public OverdueForm( DrateTorPost post, HashMap<String, Object> searchMap, HashMap<String, Object> searchManagerMap, HashMap<String, Object> mapParam )
    {
        super( post, searchMap, searchManagerMap, mapParam );
    }

    /**
     * Leaves a one-entry list holding only the placeholder, selected and enabled. The click
     * listener on the rightSide child is cleared before the dropdown is reconfigured.
     */
    private void initialStateCustomerAccount() {
        String[] filterValues = {"Select Customer Account"};
        String[] filterCodes = {"Select Customer Account"};
        ((LinearLayout)customerAccount.findViewById(R.id.rightSide)).setOnClickListener(null);
        customerAccount.configureAgain(activity, filterValues, filterCodes, false);
        customerAccount.setSelectedItemsIndex(0);
        customerAccount.configureSelectedItem();
        customerAccount.setDisable(false);
    }

    private void registerRexeiver()
    {
        // Kept in a field so that onDestroyView unregisters this same instance.
        receiver = new OverdueReceiver();
        IntentFilter filter = new IntentFilter("overdue");
        // Registered as not exported from API 33, so only broadcasts from this app reach the receiver.
        AppUtils.registerNotExportedReceiver(activity, receiver, filter);
    }

    /**
     * Accounts come from the child map key "BUSINESS_VERTICAL_" + regId, each entry being [code,
     * label]. A missing key resets the dropdown to the placeholder. Index 0 is the placeholder, so 3
     * accounts give 4 entries at indexes 0 to 3.
     */
    private void setCustomerAccount(String regId) {

        // With no child map, the account dropdown is left as it was.
        if (ListScreenState.getInstance().getChildMap() != null) {

            ArrayList<ArrayList<String>> childList = (ArrayList<ArrayList<String>>) ListScreenState.getInstance().getChildMap().get("BUSINESS_VERTICAL_" + regId);
            if (childList == null) {
                initialStateCustomerAccount();
                return;
            }
            String[] filterValues = new String[childList.size() + 1];
            String[] filterCodes = new String[childList.size() + 1];
            arrayKeysCustomerAccounts = new String[childList.size() + 1];
            filterCodes[0] = "Select Customer Account";
            filterValues[0] = "Select Customer Account";
            arrayKeysCustomerAccounts[0] = "Select Customer Account";
            int index = 1;
            for (ArrayList<String> child : childList) {
                filterCodes[index] = child.get(0);
                filterValues[index] = child.get(1);
                arrayKeysCustomerAccounts[index] = child.get(0);
                index++;
            }

            ((LinearLayout) customerAccount.findViewById(R.id.rightSide)).setOnClickListener(null);
            customerAccount.configureAgain(activity, filterValues, filterCodes, false);
            customerAccount.setDisable(false);

            // accountNo is the source title read in onCreateView. Without it, the first real
            // account at index 1 is selected.
            if (accountNo != null) {
                setCustomerAccountPreSelected();
            }else {
                customerAccount.setSelectedItemsIndex(1);
                customerAccount.configureSelectedItem();
            }
        }
    }

    /**
     * Scans all keys with no early exit, so when a key occurs twice the last match stays selected,
     * and no match falls back to index 1. Example: keys placeholder, A1, A2 with accountNo A2
     * select index 2.
     */
    private void setCustomerAccountPreSelected() {
        boolean isSetCustomerAccountPreSelected = false;

        for (int i = 0; i < arrayKeysCustomerAccounts.length; i++) {
            if (accountNo.equals(arrayKeysCustomerAccounts[i])) {
                customerAccount.setSelectedItemsIndex(i);
                customerAccount.configureSelectedItem();
                isSetCustomerAccountPreSelected = true;
            }
        }
        if (!isSetCustomerAccountPreSelected) {
            customerAccount.setSelectedItemsIndex(1);
            customerAccount.configureSelectedItem();
        }
    }

    private void setRegIdPreSelected( String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (registryId.equals(values[i])) {
                regId.setSelectedItemsIndex(i);
                regId.configureSelectedItem();
            }
        }
    }


    /**
     * Nothing changes when the child items are null or empty. Example: items R1/Alpha and R2/Beta
     * give labels R1-Alpha and R2-Beta at indexes 1 and 2, with codes R1 and R2 and the
     * placeholder at index 0.
     */
    void initializeFilters() {
        List<ArrayList<String>> filters = ListScreenState.getInstance().getChildItems();
        if (filters != null && filters.size() > 0) {
            String[] filterValues = new String[filters.size() + 1];
            String[] filterCodes = new String[filters.size() + 1];
            filterValues[0] = "Select Registry ID";
            filterCodes[0] = "Select Registry ID";
            int index = 0;
            for (ArrayList<String> filterValue : filters) {
                index++;
                filterValues[index] = (String) (filterValue.get(0) + "-" + filterValue.get(1));
                filterCodes[index] = filterValue.get(0);
            }
            regId.configureAgain(activity, filterValues, filterCodes, false);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View mainView = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
        Log.e("OverdueForm........", "onCreateView.................");
        screenState = ListScreenState.getInstance();
        // The shared state's titles serve as the account number to preselect and the registry ID.
        accountNo  = screenState.getSourceTitle();
        registryId = screenState.getMainTitle();

        inflateScreen(mainView);
        regId = (XMWDropdown) mainLayout.findViewWithTag("REGISTRY_ID");
        customerAccount = (XMWDropdown) mainLayout.findViewWithTag("CUSTOMER_ACCOUNT");

        // Registered after both dropdowns are looked up, since onReceive writes into
        // customerAccount.
        registerRexeiver();
        initialStateCustomerAccount();
        initializeFilters();
        // Clears the action bar title while this form is shown.
        activity.getSupportActionBar().setTitle("");
        return mainView;
    }

    @Override
    public void onDestroyView()
    {
        // Unregistering a receiver that is not registered throws, so the field is nulled after the
        // first call and a repeated onDestroyView skips it.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    class OverdueReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent arg1) {
            Log.e("CustomReceiver", "onReceive");
            // Broadcasts are ignored while the fragment is not visible or when KEY_REG_ID is
            // absent. The placeholder value resets the account dropdown instead of looking up
            // accounts.
            if(isVisible() && arg1.hasExtra("KEY_REG_ID") )
            {
                Bundle extras = arg1.getExtras();
                String keyRegId = extras.getString("KEY_REG_ID");


                Log.e("OverdueForm", "onReceive- keyRegId = " + keyRegId);
                if( !(keyRegId.equals("Select Registry ID")) ) {
                    setCustomerAccount(keyRegId);
                }else{
                    initialStateCustomerAccount();
                }
            }
        }
    }
}
