/*
 * Replaces the base form's submit so that the growth-indicator report opens instead of the plain
 * compare report. submitPressed is wired to the SUBMIT_BTN button by the inherited onCreateView
 * and calls openReport. openReport submits the form through DrateTorPostUtil and, when that
 * returns a post, opens CustomCompareReportGrowthIndicator with the encoded form and three date
 * variants of the post: original, one month earlier and one year earlier.
 */
package com.norbetix.polycab.employee.fragments;

import android.util.Log;

import androidx.annotation.Keep;

import app.remote.codec.JsonCodec;
import app.form.Form;
import app.form.FormElement;
import app.util2.DrateTorPostUtil;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.polycab.employee.R;

@Keep
public class CustomCompareFormGrowthIndicator extends CustomCompareFormm {

    private void openReport(boolean isFreshData) {

        DrateTorPostUtil drateTorPostUtil = new DrateTorPostUtil();
        Form form = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
        FormElement elementToUpdate = (FormElement) form.getElements().get("SUBMIT_BTN");
        DrateTorPost submittedPost = drateTorPostUtil.checkTypeAndSubmit(form, activity, mainLayout, drateTorPost,
                dataForNextScreenDisplay, dataForNextScreenPost, false, elementToUpdate);
        // When checkTypeAndSubmit returns null, no report is opened.
        if (submittedPost != null) {
                CustomCompareReportGrowthIndicator dotReportFragment =
                        CustomCompareReportGrowthIndicator.newInstance(
                                JsonCodec.encode(form).toString(),
                                dataForNextScreenDisplay,
                                dataForNextScreenPost,
                                JsonCodec.encode(defaultColumnFirst(submittedPost)).toString(),
                                JsonCodec.encode(defaultColumnSecond(submittedPost)).toString(),
                                JsonCodec.encode(defaultColumnThird(submittedPost)).toString()
                        );
                // Unlike the base form, this uses a fixed tag and back-stack name. Using add keeps
                // the form beneath the report.
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                        .add(R.id.menu_detail_container, dotReportFragment, "CustomCompareReportGrowthIndicator")
                        .addToBackStack("CustomCompareReportGrowthIndicator")
                        .commit();
            }
    }

    @Override
    void submitPressed() {
        Log.e("CustomCompareFormGrowthIndicator", "Submit Pressed!");
        openReport(false);
    }
}
