/*
 * Handles a click on a form button according to the action string given at construction. The
 * actions are adding a detail row, submitting or showing a report with a copy of the form post, or
 * going to the next step with the post itself. Submission goes through
 * ClientConstants.DOT_FORM_POST_UTIL.checkTypeAndSubmit with the form, layout, field and value
 * maps and the callback. The row counter lives in the listener, so each click continues the
 * numbering.
 */
package app.login;

import android.view.View;

import app.form.Form;
import app.form.FormElement;
import app.remote.codec.JsonCodec;
import app.util2.DocDetailTable;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;

import java.util.HashMap;

public class FormButtonListener implements View.OnClickListener {
    XMWActivity activity;
    XMWLinearLayout layout;
    String action;
    DrateTorPost formPost;
    Form form;
    HashMap<String, Object> fields, values;
    /**
     * Number given to the next added row; the constructor replaces this initial 1 with its own
     * argument.
     */
    int rowCount = 1;
    FormElement callback;

    public FormButtonListener(XMWActivity activity, XMWLinearLayout layout, String action, Form form,
                              DrateTorPost formPost, HashMap fields, HashMap values, int rowCount, FormElement callback) {
        this.activity = activity;
        this.layout = layout;
        this.action = action;
        this.formPost = formPost;
        this.fields = fields;
        this.values = values;
        this.form = form;
        this.rowCount = rowCount;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (action.equals("ADD_ROW")) {
            boolean rowAdded = new DocDetailTable().addDocDetailAsRow(
                    form.getFormId(), rowCount, formPost, activity, layout);
            // The count only advances when the row was really added, so starting at 1 a failed add
            // retries row 1 and a successful one makes the next click add row 2.
            if (rowAdded) {
                rowCount++;
            }
        } else if (action.equals("FORM_SUBMIT") || action.equals("VIEW_REPORT")) {
            // submit a deep copy of the form post
            DrateTorPost drateTorPost = (DrateTorPost) JsonCodec.decode(JsonCodec.encode(formPost));
            ClientConstants.DOT_FORM_POST_UTIL.checkTypeAndSubmit(form, activity, layout, drateTorPost,
                    fields, values, true, callback);
        } else if (action.equals("SEARCH")) {
        } else if (action.equals("SUBFORM")) {
        } else if (action.equals("NEXT")) {
            ClientConstants.DOT_FORM_POST_UTIL.checkTypeAndSubmit(form, activity, layout, formPost,
                    fields, values, (action.equals("FORM_SUBMIT")) ? true : false, callback);
        }
    }

}
