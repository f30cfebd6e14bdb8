/*
 * Builds the Android views for one screen of a data-driven form and appends each one to a
 * caller-supplied XMWLinearLayout, so the order of the add calls sets the vertical order on
 * screen. Most methods follow the same steps: read margin and height dimensions from resources,
 * create the input widget, tag it with the value or element id argument, build a label, wrap both
 * in an inner LinearLayout, and add that wrapper to the container. Some methods take their label
 * text, mandatory flag and extra settings from a FormElement, and button clicks go to
 * FormButtonListener or FormLauncher. The only state the class keeps itself is the protected
 * dialog field.
 */
package app.ui.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.form.Form;
import app.form.FormElement;
import app.login.FormButtonListener;
import app.login.FormLauncher;
import app.util2.SearchFieldUtils;
import app.util2.XmwUtils;
import app.dratetor.draw.ComponentFactory;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWBarcodeEditText;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWCheckBox;
import com.norbetix.xmw.customcomponents.XMWDateField;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWDropdownPopup;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWMultipleAttachments;
import com.norbetix.xmw.customcomponents.XMWRadioButton;
import com.norbetix.xmw.customcomponents.XMWRadioGroup;
import com.norbetix.xmw.customcomponents.XMWSearchEdit;
import com.norbetix.xmw.customcomponents.XMWSearchField;
import com.norbetix.xmw.customcomponents.XMWSuggestiveSearch;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Extends ComponentFactory with one add method per field kind. Every method except
 * addSuggestiveSearch adds its view directly to the container it is given. addDropdown2 and
 * addSuggestiveSearch also return the widget they build.
 */
public class FormFieldFactory extends ComponentFactory {
    /**
     * Protected, so subclasses can read and replace it; it starts as null and no method in this
     * class assigns it.
     */
    protected XMWDialog dialog = null;


    /**
     * Draws the heading row of an attachment field: an inflated layout whose attachment TextView
     * shows the element's display text, underlined and in red. Only activity, linearLayout, value
     * and element are read; the label argument is overwritten by the element's display text before
     * use.
     */
    public void addAttachmentField(final XMWActivity activity, XMWLinearLayout linearLayout, String value, String label, String currentValue,
                                   Form form, DrateTorPost drateTorPost, HashMap elementsMap, HashMap searchType,
                                   int layoutType, FormElement element) {


        // The outer wrapper, not the inflated view, carries the value string as its tag.
        final LinearLayout outerLL=new LinearLayout(activity);
        outerLL.setTag(value);
        outerLL.setOrientation(LinearLayout.VERTICAL);
        outerLL.setGravity(Gravity.CENTER);
        // getDimension returns a float in pixels, and the cast truncates it, so a dimension that
        // resolves to 16.75px gives a margin of 16.
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int topAttachmentText=(int)activity.getResources().getDimension(R.dimen.button_top_bottom_margin);
        int heightAttachmentText=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outerParams.setMargins(leftAttachmentText,topAttachmentText,rightAttachmentText,topAttachmentText);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightAttachmentText);

        // The inflater comes from the application context, so the inflated views do not pick up
        // any theme set only on the activity.
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null parent, the layout params on the inflated root are not applied; the view's
        // placement comes from outerParams set on the wrapper below.
        final View view = inflater.inflate(R.layout.layout_multiple_attachment, null);

        TextView textView = (TextView) view.findViewById(R.id.attachment);
        // The result of isOptional() is stored as isMandatory. When it is false, the label gets a
        // trailing asterisk and the underline leaves that asterisk out.
        final boolean isMandatory=element.isOptional();

        label = element.getDisplayText();

        if(!isMandatory ) {
            label = label + "*";
        }

        SpannableString ss = new SpannableString(label);

        // The trailing required-field marker is left out of the underline
        if(!isMandatory){
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // With display text "Photo" the label becomes "Photo*" (length 6), so the underline
            // covers indices 0 to 5, which is "Photo" only.
            ss.setSpan(underlineSpan, 0,ss.length()-1, 0);
        }else{
            UnderlineSpan underlineSpan = new UnderlineSpan();
            ss.setSpan(underlineSpan, 0, ss.length(), 0);
        }

        textView.setText(ss);
        textView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        textView.setTextColor(activity.getResources().getColor(R.color.all_red));

