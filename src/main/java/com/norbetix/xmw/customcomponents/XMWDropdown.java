/*
 * A labelled selector view. It keeps two parallel arrays: display texts shown to the user and
 * value strings reported back, plus the index of the current choice. Each configure variant stores
 * the arrays and makes a click on the right-side layout, or on the whole view, open an
 * XMWDropdownPopup. The popup's OK callback then runs three steps in order: it records the index,
 * updates the shown text and any tag-specific side effects, and notifies the
 * OnItemSelectedListener. Side effects include broadcasts, values written to the ListScreenState
 * singleton and fragment requests on the activity. The getters turn an unset or out-of-range index
 * into "UNKNOWN".
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.ListScreenState;
import app.form.Form;
import app.util2.XmwUtils;

import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XMWDropdown extends XMWLinearLayout {
    /**
     * Kept so the broadcast helpers can send intents from configureSelectedItem.
     */
    protected Context context;
    protected String title;
    /**
     * Parallel to displayItems: the same index picks the value that is reported or broadcast for
     * the shown text.
     */
    protected String[] valueItems;
    protected String[] displayItems;
    protected boolean mIsDisable = false;
    /**
     * -1 means nothing is chosen; setSelectedItemsIndex only ever stores an index inside
     * displayItems.
     */
    protected int mSelectedItemsIndex = -1;
    XMWDropdownPopup popup = null;
    /**
     * Built by configure and read by its click listeners; the other configure variants capture
     * their own local lists instead.
     */
    List<String> m_Options = null;
    protected OnItemSelectedListener mItemSelectedListener = null;
    LinearLayout layoutLabel;
    LinearLayout layoutComponent;
    Object attachData;
    Form drateTor;
    /**
     * Copy of the shown text taken in configureSelectedItem, returned by getSelectedCategory.
     */
    String selectedcategory = "";

    public XMWDropdown(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public XMWDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public XMWDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    public XMWDropdown(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initialize();
    }

    /**
     * Sends an implicit broadcast with action "overdue", carrying the chosen value under
     * KEY_REG_ID; used for the REGISTRY_ID tag.
     */
    private void fireBroadCastReceiver(Context context, String controlAction) {
        Intent intent = new Intent();
        intent.setAction("overdue");
        intent.putExtra("KEY_REG_ID", controlAction);
        context.sendBroadcast(intent);
    }

    /**
     * Same as fireBroadCastReceiver but with action "Create_Order"; used for the customer and
     * business vertical tags.
     */
    private void fireBroadCastReceiverCreateOrder(Context context, String controlAction) {
        Intent intent = new Intent();
        intent.setAction("Create_Order");
        intent.putExtra("KEY_REG_ID", controlAction);
        context.sendBroadcast(intent);
    }

    /**
     * Called after the popup's OK, once the index and the shown text are already updated.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View anchor, int selectedIndex);

    }

    /**
     * Initial setup: stores the title and the arrays, wires the click to a new popup, and appends
     * a styled label to leftSide. Each call appends another label.
     */
    public void configure(final XMWActivity activity, String title, String[] displayItems, String[] valueItems, boolean isRequired) {

        this.title = title;
        this.displayItems = displayItems;
        this.valueItems = valueItems;
        // Re-reads leftSide/rightSide; if rightSide is not found, layoutComponent stays null and
        // the click is wired on the whole view instead.
        initialize();
        m_Options = new ArrayList<String>();
        for (int i = 0; i < displayItems.length; i++) {
            m_Options.add(displayItems[i]);
        }
        popup = new XMWDropdownPopup(getContext());


        if (this.layoutComponent == null) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled dropdown ignores clicks, so the popup never opens and the
                    // selection cannot change.
                    if (mIsDisable == false) {
                        popup.showPopupList(m_Options, mSelectedItemsIndex);
                    }
                }
            });
        } else {
            layoutComponent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsDisable == false) {
                        popup.showPopupList(m_Options, mSelectedItemsIndex);
                    }
                }
            });

        }

        popup.setOnOkChangeListener(new XMWDropdownPopup.OnOkCLickListener() {

            @Override
            public void onOkClick(int selectedIndex) {

                // Store the index first: configureSelectedItem reads mSelectedItemsIndex to pick
                // the text and value.
                setSelectedItemsIndex(selectedIndex);
                configureSelectedItem();
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onItemSelected(XMWDropdown.this, selectedIndex);
                }


            }
        });


        XMWLabel label = new XMWLabel(this.getContext());
        label.setTag("label");
        String text = title;
        // the asterisk is shown when the flag is false
        if (!isRequired) {
            label.setText(Html.fromHtml(text + "<font color='#cc292c'>*</font>"));
        } else {
            label.setText(text);
        }


        float textSize = activity.getResources().getDimension(R.dimen.label_text_size);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        label.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
        // Label size and colour come from resources; the italic Roboto face matches XMWEditText.
        Typeface tf = XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC);
        label.setTypeface(tf);

        LinearLayout layoutLabel = (LinearLayout) findViewById(R.id.leftSide);
        layoutLabel.addView(label);

    }

    /**
     * Replaces the items and the popup without adding a label, so it is meant to follow configure.
     * The click listeners capture this call's option list, while m_Options keeps the list from
     * configure.
     */
    public void configureAgain(final XMWActivity activity, String[] displayItems, String[] valueItems, boolean isRequired) {

        this.title = title;
        this.displayItems = displayItems;
        this.valueItems = valueItems;
        popup = new XMWDropdownPopup(getContext());
        initialize();
        final List<String> options = new ArrayList<>();
        for (int i = 0; i < displayItems.length; i++) {
            options.add(displayItems[i]);
        }

        if (this.layoutComponent == null) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsDisable == false) {
                        popup.showPopupList(options, mSelectedItemsIndex);
                    }
                }
            });
        } else {
            layoutComponent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsDisable == false) {
                        popup.showPopupList(options, mSelectedItemsIndex);
                    }
                }
            });

        }

        popup.setOnOkChangeListener(new XMWDropdownPopup.OnOkCLickListener() {

            @Override
            public void onOkClick(int selectedIndex) {

                setSelectedItemsIndex(selectedIndex);
                configureSelectedItem();
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onItemSelected(XMWDropdown.this, selectedIndex);
                }


            }
        });

        float textSize = activity.getResources().getDimension(R.dimen.label_text_size);

    }

    /**
     * Uses a popup supplied by the caller. On OK it routes through
     * configureSelectedItemSearchProducts, which asks the activity for a fragment. If one popup is
     * shared, the dropdown configured last receives its OK clicks, because the popup holds a
     * single listener.
     */
    public void configureAgainSearchProducts(final XMWActivity activity, String[] displayItems, String[] valueItems, boolean isRequired, XMWDropdownPopup popup) {

        this.title = title;
        this.displayItems = displayItems;
        this.valueItems = valueItems;
        this.popup = popup;
        final List<String> options = new ArrayList<>();
        for (int i = 0; i < displayItems.length; i++) {
            options.add(displayItems[i]);
        }


        // Always wired on the whole view, whatever layoutComponent holds.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDisable == false) {
                    XMWDropdown.this.popup.showPopupList(options, mSelectedItemsIndex);
                }
            }
        });


        this.popup.setOnOkChangeListener(new XMWDropdownPopup.OnOkCLickListener() {

            @Override
            public void onOkClick(int selectedIndex) {

                setSelectedItemsIndex(selectedIndex);
                configureSelectedItemSearchProducts(activity);
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onItemSelected(XMWDropdown.this, selectedIndex);
                }


            }
        });
    }

    /**
     * Like configure, but uses the caller's popup and passes an index-to-text map to the popup.
     * That lets a row picked from a filtered list be mapped back to its original index. The label
     * text comes from the title field, so setTitle should be called first.
     */
    public void configureSearchProducts(final XMWActivity activity, String[] displayItems, String[] valueItems, final boolean isRequired, XMWDropdownPopup popup) {

        this.title = this.title;
        this.displayItems = displayItems;
        this.valueItems = valueItems;
        this.popup = popup;
        final List<String> options = new ArrayList<>();
        for (int i = 0; i < displayItems.length; i++) {
            options.add(displayItems[i]);
        }
        // Built once here from the unfiltered options; for example, {0:"A", 1:"B", 2:"C"}.
        final HashMap<Integer, String> keys = createHashmap(options);


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDisable == false) {
                    XMWDropdown.this.popup.showPopupListSearchProducts(options, mSelectedItemsIndex, keys);
                }
            }
        });


        this.popup.setOnOkChangeListener(new XMWDropdownPopup.OnOkCLickListener() {

            @Override
            public void onOkClick(int selectedIndex) {

                setSelectedItemsIndex(selectedIndex);
                configureSelectedItem();
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onItemSelected(XMWDropdown.this, selectedIndex);
                }


            }
        });


        XMWLabel label = new XMWLabel(this.getContext());
        label.setTag("label");
        String text = title;
        // the asterisk is shown when the flag is false
        if (!isRequired) {
            label.setText(Html.fromHtml(text + "<font color='#cc292c'>*</font>"));
        } else {
            label.setText(text);
        }


        float textSize = activity.getResources().getDimension(R.dimen.label_text_size);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        label.setTextColor(ContextCompat.getColor(activity, R.color.label_text_color));
        Typeface tf = XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC);
        label.setTypeface(tf);

        LinearLayout layoutLabel = (LinearLayout) findViewById(R.id.leftSide);
        layoutLabel.addView(label);


    }

    /**
     * Shows the chosen text, records it as the category, then runs tag-specific side effects. Any
     * exception, such as valueItems[-1] when nothing is chosen or a null tag, ends the method
     * and is logged.
     */
    public void configureSelectedItem() {

        // Only acts when this view contains the rightSide layout holding rightTextView.
        LinearLayout rightLayout = (LinearLayout) this.findViewById(R.id.rightSide);

        if (rightLayout != null) {
            TextView textView = (TextView) rightLayout.findViewById(R.id.rightTextView);

            try {
                if (mSelectedItemsIndex > -1) {
                    textView.setText(displayItems[mSelectedItemsIndex]);
                    Log.e("XMWDropdown", "key "+displayItems[mSelectedItemsIndex]);

                } else {
                    // Only the hint changes here; any text shown earlier stays, and
                    // selectedcategory copies that text.
                    textView.setHint("Please Select");
                }
                selectedcategory = textView.getText().toString();
                ListScreenState listScreenState = ListScreenState.getInstance();
                if (getTag().equals("REGISTRY_ID")) {
                    fireBroadCastReceiver(context, valueItems[mSelectedItemsIndex]);
                    listScreenState.setMainTitle(valueItems[mSelectedItemsIndex]);
                    // Takes the part after the first '-' as the category name. For example,
                    // "12-Cables" gives "Cables". Text with no '-' throws and is logged by the
                    // catch below.
                    String[] mainTitle = displayItems[mSelectedItemsIndex].split("-");
                    listScreenState.setCategoryName(mainTitle[1]);

                } else if (getTag().equals("CUSTOMER_ACCOUNT") || getTag().equals("BUSINESS_VERTICAL") || getTag().equals("CUSTOMER_NUMBER")) {
                    fireBroadCastReceiverCreateOrder(context, valueItems[mSelectedItemsIndex]);
                    listScreenState.setSourceTitle(valueItems[mSelectedItemsIndex]);
                }
            } catch (Exception e) {
                Log.e("XMWDropdown", "configureSelectedItem failed for tag " + getTag(), e);
            }


        }
    }

    /**
     * Shows the chosen text, then asks the activity for a fragment for the add-products or
     * search-products tags, passing the value, the tag and a screen name. There is no range check
     * here; any exception, including one from an unset index, is caught and ignored.
     */
    public void configureSelectedItemSearchProducts(XMWActivity activity) {

        LinearLayout rightLayout = (LinearLayout) this.findViewById(R.id.rightSide);

        if (rightLayout != null) {
            TextView textView = (TextView) rightLayout.findViewById(R.id.rightTextView);

            try {
                textView.setText(displayItems[mSelectedItemsIndex]);
                Log.e("XMWDropdown", "key "+displayItems[mSelectedItemsIndex]);
                selectedcategory = textView.getText().toString();

                if (getTag().equals("CORE_ADD_PRODUCTS") || getTag().equals("COLOR_ADD_PRODUCTS") || getTag().equals("SQ_MM_ADD_PRODUCTS")) {
                    activity.getFragment(valueItems[mSelectedItemsIndex], getTag().toString(), "createOrderSearchFilterScreen");


                } else if (getTag().equals("CORE_SEARCH_PRODUCTS") || getTag().equals("SQ_MM_SEARCH_PRODUCTS") || getTag().equals("COLOR_SEARCH_PRODUCTS")) {
                    activity.getFragment(valueItems[mSelectedItemsIndex], getTag().toString(), "searchProduct");

                }
            } catch (Exception e) {

            }

        }
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisable(boolean isDisable) {
        this.mIsDisable = isDisable;
    }

    public boolean isDisable() {
        return this.mIsDisable;
    }


    /**
     * Returns "UNKNOWN" instead of throwing. For example, with three items and index 3, or with
     * nothing chosen (-1), it returns "UNKNOWN".
     */
    public String getSelectedDisplayText() {
        String selectedValueDisplay = "UNKNOWN";
        try {
            if ((displayItems != null) && (mSelectedItemsIndex >= 0) && (mSelectedItemsIndex < displayItems.length)) {
                selectedValueDisplay = displayItems[mSelectedItemsIndex];
            }
        } catch (Exception e) {
            //Nullpointer or index out of bounds.
        }
        return selectedValueDisplay;
    }

    public String getTitle() {
        return this.title;
    }

    public String[] getDisplayItems() {
        return this.displayItems;
    }

    public void setDisplayItems(String[] displayItems) {
        this.displayItems = displayItems;
    }

    public String[] getValueItems() {
        return this.valueItems;
    }

    public void setValueItems(String[] valueItems) {
        this.valueItems = valueItems;
    }

    /**
     * Same range check as getSelectedDisplayText, but against valueItems, so it also returns
     * "UNKNOWN" when valueItems is shorter than the index.
     */
    public String getSelectedValue() {

        String selectedValue = "UNKNOWN";
        try {
            if ((valueItems != null) && (mSelectedItemsIndex >= 0) && (mSelectedItemsIndex < valueItems.length)) {
                selectedValue = valueItems[mSelectedItemsIndex];
            }
        } catch (Exception e) {
            //Nullpointer or index out of bounds.
        }
        return selectedValue;
    }

    public int getSelectedIndex() {
        return mSelectedItemsIndex;
    }

    /**
     * Bounds come from displayItems. For example, with three items, index 3 or -1 is ignored and
     * the previous choice stays. This method alone does not update the shown text.
     */
    public void setSelectedItemsIndex(int selectedIndex) {
        try {
            if (selectedIndex >= 0 && selectedIndex < displayItems.length) {
                mSelectedItemsIndex = selectedIndex;
            }
        } catch (NullPointerException e) {
            //Do nothing if displayItems is not set.
        }
    }

    /**
     * Clears only the index; the shown text is left as it was until configureSelectedItem runs.
     */
    public void unsetSelectedItemsIndex() {
        mSelectedItemsIndex = -1;
    }

    public Object getAttachData() {
        return attachData;
    }

    public void setAttachData(Object attachData) {
        this.attachData = attachData;
    }


    public String getSelectedCategory() {
        return selectedcategory;
    }

    /**
     * Caches the two halves of the row. The configure methods call this so the click target is
     * decided from the current children.
     */
    void initialize() {
        layoutLabel = (LinearLayout) this.findViewById(R.id.leftSide);
        layoutComponent = (LinearLayout) this.findViewById(R.id.rightSide);

    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    /**
     * Moves focus to this view, shakes it and shows the message as a toast; error must be non-null
     * because toString is called on it.
     */
    public void setError(CharSequence error) {
        clearFocus();
        requestFocus();
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        startAnimation(shake);
        XmwUtils utils = new XmwUtils();
        utils.showToast(getContext(), error.toString());
    }

    /**
     * Only paints the background of the value text; it does not change mIsDisable.
     */
    public void setEnableDisableColor(int color) {

        LinearLayout rightLayout = (LinearLayout) this.findViewById(R.id.rightSide);

        if (rightLayout != null) {
            TextView textView = (TextView) rightLayout.findViewById(R.id.rightTextView);
            textView.setBackgroundColor(color);

        }
    }

    /**
     * Maps each list index to its text; for example, ["A","B"] gives {0:"A", 1:"B"}.
     */
    public HashMap<Integer, String> createHashmap(List<String> mSalaryBracketList) {
        HashMap<Integer, String> keys = new HashMap<Integer, String>();
        for (int i = 0; i < mSalaryBracketList.size(); i++) {
            keys.put(i, mSalaryBracketList.get(i));
        }
        return keys;
    }


}
