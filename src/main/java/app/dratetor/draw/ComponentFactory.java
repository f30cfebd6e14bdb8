/*
 * Builds form widgets at runtime and appends each one to a caller-supplied XMWLinearLayout: a menu
 * button row, a dropdown, a multi-select, a searchable multi-select and a labelled time field.
 * Each method creates or inflates its view and configures it from the arguments. It then sizes the
 * inner rows from dimension resources, tags the view with the caller's value string and adds it as
 * the layout's newest child. The factory keeps no state, so calls are independent and their order
 * only decides the order of rows on screen. The dropdown and both multi-select builders also
 * return the component, so callers can keep a handle on it.
 */
package app.dratetor.draw;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWMultiSelect;
import com.norbetix.xmw.customcomponents.XMWMultiSelectSearch;
import com.norbetix.xmw.customcomponents.XMWTimeField;
import com.polycab.employee.R;

import app.login.FormLauncher;
import app.form.Form;
import app.form.FormElement;

import java.util.HashMap;

public class ComponentFactory {

    /**
     * No fields to set up, so one instance can serve any number of screens.
     */
    public ComponentFactory() {

    }


    /**
     * Adds one menu row: a vertical container holding a full-width button followed by a 1 px white
     * divider. attachedData, when given, must be a HashMap; its MENU_NAME entry becomes the button
     * text, and without that entry the button stays blank. The same attachedData and editable flag
     * go to the FormLauncher whose listener handles clicks, and pressAction is stored as the
     * button's tag.
     */
    public void addMenuButton(XMWActivity context, XMWLinearLayout layout, Object attachedData, String pressAction, boolean editable) {
        LinearLayout tempView = new LinearLayout(context);

        tempView.setOrientation(LinearLayout.VERTICAL);
        tempView.setPadding(12, 12, 12, 12);
        tempView.setGravity(Gravity.CENTER);
        // The container fills the parent's width and wraps its height; the button inside asks to
        // fill both.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        Button button = new XMWButton(context);
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.splash_background));
        button.setGravity(Gravity.LEFT | Gravity.CENTER);
        button.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        button.setTypeface(Typeface.DEFAULT);
        // Drawable slots are left, top, right, bottom, so the arrow sits after the text at the
        // right edge of each row.
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        button.setTextColor(context.getResources().getColor(R.color.white));

        if (attachedData != null) {
            // A non-HashMap value here throws ClassCastException before anything has been added to
            // layout.
            HashMap menuObject = (HashMap) attachedData;

            if (menuObject.get("MENU_NAME") != null)
                button.setText((String) menuObject.get("MENU_NAME"));
        }


        button.setOnClickListener(new FormLauncher(context,attachedData,editable).clickListener);
        button.setLayoutParams(buttonParams);
        button.setTag(pressAction);
        View line = new View(context);
        // -1 is MATCH_PARENT, so the divider spans the full width at a height of 1 pixel.
        line.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // The button is added before the divider, so the line draws underneath it.
        tempView.addView(button);
        tempView.addView(line);
        tempView.setLayoutParams(containerParams);
        layout.addView(tempView);
    }

    /**
     * Inflates the dropdown, configures it with the label, codes and item names, preselects entry
     * index and applies the disable flag. It then lays out its label row (leftSide) and input row
     * (rightSide) with resource margins. The clickAction listener is attached last, after the view
     * is already in layout.
     */
    public XMWDropdown addDropdown(XMWActivity context, XMWLinearLayout layout, String[] itemsList,
                                   String value, String labelText,
                                   String[] codeList, XMWDropdown.OnItemSelectedListener clickAction,
                                   boolean editable, int index, boolean disable) {
        XMWDropdown linearLayoutComponent = (XMWDropdown) context.getLayoutInflater().
                inflate(R.layout.xmw_custom_dropdown_control, null);
        LinearLayout firstLine = (LinearLayout) linearLayoutComponent.findViewById(R.id.leftSide);
        LinearLayout secondLine = (LinearLayout) linearLayoutComponent.findViewById(R.id.rightSide);
        linearLayoutComponent.configure(context, labelText, codeList, itemsList, editable);
        // index is applied after configure has loaded the lists and before configureSelectedItem.
        // That call takes no arguments, so it can only work from what the two earlier calls stored
        // on the component.
        linearLayoutComponent.setSelectedItemsIndex(index);
        linearLayoutComponent.configureSelectedItem();
        linearLayoutComponent.setDisable(disable);


        // getDimension returns pixels as a float and the int cast truncates, e.g. 16.8 px becomes
        // 16.
        int leftMargin = (int) context.getResources().getDimension(R.dimen.left_right_margin);
        int rightMargin = (int) context.getResources().getDimension(R.dimen.left_right_margin);
        int bottomMargin = (int) context.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int inputBoxMargin = (int) context.getResources().getDimension(R.dimen.label_input_box_difference);
        int inputBoxHeight = (int) context.getResources().getDimension(R.dimen.input_box_height);


        // (-1, -2) means MATCH_PARENT width and WRAP_CONTENT height. The label row uses the
        // bottom-margin value as its top margin, which spaces it from the component above, while
        // the input row sits label_input_box_difference below the label.
        LinearLayout.LayoutParams firstLineLayout = new LinearLayout.LayoutParams(-1, -2);
        firstLineLayout.setMargins(leftMargin, bottomMargin, rightMargin, 0);
        LinearLayout.LayoutParams secondLineLayout = new LinearLayout.LayoutParams(-1, -2);
        secondLineLayout.setMargins(leftMargin, inputBoxMargin, rightMargin, 0);
        firstLine.setLayoutParams(firstLineLayout);
        secondLine.setLayoutParams(secondLineLayout);
        // This is a minimum rather than a fixed height, so the input row can grow past
        // input_box_height.
        secondLine.setMinimumHeight(inputBoxHeight);
        secondLine.setPadding(0, 2, 0, 2);


        // Disabled dropdowns get the disable_text_field colour; enabled ones get white (#ffffff).
        if (disable) {
            linearLayoutComponent.setEnableDisableColor(context.getResources().getColor(R.color.disable_text_field));
            linearLayoutComponent.setEnabled(false);
        } else {
            linearLayoutComponent.setEnabled(true);
            linearLayoutComponent.setEnableDisableColor(Color.parseColor("#ffffff"));
        }


        Log.e("ComponentDraw", "tag = " + value);
        // The caller's value string is kept on the view as its tag.
        linearLayoutComponent.setTag(value);


        // Added with full width and wrapped height, so its height follows the two rows sized
        // above.
        layout.addView(linearLayoutComponent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutComponent.setOnItemSelectedListener(clickAction);
        return linearLayoutComponent;

    }


    /**
     * Inflates the multi-select and configures it from the form, its element, the label, item
     * names and codes, with null passed in place of an initial selection. Only the input row is
     * resized here; the label row keeps its inflated layout.
     */
    public XMWMultiSelect addMultiSelect(XMWActivity context, XMWLinearLayout layout, Form form, FormElement formElement, String[] itemNames, String value, String labelText, String[] codeList,
                                         AdapterView.OnItemSelectedListener clickAction, boolean editable) {
        Log.e("ComponentDraw", "componentType..................... addMultiSelect");
        XMWMultiSelect linearLayoutComponent = (XMWMultiSelect) context.getLayoutInflater().
                inflate(R.layout.xmw_custom_multi_select_control, null);
        linearLayoutComponent.configure(form, formElement, labelText, itemNames, codeList, null, editable);
        linearLayoutComponent.setTag(value);

        LinearLayout secondLine = (LinearLayout) linearLayoutComponent.findViewById(R.id.rightSide);
        int leftRightMargin = (int) context.getResources().getDimension(R.dimen.left_right_margin);
        int rightMargin = (int) context.getResources().getDimension(R.dimen.left_right_margin);
        int bottomMargin = (int) context.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int inputBoxMargin = (int) context.getResources().getDimension(R.dimen.label_input_box_difference);
        int inputBoxHeight = (int) context.getResources().getDimension(R.dimen.input_box_height);


        // The input row's height is fixed at input_box_height rather than wrapped. Its margin goes
        // below it (bottomMargin), not above as in addDropdown.
        LinearLayout.LayoutParams secondLineLayout = new LinearLayout.LayoutParams(-1, inputBoxHeight);
        secondLineLayout.setMargins(leftRightMargin, 0, rightMargin, bottomMargin);
        LinearLayout firstLine = (LinearLayout) linearLayoutComponent.findViewById(R.id.firstLine);
        secondLine.setLayoutParams(secondLineLayout);
        secondLine.setMinimumHeight(inputBoxHeight);
        secondLine.setPadding(0, 2, 0, 2);
        // No LayoutParams are given here, so the parent's default child params apply.
        layout.addView(linearLayoutComponent);
        return linearLayoutComponent;
    }
    /**
     * Inflates the searchable multi-select and passes the target layout itself to configure, along
     * with the already-selected values, search hint and searchMap; null goes in place of an item
     * list. Both the label row (firstLine) and the input row get side margins, and the input row
     * also gets a fixed height and a bottom margin.
     */
    public XMWMultiSelectSearch addMultiSelectSearch(XMWActivity context, XMWLinearLayout layout, String value, String labelText, String selectedValues, String searchHint,
                                                     HashMap searchMap,
                                                     AdapterView.OnItemSelectedListener clickAction,
                                                     boolean editable) {
        int leftRightMargin = (int) context.getResources().getDimension(R.dimen.left_right_margin);
        int rightMargin = (int) context.getResources().getDimension(R.dimen.left_right_margin);
        int bottomMargin = (int) context.getResources().getDimension(R.dimen.input_box_bottom_margin);
        int inputBoxMargin = (int) context.getResources().getDimension(R.dimen.label_input_box_difference);
        int inputBoxHeight = (int) context.getResources().getDimension(R.dimen.input_box_height);
        XMWMultiSelectSearch linearLayoutComponent = (XMWMultiSelectSearch) context.getLayoutInflater().
                inflate(R.layout.xmw_custom_multi_select_search_control, null);
        linearLayoutComponent.configure(context, layout, labelText, null, selectedValues, searchHint, searchMap, editable);
        linearLayoutComponent.setTag(value);

        LinearLayout firstLine = (LinearLayout) linearLayoutComponent.findViewById(R.id.firstLine);
        LinearLayout.LayoutParams firstLineLayout = new LinearLayout.LayoutParams(-1, -2);
        firstLineLayout.setMargins(leftRightMargin, 0, rightMargin, 0);
        firstLine.setLayoutParams(firstLineLayout);

        LinearLayout secondLine = (LinearLayout) linearLayoutComponent.findViewById(R.id.rightSide);
        LinearLayout.LayoutParams secondLineLayout = new LinearLayout.LayoutParams(-1, inputBoxHeight);
        secondLineLayout.setMargins(leftRightMargin, 0, rightMargin, bottomMargin);
        secondLine.setLayoutParams(secondLineLayout);
        // Pads 2 px on all four sides, where the other builders pad only the top and bottom.
        secondLine.setPadding(2, 2, 2, 2);
        layout.addView(linearLayoutComponent);
        return linearLayoutComponent;
    }
    /**
     * Adds a horizontal row with the label on the left and an XMWTimeField on the right.
     * notMandatory == false marks the field as required with a red star before the label. A
     * non-null watcher is attached before the initial text is set, so it also sees that first
     * setText; a null or empty initialValue leaves the field blank.
     */
    public void addTimeField(XMWActivity context, XMWLinearLayout layout, Object attachedData, String value, String labelText, TextWatcher onKeyPressproc, boolean notMandatory, String initialValue, int inputType) {

        LinearLayout tmpView = new LinearLayout(context);
        tmpView.setPadding(5, 10, 5, 10);
        tmpView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);

        // Width 0 with weight 1. Label and field share this one params object, so each gets half
        // the row: a 410 px row minus 5 px padding on each side leaves 400 px, split 200/200.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        XMWTimeField textField = new XMWTimeField(context);

        textField.setTag(value);
        Log.e("ComponentDraw", "Tag = " + value);
        if (onKeyPressproc != null) {
            textField.addTextChangedListener(onKeyPressproc);
        }

        if (initialValue != null && initialValue.length() > 0)
            textField.setText(initialValue);

        // attachedData is stored on the field as given and is not read here.
        textField.setAttachData(attachedData);
        textField.setLayoutParams(labelParams);

        // label
        XMWLabel label = new XMWLabel(context);


        // Example: labelText "Start" gives "*Start" with only the star in red. The span covers
        // positions 0 to 1 and is exclusive at both ends, so text appended after it stays plain.
        if (notMandatory == false) {
            // add the * text to label
            Spannable wordtoSpan = new SpannableString("*");
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setText(wordtoSpan);
            label.append(labelText);
        } else {
            // no * required
            label.setText(labelText);
        }


        label.setLayoutParams(labelParams);
        // The label is added first, so it takes the left half.
        tmpView.addView(label);
        tmpView.addView(textField);
        tmpView.setLayoutParams(containerParams);
        layout.addView(tmpView);


    }

}