        // When another window covers this view, Android drops touches on it.
        view.setFilterTouchesWhenObscured(true);
        outerLL.addView(view);
        outerLL.setLayoutParams(outerParams);
        // The field is added to the end of the container, below any row added before it.
        linearLayout.addView(outerLL);
    }

    /**
     * Builds an XMWMultipleAttachments widget with a cap on the number of attachments, a red
     * underlined header, and a click listener for adding files taken from the activity or the
     * fragment. The label argument is replaced by the element's display text.
     */
    public void addMultipleAttachments(final XMWActivity activity, XMWFragment fragment, XMWLinearLayout linearLayout, String value, String label, String currentValue,
                                       Form form, DrateTorPost drateTorPost, HashMap elementsMap, HashMap searchType,
                                       int layoutType, FormElement element) {

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root element of xmw_multiple_attachments must be an XMWMultipleAttachments, or this
        // cast throws ClassCastException.
        final XMWMultipleAttachments xmwMultipleAttachments = (XMWMultipleAttachments) inflater.inflate(R.layout.xmw_multiple_attachments, null);

        // The inflater comes from the application context, so the widget gets the activity
        // separately through setContext.
        xmwMultipleAttachments.setContext(activity);
        xmwMultipleAttachments.setOrientation(LinearLayout.VERTICAL);
        xmwMultipleAttachments.setGravity(Gravity.CENTER);

        int leftAttachmentText = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int topAttachmentText = (int) activity.getResources().getDimension(R.dimen.button_top_bottom_margin);
        int heightAttachmentText = (int) activity.getResources().getDimension(R.dimen.input_box_height);

        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outerParams.setMargins(leftAttachmentText, topAttachmentText, rightAttachmentText, topAttachmentText);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightAttachmentText);

        HashMap searchMap= element.getSearchMap();

        int numberOfAttachments;

        // The cap comes from the element's search map. For example, MAX_ATTACHMENT = "3" gives 3.
        // A missing map or key gives 1, and a value that is not an integer makes parseInt throw
        // NumberFormatException.
        if(searchMap != null && searchMap.get("MAX_ATTACHMENT") != null)
            numberOfAttachments=Integer.parseInt(searchMap.get("MAX_ATTACHMENT").toString());
        else
            numberOfAttachments=1;


        xmwMultipleAttachments.setMAX_ATTACHMENTS(numberOfAttachments);

        label = element.getDisplayText();

        // The same isOptional() rule as in addAttachmentField decides whether an asterisk is added
        // to the label.
        boolean isMandatory = element.isOptional();

        if (!isMandatory) {
            label = label + "*";
        }

        SpannableString ss = new SpannableString(label);

        // The trailing required-field marker is left out of the underline
        if (!isMandatory) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // For "Invoice*" (length 8) the span runs over 0 to 7, so every character except the
            // asterisk is underlined.
            ss.setSpan(underlineSpan, 0, ss.length() - 1, 0);
        } else {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            ss.setSpan(underlineSpan, 0, ss.length(), 0);
        }

        // The attachment TextView sits inside the included header view, so it is found through
        // that view and not at the widget's top level.
        View includedLayout = xmwMultipleAttachments.findViewById(R.id.header);
        TextView textView = (TextView) includedLayout.findViewById(R.id.attachment);

        textView.setText(ss);
        textView.setTextColor(activity.getResources().getColor(R.color.all_red));
        // body_text_size is already in pixels, so COMPLEX_UNIT_PX uses it without scaling it
        // again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.body_text_size));
        xmwMultipleAttachments.setTag(value);

        // The activity takes priority. The fragment is used only if the activity does not
        // implement the listener, and if neither does, no add-attachment listener is set. A null
        // fragment simply fails the instanceof test.
        if(activity instanceof XMWMultipleAttachments.OnAddAttachmentClickListener ){
            xmwMultipleAttachments.setAddAttachmentClickListener((XMWMultipleAttachments.OnAddAttachmentClickListener)activity );
        }else if(fragment instanceof XMWMultipleAttachments.OnAddAttachmentClickListener ){
            xmwMultipleAttachments.setAddAttachmentClickListener((XMWMultipleAttachments.OnAddAttachmentClickListener)fragment );
        }

        xmwMultipleAttachments.setLayoutParams(outerParams);
        linearLayout.addView(xmwMultipleAttachments);
    }

    /**
     * Adds a barcode input row. XMWBarcodeEditText receives the container, action and tooltip and
     * builds its own contents; this method only sets its padding, border, orientation and margins.
     * The textWatcher, object, searchType and currentValue arguments are not passed on.
     */
    public void addBarcodeField(XMWActivity activity, XMWFragment fragment, XMWLinearLayout linearLayout, Object object, String value, String label, TextWatcher textWatcher, boolean isMandatoryFlag, String searchType, Object currentValue, String action, String tooltip) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so the space they give changes with screen
        // density.
        params.setMargins(25, 2, 25, 2);
        XMWBarcodeEditText input = new XMWBarcodeEditText(activity, fragment, value, label, isMandatoryFlag, linearLayout, action, tooltip);
        input.setPadding(5, 10, 5, 10);
        input.setBackgroundResource(R.drawable.border);
        input.setOrientation(LinearLayout.HORIZONTAL);
        input.setLayoutParams(params);
        linearLayout.addView(input);
    }

    /**
     * Adds a full-width menu button whose text is the MENU_NAME entry of values and whose click
     * starts a FormLauncher built from the same values and the contextChange flag.
     */
    public void addMenuButton2(XMWActivity activity, XMWLinearLayout linearLayout, Object values, String layoutType, boolean contextChange) {

        LinearLayout linearLayout1 = new LinearLayout(activity);
        linearLayout1.setPadding(10, 10, 10, 0);
        linearLayout1.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(25, 2, 25, 2);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        Button button = new XMWButton(activity);
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        button.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        button.setTypeface(Typeface.DEFAULT);
        button.setBackgroundResource(R.drawable.theme_menu_button);
        button.setTextColor(Color.parseColor("#000000"));
        // A non-null values must be a HashMap with String values, or the cast fails. If there is
        // no MENU_NAME, the button is left without text.
        if(values != null){
            if(((HashMap<String, String>) values).get("MENU_NAME") != null ){
                button.setText(((HashMap<String, String>) values).get("MENU_NAME"));
            }
        }
        // The FormLauncher is built with the same values object that supplies the button text.
        button.setOnClickListener(new FormLauncher(activity, values, contextChange).clickListener);
        button.setLayoutParams(layoutParams);
        // The tag here is the layoutType string, not an element id.
        button.setTag(layoutType);
        button.setFilterTouchesWhenObscured(true);
        linearLayout1.addView(button);
        linearLayout1.setLayoutParams(params);

        linearLayout.addView(linearLayout1);
    }

    /**
     * Adds a full-width action button of fixed input-box height. Its click is handled by a
     * FormButtonListener that holds the container, form, post object, element map, search types,
     * layout type and element, and the button carries value as its tag.
     */
    public void addButton(XMWActivity activity, XMWLinearLayout linearLayout,
                          String value, String label, String currentValue, Form form,
                          DrateTorPost drateTorPost, HashMap elementsMap, HashMap searchType, int layoutType, FormElement element) {

        LinearLayout cll = new LinearLayout(activity);
        cll.setGravity(Gravity.CENTER);
        int leftAttachmentText = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int topAttachmentText = (int) activity.getResources().getDimension(R.dimen.button_top_bottom_margin);
        int heightAttachmentText = (int) activity.getResources().getDimension(R.dimen.input_box_height);

        // The wrapper gets the fixed input-box height, and the button fills it through
        // layoutParams with MATCH_PARENT on both sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, heightAttachmentText);
        params.setMargins(leftAttachmentText, topAttachmentText, rightAttachmentText, topAttachmentText);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        final XMWButton button = new XMWButton(activity);
        // A null or empty label leaves the button with its default text.
        if (label != null && label.length() > 0)
            button.setText(label);

        // A new FormButtonListener is created for each button, so each button keeps its own copy
        // of the form context passed in.
        button.setOnClickListener(new FormButtonListener(activity, linearLayout, currentValue, form,
                drateTorPost, elementsMap, searchType, layoutType, element));
        button.setTag(value);
        button.setFilterTouchesWhenObscured(true);
        // Logs each button's tag at error level, so it shows up even under strict log filters.
        Log.e("Component Draw","button tag = "+value);

        button.setLayoutParams(layoutParams);
        cll.addView(button);
        cll.setLayoutParams(params);

        linearLayout.addView(cll);

    }

    /**
     * Like addButton, but places the inflated balance_confirmation layout above the button in a
     * vertical column. Here the button itself gets the fixed input-box height, while the wrapper
     * wraps its content.
     */
    public void addConfirmationButton(XMWActivity activity,XMWLinearLayout linearLayout, String value, String label, String currentValue, Form form,
                          DrateTorPost drateTorPost, HashMap elementsMap, HashMap searchType, int layoutType, FormElement element){

        LinearLayout cll=new LinearLayout(activity);
        cll.setOrientation(LinearLayout.VERTICAL);
        cll.setGravity(Gravity.CENTER);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int topAttachmentText=(int)activity.getResources().getDimension(R.dimen.button_top_bottom_margin);
        int heightAttachmentText=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftAttachmentText,topAttachmentText,rightAttachmentText,topAttachmentText);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, heightAttachmentText);

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root params are not applied and the view takes
        // the column's default params.
        final View view = inflater.inflate(R.layout.balance_confirmation, null);

        final XMWButton button = new XMWButton(activity);
        if (label != null && label.length() > 0)
            button.setText(label);

        button.setOnClickListener(new FormButtonListener(activity, linearLayout, currentValue, form,
                drateTorPost, elementsMap, searchType, layoutType, element));
        button.setTag(value);
        button.setFilterTouchesWhenObscured(true);
        Log.e("Component Draw","button tag = "+value);

        button.setLayoutParams(layoutParams);
        // The order of addView calls puts the inflated layout above the button.
        cll.addView(view);
        cll.addView(button);
        cll.setLayoutParams(params);

        linearLayout.addView(cll);


    }

    /**
     * Adds a labelled list of check boxes for a multi-choice field. Each box shows textItem[i],
     * carries searchValue[i] as attached data, and starts checked when its text is in
     * selectedLabels.
     */
    public void addCheckboxGroup(XMWActivity activity, XMWLinearLayout linearLayout, String value, String label, String[] textItem, String[] searchValue, boolean isMandatory, ArrayList<String> selectedLabels) {
        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(25, 2, 25, 2);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

        // The check boxes are held in an XMWRadioGroup, and that group carries value as its tag.
        XMWRadioGroup rgp = new XMWRadioGroup(activity);
        rgp.setGravity(Gravity.LEFT);
        rgp.setTag(value);
        rgp.setLayoutParams(params);
        rgp.setPadding(5, 5, 5, 5);
        rgp.setFilterTouchesWhenObscured(true);

        // The loop runs over searchValue, so textItem must have at least as many entries, or
        // textItem[i] throws ArrayIndexOutOfBoundsException. An empty searchValue gives a label
        // with no boxes.
        for (int i = 0; i < searchValue.length; i++) {
            XMWCheckBox checkBox = new XMWCheckBox(activity);
            checkBox.setText(textItem[i]);

            // Matching is by displayed text. For example, selectedLabels ["Red"] checks the box
            // whose text is "Red", whatever its attached value is.
            if(selectedLabels!=null){
                if(selectedLabels.contains(textItem[i]))
                    checkBox.setChecked(true);
            }

            // The attached data is the submitted value. The displayed text is only used for
            // showing and for pre-checking.
            checkBox.setAttachData(searchValue[i]);
            rgp.addView(checkBox);
        }

        TextView labelView = new XMWLabel(activity);
        // When isMandatory is false, a red asterisk is added through an HTML font tag. Because the
        // label goes through Html.fromHtml, any markup in the label text is interpreted too.
        if (!isMandatory)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);
        labelView.setLayoutParams(params);
        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(rgp);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Adds a labelled date input. The three Calendar arguments and the forward flag go to
     * XMWDateField, which uses them. Label and input share the side margins, and the input has the
     * fixed input-box height. The action argument is not used.
     */
    public void addDateField(final XMWActivity activity, XMWLinearLayout linearLayout, Object object, String value,
                             String label, TextWatcher textWatcher, boolean isMandatoryFlag, Calendar finalToday, Calendar maxDate,
                             Calendar displayDate, boolean isForearwardFlag, String action, int isKeyFlag) {
        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftAttachmentText = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel = (int) activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int topEditText = (int) activity.getResources().getDimension(R.dimen.label_input_box_difference);
        int paddingLeftEditText = (int) activity.getResources().getDimension(R.dimen.padding_left_edit_text);
        int heightInputBox = (int) activity.getResources().getDimension(R.dimen.input_box_height);

        final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(leftAttachmentText, bottomLabel, rightAttachmentText, 0);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInputBox);
        inputParams.setMargins(leftAttachmentText, topEditText, rightAttachmentText, 0);

        // The field gets only padding and a border here; the date limits are passed into its
        // constructor.
        XMWDateField input = new XMWDateField(activity, finalToday, maxDate, displayDate, isForearwardFlag);
        input.setBackgroundResource(R.drawable.border);
        input.setPadding(paddingLeftEditText, 0, paddingLeftEditText, 0);
        Log.e("ComponentDraw2", "addDateField tag = " + value);
        input.setTag(value);
        // The text watcher is optional; a null watcher is skipped.
        if (textWatcher != null)
            input.addTextChangedListener(textWatcher);
        // Only the value 1 disables the field; any other value leaves it enabled.
        if(isKeyFlag == 1){
            input.setEnabled(false);
        }
        // The object argument is attached to the input, not to the wrapper row.
        input.setAttachData(object);
        input.setLayoutParams(inputParams);
        TextView labelView = new XMWLabel(activity);
        // A false isMandatoryFlag adds the red asterisk, the same rule used by the other labelled
        // fields.
        if (!isMandatoryFlag)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);

        labelView.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
        labelView.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        labelView.setLayoutParams(labelParams);
        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(input);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Builds a dropdown from a custom layout and returns it. Its right side opens an
     * XMWDropdownPopup listing pickerDisplayName, and confirming an entry in the popup selects
     * that index on the dropdown. The dropdown is added to the container before the caller's
     * selection listener is set.
     */
    public XMWDropdown addDropdown2(XMWActivity activity, XMWLinearLayout linearLayout, final String[] pickerValues,
                                    String elementId, String searchTitle, final String[] pickerDisplayName,
                                    XMWDropdown.OnItemSelectedListener dropdownSelectedListener, boolean isMandatory, int isKeyFlag, boolean isDisableFlag) {


        LayoutInflater inflater = activity.getLayoutInflater();
        final XMWDropdownPopup popup = new XMWDropdownPopup(activity);
        final XMWDropdown dropdown = (XMWDropdown) inflater.inflate(R.layout.xmw_custom_dropdown_control, null);

        // pickerDisplayName and pickerValues are passed as parallel arrays; the empty string is
        // the title passed to configure.
        dropdown.configure(activity, "", pickerDisplayName, pickerValues, false);
        // The first item is selected at start, so a new dropdown always shows entry 0 until the
        // user picks another.
        dropdown.setSelectedItemsIndex(0);
        dropdown.configureSelectedItem();
        // When the popup's OK is pressed, its chosen index is copied into the dropdown and the
        // shown item is refreshed.
        popup.setOnOkChangeListener(new XMWDropdownPopup.OnOkCLickListener() {
            @Override
            public void onOkClick(int selectedIndex) {
                dropdown.setSelectedItemsIndex(selectedIndex);
                dropdown.configureSelectedItem();
            }
        });
        dropdown.setDisable(false);
        dropdown.setFilterTouchesWhenObscured(true);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int topEditText=(int)activity.getResources().getDimension(R.dimen.label_input_box_difference);
        int heightInputBox=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        ((LinearLayout) dropdown.findViewById(R.id.leftSide)).setVisibility(View.GONE);
        final LinearLayout rightSide = (LinearLayout) dropdown.findViewById(R.id.rightSide);

        LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsRight.setMargins(leftAttachmentText, 0, rightAttachmentText, bottomLabel);
        rightSide.setLayoutParams(layoutParamsRight);
        rightSide.setMinimumHeight(heightInputBox);
        rightSide.setPadding(0, 2, 0, 2);
        // Each tap copies the display names into a new list and opens the popup with index 0 as
        // its start.
        rightSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> arrayList = new ArrayList<String>();
                for (int i = 0; i < pickerDisplayName.length; i++)
                    arrayList.add(pickerDisplayName[i]);

                popup.showPopupList(arrayList, 0);
            }
        });
        popup.setOnOkChangeListener(new XMWDropdownPopup.OnOkCLickListener() {
            @Override
            public void onOkClick(int selectedIndex) {
                dropdown.setSelectedItemsIndex(selectedIndex);
                dropdown.configureSelectedItem();
            }
        });

        // When isDisableFlag is true, the dropdown is greyed with the disabled colour and turned
        // off; otherwise it is enabled with a white colour.
        if (isDisableFlag) {
            dropdown.setEnableDisableColor(activity.getResources().getColor(R.color.disable_text_field));
            dropdown.setEnabled(false);
        } else {
            dropdown.setEnabled(true);
            dropdown.setEnableDisableColor(Color.parseColor("#ffffff"));
        }
        Log.e("ComponentDraw2", "tag = " + elementId);
        // The tag is elementId, not the searchTitle text.
        dropdown.setTag(elementId);
        linearLayout.addView(dropdown);
        // This listener is set after the dropdown is added to the container.
        dropdown.setOnItemSelectedListener(dropdownSelectedListener);
        return dropdown;

    }



    /**
     * Adds an XMWSearchEdit row. Like addBarcodeField, the widget builds its own contents from
     * value, label, mandatory flag, container, action and tooltip, and this method sets only its
     * padding, border and margins.
     */
    public void addSearchEdit(XMWActivity activity, XMWLinearLayout linearLayout, Object object, String value, String label, TextWatcher textWatcher, boolean isMandatoryFlag, String searchType, Object currentValue, String action, String tooltip) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(25, 2, 25, 2);
        XMWSearchEdit input = new XMWSearchEdit(activity, value, label, isMandatoryFlag, linearLayout, action, tooltip);
        input.setPadding(5, 10, 5, 10);
        input.setBackgroundResource(R.drawable.border);
        input.setOrientation(LinearLayout.HORIZONTAL);
        input.setLayoutParams(params);
        linearLayout.addView(input);
    }
    /**
     * Adds a labelled single-line text input. It has an optional default text, an optional
     * watcher, a keyboard type chosen from searchType, and a disabled state when isKeyFlag is 1.
     * Because of the searchType.equals calls, searchType must not be null.
     */
    public void addEditText(Context activity, XMWLinearLayout linearLayout, Object object, String value, String label, TextWatcher textWatcher, boolean isMandatoryFlag, String searchType, String defaultValue, int isKeyFlag) {

        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int topEditText=(int)activity.getResources().getDimension(R.dimen.label_input_box_difference);
        int paddingLeftEditText=(int)activity.getResources().getDimension(R.dimen.padding_left_edit_text);
        int heightInputBox=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        final LinearLayout.LayoutParams labelParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(leftAttachmentText,bottomLabel,rightAttachmentText,0);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInputBox);
        inputParams.setMargins(leftAttachmentText, topEditText, rightAttachmentText, 0);

        XMWEditText input = new XMWEditText(activity);
        input.setBackgroundResource(R.drawable.border);
        // The text gets left padding only, so long text can run to the right edge of the border.
        input.setPadding(paddingLeftEditText, 0,0,0);
        input.setTag(value);
        Log.e("Component Draw","edittext tag = "+value);
        input.setSingleLine(true);
        input.setAttachData(object);
        // The default text is set before the watcher is attached, so the watcher is not called for
        // this initial text.
        if(defaultValue != null){
            input.setText(defaultValue);
        }
        if (textWatcher != null)
            input.addTextChangedListener(textWatcher);
        // A disabled input also gets a grey background, which replaces the border drawable set
        // above.
        if(isKeyFlag == 1){
            input.setBackgroundColor(activity.getResources().getColor(R.color.disable_text_field));
            input.setEnabled(false);
        }else{
            input.setEnabled(true);
        }

        input.setLayoutParams(inputParams);

        // "NUMERIC" gives digits only, "AMOUNT" and "FLOAT" allow a decimal point, and "PHONE"
        // gives the phone keypad. Any other value keeps the default text keyboard. setRawInputType
        // changes the keyboard without changing how the text is shown.
        if (searchType.equals("NUMERIC"))
            input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        else if (searchType.equals("AMOUNT") || searchType.equals("FLOAT"))
            input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else if (searchType.equals("PHONE"))
            input.setRawInputType(InputType.TYPE_CLASS_PHONE);


        TextView labelView = new XMWLabel(activity);
        if (!isMandatoryFlag)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);

        labelView.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
        labelView.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        // This gives the label the input's params for now; the call further down replaces them.
        labelView.setLayoutParams(inputParams);


        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(input);
        outerLinearLayout.setLayoutParams(layoutParams);


        // The label ends up with labelParams. This later call replaces the inputParams assigned to
        // it above.
        labelView.setLayoutParams(labelParams);


        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Adds an unlabelled single-line search input with a "Search" hint and a coloured background.
     * The rules for the default text, watcher, isKeyFlag and searchType keyboard are the same as
     * in addEditText, and searchType again must not be null.
     */
    public void addSearchBox(Context activity, XMWLinearLayout linearLayout, Object object, String value, String label, TextWatcher textWatcher, boolean isMandatoryFlag, String searchType, String defaultValue, int isKeyFlag) {
        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        // The top gap uses the headline margin rather than the label gap that the labelled fields
        // use.
        int topEditText=(int)activity.getResources().getDimension(R.dimen.headline_top_bottom_margin);
        int heightInputBox=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        final LinearLayout.LayoutParams inputParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInputBox);
        // The input has no side margins, so it spans the full width of the container.
        inputParams.setMargins(0, topEditText, 0,0);


        XMWEditText input = new XMWEditText(activity);
        // A plain colour is used as the background instead of the border drawable.
        input.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_add_from_catalogue));
        input.setHint("Search");
        input.setTextColor(ContextCompat.getColor(activity, R.color.back));
        // AppUtils.focusAtEnd is called before the default text is set.
        AppUtils.focusAtEnd(input);
        input.setTag(value);
        Log.e("Component Draw","edittext tag = "+value);
        input.setSingleLine(true);
        input.setAttachData(object);
        if(defaultValue != null){
            input.setText(defaultValue);
        }
        if (textWatcher != null)
            input.addTextChangedListener(textWatcher);
        // A disabled input gets the grey background instead of the catalogue colour.
        if(isKeyFlag == 1){
            input.setBackgroundColor(activity.getResources().getColor(R.color.disable_text_field));
            input.setEnabled(false);
        }else{
            input.setEnabled(true);
        }

        input.setLayoutParams(inputParams);

        if (searchType.equals("NUMERIC"))
            input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        else if (searchType.equals("AMOUNT") || searchType.equals("FLOAT"))
            input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else if (searchType.equals("PHONE"))
            input.setRawInputType(InputType.TYPE_CLASS_PHONE);

        // There is no label row, so the wrapper holds only the input.
        outerLinearLayout.addView(input);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Creates and configures an XMWSuggestiveSearch with the element's default value and tags it
     * with the element id. This method does not add it to linearLayout; the container is passed to
     * configure, and the widget is returned. The value argument is not used.
     */
    public XMWSuggestiveSearch addSuggestiveSearch(XMWActivity activity, XMWLinearLayout linearLayout, Form form, FormElement element, String value) {
        XMWSuggestiveSearch suggestiveSearch = new XMWSuggestiveSearch(activity);
        suggestiveSearch.configure(activity, linearLayout, form, element, element.getDefaultValue());
        suggestiveSearch.setTag(element.getElementId());
        return suggestiveSearch;
    }

    /**
     * Adds a headline in upper case. It also changes the padding and gravity of the container it
     * is given, and that affects every other child of that container.
     */
    public void addHeadline(XMWActivity activity, XMWLinearLayout linearLayout, String text) {
        // A null text throws NullPointerException here.
        text = text.toUpperCase();
        // The text size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled
        // again.
        int headlineTextSize = (int) activity.getResources().getDimension(R.dimen.headline_text_size);
        int topBottomHeadline = (int) activity.getResources().getDimension(R.dimen.headline_top_bottom_margin);
        int topBottomHeadlineForm = (int) activity.getResources().getDimension(R.dimen.headline_top_bottom_margin_form);

        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(activity.getResources().getColor(R.color.black));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize);
        label.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));


        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top padding uses the headline margin and the bottom padding uses the form margin,
        // both applied to the whole container.
        linearLayout.setPadding(0, topBottomHeadline, 0, topBottomHeadlineForm);
        label.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(label);
    }

    /**
     * Adds a labelled password input whose characters are masked. The searchType argument, when it
     * is not null, is used as the input's initial text, not as a keyboard type.
     */
    public void addPasswordField(XMWActivity activity, XMWLinearLayout linearLayout, Object object, String value, String label, TextWatcher textWatcher, boolean isMandatoryFlag, String searchType) {
        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int topEditText=(int)activity.getResources().getDimension(R.dimen.label_input_box_difference);
        int paddingLeftEditText=(int)activity.getResources().getDimension(R.dimen.padding_left_edit_text);
        int heightInputBox=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        final LinearLayout.LayoutParams labelParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(leftAttachmentText,bottomLabel,rightAttachmentText,0);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInputBox);
        inputParams.setMargins(leftAttachmentText, topEditText, rightAttachmentText, 0);

        XMWEditText input = new XMWEditText(activity);
        input.setBackgroundResource(R.drawable.border);
        input.setTag(value);
        input.setPadding(paddingLeftEditText, 0, 0, 0);
        // TYPE_TEXT_VARIATION_PASSWORD, combined with the text class, hides the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setAttachData(object);
        if (textWatcher != null)
            input.addTextChangedListener(textWatcher);
        // The text is set after the watcher is added, so the watcher sees this initial value.
        if (searchType != null)
            input.setText(searchType);

        input.setLayoutParams(inputParams);


        TextView labelView = new XMWLabel(activity);
        if (!isMandatoryFlag)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);
        labelView.setLayoutParams(labelParams);

        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(input);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Adds a labelled single-choice group. Each radio button shows labels[i] and carries values[i]
     * as attached data, and the button whose label equals selectedItem starts checked.
     */
    public void addRadioGroup(Context activity, XMWLinearLayout linearLayout, String elementId, String label, String[] labels,
                              String[] values, boolean isMandatory, String selectedItem) {

        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setPadding(5, 10, 5, 10);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(25, 2, 25, 2);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

        XMWRadioGroup rgp = new XMWRadioGroup(activity);
        rgp.setGravity(Gravity.LEFT);
        rgp.setTag(elementId);
        rgp.setLayoutParams(params);
        rgp.setPadding(5, 5, 5, 5);
        rgp.setFilterTouchesWhenObscured(true);
        // The loop runs over values, so labels must be at least as long, or labels[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            XMWRadioButton radioButton = new XMWRadioButton(activity);
            radioButton.setText(labels[i]);
            if (selectedItem != null) {
                // Matching is exact and case-sensitive on the label. If two labels equal
                // selectedItem, both get id 0 and are set as checked.
                if (labels[i].equals(selectedItem)) {
                    // The checked button gets the id 0 before it is checked; the other buttons
                    // keep their default id.
                    radioButton.setId(0);
                    radioButton.setChecked(true);
                }
            }
            // The attached value, not the label, is what the button carries as its data.
            radioButton.setAttachData(values[i]);
            rgp.addView(radioButton);
        }

        TextView labelView = new XMWLabel(activity);
        if (!isMandatory)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);
        labelView.setLayoutParams(params);
        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(rgp);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Adds a labelled spinner-style search field whose adapter and item data come from
     * SearchFieldUtils for currentElementId. Choosing position 1 opens a search dialog and puts
     * the selection back to 0.
     */
    public void addSearchField(XMWActivity activity, XMWLinearLayout linearLayout, String value, String label, boolean isMandatory, String searchTitle, String currentElementId) {

        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int topEditText=(int)activity.getResources().getDimension(R.dimen.label_input_box_difference);
        int paddingLeftEditText=(int)activity.getResources().getDimension(R.dimen.padding_left_edit_text);
        int heightInputBox=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(leftAttachmentText, bottomLabel, rightAttachmentText, 0);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInputBox);
        inputParams.setMargins(leftAttachmentText, topEditText, rightAttachmentText, 0);

        XMWSearchField input = new XMWSearchField(activity);
        input.setBackgroundResource(R.drawable.border);
        input.setPadding(paddingLeftEditText, 0, paddingLeftEditText, 0);
        input.setTag(value);
        Log.e("Component Draw","search field tag = "+value);
        // First entry is the adapter, second the data attached to its items
        ArrayList resultSet = new SearchFieldUtils().buildSearchAdapters(activity, currentElementId);
        input.setAdapter((ArrayAdapter) resultSet.get(0));
        // The second entry must be an ArrayList, or this cast throws ClassCastException.
        input.setAttachData((ArrayList) resultSet.get(1));
        // The anonymous listener uses the method's parameters and input, so they must stay
        // effectively final.
        input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 opens the search dialog instead of staying selected
                if(i == 1){
                    // The dialog gets the same container, tag value, title and element id that
                    // were used to build this field.
                    new SearchFieldUtils().showSearchDialog(activity, linearLayout, value, searchTitle, currentElementId);
                    // Resetting to 0 means position 1 never stays selected after the dialog opens.
                    input.setSelection(0);
                } else
                    input.setSelection(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        input.setLayoutParams(inputParams);

        TextView labelView = new XMWLabel(activity);
        if (!isMandatory)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);
        // As in the other labelled fields, the label keeps the side margins and the gap below it.
        labelView.setLayoutParams(labelParams);

        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(input);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Adds one row with the label on the left and a check box on the right. isDefault sets the
     * starting checked state, and isKeyFlag 1 disables the box.
     */
    public void addCheckBox(XMWActivity activity, XMWLinearLayout linearLayout, String value, String label, boolean isMandatoryFlag, boolean isDefault, int isKeyFlag) {
        LinearLayout outerLL = new LinearLayout(activity);
        outerLL.setOrientation(LinearLayout.HORIZONTAL);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);

        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);

        LinearLayout.LayoutParams outerParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        outerParams.setMargins(leftAttachmentText,bottomLabel,rightAttachmentText,0);

        // With width 0 and weights 0.9 and 0.1, the row's width is split 9 to 1. For example, a
        // 1000px row gives about 900px to the label and 100px to the check box.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT,0.9f);
        layoutParams.gravity=Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT,0.1f);
        inputParams.gravity=Gravity.RIGHT;

        XMWCheckBox input = new XMWCheckBox(activity);
        // The tag is on the check box, not on the row.
        input.setTag(value);
        input.setGravity(Gravity.RIGHT);
        Log.e("ComponentDraw2", "tag checkbox = " + value);
        input.setLayoutParams(inputParams);
        // A false isDefault leaves the box unchecked.
        if (isDefault)
            input.setChecked(true);
        if(isKeyFlag == 1){
            input.setEnabled(false);
        }

        TextView labelView = new XMWLabel(activity);
        if (!isMandatoryFlag)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);
        labelView.setLayoutParams(layoutParams);
        labelView.setGravity(Gravity.CENTER_VERTICAL);

        outerLL.addView(labelView);
        outerLL.addView(input);
        outerLL.setLayoutParams(outerParams);
        linearLayout.addView(outerLL);
    }

    /**
     * Adds one read-only text row for each entry of a master-data map, with the key as the label
     * and the value as the text. The label and isMandatoryFlag arguments are not used.
     */
    public void addMasterDataFields(XMWActivity activity, XMWLinearLayout linearLayout, String value, String label, boolean isMandatoryFlag, FormElement element){

        String searchInquiry = element.getElementId();
        String elementSearchInquiryID="";

        // Master data is looked up by the mapping id when one is set, else by the element id
        if(element.getMasterValueMapping() != null && !element.getMasterValueMapping().equals("")){
            elementSearchInquiryID = element.getMasterValueMapping();
        } else {
            elementSearchInquiryID=searchInquiry;
        }

        // Reads the master data for the current module context from the ClientVariable instance
        // for that context.
        Object obj = ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA().get(elementSearchInquiryID);

        // The stored object must be a HashMap, or this cast throws ClassCastException. Its values
        // must be Strings for the cast in the loop.
        HashMap dropdownItem = (HashMap) obj;

        // If there is no entry for the id, nothing is added.
        if(dropdownItem != null){
            // Rows appear in the HashMap's iteration order, which does not follow insertion order.
            for(String key : (Set<String>) dropdownItem.keySet()) {
                // Every row gets the same value as its tag, and passing true as the mandatory flag
                // keeps asterisks off the keys.
                addTextView(activity, linearLayout, null, value, key, (String) dropdownItem.get(key), true);
            }
        }
    }

    /**
     * Adds a labelled multi-line input of at least five lines. It uses a focus-change listener
     * instead of a text watcher, has an optional default text, and is disabled when isKeyFlag is
     * 1.
     */
    public void addTextArea(XMWActivity activity, XMWLinearLayout linearLayout, Object object, String value, String label, View.OnFocusChangeListener focusChangeListener, boolean isMandatoryFlag , String defaultValue, int isKeyFlag) {
        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int topEditText=(int)activity.getResources().getDimension(R.dimen.label_input_box_difference);
        int paddingLeftEditText=(int)activity.getResources().getDimension(R.dimen.padding_left_edit_text);
        int heightInputBox=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        final LinearLayout.LayoutParams labelParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(leftAttachmentText,bottomLabel,rightAttachmentText,0);


        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(leftAttachmentText, topEditText, rightAttachmentText, 0);

        XMWEditText input = new XMWEditText(activity);
        input.setTag(value);
        input.setPadding(paddingLeftEditText, 0,0,0);
        Log.e("Componenet Draw2", "TextArea tag = " + value);
        // The minimum height is five input-box heights. For example, a 48px box gives a text area
        // of at least 240px.
        input.setMinHeight(heightInputBox * 5);
        input.setMinLines(5);
        input.setSingleLine(false);
        // Text starts at the top-left corner, not the vertical centre.
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setAttachData(object);
        if (focusChangeListener != null)
            input.setOnFocusChangeListener(focusChangeListener);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }

        // The border is set only when the field is enabled. A disabled field gets the grey
        // background instead.
        if(isKeyFlag == 1){
            input.setBackgroundColor(activity.getResources().getColor(R.color.disable_text_field));
            input.setEnabled(false);
        }else{
            input.setBackgroundResource(R.drawable.border);
            input.setEnabled(true);
        }




        input.setLayoutParams(inputParams);

        TextView labelView = new XMWLabel(activity);
        if (!isMandatoryFlag)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);
        // The label view carries the label text as its tag, separate from the input's value tag.
        labelView.setTag(label);

        labelView.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
        labelView.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        labelView.setLayoutParams(labelParams);

        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(input);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);
    }

    /**
     * Adds a labelled read-only text box that grows to fit its text. It is built by
     * addMasterDataFields for each master-data entry.
     */
    public void addTextView(XMWActivity activity, XMWLinearLayout linearLayout, Object object, String value, String label, String defaultValue, boolean isMandatoryFlag) {
        LinearLayout outerLinearLayout = new LinearLayout(activity);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightAttachmentText=(int)activity.getResources().getDimension(R.dimen.left_right_margin);
        int bottomLabel=(int)activity.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int topEditText=(int)activity.getResources().getDimension(R.dimen.label_input_box_difference);
        int paddingLeftEditText=(int)activity.getResources().getDimension(R.dimen.padding_left_edit_text);
        int heightInputBox=(int)activity.getResources().getDimension(R.dimen.input_box_height);

        final LinearLayout.LayoutParams labelParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(leftAttachmentText,bottomLabel,rightAttachmentText,0);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(leftAttachmentText, topEditText, rightAttachmentText, 0);

        XMWTextView input = new XMWTextView(activity);
        input.setBackgroundResource(R.drawable.border);
        input.setPadding(paddingLeftEditText, 0,0,0);
        input.setTag(value);
        // With unlimited lines and wrap-content height, the box grows with its text, while
        // setMinHeight keeps it at least one input-box height.
        input.setMaxLines(Integer.MAX_VALUE);
        input.setMinHeight(heightInputBox);
        Log.e("ComponentDraw", "addTextView tag = " + value);
        input.setAttachData(object);
        // Vertical centring is applied only when there is text; an empty box keeps the default
        // gravity.
        if (defaultValue != null) {
            input.setText(defaultValue);
            input.setGravity(Gravity.CENTER_VERTICAL);
        }
        input.setLayoutParams(inputParams);

        // As elsewhere in this class, a false isMandatoryFlag adds the red asterisk.
        TextView labelView = new XMWLabel(activity);
        if (!isMandatoryFlag)
            labelView.setText(Html.fromHtml(label + "<font color='#cc292c'>*</font>"));
        else
            labelView.setText(label);
        labelView.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
        labelView.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        labelView.setLayoutParams(labelParams);

        outerLinearLayout.addView(labelView);
        outerLinearLayout.addView(input);
        outerLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(outerLinearLayout);

    }
}
