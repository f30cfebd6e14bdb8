/*
 * Builds and keeps the list of chosen items in an order form: one inflated row per item with a
 * quantity field, plus the form's other elements and its table. Row data lives in parallel lists
 * that share an index with quantityFields and removeIcons, and they are loaded from and saved to
 * PreferenceStore under formKey plus a suffix. insertItems2 appends new rows and addSavedRow
 * rebuilds stored ones during populateForm. Every remove handler rebuilds all rows through
 * refreshRows. Pack-size rows get watchers that call checkPackSize on a Timer thread, which posts
 * a rounding dialog back to the UI thread.
 */
package app.order.form.poly;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.remote.codec.JsonCodec;
import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.util.AppUtils;
import app.util.PreferenceStore;
import app.util2.ProductSearchDialog;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyItemForm extends DrateTorRenderer
{
    static String LOG_TAG = "DrateTorDrawPoly";
    /**
     * The list passed in by the caller, filled here in row order and cleared before each rebuild,
     * so the caller's reference always sees the current fields.
     */
    ArrayList<EditText>     quantityFields;
    /**
     * Entry i of each list belongs to row i. descRequests holds the ' next '-joined fields whose
     * part 1 is the item code used to spot duplicates. packSizes holds "" for rows without a pack
     * size. quantities is only filled from the fields just before a removal.
     */
    ArrayList<String>       names, descriptions, descRequests, prices, units, quantities, packSizes;
    /**
     * Remove icon of each row, in the same order as quantityFields.
     */
    ArrayList<ImageView>    removeIcons;
    TextView                emptyView;
    PreferenceStore         itemStore;
    /**
     * Prefix of every storage key; its second '-'-separated part decides whether pack sizes apply.
     */
    String                  formKey;
    int                     borderColor;
    /**
     * Holds the inflated item rows, apart from the form container used for the other elements.
     */
    LinearLayout            rowContainer;

    /**
     * Starts with empty row lists; populateForm later replaces them with the stored ones.
     */
    public PolyItemForm (XMWActivity activity, XMWFragment fragment, XMWLinearLayout parentLayout, LinearLayout itemsContainer
                            , String formKey, ArrayList<EditText> listEditText, TextView emptyView)
    {
        this.activity = activity;
        this.fragment = fragment;
        this.container = parentLayout;
        this.rowContainer = itemsContainer;
        this.formKey = formKey;
        this.quantityFields = listEditText;
        this.emptyView = emptyView;
        names = new ArrayList<>();
        descriptions = new ArrayList<>();
        descRequests = new ArrayList<>();
        prices = new ArrayList<>();
        units = new ArrayList<>();
        quantities = new ArrayList<>();
        removeIcons = new ArrayList<>();
        packSizes = new ArrayList<>();
        itemStore = PreferenceStore.getInstance();
        borderColor = activity.getResources().getColor(R.color.form_border_color);
    }

    /**
     * Rebuilds one view per entry of names from the parallel lists, appending to quantityFields
     * and removeIcons. Callers must therefore clear rowContainer, quantityFields and removeIcons
     * first. It reads quantities.get(index), so quantities needs one entry per row, which the
     * remove handlers provide by snapshotting every field before removing.
     */
    private void refreshRows ()
    {
        String[] productDetails;

        // The empty view shows exactly when no rows remain.
        if (names.size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        for (int i = 0; i < names.size(); i++)
        {
            final int index = i;
            LayoutInflater rowInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, then attached through rowContainer.addView below.
            View addedItemsRow = rowInflater.inflate(R.layout.row_create_order_selected_items, null);

            TextView nameItem = addedItemsRow.findViewById(R.id.name_item);
            TextView descItem = addedItemsRow.findViewById(R.id.desc_item);
            EditText quantityItem= addedItemsRow.findViewById(R.id.quantity_items);
            ImageView cross= addedItemsRow.findViewById(R.id.icon_cross);
            TextView priceTv= addedItemsRow.findViewById(R.id.price_item);
            TextView unitTv= addedItemsRow.findViewById(R.id.unit_item);

            quantityItem.setHint("Qty");
            quantityItem.setHintTextColor(borderColor);
            // Appending here keeps each field at the same index as its row's list entries.
            quantityFields.add(quantityItem);
            removeIcons.add(cross);
            nameItem.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
            // Style 2 is Typeface.ITALIC.
            descItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
            priceTv.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
            unitTv.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
            // The input type asks for a numeric keyboard, but the key listener accepts only the
            // digits 0 to 9, so the field holds only digits, which checkPackSize parses as an int.
            quantityItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            quantityItem.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            nameItem.setText(names.get(index));
            descItem.setText(Html.fromHtml(descriptions.get(index)));
            // A formKey like A-B-C splits into [A, B, C], and B, trimmed, decides the pack-size
            // display. A key with no '-' gives one part and skips it.
            productDetails = formKey.split("\\-");

            if(productDetails.length > 1 && AppUtils.isPackSizeFeatureVertical(productDetails[1].trim()))
            {
                // Empty packSizes entries stand for items without a pack size, so only a non-empty
                // one is shown.
                if ((this.packSizes.get(index) != null) && (this.packSizes.get(index).length() > 0))
                    priceTv.setText("Price: " + prices.get(index) + "     |  Pack Size: " + this.packSizes.get(index));
                else
                    priceTv.setText("Price: " + prices.get(index));

                quantityItem.addTextChangedListener(new IndexedPackSizeWatcher(this, index, quantityItem));
            }
            else
                priceTv.setText("Price: " + prices.get(index));

            unitTv.setText(units.get(index));
            Log.e(LOG_TAG, "refreshItemList - listEditText String = " + index + "  " + quantityFields.get(index).getText().toString());
            // Runs after the watcher is attached, so in a pack-size vertical a restored non-empty
            // quantity triggers a delayed pack check as if it had been typed.
            quantityItem.setText(quantities.get(index));
            rowContainer.addView(addedItemsRow);

            // Re-attaches handlers to every icon collected so far on each pass. Each handler
            // captures its own position r, so repeated attachment still leaves icon r removing
            // entry r.
            for (int r = 0; r < removeIcons.size(); r++)
            {
                final int finalI = r;
                removeIcons.get(r).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Copies what is typed in every field into quantities first, so the
                        // rebuild below restores the typed quantities of the rows that stay.
                        quantities.clear();
                        for (int pos = 0; pos < quantityFields.size(); pos++)
                        {
                            EditText textView = quantityFields.get(pos);
                            quantities.add(textView.getText().toString());
                        }
                        Log.e("insertRow", "finalI................" + finalI);

                        // The same position is removed from every parallel list to keep them
                        // aligned. Example: with rows [A, B, C] and B's icon tapped (finalI 1),
                        // every list drops entry 1 and the rebuild shows A then C.
                        names.remove(finalI);
                        descriptions.remove(finalI);
                        descRequests.remove(finalI);
                        prices.remove(finalI);
                        units.remove(finalI);
                        packSizes.remove(finalI);
                        quantities.remove(finalI);

                        Log.e(LOG_TAG, "refreshItemList - listName size = " + names.size());
                        Log.e(LOG_TAG, "refreshItemList - listDesc size = " + descriptions.size());
                        Log.e(LOG_TAG, "refreshItemList - listDescRequestSend size = " + descRequests.size());
                        Log.e(LOG_TAG, "refreshItemList - listPrice size = " + prices.size());
                        Log.e(LOG_TAG, "refreshItemList - listUnit size = " + units.size());
                        Log.e(LOG_TAG, "refreshItemList - listPack size = " + packSizes.size());
                        Log.e(LOG_TAG, "refreshItemList - listEditText size = " + quantityFields.size());
                        Log.e("insertRow", "layoutRows.getChildCount()................" + rowContainer.getChildCount());

                        // Every list except quantities is written back.
                        itemStore.saveNameList(activity, names, formKey + "-Name");
                        itemStore.saveDescList(activity, descriptions, formKey + "-Desc");
                        itemStore.saveDescRequestSendList(activity, descRequests, formKey + "-DescReq");
                        itemStore.savePriceList(activity, prices, formKey + "-Price");
                        itemStore.saveUnitList(activity, units, formKey + "-Unit");
                        itemStore.savePackList(activity, packSizes, formKey + "-Pack");

                        // refreshRows appends to these, so the old views and fields are dropped
                        // first; otherwise stale fields would stay in quantityFields and shift
                        // every index.
                        rowContainer.removeAllViews();
                        quantityFields.clear();
                        removeIcons.clear();
                        refreshRows();
                    }

                });
            }

        }

        // Focus returns to the first row after each rebuild.
        focusFirstField();
    }


    private void focusFirstField ()
    {
        if (quantityFields.size() > 0)
            quantityFields.get(0).requestFocus();
    }

    /**
     * Called from checkPackSize on the Timer thread, so the dialog is built on the UI thread
     * through runOnUiThread. packSize here carries the rounded quantity, not the pack size.
     */
    private void showRoundingMessage (String message, XMWActivity act, int packSize, EditText qtyField)
    {
        act.runOnUiThread(new RoundingMessageRunnable(this, act, message, qtyField, packSize));
    }

    // Rounds the entered quantity to the nearest multiple of the pack size and tells the user
    public void checkPackSize (EditText qtyField, int packSize)
    {
        // An unparsable quantity leaves q1 at 0, and any quantity below one pack keeps q2 at
        // packSize, so both are raised to a single pack.
        int q1 = 0;
        int q2 = packSize;
        int k = 0;

        try {
            q1 = Integer.parseInt(String.valueOf(qtyField.getText()));
            Log.e("checkPackSize: ", (qtyField.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example with packSize 10: 23 gives 2.3, which rounds to 2 and proposes 20. 25 gives 2.5,
        // which Math.round takes up to 3, proposing 30. 30 is exactly 3 packs and returns with no
        // message. 4 skips this block and proposes 10.
        if (q1 >= packSize)
        {
            float div = ((float) q1 / packSize);
            k = Math.round(div);
            q2 = packSize * k;

            if (q1 == q2)
                return;
        }

        // Writing q2 back on OK re-triggers the field's watcher, and since q2 is a whole number of
        // packs that next check returns without a message.
        showRoundingMessage("Your Order Quantity is rounded off according to pack size.", activity, q2, qtyField);
    }

    /**
     * Draws the form in this order: elements outside the table one by one, the column elements as
     * a single table, a pending stored order for the place-order form, and finally the stored item
     * rows. The constructor's row lists are replaced by the stored ones, which may be null and are
     * swapped for empty lists at the end.
     */
    public void populateForm
    (
        XMWLinearLayout container,
        XMWLinearLayout container2,
        XMWLinearLayout parentLayout,
        XMWActivity act,
        Form xf,
        DrateTorPost pXf,
        HashMap lowerHm,
        HashMap listHm,
        int drawMode
    )
    {
        String productName;

        this.container = parentLayout;
        HashMap<String, FormElement> elements = xf.getElements();
        ArrayList<Object> elementKeys = getSortedComponentKeys(elements);
        String addRowFlags = xf.getAddRowField();
        // addRowField is a '$'-separated list of element ids that become table columns; a value
        // like A$B gives columns A and B.
        ArrayList<String> cols = (ArrayList) XmwUtils.splitString(addRowFlags, "$");
        ArrayList<FormElement> arrayList = new ArrayList<FormElement>();

        // Collects the column elements in key order, and addTableRow pairs fe.get(i) with
        // cols.get(i) by position.
        for (Object eleKey : elementKeys)
        {
            FormElement fe = (FormElement) elements.get(eleKey);
            if (cols.contains(fe.getElementId()))
                arrayList.add(fe);

        }

        // Each element outside cols is drawn directly except SUBMIT. The first column element met
        // creates the table and its header row once, guarded by tableAdded.
        for (Object eleKey : elementKeys)
        {
            FormElement fe = (FormElement) elements.get(eleKey);
            String eleId = fe.getElementId();

            if (!cols.contains(eleId))
            {
                if(!eleId.equals("SUBMIT"))
                    drawComponent(eleKey, elements, act, parentLayout, xf, pXf, lowerHm, listHm, drawMode);

                continue;
            }

            if (!tableAdded)
            {
                tableAdded = true;
                tableLayout = new XMWTableLayout(act);
                parentLayout.addView(tableLayout);
                // With isHeader true, addTableRow adds a row with no cells and no remove button.
                addTableRow(act, tableLayout, cols, arrayList, true, xf, null, false, pXf);
            }
        }

        // Only the form with id DOT_FORM_31 restores a pending order.
        boolean isPlaceOrder = xf.getFormId().equals("DOT_FORM_31");

        if (isPlaceOrder)
        {
            // PRODUCT gives the product name, and the keys <name>_Status and <name>_Order are then
            // read for it.
            preferences = act.getSharedPreferences("CreatedOrder", Context.MODE_PRIVATE);
            productName = preferences.getString("PRODUCT", "");
            String status = preferences.getString(productName + "_Status", "");

            if (status.equals("pending"))
            {
                try
                {
                    // An empty or malformed stored order makes the JSONObject constructor throw
                    // JSONException, which is caught, so the form is drawn without it.
                    JSONObject orderJSONObject = (JSONObject) JsonCodec.decode(new JSONObject(preferences.getString(productName + "_Order", "")));
                    restoreOrderRows(orderJSONObject, act, xf, pXf, this.container, tableLayout);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Replaces the lists made in the constructor with the stored ones; any of them may be
        // null, as the checks below allow.
        names = itemStore.getNameList(act, formKey + "-Name");
        descriptions = itemStore.getDescList(act, formKey + "-Desc");
        descRequests = itemStore.getDescRequestSendList(act, formKey + "-DescReq");
        prices = itemStore.getPriceList(act, formKey + "-Price");
        units = itemStore.getUnitList(act, formKey + "-Unit");
        packSizes = itemStore.getPackList(act, formKey + "-Pack");

        if ((names != null) && (descriptions != null))
        {
            if ((names.size() > 0) && (descriptions.size() > 0))
            {
                emptyView.setVisibility(View.GONE);
                // Each saved row gets its list position, which its remove handler uses; prices,
                // units and packSizes are read with the same index as names.
                for (int i = 0; i < names.size(); i++)
                    addSavedRow(names.get(i), descriptions.get(i), prices.get(i), units.get(i), packSizes.get(i), i);
            }
        }

        // Null lists become empty only after the saved rows are drawn, so later inserts and
        // removals can rely on non-null lists.
        if (names == null)
            names = new ArrayList<>();

        if (descriptions == null)
            descriptions = new ArrayList<>();

        if (descRequests == null)
            descRequests = new ArrayList<>();

        if (prices == null)
            prices = new ArrayList<>();

        if (units == null)
            units = new ArrayList<>();

        if (quantities == null)
            quantities = new ArrayList<>();

        if (packSizes == null)
            packSizes = new ArrayList<>();
    }

    /**
     * Adds one row per checked item, unless an existing row, or one added earlier in this call,
     * has the same item code (values index 2). Those codes are listed in one dialog instead.
     * Expected values layout: 0 name, 1 to 8 description parts, 9 price, 10 an extra description
     * line, 11 a suffix for Cables names, 12 pack size. Afterwards the lists are saved and every
     * remove icon gets a position-based handler.
     */
    public void insertItems2 (HashMap<String, ArrayList<String>> listChecked)
    {
        String nameDesc;
        String descFormatted;
        String priceSet;
        int i;
        ArrayList<String> alreadyAddedItems = new ArrayList<>();

        // The empty view is hidden as soon as anything was checked, even if every checked item
        // turns out to be a duplicate.
        if (listChecked.size() > 0 || names.size() > 0)
            emptyView.setVisibility(View.GONE);

        for (String key : listChecked.keySet())
        {
            ArrayList<String> values = listChecked.get(key);
            boolean flag = false;

            Log.e(LOG_TAG, "insertItems(): " + "checkedList:  key: " + key + "  value:  " + String.valueOf(listChecked.get(key)));

            // Each stored descRequest is split on ' next ', and part 1 is the item code from
            // values index 2; "Wire next 1001 next ..." gives 1001. Because descRequests grows
            // inside the outer loop, two checked entries with the same code in one call also count
            // as duplicates.
            for (i = 0; i < descRequests.size(); i++)
            {
                String[] productDetailsTemp = descRequests.get(i).split(" next ");
                if (values.get(2).equals(productDetailsTemp[1]))
                {
                    alreadyAddedItems.add(values.get(2));
                    flag = true;
                }
            }

            // Only a new code builds a row; a duplicate only goes into the dialog list.
            if (!flag)
            {
                LayoutInflater rowInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addedItemsRow = rowInflater.inflate(R.layout.row_create_order_selected_items, null);

                TextView nameItem = addedItemsRow.findViewById(R.id.name_item);
                TextView descItem = addedItemsRow.findViewById(R.id.desc_item);
                EditText quantityItem = addedItemsRow.findViewById(R.id.quantity_items);
                ImageView cross = addedItemsRow.findViewById(R.id.icon_cross);
                TextView priceTv = addedItemsRow.findViewById(R.id.price_item);
                TextView unitTv = addedItemsRow.findViewById(R.id.unit_item);

                quantityItem.setHint("Qty");
                quantityItem.setHintTextColor(borderColor);
                nameItem.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
                descItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
                priceTv.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
                unitTv.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
                quantityItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                quantityItem.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

                // For a formKey containing Cables with at least twelve values, the name becomes
                // "name / value11".
                if(formKey.contains("Cables") && values.size() > 11)
                    nameItem.setText(values.get(0) + " / " + values.get(11));
                else
                    nameItem.setText(values.get(0));
                
                // A list of more than three entries gets the long layout: index 1, a line break,
                // indices 2 to 7 joined with no separator, another line break, then index 10, with
                // null entries left out. This branch reads indices 1 through 10.
                if (values.size() > 3)
                {
                    StringBuilder itemDesc = new StringBuilder();
                    
                    if (values.get(1) != null)
                        itemDesc.append(values.get(1));

                    itemDesc.append("<br>");

                    if (values.get(2) != null)
                        itemDesc.append(values.get(2));

                    itemDesc.append("");

                    if (values.get(3) != null)
                        itemDesc.append(values.get(3));

                    itemDesc.append("");
                    
                    if (values.get(4) != null)
                        itemDesc.append(values.get(4));

                    itemDesc.append("");

                    if (values.get(5) != null)
                        itemDesc.append(values.get(5));

                    itemDesc.append("");

                    if (values.get(6) != null)
                        itemDesc.append(values.get(6));

                    itemDesc.append("");
                    
                    if (values.get(7) != null)
                        itemDesc.append(values.get(7));

                    itemDesc.append("<br>");

                    if (values.get(10) != null)
                        itemDesc.append(values.get(10));

                    nameDesc = itemDesc.toString();
                    // Joins indices 1 to 8 with ' next ', so index 2 lands at part 1, which the
                    // duplicate check above reads; index 9 is the price.
                    descFormatted = values.get(1) + " next " + values.get(2) +  " next " + values.get(3) + " next " + values.get(4)
                            +  " next " + values.get(5) +  " next " + values.get(6) + " next " + values.get(7) + " next " + values.get(8);
                    priceSet = values.get(9);
                }
                else
                {
                    // A short list gives a one-line description and no price, while descFormatted
                    // still places index 2 at part 1.
                    nameDesc = values.get(1) + " " + values.get(2);
                    descFormatted = values.get(1) + " next " + values.get(2);
                    priceSet = "";
                }

                descItem.setText(Html.fromHtml(nameDesc));
                // A list of three or fewer entries has no unit, and one of twelve or fewer no pack
                // size.
                String unit = values.size() > 3 ? values.get(3) : "";
                String packSize = values.size() > 12 ? values.get(12) : null;
                String[] productDetails = formKey.split("\\-");

                if((productDetails.length > 1) && AppUtils.isPackSizeFeatureVertical(productDetails[1].trim()))
                {
                    if (packSize != null && packSize.length() > 0)
                        priceTv.setText("Price: " + priceSet + "     |  Pack Size: " + packSize);
                    else
                        priceTv.setText("Price: " + priceSet);

                    // The watcher keeps the whole values list and reads index 12 when its delayed
                    // check runs.
                    quantityItem.addTextChangedListener(new PackSizeWatcher(this, values, quantityItem));
                }
                else
                    priceTv.setText("Price: " + priceSet);
                
                unitTv.setText(unit);
                rowContainer.addView(addedItemsRow);
                // The stored name is the displayed text, so it includes the Cables suffix when one
                // was added.
                names.add(nameItem.getText().toString());
                this.descriptions.add(nameDesc);
                descRequests.add(descFormatted);
                prices.add(priceSet);
                units.add(unit);
                
                // A missing or null pack size is stored as "", so packSizes keeps one entry per row.
                if (packSize != null)
                    packSizes.add(packSize);
                else
                    packSizes.add("");
                
                // Fields and icons are appended last, at the same index as the new list entries.
                quantityFields.add(quantityItem);
                removeIcons.add(cross);
            }
        }
        
        if (alreadyAddedItems.size() > 0)
            showAlreadyAddedDialog(alreadyAddedItems);

        // All lists are saved once after the loop, the pack sizes under the -Pack key.
        itemStore.saveNameList(activity, names, formKey + "-Name");
        itemStore.saveDescList(activity, this.descriptions, formKey + "-Desc");
        itemStore.saveDescRequestSendList(activity, descRequests, formKey + "-DescReq");
        itemStore.savePriceList(activity, prices, formKey + "-Price");
        itemStore.saveUnitList(activity, units, formKey + "-Unit");
        itemStore.saveUnitList(activity, packSizes, formKey + "-Pack");
        focusFirstField();

        Log.e(LOG_TAG, "insertItems - listEditText size = " + quantityFields.size());

        // Rebinds every icon, including those of rows built by addSavedRow or refreshRows, to a
        // handler that captures its current position.
        for (i = 0; i < removeIcons.size(); i++)
        {
            final int finalI = i;
            removeIcons.get(i).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Snapshots typed quantities so refreshRows can put them back. Then the row at
                    // finalI is dropped from every list, the lists are saved, and all rows are
                    // rebuilt.
                    quantities.clear();
                    for (int i = 0; i < quantityFields.size(); i++)
                    {
                        EditText textView = quantityFields.get(i);
                        quantities.add(textView.getText().toString());
                    }
                    Log.e("insertRow", "finalI................" + finalI);

                    names.remove(finalI);
                    descriptions.remove(finalI);
                    descRequests.remove(finalI);
                    prices.remove(finalI);
                    units.remove(finalI);
                    packSizes.remove(finalI);
                    quantities.remove(finalI);

                    Log.e(LOG_TAG, "insertItems - listName size = " + names.size());
                    Log.e(LOG_TAG, "insertItems - listDesc size = " + descriptions.size());
                    Log.e(LOG_TAG, "insertItems - listDescRequestSend size = " + descRequests.size());
                    Log.e(LOG_TAG, "insertItems - listPrice size = " + prices.size());
                    Log.e(LOG_TAG, "insertItems - listUnit size = " + units.size());
                    Log.e(LOG_TAG, "insertItems - listPack size = " + packSizes.size());

                    itemStore.saveNameList(activity, names, formKey + "-Name");
                    itemStore.saveDescList(activity, descriptions, formKey + "-Desc");
                    itemStore.saveDescRequestSendList(activity, descRequests, formKey + "-DescReq");
                    itemStore.savePriceList(activity, prices, formKey + "-Price");
                    itemStore.saveUnitList(activity, units, formKey + "-Unit");
                    itemStore.saveUnitList(activity, packSizes, formKey + "-Pack");

                    rowContainer.removeAllViews();
                    quantityFields.clear();
                    removeIcons.clear();
                    refreshRows();
                }

            });
        }
    }

    /**
     * Builds the view for one stored row at a known position and leaves its quantity field blank.
     * Unlike the other row builders, it attaches a watcher only when the pack size is non-empty.
     * Its remove handler uses position, and every removal rebuilds all rows through refreshRows,
     * which gives each new row its current index.
     */
    public void addSavedRow (String name, String desc, String price, String unit, final String packSize, final int position)
    {
        LayoutInflater rowInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addedItemsRow = rowInflater.inflate(R.layout.row_create_order_selected_items, null);

        TextView nameItem = addedItemsRow.findViewById(R.id.name_item);
        TextView descItem = addedItemsRow.findViewById(R.id.desc_item);
        EditText quantityItem = addedItemsRow.findViewById(R.id.quantity_items);
        ImageView cross = addedItemsRow.findViewById(R.id.icon_cross);
        TextView priceTv = addedItemsRow.findViewById(R.id.price_item);
        TextView unitTv = addedItemsRow.findViewById(R.id.unit_item);

        quantityItem.setHint("Qty");
        quantityItem.setHintTextColor(borderColor);
        quantityItem.clearFocus();
        quantityFields.add(quantityItem);
        removeIcons.add(cross);
        nameItem.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
        descItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        priceTv.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
        unitTv.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        quantityItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        quantityItem.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        nameItem.setText(name);
        descItem.setText(Html.fromHtml(desc));

        String[] productDetails = formKey.split("\\-");

        // Both the vertical check and a non-empty pack size are needed; otherwise only the price
        // is shown and no watcher is attached.
        if((productDetails.length > 1) && AppUtils.isPackSizeFeatureVertical(productDetails[1].trim())
                && packSize != null && packSize.length() > 0)
        {
            priceTv.setText("Price: " + price + "     |  Pack Size: " + packSize);
            // The pack size is fixed when the row is built, not read from packSizes when the check
            // runs.
            quantityItem.addTextChangedListener(new SavedPackSizeWatcher(this, packSize, quantityItem));
        }
        else
            priceTv.setText("Price: " + price);

        unitTv.setText(unit);
        cross.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same removal steps as the other handlers: snapshot typed quantities, drop entry
                // position from every list, save, rebuild.
                quantities.clear();
                for (int i = 0; i < quantityFields.size(); i++)
                {
                    EditText textView = quantityFields.get(i);
                    quantities.add(textView.getText().toString());
                }
                Log.e("setPreviouslyAddedItemRows",
                        "position................" + position);
                names.remove(position);
                descriptions.remove(position);
                descRequests.remove(position);
                prices.remove(position);
                units.remove(position);
                packSizes.remove(position);
                quantities.remove(position);

                Log.e(LOG_TAG, "setPreviouslyAddedItemRows - listName size = " + names.size());
                Log.e(LOG_TAG, "setPreviouslyAddedItemRows - listDesc size = " + descriptions.size());
                Log.e(LOG_TAG, "setPreviouslyAddedItemRows - listDescRequestsend size = " + descRequests.size());
                Log.e(LOG_TAG, "setPreviouslyAddedItemRows - listPrice size = " + prices.size());
                Log.e(LOG_TAG, "setPreviouslyAddedItemRows - listUnit size = " + units.size());
                Log.e(LOG_TAG, "setPreviouslyAddedItemRows - listPack size = " + packSizes.size());

                itemStore.saveNameList(activity, names, formKey + "-Name");
                itemStore.saveDescList(activity, descriptions, formKey + "-Desc");
                itemStore.saveDescRequestSendList(activity, descRequests, formKey + "-DescReq");
                itemStore.savePriceList(activity, prices, formKey + "-Price");
                itemStore.saveUnitList(activity, units, formKey + "-Unit");
                itemStore.savePackList(activity, packSizes, formKey + "-Pack");

                rowContainer.removeAllViews();
                quantityFields.clear();
                removeIcons.clear();
                refreshRows();
            }
        });

        rowContainer.addView(addedItemsRow);
        focusFirstField();
    }

    /**
     * Shows each duplicate code as "Item Code: <code>" in a scrolling list under a title; the OK
     * button only dismisses.
     */
    public void showAlreadyAddedDialog (ArrayList<String> alreadyAddedItems)
    {
        AlertDialog.Builder builder;
        LinearLayout layout;
        LinearLayout linear;
        ScrollView scrollView;
        TextView textViewTitle;
        // getDimension values are truncated to whole pixels, and textSizePopUp is applied in px
        // units below, so it keeps the resource's pixel size.
        int paddingLeftRightPopUp = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int textSizePopUp = (int) activity.getResources().getDimension(R.dimen.label_text_size);

        builder = new AlertDialog.Builder(activity);
        textViewTitle = new TextView(activity);
        textViewTitle.setText("These items are already added:");
        textViewTitle.setPadding(0, 0, 0, 5);
        scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        linear = new LinearLayout(activity);
        linear.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linear);

        for (int j = 0; j < alreadyAddedItems.size(); j++)
        {
            TextView itemName = new TextView(activity);
            itemName.setTextColor(ContextCompat.getColor(activity, R.color.black));
            itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePopUp);
            itemName.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
            itemName.setText("Item Code: " + alreadyAddedItems.get(j));
            linear.addView(itemName);
        }

        textViewTitle.setTextColor(ContextCompat.getColor(activity, R.color.black));
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePopUp);
        textViewTitle.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(paddingLeftRightPopUp, paddingLeftRightPopUp, paddingLeftRightPopUp, 20);
        layout.addView(textViewTitle);
        layout.addView(scrollView);
        builder.setView(layout);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface eId, int i)
            {
                eId.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Adds one row to the table. A header row gets no cells or remove button. In a data row,
     * column i is drawn by addRowElement from fe.get(i) with the value lhm holds for that column
     * id. When isFirstRow is set, the row counter advances and the table's post and display data
     * record the new row.
     */
    @Override
    public void addTableRow
    (
        XMWActivity act,
        XMWTableLayout table,
        ArrayList<String> cols,
        ArrayList<FormElement> fe,
        boolean isHeader,
        Form xform,
        HashMap<String, String> lhm,
        boolean isFirstRow,
        DrateTorPost pXf
    )
    {
        XMWTableRow row = new XMWTableRow(act);
        TableRow.LayoutParams dp;
        TableRow.LayoutParams dp1;

        String tableIdentifier = "";
        if (isFirstRow)
            rowCounter++;

        final int currentRowCounter = rowCounter;
        final XMWTableLayout tableFinal = table;
        final Form xfFinal = xform;
        final HashMap valueHashMapFinal = lhm;
        final DrateTorPost finalPostModelTable = pXf;
        // For a new row, post and display data get a marker under "table:counter", the table name
        // maps to the latest counter, and the row is tagged with the counter. Example: the third
        // row of table T stores "T:3" and T = 3.
        if (isFirstRow)
        {
            finalPostModelTable.getPostData().put(xform.getTableName() + ":" + currentRowCounter, "row added");
            finalPostModelTable.getDisplayData().put(xform.getTableName() + ":" + currentRowCounter, "row added For Display");
            finalPostModelTable.getPostData().put(xform.getTableName(), new Integer(currentRowCounter));
            finalPostModelTable.getDisplayData().put(xform.getTableName(), new Integer(currentRowCounter));
            tableIdentifier = "" + rowCounter;
            row.setTag(tableIdentifier);
        }

        // Cells take weight 2 and the remove button weight 1 of the row width, each with a 1 px
        // bottom margin.
        dp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 2);
        dp.bottomMargin = 1;
        dp1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
        dp1.bottomMargin = 1;

        for (int i = 0; i < cols.size(); i++)
        {
            if (!isHeader)
            {
                // value stays "" when lhm is null or the String cast fails, since the exception is
                // caught. A SEARCH_FIELD column takes the text stored under
                // ProductSearchDialog.searchTextKey instead of its own entry.
                String value = "";
                if (lhm != null)
                {
                    try
                    {
                        value = (String) lhm.get(cols.get(i));
                        if (fe.get(i).getElementType().toString().equals("SEARCH_FIELD"))
                            value = (String) lhm.get(ProductSearchDialog.searchTextKey);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // The element id joins column and row counter; column QTY in row 2 gets QTY:2.
                addRowElement(row, fe.get(i), act, dp, fe, xform, cols.get(i) + ":" + rowCounter, cols, value, pXf);
            }
        }

        if (!isHeader)
        {
            Button removeRowButton = new Button(act);
            removeRowButton.setBackgroundResource(R.drawable.button_minus);
            removeRowButton.setLayoutParams(dp1);

            final int finalRowCounter = currentRowCounter;
            removeRowButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes the view, then that row's values, found by the counter captured when
                    // the row was made; any failure is printed, not rethrown.
                    try
                    {
                        tableFinal.removeView(row);
                        removeRowValues(finalPostModelTable, valueHashMapFinal, xfFinal, finalRowCounter);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            row.addView(removeRowButton);
        }
        table.addView(row);
    }
}
