/*
 * Builds a form screen from the Form named by FORM_ID in the button's attach data, then waits for
 * a local "skip action" broadcast to submit it. inflateScreen looks up the Form and calls
 * drawDrateTor, which puts the headline in one layout and walks the elements in sorted order
 * through drawElementsLinearly. Only buttons and dropdowns are drawn, and dropdowns go through
 * addDropDownField into addSpinner. The last element passed to drawElementsLinearly stays in
 * drateTorElement, and MyReceiver submits with it. The receiver registered in inflateScreen is
 * released in onDestroyView.
 */
package com.norbetix.xmw.viewDraw;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.util.AppUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWSpinner;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class CreateOrderSimpleDrateTor extends SimpleDrateTor {
    /**
     * Set to the data type of each BUTTON element as it is drawn, so it ends with that of the last
     * button in sorted order, or stays null if the form has none.
     */
    String dataType = null;
    /**
     * Holds the element drawn most recently. After drawDrateTor it is the last element in sorted
     * order, and MyReceiver passes it to checkTypeAndSubmit.
     */
    FormElement drateTorElement = null;
    /**
     * Receiver registered by inflateScreen and unregistered in onDestroyView.
     */
    private MyReceiver myReceiver = null;

    private void drawElementsLinearly(Object obj, HashMap<String, FormElement> elementsmap,
                                      XMWActivity activity, XMWLinearLayout linearlayout, Form form,
                                      DrateTorPost drateTorPost, HashMap dislayData,
                                      HashMap postDatahashMap,
                                      int submittedFormId) {
        // Every sorted element passes through here whatever its type, so after the loop in
        // drawDrateTor this field holds the last element, which need not be a button or dropdown.
        drateTorElement = elementsmap.get(obj);
        String elementid = drateTorElement.getElementId();
        String elementDisplayText = drateTorElement.getDisplayText();
        boolean optional = drateTorElement.isOptional();
        // The type is compared by its string form, and any type other than BUTTON or DROPDOWN adds
        // nothing to the layout.
        String componentType = drateTorElement.getElementType().toString();
        Log.v("CreateOrderSimDrateTor", "componentType = " + componentType);
        if (componentType.equals("BUTTON")) {
            dataType = drateTorElement.getDataType();
            ClientConstants.COMPONET_DRAW.addButton(activity, linearlayout, elementid, elementDisplayText, drateTorElement.getDataType(),
                    form, drateTorPost, dislayData, postDatahashMap, submittedFormId, drateTorElement);
        } else if (componentType.equals("DROPDOWN")) {
            addDropDownField(drateTorElement, activity, linearlayout, form, elementid, elementDisplayText, optional);
        }
    }

    /**
     * Builds two parallel arrays from the master options, taking keys from list index 0 and
     * display values from index 1. Both are shifted one place so slot 0 holds a "select one"
     * prompt: keys {"K1","K2"} become {prompt,"K1","K2"}. Nothing is drawn if getMasterOptions
     * returns null.
     */
    public void addDropDownField(FormElement dratetorElement, XMWActivity xmwActivity, XMWLinearLayout xmwLinearLayout, Form form, String elementId, String elementDisplayText, boolean optional) {
        ArrayList<Object> dropDownOptions = DrateTorRenderer.getMasterOptions(dratetorElement.getElementId(), dratetorElement.getMasterValueMapping());
        if (dropDownOptions != null) {
            String dropDownOptionsKeyValues[] = (String[]) dropDownOptions.get(1);
            String dropDownOptionsKeys[] = (String[]) dropDownOptions.get(0);
            String[] values = new String[dropDownOptionsKeyValues.length + 1];
            String[] keys = new String[dropDownOptionsKeys.length + 1];
            values[0] = xmwActivity.getResources().getString(R.string.select_one) + " " + elementDisplayText;
            keys[0] = xmwActivity.getResources().getString(R.string.select_one) + " " + elementDisplayText;
            for (int k = 0; k < dropDownOptionsKeyValues.length; k++) {
                values[k + 1] = dropDownOptionsKeyValues[k];
                keys[k + 1] = dropDownOptionsKeys[k];
            }
            // For a DIVISION mapping, in any letter case, the user's own division map from the
            // client master data overwrites entries from slot 1 on, in the key order returned by
            // sortMapKeys. Slots past the number of divisions keep the master option entries
            // written above.
            if ((dratetorElement.getMasterValueMapping() != null) && (dratetorElement.getMasterValueMapping().equalsIgnoreCase("DIVISION"))) {
                String masterTypeName = dratetorElement.getMasterValueMapping();
                ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());
                HashMap userdivision = (HashMap) clientVariable.getCLIENT_APP_MASTER_DATA().get(masterTypeName);
                ArrayList userDivKeys = ClientConstants.XMW_UTIL.sortMapKeys(userdivision, 2);
                for (int i = 1; i <= userDivKeys.size(); i++) {
                    String key = (String) userDivKeys.get(i - 1);
                    String value = (String) userdivision.get(key);
                    values[i] = value;
                    keys[i] = key;
                }
            }
            // The adapter is given the display values, while keys become the attach data and also
            // the array the listener indexes, so list position p maps to keys[p].
            addSpinner(xmwActivity, xmwLinearLayout, keys, elementId, elementDisplayText, values, null, optional, null, keys);
        }
    }

    /**
     * Adds one horizontal row holding a label and a spinner, each with width 0 and weight 1, so
     * they split the row equally. The spinner is tagged with elementId, carries attachData and
     * always gets the listener defined below, which reads values at the chosen position.
     */
    public void addSpinner(XMWActivity xmwActivity, XMWLinearLayout xmwLinearLayout, final Object attachData, final String elementId,
                           String elementDisplayText, String[] keyValues, AdapterView.OnItemSelectedListener onItemSelectedListener,
                           boolean optional, String selectItem, final String[] values) {
        LinearLayout.LayoutParams layoutParams, layoutParams1;
        LinearLayout linearLayout = new LinearLayout(xmwActivity);
        linearLayout.setPadding(5, 10, 5, 10);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(xmwActivity, R.layout.contact_list_item,
                R.id.contact_list_item, keyValues);
        final XMWSpinner xmwSpinner = new XMWSpinner(xmwActivity);
        xmwSpinner.setAdapter(arrayAdapter);
        xmwSpinner.setTag(elementId);
        xmwSpinner.setAttachData(attachData);
        xmwSpinner.setLayoutParams(layoutParams1);
        xmwSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt inserted by addDropDownField, so only real choices get
                // through. The chosen entry, such as values[2] for the second option, is only
                // logged together with the user's login name.
                if (position != 0) {
                    Log.v("CreateOrderSimDrateTor", "position = " + position );
                    String selectedValues = values[position];
                    Log.v("CreateorderSimDrateTor", "userLogin = " + ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName() );
                    Log.v("CreateorderSimDrateTor", "division = " + selectedValues );

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        TextView spnTxt = new XMWLabel(xmwActivity);
        // A leading "*" marks a field that is not optional.
        if (!optional)
            spnTxt.setText("*" + elementDisplayText);
        else
            spnTxt.setText(elementDisplayText);
        spnTxt.setLayoutParams(layoutParams1);
        linearLayout.addView(spnTxt);
        linearLayout.addView(xmwSpinner);
        linearLayout.setLayoutParams(layoutParams);
        xmwLinearLayout.addView(linearLayout);
    }

    /**
     * The headline goes into the first layout and every element into the second, in the order from
     * getSortedComponentKeys. The maps and submittedFormId are passed on unchanged for button
     * drawing.
     */
    public void drawDrateTor(XMWLinearLayout xmwLinearLayout, XMWLinearLayout xmwLinearLayout1,
                            XMWActivity xmwActivity, Form form, DrateTorPost drateTorPost, HashMap dislayData,
                            HashMap postDatahashMap, int submittedFormId) {
        String screenHeader = form.getScreenHeader();
        ClientConstants.COMPONET_DRAW.addHeadline(xmwActivity, xmwLinearLayout, screenHeader);
        HashMap<String, FormElement> elementsmap = form.getElements();
        ArrayList<Object> sortedFields = DrateTorRenderer.getSortedComponentKeys(elementsmap);
        for (Object obj : sortedFields) {
            drawElementsLinearly(obj, elementsmap, xmwActivity, xmwLinearLayout1, form, drateTorPost, dislayData, postDatahashMap, submittedFormId);
        }
    }

    @Override
    public void inflateScreen(View view) {
        try {
            XMWLinearLayout headerLayout = (XMWLinearLayout) view.findViewById(R.id.headerLayout);
            // mainLayout is shared with MyReceiver, which submits from this same layout.
            mainLayout = (XMWLinearLayout) view.findViewById(R.id.mainLayout);
            for (String key : dataForNextScreenPost.keySet()) {
                Log.v("CreateOrderSimDrateTor", "dataForNextScreenPost:  key = " + key + "  value = " + (String) dataForNextScreenPost.get(key));
            }
            // Gives the post a display data map when it has none, before the drawing and submit
            // code use it.
            if (drateTorPost.getDisplayData() == null)
                drateTorPost.setDisplayData(new HashMap());
            // drateTorId, drateTor and drateTorDraw are not declared here. drateTor keeps the form
            // that MyReceiver later submits.
            drateTorId = (String) buttonAttachData.get("FORM_ID");
            Log.v("CreateOrderSimDrateTor", "drateTorId = " + drateTorId);
            drateTor = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);  // Get the form information from the DrateTorId
            drateTorDraw = new DrateTorRenderer(activity, this, mainLayout);
            drawDrateTor(headerLayout,mainLayout, activity, drateTor, drateTorPost, dataForNextScreenDisplay, dataForNextScreenPost, 0);  // Draw the form's screen header and elements
            // The receiver is created only after drawing finishes without an exception. If a step
            // above throws, none is registered, and onDestroyView skips the unregister because
            // myReceiver stays null.
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter("skip action");
            // RECEIVER_NOT_EXPORTED, available from API 33, means only broadcasts from this app are delivered.
            AppUtils.registerNotExportedReceiver(activity, myReceiver, intentFilter);
        } catch (Exception ex) {
            // Any failure is only printed, and the screen may be left partly drawn.
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myReceiver != null) {
            // Clearing the field after unregistering stops a later call from unregistering the
            // same receiver again.
            activity.unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * Asks whether to open the special price store. Yes starts WebviewActivity with the url in the
     * "url" extra, and No just closes the dialog. On API 21 and up the Material alert theme is
     * used.
     */
    public void showAlertToLaunchUrl(final String url) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(activity);
        }
        alertDialogBuilder.setMessage("Do you want to check special price store?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        Log.v("CreateOrderSimDrateTor", "url.........= " + url);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * As an inner class it reads the fragment's drateTor, mainLayout, post maps and
     * drateTorElement when a broadcast arrives, not when it was registered, and passes false to
     * checkTypeAndSubmit.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("CreateOrderSimDrateTor", "onReceive");
            ClientConstants.DOT_FORM_POST_UTIL.checkTypeAndSubmit(drateTor, activity, mainLayout, drateTorPost, dataForNextScreenDisplay, dataForNextScreenPost, false, drateTorElement);

        }
    }
}
