/*
 * Reads the values of a rendered form's views, checks them, writes them into a DrateTorPost's post
 * and display maps, and then either sends the post to the service or opens a detail form fragment.
 * checkTypeAndSubmit is the usual entry point. It records the form, post, activity and triggering
 * element, copies add-row table rows for the ADD_ROW and SIMPLEADDROW_SAMEFORM subtypes, and calls
 * submitForm. submitForm runs validateForm and validateDateRange, raises the stored document
 * number, stamps the post header, and fills values through fillPostData and readElementValue. It
 * then passes the post to the network utility with a Handler whose reply stores a recent-request
 * record through saveDraft. The static currentPost is shared by all instances and by
 * buildSameFormData, and saveDraft clears it once that record is stored.
 */
package app.util2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.norbetix.polycab.employee.fragments.CreateOrderProductListForm;
import com.norbetix.polycab.employee.fragments.CreateOrderProductListFormSPA;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWBarcodeEditText;
import com.norbetix.xmw.customcomponents.XMWCheckBox;
import com.norbetix.xmw.customcomponents.XMWDateField;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWMultiSelect;
import com.norbetix.xmw.customcomponents.XMWMultiSelectSearch;
import com.norbetix.xmw.customcomponents.XMWMultipleAttachments;
import com.norbetix.xmw.customcomponents.XMWRadioButton;
import com.norbetix.xmw.customcomponents.XMWRadioGroup;
import com.norbetix.xmw.customcomponents.XMWSearchField;
import com.norbetix.xmw.customcomponents.XMWSpinner;
import com.norbetix.xmw.customcomponents.XMWSuggestiveSearch;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.norbetix.xmw.customcomponents.XMWTimeField;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONObject;

import app.db.DocIdStore;
import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.storage.RecentRequestDb;

/**
 * The Class DrateTorPostUtil.
 */
public class DrateTorPostUtil {
    /**
     * One add-row line's product, quantity, MTNR_DESC text and unit. loadSameFormRows fills these
     * from the post keys PRODUCT:n, QUANT:n, MTNR_DESC:n and UNIT:n for each row n whose marker
     * key is present.
     */
    public class FormItem {
        String product;

        String quantity;

        String mtnrDescription;

        String unit;
    }

    /**
     * These three strings are only markers returned by compareDates, and validateDateRange tests
     * the result against them by equality. Their wording is never shown to the user by this class,
     * which shows its own text instead.
     */
    String sameDateMessage = "If dateTo and dateFrom are equal";
    String afterDateMessage = "If dateTo after than dateFrom";
    String beforeDateMessage = "If dateTo before dateFrom";
    /**
     * The element that triggered the submit, set by checkTypeAndSubmit. When runService is false,
     * submitForm reads its depended element value to choose the detail form, so it must be set
     * before that path runs.
     */
    private FormElement formElement;

    /**
     * Rebuilt on every loadSameFormRows call. It stays empty when the table's row count is 1 or
     * less.
     */
    ArrayList<FormItem> formItems;
    /**
     * The current post.
     */
    public static DrateTorPost currentPost;

    /**
     * The dot form.
     */
    Form drateTor;

    /**
     * The activity.
     */
    XMWActivity activity;

    /**
     * The handler.
     */
    private Handler handler;

    /**
     * Leaves the form, activity and handler fields null. readElementValue tests drateTor for null
     * before reading its form id, and compareDates uses no fields, so both can run on an instance
     * made this way.
     */
    public DrateTorPostUtil() {
    }

    /**
     * For a post already sent, as a resubmitted document: saveDraft keeps it under its form.
     */
    public DrateTorPostUtil(Form form, XMWActivity activity, DrateTorPost drateTorPost) {
        this.drateTor = form;
        this.activity = activity;
        // currentPost is static, so this assignment replaces the post seen by every other instance
        // and by buildSameFormData.
        currentPost = drateTorPost;
    }

