/*
 * Form screen for a quantity and value comparison. It hides its own date fields and, on submit,
 * turns the checked form into three posts over different date ranges: today, month to date, and
 * financial year to date. It then opens CustomerCompareReportQuantityValue with those three posts.
 * onCreateView wires the submit button to submitPressed, which builds the post and passes it to
 * the first, second and third default-column methods in that order. The date fields are hidden
 * because those methods set FROM_DATE and TO_DATE themselves.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.remote.codec.JsonCodec;
import app.form.Form;
import app.form.FormElement;
import app.util2.DrateTorPostUtil;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDateField;
import com.polycab.employee.R;

import java.text.SimpleDateFormat;

@Keep
public class CustomerCompareFormQuantityValue extends CustomCompareFormm {
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The first column covers the current day only. FROM_DATE and TO_DATE are both set to
     * AppUtils.getCurrentDate(), in both the post data and the display data of the copy.
     */
    @Override
    DrateTorPost defaultColumnFirst(DrateTorPost drateTorPost) {
        DrateTorPost defaultForm = (DrateTorPost) drateTorPost.copy();
        defaultForm.getPostData().put("FROM_DATE", AppUtils.getCurrentDate());
        defaultForm.getPostData().put("TO_DATE", AppUtils.getCurrentDate());
        defaultForm.getDisplayData().put("FROM_DATE", AppUtils.getCurrentDate());
        defaultForm.getDisplayData().put("TO_DATE", AppUtils.getCurrentDate());
        Log.e("CustomerCompareFormQuantityValue", "defaultColumnFirst FROM_DATE - " + AppUtils.getCurrentDate());
        Log.e("CustomerCompareFormQuantityValue", "defaultColumnFirst TO_DATE - " + AppUtils.getCurrentDate());
        return defaultForm;
    }

    /**
     * The second column runs from day 01 of the current month up to today. The from-date is built
     * as "01/" + month + "/" + year.
     */
    @Override
    DrateTorPost defaultColumnSecond(DrateTorPost drateTorPost) {
        DrateTorPost defaultForm = (DrateTorPost) drateTorPost.copy();
        defaultForm.getPostData().put("FROM_DATE", "01/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        defaultForm.getPostData().put("TO_DATE", AppUtils.getCurrentDate());
        defaultForm.getDisplayData().put("FROM_DATE", "01/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        defaultForm.getDisplayData().put("TO_DATE", AppUtils.getCurrentDate());
        Log.e("BusinessVertSalesForm", "defaultColumnSecond FROM_DATE - " + "01/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        Log.e("BusinessVertSalesForm", "defaultColumnSecond TO_DATE - " + AppUtils.getCurrentDate());
        return defaultForm;
    }

    /**
     * The third column runs from the start of the current financial year up to today. In months 01
     * to 03 of year Y the start is 01/04/(Y-1), and in any later month it is 01/04/Y.
     * getCurrentMonth must return a two-digit string for the January to March checks to match.
     */
    @Override
    DrateTorPost defaultColumnThird(DrateTorPost drateTorPost) {
        DrateTorPost defaultForm = (DrateTorPost) drateTorPost.copy();

        String fromDate = "";
        // the financial year starts on the first of April
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03")) {
            fromDate = "01/04/" + String.valueOf(Integer.valueOf(AppUtils.getCurrentYear()) - 1);
        } else {
            fromDate = "01/04/" + AppUtils.getCurrentYear();
        }
        defaultForm.getPostData().put("FROM_DATE", fromDate);
        defaultForm.getPostData().put("TO_DATE", AppUtils.getCurrentDate());
        defaultForm.getDisplayData().put("FROM_DATE", fromDate);
        defaultForm.getDisplayData().put("TO_DATE", AppUtils.getCurrentDate());
        Log.e("BusinessVertSalesForm", "defaultColumnThird FROM_DATE - " + fromDate);
        Log.e("BusinessVertSalesForm", "defaultColumnThird TO_DATE - " + AppUtils.getCurrentDate());
        return defaultForm;
    }

    /**
     * Inflates the generic form screen, clears the action bar title and looks up SUBMIT_BTN in the
     * cached form definition for drateTorId. Only when that button is found in the layout and its
     * type is BUTTON are the date rows hidden and the click handler attached. Otherwise the dates
     * stay visible and this method attaches no submit handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
        inflateScreen(view);

        activity.getSupportActionBar().setTitle("");
        Log.e("CustomerCompareFormQuantityValue", "onCreateView");
        Form form = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
        FormElement elementt = (FormElement) form.getElements().get("SUBMIT_BTN");
        String strr = elementt.getElementId();
        Button btn = (XMWButton) mainLayout.findViewWithTag(strr);
        if (btn != null && elementt.getElementType().equalsIgnoreCase("BUTTON")) {
            EditText fromDateEtxt = (XMWDateField) mainLayout.findViewWithTag("FROM_DATE");
            EditText toDateEtxt = (XMWDateField) mainLayout.findViewWithTag("TO_DATE");
            View parentLayoutFromDate = (View) fromDateEtxt.getParent();
            View parentLayoutToDate = (View) toDateEtxt.getParent();
            parentLayoutFromDate.setVisibility(View.GONE);
            parentLayoutToDate.setVisibility(View.GONE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPressed();
                }
            });
        }

        return view;
    }

    /**
     * checkTypeAndSubmit returns null when the form cannot be submitted, and then nothing opens.
     * Otherwise the report fragment is added over this form and pushed to the back stack, so Back
     * returns to the form.
     */
    @Override
    void submitPressed() {
        DrateTorPostUtil xmwComponent = new DrateTorPostUtil();

        Form form = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
        FormElement elementt = (FormElement) form.getElements().get("SUBMIT_BTN");
        DrateTorPost fd = xmwComponent.checkTypeAndSubmit(form, activity, mainLayout, drateTorPost
                , dataForNextScreenDisplay, dataForNextScreenPost, false, elementt);
        if (fd == null) return;

        CustomerCompareReportQuantityValue reportQuantity = CustomerCompareReportQuantityValue.newInstance(JsonCodec.encode(form).toString(), dataForNextScreenDisplay,
                dataForNextScreenPost, JsonCodec.encode(defaultColumnFirst(fd)).toString(),
                JsonCodec.encode(defaultColumnSecond(fd)).toString(),
                JsonCodec.encode(defaultColumnThird(fd)).toString());

        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.menu_detail_container, reportQuantity)
                .addToBackStack(System.currentTimeMillis() + "")
                .commit();
    }
}