    /**
     * Check password match.
     *
     * @param form       the form
     * @param activity   the activity
     * @param formLayout the form layout
     * @return true, if successful
     */
    private boolean checkPasswordMatch(Form form, XMWActivity activity,
                                       XMWLinearLayout formLayout) {
        // Both views are found by fixed tags, so the layout must contain XMWEditText views tagged
        // NEW_PASSWORD and CONFIRM_PASSWORD or the text read throws.
        XMWEditText newPassword = (XMWEditText) formLayout
                .findViewWithTag("NEW_PASSWORD");
        XMWEditText confirmPassword = (XMWEditText) formLayout
                .findViewWithTag("CONFIRM_PASSWORD");
        // Exact string comparison, so trailing spaces or case differences count as a mismatch. The
        // error is shown on the confirmation field only.
        if (!newPassword.getText().toString()
                .equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(activity.getResources().getString(
                    R.string.mandatory_error2));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a JSON object of add-row values for form DOT_FORM_31, taken from the current module's
     * master data rather than from the drateTor field, with keys ELEMENTID:n plus TotalOrder. Any
     * exception is caught, and the object is returned with whatever was put into it before the
     * failure.
     */
    public static JSONObject buildSameFormData(XMWLinearLayout formLayout) {
        JSONObject sameFormData = new JSONObject();

        String sameFormId = "DOT_FORM_31";
        // Looks up the form from the module's client master-detail XML data. If that id is absent,
        // form is null and the first call inside the try throws, so an empty object is returned.
        Form form = (Form) ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .getCLIENT_MASTERDETAIL().getDotClientXmlData().getDotForms().get(sameFormId);
        try {
            HashMap<String, FormElement> innerElements = form.getElements();
            ArrayList<Object> sortedKeys = DrateTorRenderer
                    .getSortedComponentKeys(innerElements);
            // The add-row field is a '$'-separated list of element ids. For example,
            // "PRODUCT$QUANT" yields two ids, and only those elements are read for each row.
            String addField = form.getAddRowField();
            ArrayList<Object> addList = XmwUtils.splitString(addField, "$");

            ArrayList<FormElement> innerDrateTorElementList = new ArrayList<FormElement>();
            // Elements are kept in the order given by getSortedComponentKeys, so each row is read
            // in that order.
            for (Object myArrayListItem : sortedKeys) {
                FormElement innerDrateTorElement = null;

                innerDrateTorElement = innerElements.get(myArrayListItem);
                if (addList.contains(innerDrateTorElement.getElementId()))
                    innerDrateTorElementList.add(innerDrateTorElement);

            }

            // The table-name entry holds the row count as an Integer, as submitForm stores it. If
            // it is missing, unboxing null throws and the catch returns the empty object.
            int size = (Integer) currentPost.getPostData().get(
                    form.getTableName());
            for (int itemCount = 1; itemCount <= size; itemCount++) {
                for (FormElement formElement : innerDrateTorElementList) {
                    // For example, with itemCount 2 and element QUANT, the key written is QUANT:2
                    // and the view read is the one tagged QUANT:3.
                    String key = formElement.getElementId() + ":" + itemCount;
                    // the view tags are one row ahead of the data keys
                    String tag = formElement.getElementId() + ":"
                            + (itemCount + 1);
                    String value = "";
                    String type = formElement.getElementType().toString();
                    Log.v("Debug", "getSameFormElementData componentType:  "
                            + type);
                    // Only TEXTFIELD, LABEL and SEARCH_FIELD views are read, and any other type
                    // stores an empty string. A missing view for a read type throws, which ends
                    // all remaining rows through the outer catch.
                    if (type.equals("TEXTFIELD")) {
                        XMWEditText editText = (XMWEditText) formLayout
                                .findViewWithTag(tag);
                        value = editText.getText().toString();
                    } else if (type.equals("LABEL")) {
                        XMWLabel label = (XMWLabel) formLayout
                                .findViewWithTag(tag);
                        value = label.getText().toString();
                    } else if (type.equals("SEARCH_FIELD")) {

                        // A SEARCH_FIELD row is read as an XMWTextView, so the shown text is
                        // stored rather than a code.
                        XMWTextView spinner = (XMWTextView) formLayout
                                .findViewWithTag(tag);
                        value = spinner.getText().toString();
                    }

                    Log.v("Debug", "getSameFormElementData key:  " + key);
                    Log.v("Debug", "getSameFormElementData value:  " + value);
                    sameFormData.put(key, value);

                }
                // Written again on every row with the same count. With a count of 0 the loop never
                // runs and TotalOrder is absent from the result.
                sameFormData.put("TotalOrder", size);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sameFormData;
    }

    /**
     * Reads one view by its tag and stores the same text in both the post data and the display
     * data under that tag, so the post key and the view tag are identical here. A missing
     * SEARCH_FIELD view stores an empty string, while a missing TEXTFIELD or LABEL view throws to
     * the caller.
     */
    private void storeElementValue(FormElement formElement, String tag, XMWLinearLayout formLayout) {
        String type = formElement.getElementType().toString();
        String value = "";
        Log.v("Debug", "getSameFormElementData componentType:  "
                + type);
        // Prints the layout's tag to standard output and has no effect on the stored value.
        System.out.println(formLayout.getTag());
        if (type.equals("TEXTFIELD")) {
            XMWEditText editText = (XMWEditText) formLayout
                    .findViewWithTag(tag);
            value = editText.getText().toString();
        } else if (type.equals("LABEL")) {
            XMWLabel label = (XMWLabel) formLayout
                    .findViewWithTag(tag);
            value = label.getText().toString();
        } else if (type.equals("SEARCH_FIELD")) {

            XMWTextView spinner = (XMWTextView) formLayout
                    .findViewWithTag(tag);
            if (spinner != null)
                value = spinner.getText().toString();
        }

        Log.v("Debug", "getSameFormElementData key:  " + tag);
        Log.v("Debug", "getSameFormElementData value:  " + value);
        // Needs a non-null currentPost; otherwise this throws, and the exception is caught in
        // loadSameFormRows.
        currentPost.getPostData().put(tag, value);
        currentPost.getDisplayData().put(tag, value);
    }

    /**
     * Works in two passes over rows 1 to the stored row count. The first copies each add-row
     * element's view value into the post under ELEMENT:n, but only for rows whose marker key
     * TABLE:n is present. The second rebuilds formItems from the stored PRODUCT, QUANT, MTNR_DESC
     * and UNIT values. Each pass has its own catch, so a failure in the first still lets the
     * second run.
     */
    private void loadSameFormRows(XMWLinearLayout formLayout) {

        try {

            HashMap<String, FormElement> innerElements = drateTor.getElements();
            ArrayList<Object> sortedKeys = DrateTorRenderer
                    .getSortedComponentKeys(innerElements);
            String addField = drateTor.getAddRowField();
            ArrayList<Object> addList = XmwUtils.splitString(addField, "$");

            ArrayList<FormElement> innerDrateTorElementList = new ArrayList<FormElement>();
            // formItems is replaced on each call, so items from an earlier call never accumulate.
            formItems = new ArrayList<FormItem>();
            for (Object myArrayListItem : sortedKeys) {
                FormElement innerDrateTorElement = null;

                innerDrateTorElement = innerElements.get(myArrayListItem);
                if (addList.contains(innerDrateTorElement.getElementId())) {
                    innerDrateTorElementList.add(innerDrateTorElement);
                }
            }

            // A missing table-name entry makes this unboxing throw, which skips the whole copy
            // pass.
            int size = (Integer) currentPost.getPostData().get(
                    drateTor.getTableName());
            for (int itemCount = 1; itemCount <= size; itemCount++) {
                for (FormElement formElement : innerDrateTorElementList) {

                    // The marker key decides whether a row is copied. For example, a count of 3
                    // with only TABLE:1 and TABLE:3 present copies rows 1 and 3 and leaves row 2
                    // untouched.
                    if (currentPost.getPostData().containsKey(drateTor.getTableName() + ":" + itemCount)) {
                        String key = formElement.getElementId() + ":" + itemCount;
                        storeElementValue(formElement, key, formLayout);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (formItems.size() > 0)
            formItems = new ArrayList<FormItem>();

        try {
            int size = (Integer) currentPost.getPostData().get(
                    drateTor.getTableName());
            HashMap map = currentPost.getPostData();
            // Items are built only when the count is above 1, so a single-row table leaves
            // formItems empty.
            if (size > 1) {
                for (int itemCount = 1; itemCount <= size; itemCount++) {
                    if (currentPost.getPostData().containsKey(drateTor.getTableName() + ":" + itemCount)) {
                        FormItem item = new FormItem();
                        // Each value is cast to String. A non-String value throws
                        // ClassCastException, which is caught below and leaves the items added so
                        // far.
                        item.unit = (String) map.get("UNIT:" + itemCount);
                        item.product = (String) map.get("PRODUCT:" + itemCount);
                        item.quantity = (String) map.get("QUANT:" + itemCount);
                        item.mtnrDescription = (String) map.get("MTNR_DESC:" + itemCount);
                        formItems.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Increment doc id.
     */
    private void incrementDocId() {
        // Raises the in-memory maximum document number by one, then saves the new value under the
        // login user name through DocIdStore. submitForm calls this before copying the number into
        // the post's max doc number, so each validated submit uses a new number whether or not the
        // later send succeeds.
        ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .setMAX_DOC_ID_CREATED(
                        ClientVariable
                                .getInstance(
                                        ClientVariable
                                                .currentModuleContext())
                                .getMAX_DOC_ID_CREATED() + 1);
        DocIdStore store = new DocIdStore(activity);
        store.saveMaxDocId(
                ClientVariable.getInstance(
                        ClientVariable.currentModuleContext())
                        .getCLIENT_USER_LOGIN().getUserName(),
                new Integer(
                        ClientVariable.getInstance(
                                ClientVariable.currentModuleContext())
                                .getMAX_DOC_ID_CREATED()));
    }

    /**
     * Validate element.
     *
     * @param formElement the dot form element
     * @param activity    the activity
     * @param formLayout  the form layout
     * @return true, if successful
     */
    private boolean validateElement(FormElement formElement,
                                    XMWActivity activity, XMWLinearLayout formLayout) {
        // Checks one element's view, chosen by element type, for an empty value. Where a check
        // fails it usually marks the view with the mandatory_error1 text plus the element label.
        // Types not listed pass. The plain search text field and the barcode field fail without
        // marking anything, and a file attachment failure shows a toast instead.
        boolean validElement = true;
        String type = formElement.getElementType();
        String key = formElement.getElementId();
        String label = formElement.getDisplayText();
        String msg = activity.getResources().getString(R.string.mandatory_error1);
        if (type.equals("TEXTFIELD") || type.equals("TEXTFIELD_PASSWORD") || type.equals("TEXTAREA")) {
            XMWEditText editText = (XMWEditText) formLayout.findViewWithTag(key);
            if (editText.getText().toString().equals("")) {
                validElement = false;
                editText.setError(msg + " " + label);
            }
        } else if (type.equals("DATE_FIELD")) {
            XMWDateField dateText = (XMWDateField) formLayout.findViewWithTag(key);
            if (dateText.getText().toString().equals("")) {
                validElement = false;
                dateText.setError(msg + " " + label);
            }
        } else if (type.equals("TIME_FIELD")) {
            XMWTimeField timeText = (XMWTimeField) formLayout.findViewWithTag(key);
            if (timeText.getText().toString().equals("")) {
                validElement = false;
                timeText.setError(msg + " " + label);
            }
        } else if (type.equals("SEARCH_FIELD")) {
            View obj = formLayout.findViewWithTag(key);
            if (obj instanceof XMWSpinner) {
                XMWSpinner spinner = (XMWSpinner) formLayout.findViewWithTag(key);
                // A spinner at position 0 or 1 is rejected here, whereas the DROPDOWN spinner
                // branch below rejects only position 0.
                if (spinner.getSelectedItemPosition() == 0 || spinner.getSelectedItemPosition() == 1) {
                    validElement = false;
                    spinner.setError(msg + " " + label);
                }
            } else if (obj instanceof XMWEditText) {
                // An empty plain search field returns false at once, without an error mark.
                XMWEditText searchField = (XMWEditText) obj;
                {
                    if (searchField != null) {
                        String searchText = searchField.getText().toString();
                        if (searchText.length() == 0)
                            return false;
                    }
                }
            } else if (obj instanceof XMWSearchField) {
                // The checked value is the attached list entry at the selected index. If that
                // lookup throws, the selected item's display text remains in item and is checked
                // instead.
                XMWSearchField spinner = (XMWSearchField) obj;
                int index = spinner.getSelectedItemPosition();
                String item = spinner.getSelectedItem().toString();
                ArrayList<String> customList = (ArrayList<String>) spinner
                        .getAttachData();
                try {
                    item = (String) customList.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item.length() == 0) {
                    spinner.setError(msg + " " + label);
                    return false;
                }

            }
        } else if (type.equals("EDIT_SEARCH_FIELD")) {
            XMWEditText editText = (XMWEditText) formLayout.findViewWithTag(key);
            if (editText.getText().toString().equals("")) {
                validElement = false;
                editText.setError(msg + " " + label);
            }

        } else if (type.equals("DROPDOWN")) {
            View obj = formLayout.findViewWithTag(key);
            if (obj instanceof XMWDropdown) {
                XMWDropdown spinner = (XMWDropdown) formLayout
                        .findViewWithTag(key);
                // getSelectedIndex at or below 0 rejects both no selection (a negative index) and
                // the first entry.
                if (spinner.getSelectedIndex() <= 0) {
                    validElement = false;
                    spinner.setError(msg + " " + label);
                }

            } else if (obj instanceof XMWSpinner) {
                XMWSpinner spinner = (XMWSpinner) formLayout
                        .findViewWithTag(key);
                if (spinner.getSelectedItemPosition() == 0) {
                    validElement = false;
                    spinner.setError(msg + " " + label);
                }
            } else if (obj instanceof XMWEditText) {
                XMWEditText editText = (XMWEditText) obj;
                if (editText.getText().toString().equals("")) {
                    validElement = false;
                    editText.setError(msg + " " + label);
                }
            }

        } else if (type.equals("MULTI_SELECT")) {
            XMWMultiSelect multiSelect = (XMWMultiSelect) formLayout
                    .findViewWithTag(key);
            // Valid only when at least one value item is selected. No error text is set on the
            // view.
            validElement = multiSelect.getSelectedValueItems() != null
                    && multiSelect.getSelectedValueItems().length > 0;
        } else if (type.equals("MULTI_SELECT_SEARCH")) {
            XMWMultiSelectSearch multiSelect = (XMWMultiSelectSearch) formLayout
                    .findViewWithTag(key);
            validElement = multiSelect.getSelectedValueItems() != null
                    && multiSelect.getSelectedValueItems().length > 0;
        } else if (type.equals("BARCODE_SCAN_FIELD")) {
            XMWBarcodeEditText barcodeEditText = (XMWBarcodeEditText) formLayout
                    .findViewWithTag(key);
            // The barcode text decides the result directly. A missing view falls through and the
            // element counts as valid.
            if (barcodeEditText != null) {
                String str = barcodeEditText.getBarcodeText();
                return str.length() > 0;
            }
        } else if (type.equals("FILE_ATTACHMENT")) {
            // Valid only when the extended property is exactly "File Attached". Any other value,
            // or none, shows "Please " plus the label as a toast.
            if (formElement.getExtendedProperty() != null) {
                if (formElement.getExtendedProperty().equals("File Attached")) {
                    return true;
                } else {
                    new XmwUtils().showToast(activity, "Please " + label);
                    return false;
                }
            } else {
                new XmwUtils().showToast(activity, "Please " + label);
                return false;
            }
        }
        return validElement;
    }

    /**
     * Marks the post so that the report is not served from the server cache, either for form
     * DOT_FORM_33 or when the form's SERVER_CACHE property is "false" in any letter case. It only
     * ever sets "true", so a flag already on a reused post remains. submitForm calls it only
     * before a FOR_REPORT send.
     */
    void setNoCacheFlag(DrateTorPost submitForm, Form drateTor) {
        if (drateTor.getFormId().equals("DOT_FORM_33")) {
            submitForm.setReportCacheRefresh("true");
        }
        if (drateTor.getExtendedPropertyMap() != null) {
            String useCache = (String) drateTor.getExtendedPropertyMap().get(
                    "SERVER_CACHE");
            if (useCache != null && useCache.equalsIgnoreCase("false")) {
                submitForm.setReportCacheRefresh("true");
            }
        }
    }

    /**
     * Checks the form sub type and submits the form.
     *
     * @param xmwLinearLayout        the form layout
     * @param forwardFormData        the forward form data
     * @param forwardDisplayFormData the forward display form data
     * @param validate               the validate
     * @return the dot form post
     */
    public DrateTorPost checkTypeAndSubmit(Form form,
                                          XMWActivity activity, XMWLinearLayout xmwLinearLayout,
                                          DrateTorPost drateTorPost, HashMap forwardFormData,
                                          HashMap forwardDisplayFormData, boolean validate, FormElement formElement) {
        // Stores the arguments in the fields that submitForm and its helpers read. currentPost is
        // static, so this assignment affects every instance.
        this.drateTor = form;
        this.currentPost = drateTorPost;
        this.activity = activity;
        this.formElement = formElement;

        Log.e("DrateTorPostUtil", "checkTypeOfFormAndSubmit, drateTor.getFormSubType()= " + this.drateTor.getFormSubType());

        // For ADD_ROW, the fourth argument to submitForm is its validate flag and the fifth is
        // runService, so this method's own validate parameter reaches submitForm as runService.
        // When the table layout has children, validation and view reading are skipped and null is
        // returned. When it has none, the form is validated and read.
        if (drateTor.getFormSubType().equals("ADD_ROW")) {
            // Rows added in the form's own table (ADD_ROW_FIELD) are read as for
            // SIMPLEADDROW_SAMEFORM below; fillPostData skips them.
            loadSameFormRows(xmwLinearLayout);
            // If the tableLayout view is missing or has another type, the exception is swallowed
            // and control falls through to the common submitForm call below, with validation on.
            try {
                XMWTableLayout detailsTable = (XMWTableLayout) xmwLinearLayout
                        .findViewById(R.id.tableLayout);
                if (detailsTable.getChildCount() > 0) {
                    submitForm(xmwLinearLayout, forwardFormData, forwardDisplayFormData, false, validate);
                    return null;
                } else
                    return submitForm(xmwLinearLayout, forwardFormData, forwardDisplayFormData, true, validate);
            } catch (Exception e) {
            }
        } else if (drateTor.getFormSubType().equals("SIMPLEADDROW_SAMEFORM")) {
            // SIMPLEADDROW_SAMEFORM copies the rows into the post and then continues to the common
            // submit below.
            loadSameFormRows(xmwLinearLayout);
            Log.v("Debug", "getSameFormRowData  drateTorPost.getDisplayData(): " + currentPost.getDisplayData());
            Log.v("Debug", "getSameFormRowData  drateTorPost.getPostData(): " + currentPost.getPostData());

        }

        // All other subtypes always validate, and pass the caller's validate flag on as
        // runService.
        return submitForm(xmwLinearLayout, forwardFormData, forwardDisplayFormData, true, validate);
    }

    /**
     * Parses both strings with the pattern dd/M/yyyy. If either fails to parse, the ParseException
     * is caught and an empty string is returned, which validateDateRange treats as an invalid
     * range. SimpleDateFormat is lenient by default, so out-of-range day or month numbers roll
     * over instead of failing.
     */
    public String compareDates(String Date1, String Date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy");
        try {
            Date dateFrom = sdf.parse(Date1);
            Date dateTo = sdf.parse(Date2);


            // Both dates are parsed to midnight in the default time zone, so the same day text
            // gives equal Date values.
            if (dateTo.equals(dateFrom)) {
                Log.e("LeaveRequestForm", "equal dates");
                return sameDateMessage;
            } else if (dateTo.after(dateFrom)) {
                Log.e("LeaveRequestForm", "DateTo after than dateFrom");
                return afterDateMessage;
            } else {
                Log.e("LeaveRequestForm", "DateTo before than dateFrom");
                return beforeDateMessage;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a two-entry array, where index 0 is the value sent to the service and index 1 is the
     * display text. A null value, produced only by the dropdown branches when nothing is chosen,
     * makes fillPostData skip the element. When clearFlag is true, text, date, time, dropdown,
     * spinner, search and edit-search views are reset after reading. Checkboxes, labels, radio
     * groups, multi-selects, barcode, suggestive and attachment views keep their state.
     */
    public String[] readElementValue(XMWActivity activity, FormElement drateTorElement, XMWLinearLayout formLayout, boolean clearFlag) {
        String elementType = drateTorElement.getElementType();
        String elementId = drateTorElement.getElementId();

        String value = "";
        String displayValue = "";
        // Defaults to sending codes. A search map USE entry of PARAMNAME makes XMWDropdown and
        // multi-select elements send their display text as the value instead.
        String use = "PARAMCODE";

        if (drateTorElement.getSearchMap() != null) {
            if (drateTorElement.getSearchMap().get("USE") != null)
                use = (String) drateTorElement.getSearchMap().get("USE");
        }
        if (elementType.equals("TEXTFIELD") || elementType.equals("TEXTFIELD_PASSWORD")) {
            XMWEditText editText = (XMWEditText) formLayout
                    .findViewWithTag(elementId);
            displayValue = editText.getText().toString();
            value = displayValue;
            if (clearFlag)
                editText.setText("");
        } else if (elementType.equals("TEXTAREA")) {
            XMWEditText editText = (XMWEditText) formLayout
                    .findViewWithTag(elementId);
            // Both value and display text are HTML-encoded, so stored text areas hold entities
            // such as &amp; rather than raw characters.
            displayValue = TextUtils.htmlEncode(editText.getText().toString());
            value = displayValue;
            if (clearFlag)
                editText.setText("");
        } else if (elementType.equals("DATE_FIELD")) {
            XMWDateField dateText = (XMWDateField) formLayout
                    .findViewWithTag(elementId);
            displayValue = dateText.getText().toString();
            value = displayValue;
            if (clearFlag)
                dateText.setText("");
        } else if (elementType.equals("TIME_FIELD")) {
            XMWTimeField timeText = (XMWTimeField) formLayout
                    .findViewWithTag(elementId);
            displayValue = timeText.getText().toString();
            value = displayValue;
            // If the time field has attached data, that data replaces the shown text as the value,
            // while the display text stays as shown.
            if (timeText.getAttachData() != null)
                value = (String) timeText.getAttachData();
            if (clearFlag)
                timeText.setText("");
        } else if (elementType.equals("DROPDOWN")) {

            View obj = formLayout.findViewWithTag(elementId);
            if (obj instanceof XMWDropdown) {
                XMWDropdown spinner = (XMWDropdown) obj;
                int index = spinner.getSelectedIndex();
                // A negative index yields null for both entries, so the element is left out of the
                // post. Index 0 is read like any other entry, unlike in validateElement.
                if (index < 0) {
                    displayValue = null;
                    value = null;
                } else {
                    if (use.equals("PARAMNAME")) {
                        displayValue = spinner.getSelectedDisplayText().trim();
                        value = spinner.getSelectedDisplayText().trim();
                    } else {
                        displayValue = spinner.getSelectedDisplayText().trim();
                        value = spinner.getSelectedValue().trim();
                    }
                }
                if (clearFlag)
                    spinner.unsetSelectedItemsIndex();

            } else if (obj instanceof XMWSpinner) {
                XMWSpinner spinner = (XMWSpinner) obj;
                int index = spinner.getSelectedItemPosition();
                // Position 0 yields null. Otherwise the value is taken from the attached String
                // array at the same position as the display list, so for example position 2 sends
                // customList[2].
                if (index == 0) {
                    displayValue = null;
                    value = null;
                } else {
                    displayValue = spinner.getSelectedItem().toString();
                    String customList[] = (String[]) spinner.getAttachData();
                    value = customList[index];
                    // Only for form DOT_FORM_3, the chosen display text is also recorded through
                    // savePendingProduct.
                    if (drateTor != null && drateTor.getFormId().equals("DOT_FORM_3")) {
                        DrateTorRenderer.savePendingProduct(activity, displayValue);
                    }
                }
                if (clearFlag)
                    spinner.setSelection(0);
            } else if (obj instanceof XMWEditText) {
                XMWEditText editText = (XMWEditText) obj;
                displayValue = editText.getText().toString();
                value = displayValue;
                if (clearFlag)
                    editText.setText("");
            }
        } else if (elementType.equals("CHECKBOX")) {
            XMWCheckBox checkBox = (XMWCheckBox) formLayout
                    .findViewWithTag(elementId);
            // The value is "true" or "false", and the display text is the checkbox label whatever
            // its state.
            value = String.valueOf(checkBox.isChecked());
            displayValue = checkBox.getText().toString();
        } else if (elementType.equals("CHECKBOX_GROUP")) {
            // Each master option has its own checkbox tagged elementId_option. The value is a JSON
            // object mapping each option to its checked state, for example {"A":true,"B":false}.
            // An exception stops the loop, and the options already read are kept.
            String masterOptions[] = (String[]) DrateTorRenderer
                    .getMasterOptions(drateTorElement.getElementId(),
                            drateTorElement.getMasterValueMapping()).get(0);
            JSONObject checked = new JSONObject();
            try {
                for (int i = 0; i < masterOptions.length; i++) {
                    XMWCheckBox checkBox = (XMWCheckBox) formLayout
                            .findViewWithTag(elementId + "_" + masterOptions[i]);
                    boolean isChecked = checkBox.isChecked();
                    checked.put(masterOptions[i], isChecked);
                }
            } catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
            }
            value = checked.toString();
            displayValue = value;
        } else if (elementType.equals("LABEL")) {
            View obj = formLayout.findViewWithTag(elementId);
            // The shown text becomes the display value, and attached data, when present, replaces
            // it as the sent value.
            if (obj instanceof XMWTextView) {
                XMWTextView label = (XMWTextView) formLayout
                        .findViewWithTag(elementId);
                value = label.getText().toString();
                displayValue = value;
                if (label.getAttachData() != null) {
                    value = (String) label.getAttachData();
                }
            } else if (obj instanceof XMWEditText) {
                XMWEditText editText = (XMWEditText) formLayout
                        .findViewWithTag(elementId);
                value = editText.getText().toString();
                displayValue = value;
                if (editText.getAttachData() != null) {
                    value = (String) editText.getAttachData();
                }
            }
        } else if (elementType.equals("RADIO_GROUP")) {
            XMWRadioGroup rgroup = (XMWRadioGroup) formLayout
                    .findViewWithTag(elementId);
            int radioid = rgroup.getCheckedRadioButtonId();
            // When no radio button is checked, getCheckedRadioButtonId returns -1. Both entries
            // then stay empty strings, so the element is still stored, with an empty value.
            if (radioid > -1) {
                XMWRadioButton rb = (XMWRadioButton) rgroup.findViewById(radioid);
                displayValue = rb.getText().toString();
                value = (String) rb.getAttachData();
            } else {
                displayValue = "";
            }
        } else if (elementType.equals("SEARCH_FIELD")) {

            // The value is the attached list entry at the selected index. If that lookup throws,
            // the value stays an empty string while the display text is still the selected item.
            XMWSearchField spinner = (XMWSearchField) formLayout
                    .findViewWithTag(elementId);
            int index = spinner.getSelectedItemPosition();
            displayValue = spinner.getSelectedItem().toString();
            ArrayList<String> customList = (ArrayList<String>) spinner
                    .getAttachData();
            try {
                value = (String) customList.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clearFlag)
                spinner.setSelection(0);
        } else if (elementType.equals("MULTI_SELECT")) {
            XMWMultiSelect multiSelect = (XMWMultiSelect) formLayout.findViewWithTag(elementId);
            String displayItems[] = multiSelect.getSelectedDisplayItems();
            String valueItems[] = multiSelect.getSelectedValueItems();
            // Both branches store JSON array strings. With PARAMNAME both entries hold the display
            // items; otherwise the value holds the code items.
            if (use.equals("PARAMNAME")) {
                displayValue = XmwUtils.toJsonArray(displayItems).toString();
                value = XmwUtils.toJsonArray(displayItems).toString();
            } else {
                displayValue = XmwUtils.toJsonArray(displayItems).toString();
                value = XmwUtils.toJsonArray(valueItems).toString();
            }
        } else if (elementType.equals("MULTI_SELECT_SEARCH")) {
            XMWMultiSelectSearch multiSelect = (XMWMultiSelectSearch) formLayout
                    .findViewWithTag(elementId);
            String displayItems[] = multiSelect.getSelectedDisplayItems();
            String valueItems[] = multiSelect.getSelectedValueItems();
            if (use.equals("PARAMNAME")) {
                displayValue = XmwUtils.toJsonArray(displayItems).toString();
                value = XmwUtils.toJsonArray(displayItems).toString();
            } else {
                displayValue = XmwUtils.toJsonArray(displayItems).toString();
                value = XmwUtils.toJsonArray(valueItems).toString();
            }
        } else if (elementType.equals("EDIT_SEARCH_FIELD")) {
            XMWEditText editText = (XMWEditText) formLayout
                    .findViewWithTag(elementId);
            displayValue = editText.getText().toString();
            value = displayValue;
            if (clearFlag)
                editText.setText("");
        } else if (elementType.equals("BARCODE_SCAN_FIELD")) {
            XMWBarcodeEditText barcodeEditText = (XMWBarcodeEditText) formLayout
                    .findViewWithTag(elementId);
            // A missing barcode view leaves both entries as empty strings.
            if (barcodeEditText != null)
                displayValue = barcodeEditText.getBarcodeText();
            value = displayValue;
        } else if (elementType.equals("SUGGESTIVE_SEARCH_FIELD")) {
            // The value is set only when the typed text is a key in the attached map. Free text
            // that matches no suggestion is stored with an empty value but with its display text.
            Object obj = formLayout.findViewWithTag(elementId);
            XMWEditText editText = null;
            if (obj instanceof XMWSuggestiveSearch) {
                XMWSuggestiveSearch suggestiveSearch = (XMWSuggestiveSearch) obj;
                editText = suggestiveSearch.getEditText();
            } else if (obj instanceof XMWEditText) {
                editText = (XMWEditText) obj;
            }
            {
                displayValue = editText.getText().toString();

                HashMap hmap = (HashMap) editText.getAttachData();
                if (!displayValue.equals("") && hmap != null
                        && hmap.containsKey(displayValue)) {
                    value = (String) hmap.get(displayValue);
                }
            }
        } else if (elementType.equals("FILE_ATTACHMENT")) {
            // DOT_FORM_4 draws a single attachment field instead, which its screen sends itself.
            View obj = formLayout.findViewWithTag(elementId);
            if (obj instanceof XMWMultipleAttachments) {
                displayValue = ((XMWMultipleAttachments) obj).getValueSubmit();
                value = displayValue;
            }
        }

        // Index 0 is the value and index 1 is the display text, the order fillPostData reads.
        String[] rArr = new String[2];
        rArr[0] = value;
        rArr[1] = displayValue;
        return rArr;
    }

    /**
     * Walks all elements in sorted order, skipping BUTTON elements and, when the form has an
     * add-row field, the add-row elements that loadSameFormRows handles. Each value is read and
     * stored under the element id plus key; submitForm passes an empty key, so the bare id is
     * used. Elements whose value is null are skipped entirely.
     */
    public void fillPostData(String key, Form form,
                             XMWActivity activity, XMWLinearLayout formLayout, DrateTorPost drateTorPost,
                             HashMap forwardFormData, HashMap forwardDisplayFormData,
                             boolean clearFlag) {
        HashMap<String, FormElement> innerElements = form.getElements();
        ArrayList<Object> sortedKeys = DrateTorRenderer.getSortedComponentKeys(innerElements);
        String addRowField = form.getAddRowField();
        ArrayList<Object> addArray = null;
        if (addRowField != null)
            addArray = XmwUtils.splitString(addRowField, "$");
        for (int i = 0; i < sortedKeys.size(); i++) {
            FormElement drateTorElement = innerElements.get(sortedKeys.get(i));
            String elementId = drateTorElement.getElementId();
            // Both branches do the same work. This branch also leaves out ids listed in the
            // '$'-separated add-row field.
            if (addRowField != null) {
                if (!addArray.contains(elementId)
                        && !drateTorElement.getElementType().equals("BUTTON")) {
                    String[] valueArr = readElementValue(activity, drateTorElement, formLayout, clearFlag);
                    String value = valueArr[0];
                    String displayValue = valueArr[1];

                    if (value != null) {
                        try {
                            drateTorPost.getPostData().put(
                                    drateTorElement.getElementId() + key,
                                    value);
                            drateTorPost.getDisplayData().put(
                                    drateTorElement.getElementId() + key,
                                    displayValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Elements marked use-forward also go into the forward maps.
                        // forwardFormData receives the display text and forwardDisplayFormData
                        // receives the value.
                        if (drateTorElement.isUseForward()
                                && forwardFormData != null
                                && forwardDisplayFormData != null) {
                            forwardFormData.put(
                                    drateTorElement.getElementId(), displayValue);
                            forwardDisplayFormData.put(
                                    drateTorElement.getElementId(), value);
                        }
                    }
                }
            } else {
                if (!drateTorElement.getElementType().equals("BUTTON")) {
                    String[] valueArr = readElementValue(activity, drateTorElement, formLayout, clearFlag);
                    String value = valueArr[0];
                    String displayValue = valueArr[1];

                    if (value != null) {
                        try {
                            drateTorPost.getPostData().put(
                                    drateTorElement.getElementId() + key,
                                    value);
                            drateTorPost.getDisplayData().put(
                                    drateTorElement.getElementId() + key,
                                    displayValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (drateTorElement.isUseForward()
                                && forwardFormData != null
                                && forwardDisplayFormData != null) {
                            forwardFormData.put(
                                    drateTorElement.getElementId(), displayValue);
                            forwardDisplayFormData.put(
                                    drateTorElement.getElementId(), value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Validate form.
     *
     * @param form       the form
     * @param activity   the activity
     * @param formLayout the form layout
     * @return true, if successful
     */
    public boolean validateForm(Form form,
                                XMWActivity activity, XMWLinearLayout formLayout) {
        // Checks the non-optional elements in sorted order, skipping add-row elements, and returns
        // false at the first one that fails, so only that view gets an error mark. It then checks
        // table rows and finally password match. For a form with a table name but no row count in
        // the post, only DOT_FORM_31 fails, and every other form returns true here without the
        // password check.
        boolean flag = true;
        HashMap<String, FormElement> innerElements = form.getElements();
        String addRowField = form.getAddRowField();
        ArrayList<Object> addArray = null;
        if (addRowField != null)
            addArray = XmwUtils.splitString(addRowField, "$");
        ArrayList<Object> sortedKeys = DrateTorRenderer
                .getSortedComponentKeys(innerElements);
        for (int i = 0; i < sortedKeys.size(); i++) {
            FormElement drateTorElement = innerElements.get(sortedKeys.get(i));
            String elementId = drateTorElement.getElementId();
            if (addRowField != null) {
                if (!drateTorElement.isOptional()
                        && !addArray.contains(elementId)
                        && !validateElement(drateTorElement, activity, formLayout)) {
                    flag = false;
                    return flag;
                }
            } else {
                if (!drateTorElement.isOptional()
                        && !validateElement(drateTorElement, activity, formLayout)) {
                    flag = false;
                    return flag;
                }
            }
        }
        // Requires currentPost to be non-null whenever the form has a table name.
        if (form.getTableName() != null
                && form.getTableName().length() > 0) {
            if (!currentPost.getPostData().containsKey(
                    form.getTableName())) {
                if (form.getFormId().equals("DOT_FORM_31")) {
                    flag = false;
                    XmwUtils xu = new XmwUtils();
                    xu.showToast(activity, "Please add atleast one item");
                    return flag;
                }
                return true;
            } else {

                int size = (Integer) currentPost.getPostData().get(
                        form.getTableName());
                boolean flagForAtLeastOneItemExistence = false;
                // Scans markers from TABLE:0 to TABLE:count inclusive. For example, a count of 2
                // checks TABLE:0, TABLE:1 and TABLE:2, and any one present is enough.
                for (int itemCount = 0; itemCount <= size; itemCount++) {
                    if (currentPost.getPostData().containsKey(
                            form.getTableName() + ":" + itemCount)) {
                        flagForAtLeastOneItemExistence = true;
                    }
                }
                // A table with no marker present fails only for DOT_FORM_31. Other forms continue
                // to the final check.
                if (flagForAtLeastOneItemExistence == false) {
                    if (form.getFormId().equals("DOT_FORM_31")) {
                        flag = false;
                        XmwUtils xu = new XmwUtils();
                        xu.showToast(activity, "Please add atleast one item");
                        return flag;
                    }
                }

            }
        }
        // The earlier result is overwritten here. CHANGE_PASSWORD forms return the password match
        // result, and all other forms return true.
        if (form.getFormSubType().equals("CHANGE_PASSWORD")) {
            flag = checkPasswordMatch(form, activity, formLayout);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Finds the elements with ids FROM_DATE and TO_DATE, reads their date views, and when both
     * hold text requires the to date to be on or after the from date. On failure it shows a long
     * toast with both texts and returns false. If either id is absent from the form, its text
     * stays empty and the range passes.
     */
    public boolean validateDateRange(Form form, XMWActivity activity, XMWLinearLayout formLayout) {
        HashMap<String, FormElement> innerElements = form.getElements();

        String addRowField = form.getAddRowField();
        ArrayList<Object> addArray = null;
        if (addRowField != null)
            addArray = XmwUtils.splitString(addRowField, "$");

        ArrayList<Object> sortedKeys = DrateTorRenderer.getSortedComponentKeys(innerElements);

        FormElement drateTorElement = null;
        String elementId = "";
        String elementType = "";
        String elementDateFieldId = "";
        String dateFrom = "";
        String dateTo = "";

        String label = "";
        String focusMsg = "";

        for (int i = 0; i < sortedKeys.size(); i++) {
            drateTorElement = innerElements.get(sortedKeys.get(i));

            elementId = drateTorElement.getElementId();
            elementType = drateTorElement.getElementType();
            elementDateFieldId = drateTorElement.getElementId();
            label = drateTorElement.getDisplayText();
            focusMsg = activity.getResources().getString(R.string.mandatory_error1);

            if (elementId.equals("FROM_DATE")) {
                // The cast expects an XMWDateField tagged with the element id. A missing view
                // throws, since the text is read directly.
                XMWDateField fromDate = (XMWDateField) formLayout.findViewWithTag(elementDateFieldId);
                dateFrom = fromDate.getText().toString();
            } else if (elementId.equals("TO_DATE")) {
                XMWDateField toDate = (XMWDateField) formLayout.findViewWithTag(elementDateFieldId);
                dateTo = toDate.getText().toString();
            }
        }
        // An empty date skips the range check, so a blank optional date never fails here.
        if (!dateFrom.equals("") && !dateTo.equals("")) {
            String comparison = compareDates(dateFrom, dateTo);
            // Any result other than equal or after fails, which includes the empty string returned
            // for unparsable text.
            if (!comparison.equals(sameDateMessage) && !comparison.equals(afterDateMessage)) {
                XMWToast.makeText(activity, "To Date " + dateTo + " should be greater than or equal to From Date " + dateFrom, 1).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Stores a recent-request record for the current post under the login user name and the post's
     * max doc number. With a response, the tracker number, status and message are stored; with
     * null, empty strings are stored. When isResend is true, the old record with the same doc
     * number is deleted first so that the insert replaces it. Any Throwable is caught, and in that
     * case currentPost is not cleared.
     */
    public void saveDraft(SubmitResponse postResponse, boolean isResend) {
        try {
            if (isResend) {
                // Deletes by user name and the post's max doc number, so the post must still carry
                // the number it was first saved with.
                RecentRequestDb.getInstance(activity).deleteRecentRequest(ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName(), ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName(), currentPost.getMaxDocNo());
            }
            if (postResponse != null)
                RecentRequestDb.getInstance(activity).insertRecentRequest(ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName(), ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName(), currentPost.getMaxDocNo(), postResponse.getTrackerNo(), postResponse.getSubmitStatus(), postResponse.getSubmitMessage(), drateTor.getFormType(), drateTor.getFormId(), currentPost, drateTor.getHeaderText());
            else
                RecentRequestDb.getInstance(activity).insertRecentRequest(ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName(), ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName(), currentPost.getMaxDocNo(), "", "", "", drateTor.getFormType(), drateTor.getFormId(), currentPost, drateTor.getHeaderText());

            // Clearing the shared post means the next submitForm builds a new DrateTorPost. A
            // caller still holding the returned post keeps the old object.
            currentPost = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Validates the form, fills the post data and sends it or opens the detail form.
     *
     * @param formLayout the form layout
     */
    public DrateTorPost submitForm(XMWLinearLayout formLayout, HashMap forwardFormData,
                                  HashMap forwardDisplayFormData, boolean validate, boolean runService) {
        // Returns null when validation is requested and fails, in which case no doc number is used
        // and the post is unchanged. Otherwise it stamps the post and then returns early, sends
        // it, or opens a detail form, as set by the form subtype and runService.
        boolean isValidate = true;
        if (validate) {
            isValidate = validateForm(drateTor, activity, formLayout);
            if (isValidate) {
                isValidate = validateDateRange(drateTor, activity, formLayout);
            }
        }
        if (isValidate) {
            incrementDocId();

            // An existing post is reused, so rows copied by loadSameFormRows and values from
            // earlier steps stay in it.
            if (currentPost == null)
                currentPost = new DrateTorPost();
            currentPost.setAdapterId(drateTor.getSubmitAdapterId());
            currentPost.setDocId(drateTor.getFormId());
            currentPost.setDocDesc(drateTor.getScreenHeader());
            currentPost.setAdapterType(drateTor.getAdapterType());
            currentPost.setModuleId(ClientVariable
                    .currentModuleContext());
            currentPost.setMaxDocNo(ClientVariable.getInstance(
                    ClientVariable.currentModuleContext())
                    .getMAX_DOC_ID_CREATED());
            // A table with no row count yet gets one marker row: TABLE:1 set to "row added" and
            // the count set to 1, in both maps. A table that already has a count is left as it is.
            if (drateTor.getTableName() != null
                    && drateTor.getTableName().length() > 0) {
                if (currentPost.getPostData().get(drateTor.getTableName()) == null) {
                    currentPost.getPostData().put(
                            drateTor.getTableName() + ":1", "row added");
                    currentPost.getPostData().put(drateTor.getTableName(),
                            new Integer(1));
                    currentPost.getDisplayData().put(
                            drateTor.getTableName() + ":1", "row added");
                    currentPost.getDisplayData().put(drateTor.getTableName(),
                            new Integer(1));
                }
            }
            // VIEW_DIRECT and VIEW_DIRECT_EDIT return the stamped post without reading views or
            // sending anything.
            if (drateTor.getFormSubType().equals("VIEW_DIRECT")) {
                return currentPost;
            } else if (drateTor.getFormSubType().equals("VIEW_DIRECT_EDIT")) {
                return currentPost;
            } else {
                // View values are read only when validate is true. In the ADD_ROW case with table
                // rows, only data already in the post is used.
                if (validate) {
                    fillPostData("", drateTor, activity, formLayout, currentPost, forwardFormData, forwardDisplayFormData, false);
                }

                if (runService) {
                    // The no-argument Handler binds to the calling thread's Looper, so replies are
                    // handled on that thread. A message with what 0 stores the record with empty
                    // response fields. A message with what 1 carries a StructBootstrap whose
                    // response data is either a submit response or a report response.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msgg) {

                            try {
                                if (msgg.what == 0) {
                                    saveDraft(null, false);

                                } else if (msgg.what == 1) {
                                    ServiceMessage sbs = (StructBootstrap) msgg.obj;
                                    if (sbs.getResponseData() instanceof SubmitResponse) {
                                        SubmitResponse postResponse = (SubmitResponse) sbs.getResponseData();
                                        Log.v("Debug", "postResponse:  " + postResponse.toJson().toString());
                                        StringBuffer sb = new StringBuffer();
                                        String docNumMsg = "";

                                        try {
                                            String message = postResponse.getSubmitMessage();

                                            // multiple messages arrive separated by '$'
                                            if (message.indexOf("$") != -1) {
                                                Log.v("Debug", "Message recd: " + message);
                                                // StringTokenizer also skips empty pieces between
                                                // adjacent '$' characters, and pieces equal to
                                                // "null" in any case are dropped without using a
                                                // number. For example, "Saved$null$Sent" becomes "1.
                                                // Saved" and "2. Sent" on separate lines.
                                                StringTokenizer st = new StringTokenizer(message, "$");
                                                int ctr = 1;
                                                while (st.hasMoreTokens()) {
                                                    String m = st.nextToken();
                                                    if (!m.equalsIgnoreCase("null")) {
                                                        sb.append(ctr + ". " + m + "\n");
                                                        ctr++;
                                                    }

                                                }
                                            } else {
                                                sb.append(message);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Status "1" or "s", in any case, counts as success and
                                        // adds the doc number line when a tracker number is
                                        // present. Any other status passes null as the doc number
                                        // text.
                                        if (postResponse.getSubmitStatus().equalsIgnoreCase("1") || postResponse.getSubmitStatus().equalsIgnoreCase("s")) {
                                            if (postResponse.getTrackerNo() != null) {
                                                docNumMsg = "Doc Number : " + postResponse.getTrackerNo();
                                            }
                                        } else {
                                            docNumMsg = null;
                                        }

                                        // Stores the record before any dialog is shown. This
                                        // clears currentPost, and nothing later in this branch
                                        // reads it.
                                        saveDraft(postResponse, false);

                                        // DOT_FORM_1 shows a change-password result dialog that
                                        // treats only status "1" as success, not "s". Other forms
                                        // show the general submit message.
                                        if (drateTor.getFormId().equals("DOT_FORM_1")) {
                                            if (postResponse.getSubmitStatus().equalsIgnoreCase("1")) {
                                                ClientConstants.XMW_UTIL.showResultDialog(activity, sb.toString(), "Change Password", true);
                                            } else {

                                                ClientConstants.XMW_UTIL.showResultDialog(activity, sb.toString(), "Change Password", false);
                                            }
                                        } else {
                                            ClientConstants.XMW_UTIL.showSubmitMessage(activity, sb.toString(), true, true, docNumMsg);
                                        }
                                    } else {

                                        if (sbs.getResponseData() instanceof ReportPostResponse) {
                                            // get argument for report
                                            ReportPostResponse reportPostResponse = (ReportPostResponse) sbs.getResponseData();
                                            // A report reply opens the fragment chosen for the
                                            // post's adapter id, added to the back stack under the
                                            // current time in milliseconds. This branch does not
                                            // call saveDraft, so currentPost stays set.
                                            XMWFragment xmwFragment = ClientConstants.getClassNameForReport(currentPost.getAdapterId(), currentPost, forwardFormData, forwardDisplayFormData, reportPostResponse, activity);
                                            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.menu_detail_container, xmwFragment).addToBackStack("" + System.currentTimeMillis()).commit();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Only form type SUBMIT is sent as a submit, using FOR_CHANGE_PASSWORD for the
                    // CHANGE_PASSWORD subtype. Every other type is sent as a report after the
                    // no-cache flag is applied.
                    if (drateTor.getFormType().equals("SUBMIT")) {
                        if (drateTor.getFormSubType().equals("CHANGE_PASSWORD")) {
                            ClientConstants.NETWORK_UTIL.sendRequest("FOR_CHANGE_PASSWORD", currentPost, activity, XmwcsConstant.SERVICE_URL, handler);

                        } else {
                            ClientConstants.NETWORK_UTIL.sendRequest("FOR_SUBMIT", currentPost, activity, XmwcsConstant.SERVICE_URL, handler);
                        }
                    } else {
                        setNoCacheFlag(currentPost, drateTor);
                        ClientConstants.NETWORK_UTIL.sendRequest("FOR_REPORT", currentPost, activity, XmwcsConstant.SERVICE_URL, handler);
                    }
                } else {

                    // Used when runService is false. The element's depended value names the detail
                    // form to open and is passed as FORM_ID. An empty value, or one of the three
                    // listed excluded ids, opens nothing.
                    HashMap<String, Object> detailData = new HashMap<String, Object>();
                    Log.e("DrateTorPostUtil", "drateTorElement.getDependedCompValue() = " + formElement.getDependedElementValue());

                    if (formElement.getDependedElementValue() != null
                            && formElement.getDependedElementValue().length() > 0) {
                        if (!formElement.getDependedElementValue().equals("DOT_FORM_2_FSE_ATT_CHECKOUT")
                                && !formElement.getDependedElementValue().equals("DOT_FORM_2_FSE_ATT_WEEKLY_OFF")
                                && !formElement.getDependedElementValue().equals("DOT_FORM_2_FSE_ATT_LEAVE")) {

                            detailData.put("FORM_ID", formElement.getDependedElementValue());
                            SimpleDrateTor detailDrateTor;

                            FragmentTransaction fragmentTransaction;
                            String tag;

                            // DOT_FORM_31 and DOT_FORM_31_SPA open their own list fragments, and
                            // any other id opens a SimpleDrateTor tagged with that id. All of them
                            // receive the same post and forward maps.
                            if (formElement.getDependedElementValue().equals("DOT_FORM_31")) {
                                detailDrateTor = new CreateOrderProductListForm(currentPost, forwardFormData, forwardDisplayFormData, detailData);
                                fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                                tag = "CreateOrderProductListForm";
                            } else if (formElement.getDependedElementValue().equals("DOT_FORM_31_SPA")) {
                                detailDrateTor = new CreateOrderProductListFormSPA(currentPost, forwardFormData, forwardDisplayFormData, detailData);
                                fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                                tag = CreateOrderProductListFormSPA.class.getName();
                            } else {
                                detailDrateTor = new SimpleDrateTor(currentPost, forwardFormData, forwardDisplayFormData, detailData);
                                fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                                tag = formElement.getDependedElementValue();
                            }
                            // commitAllowingStateLoss lets the transaction commit even after the
                            // activity has saved its state, where commit would throw.
                            fragmentTransaction.add(R.id.menu_detail_container, detailDrateTor, tag).addToBackStack(formElement.getDependedElementValue()).commitAllowingStateLoss();
                        }
                    }
                }
                Log.e("DrateTorPostUtil", "drateTorPost = " + currentPost.toJson());
                // The returned object is the static currentPost itself, so later changes made
                // through this class appear in the caller's reference until the field is replaced.
                return currentPost;
            }
        } else {
            // Validation failed. checkTypeAndSubmit returns this null to its caller.
            return null;
        }
    }

}
