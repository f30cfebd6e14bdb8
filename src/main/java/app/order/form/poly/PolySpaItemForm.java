/*
 * Shows the order items a user has picked as inflated rows in rowContainer and keeps them in
 * parallel lists, where index i of names, descriptions, descRequests, prices, units and packSizes
 * describes row i, plus maps keyed by item name for SPA prices and quantities. restoreItems draws
 * the form, reloads those lists from PreferenceStore and rebuilds each row; insertItems3 appends
 * newly checked items and skips ones already present. Removing a row drops its index from every
 * list, saves everything under keyPrefix, clears the views and rebuilds them with refreshItemRows.
 * Quantity edits can lead, after a delay, to roundToPackSize, which offers a rounded quantity in a
 * dialog.
 */
package app.order.form.poly;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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

import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.remote.codec.JsonCodec;
import app.util.AppUtils;
import app.util.DecimalDigitsInputFilter;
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
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as activity, fragment, container, tableAdded, tableLayout, rowCounter and
 * preferences are not declared here and are inherited from DrateTorRenderer or its ancestors.
 */
public class PolySpaItemForm extends DrateTorRenderer {

    static String TAG = "DrateTorDrawPolySPA";

    /**
     * Holds one inflated row per item, in the same order as the parallel lists.
     */
    LinearLayout rowContainer;
    /**
     * keyPrefix starts as formKey and restoreItems replaces it with formId_formKey; every save and
     * load appends a suffix such as "-Name", so state written before restoreItems lands under
     * different keys than the ones it later reads.
     */
    String formKey, keyPrefix = "";
    /**
     * quantities is not updated on every edit; it is refilled from the quantity fields just before
     * a removal and then read by refreshItemRows to put the typed values back.
     */
    ArrayList<String> names, descriptions, descRequests, prices, units, packSizes, quantities;
    ArrayList<ImageView> crossIcons;
    /**
     * quantityInputs is the caller's own list, kept by reference, so rows added or cleared here
     * are seen by the caller; it and crossIcons hold one widget per displayed row, in display
     * order.
     */
    ArrayList<EditText> quantityInputs;
    /**
     * Keyed by the displayed item name, so two rows with the same name share one SPA price and one
     * quantity entry.
     */
    HashMap<String, String> spaPrices, quantityMap;

    PreferenceStore storage;
    TextView emptyView;
    int borderColor;

    /**
     * Starts with empty lists and maps; saved rows appear only after restoreItems runs.
     */
    public PolySpaItemForm(XMWActivity activity, XMWFragment fragment,XMWLinearLayout container, LinearLayout rowContainer, String formKey, ArrayList<EditText> quantityInputs,TextView emptyView) {
        this.activity = activity;
        this.fragment = fragment;
        this.container = container;
        this.rowContainer = rowContainer;
        this.formKey = formKey;
        this.quantityInputs = quantityInputs;
        this.emptyView = emptyView;

        names = new ArrayList<>();
        descriptions = new ArrayList<>();
        descRequests =  new ArrayList<>();
        prices = new ArrayList<>();
        units = new ArrayList<>();
        quantities = new ArrayList<>();
        crossIcons = new ArrayList<>();
        packSizes = new ArrayList<>();
        spaPrices = new HashMap<>();
        quantityMap = new HashMap<>();
        storage = PreferenceStore.getInstance();
        // Read once and used as the quantity hint color on every row.
        borderColor = activity.getResources().getColor(R.color.form_border_color);
        keyPrefix = formKey;
    }

    /**
     * Rebuilds every row from the lists. Callers first empty rowContainer, quantityInputs and
     * crossIcons, because rows and widgets are appended here, and fill quantities with one entry
     * per remaining row.
     */
    private void refreshItemRows() {

        if(names.size()>0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        View itemLayout;
        TextView nameItem, descItem, priceItem, unitItem;
        EditText qtyItem, priceItems;
        ImageView crossIcon;

        for(int index= 0;index<names.size();index++) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemLayout = inflater.inflate(R.layout.row_create_order_selected_items, null);

            nameItem = (TextView) itemLayout.findViewById(R.id.name_item);
            descItem = (TextView) itemLayout.findViewById(R.id.desc_item);
            qtyItem = (EditText) itemLayout.findViewById(R.id.quantity_items);
            priceItems = (EditText) itemLayout.findViewById(R.id.price__items);
            crossIcon = (ImageView) itemLayout.findViewById(R.id.icon_cross);
            priceItem = (TextView) itemLayout.findViewById(R.id.price_item);
            unitItem = (TextView) itemLayout.findViewById(R.id.unit_item);

            qtyItem.setHint("Qty");
            qtyItem.setHintTextColor(borderColor);
            qtyItem.clearFocus();
            priceItems.setVisibility(View.VISIBLE);

            // Added before any listener can run, so the quantityInputs index matches the row index
            // used by the cross-icon handlers and by the log below.
            quantityInputs.add(qtyItem);
            crossIcons.add(crossIcon);

            nameItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
            descItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
            priceItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
            unitItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

            // The input type asks for a signed decimal keyboard, but the key listener set next
            // limits typed input to the digits 0 to 9, so quantities are whole numbers without a
            // sign.
            qtyItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            qtyItem.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

            priceItems.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The price field also accepts '.', so SPA prices can carry a decimal part.
            priceItems.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            nameItem.setText(names.get(index));
            // Descriptions built by insertItems3 contain <br> tags, which is why the text goes
            // through HTML parsing.
            descItem.setText(Html.fromHtml(descriptions.get(index)));

            // Registered with the name as displayed, so the saved quantity is keyed the same way
            // as spaPrices.
            addQuantityFocusListener(qtyItem, nameItem.getText().toString());

            // Splits formKey on '-': "A-B" gives formId[1] = "B", which decides the pack-size
            // feature; a key without '-' yields one part, so the feature stays off.
            String[] formId = formKey.split("\\-");

            if(formId.length>1 && AppUtils.isPackSizeFeatureVertical(formId[1].trim()))   {
                if (packSizes.get(index) != null && packSizes.get(index).length() > 0)
                    priceItem.setText("Price: " + prices.get(index) + "     |  Pack Size: " + packSizes.get(index));
                else
                    priceItem.setText("Price: " + prices.get(index));
                // The watcher keeps only index and looks up packSizes at that index when its task
                // runs.
                qtyItem.addTextChangedListener(new PackListWatcher(this, index, qtyItem));
            }
            else {
                priceItem.setText("Price: " + prices.get(index));
            }

            unitItem.setText(units.get(index));
            // The stored price is set before addSpaPriceFilter attaches its watcher, so restoring
            // it neither re-checks the maximum nor saves again.
            priceItems.setText(spaPrices.get(names.get(index)));
            // Float.parseFloat throws NumberFormatException if the stored price is not a number,
            // which stops the rebuild at this row.
            addSpaPriceFilter(priceItems, Float.parseFloat(prices.get(index)), names.get(index));

            Log.e("DrateTorDrawPoly","refreshItemList - listEditText String = "+index+"  "+quantityInputs.get(index).getText().toString());

            // Set after the pack watcher is attached, so a restored quantity schedules a pack-size
            // check; quantities must have an entry at index or get throws
            // IndexOutOfBoundsException.
            qtyItem.setText(quantities.get(index));
            rowContainer.addView(itemLayout);

            // Each outer pass binds listeners to every icon created so far; after the last pass
            // each icon i carries one listener that removes row i.
            for (int i = 0; i < crossIcons.size(); i++) {
                final int finalIndex = i;
                crossIcons.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Snapshot of what is typed in each quantity field, so the rebuilt rows
                        // keep quantities that were never saved; its indices line up with the
                        // rows.
                        quantities.clear();

                        for(int j=0;j<quantityInputs.size();j++) {
                            EditText et = quantityInputs.get(j);
                            quantities.add(et.getText().toString());
                        }

                        Log.e("insertRow", "finalI................" + finalIndex);
                        // The name is read before the lists shrink, because it keys the two maps.
                        String removableKey = names.get(finalIndex);
                        spaPrices.remove(removableKey);
                        quantityMap.remove(removableKey);

                        // The same index is removed from every parallel list so that row i stays
                        // aligned across them.
                        names.remove(finalIndex);
                        descriptions.remove(finalIndex);
                        descRequests.remove(finalIndex);
                        prices.remove(finalIndex);
                        units.remove(finalIndex);
                        packSizes.remove(finalIndex);
                        quantities.remove(finalIndex);

                        /*To verify whether item has been removed*/
                        Log.e("DrateTorDrawPoly", "refreshItemList - listName size = "+names.size());
                        Log.e("DrateTorDrawPoly", "refreshItemList - listDesc size = "+descriptions.size());
                        Log.e("DrateTorDrawPoly", "refreshItemList - listDescRequestSend size = "+descRequests.size());
                        Log.e("DrateTorDrawPoly", "refreshItemList - listPrice size = "+prices.size());
                        Log.e("DrateTorDrawPoly", "refreshItemList - listUnit size = "+units.size());
                        Log.e("DrateTorDrawPoly", "refreshItemList - SPAPriceMap size = "+spaPrices.size());
                        Log.e("DrateTorDrawPoly", "refreshItemList - ListQty size = "+quantityMap.size());
                        Log.e("DrateTorDrawPoly", "refreshItemList - listEditText size = "+quantityInputs.size());

                        Log.e("insertRow", "layoutRows.getChildCount()................" + rowContainer.getChildCount());
                        // Every list and map is saved after each removal so a later restoreItems
                        // reloads exactly the remaining rows.
                        storage.saveNameList(activity, names,keyPrefix+"-Name");
                        storage.saveDescList(activity, descriptions,keyPrefix+"-Desc");
                        storage.saveDescRequestSendList(activity, descRequests,keyPrefix+"-DescReq");
                        storage.savePriceList(activity, prices,keyPrefix+"-Price");
                        storage.saveUnitList(activity, units,keyPrefix+"-Unit");
                        storage.savePackList(activity, packSizes,keyPrefix+"-Pack");
                        storage.saveSpaPriceMap(activity, spaPrices, keyPrefix+"-SPAPrice");
                        storage.saveSpaPriceMapCopy(activity, quantityMap, keyPrefix+"-Qty");
                        // Views and widget lists are emptied because refreshItemRows appends to
                        // them; without this the old rows would stay on screen and the indices
                        // would shift.
                        rowContainer.removeAllViews();
                        quantityInputs.clear();
                        crossIcons.clear();
                        refreshItemRows();
                    }
                });
            }
        }
        focusFirstQuantity();
    }

    /**
     * Does nothing when there are no rows.
     */
    private void focusFirstQuantity() {
        if (quantityInputs.size() > 0)
            quantityInputs.get(0).requestFocus();
    }

    /**
     * runOnUiThread lets callers on any thread, such as the delayed pack tasks, show the dialog.
     * packSize is the text the dialog's OK button writes into quantityField; an empty string
     * clears it.
     */
    private void showMessageDialog(String msg, XMWActivity activity, String packSize, EditText quantityField) {
        Runnable packAlert = new PackSizeAlert(this, activity, msg, quantityField, packSize);
        activity.runOnUiThread(packAlert);
    }

    /**
     * Parses the field as a whole number; if parsing fails orderQty stays 0 and the else branch
     * offers packSize itself.
     */
    public void roundToPackSize(EditText quantityField, int packSize) {
        int orderQty = 0;
        try {
            orderQty = Integer.parseInt(String.valueOf(quantityField.getText()));
            Log.e("checkPackSize: ", quantityField.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Quantities at or above the pack size go to the nearest multiple; smaller ones, including
        // 0, are raised to exactly one pack.
        if (orderQty >= packSize) {
            // Example: orderQty 530 with packSize 25 gives 530 / 25 = 21.2, rounded to 21, so 525
            // is offered; 540 gives 21.6, rounded to 22, so 550. An exact multiple such as 500
            // returns with no dialog.
            int roundedQty = packSize * Math.round(Float.valueOf(Float.valueOf(orderQty) / packSize));  //if Order Qty = 530, pack size = 25 , then 530/25 = 21.8 = 22*25 = 550
            if (orderQty == roundedQty)
                return;
            // Accepting writes a multiple of packSize into the field; that edit fires the quantity
            // watcher again, and the next check here finds an exact multiple and returns without a
            // dialog.
            showMessageDialog("Your Order Quantity is rounded off according to pack size.", activity, roundedQty + "", quantityField);
        }
        else {
            showMessageDialog("Your Order Quantity is rounded off according to pack size.", activity, packSize + "", quantityField);
        }
    }

    /**
     * Each call attaches one more watcher, so it is used on freshly inflated price fields. An
     * emptied field stores "" for the item, a lone "." becomes "0.", values up to maxPrice are
     * stored and saved, and larger ones are not stored but raise a dialog whose OK clears the
     * field.
     */
    public void addSpaPriceFilter(final EditText priceItems, final float maxPrice, final String childName){
        final String msg = "The SPA price can not be greater than "+maxPrice;

        priceItems.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        priceItems.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field stores "" so the saved map drops the old price.
                if(s.length()==0){
                    spaPrices.put(childName,priceItems.getText().toString());
                    storage.saveSpaPriceMap(activity,spaPrices,keyPrefix+"-SPAPrice");
                }
                if (s.length() >= 1) {
                    String prc = priceItems.getText().toString();
                    // setText re-enters this watcher with "0.", which Float.parseFloat reads as
                    // 0.0; the outer call then continues with prc = "0." as well.
                    if (prc.equals(".")) {
                        prc = prc.replace(".","0.");
                        priceItems.setText(prc);
                        priceItems.setSelection(prc.length());
                    }
                    // A value above maxPrice is not stored, so the map keeps the last accepted
                    // value until the field changes again.
                    if (Float.parseFloat(prc) <= maxPrice){
                        spaPrices.put(childName,priceItems.getText().toString());
                        storage.saveSpaPriceMap(activity,spaPrices,keyPrefix+"-SPAPrice");
                    }

                    float aFloat= 0.0f;
                    try {
                        aFloat = Float.parseFloat(prc);
                        Log.e("checkPrice: ",priceItems.getText().toString() );
                    }   catch (Exception e){
                        e.printStackTrace();
                    }
                    // Example with maxPrice 120.5: typing 1, 12 and then 125 stores "1" and "12",
                    // then 125 shows the dialog; its OK writes "" into the field, which re-enters
                    // this watcher and stores "".
                    if ( aFloat >  maxPrice) {
                        showMessageDialog(msg, activity,"", priceItems);
                    }
                }
            }
        });
    }

    /* Draws the form and restores the saved item rows */
    public void restoreItems(XMWLinearLayout layout, XMWLinearLayout layout1, XMWLinearLayout container, XMWActivity activity, Form form, DrateTorPost post, HashMap<String, String> values, HashMap<String, ArrayList<HashMap<String, String>>> spinnerData, int position) {
        // container is replaced by the argument, so the drawing below goes into this layout.
        this.container = container;
        // Example: form id "F1" and formKey "K" give storage keys such as "F1_K-Name".
        keyPrefix =form.getFormId()+"_"+formKey;

        HashMap<String, FormElement> elements = form.getElements();
        // Columns named in addRowField, split on '$', are collected in sorted component order;
        // addTableRow pairs columnElements.get(i) with tableColumn.get(i), so both orders are
        // expected to match.
        ArrayList<Object> sortedComponentKeys = DrateTorRenderer.getSortedComponentKeys(elements);
        ArrayList<String> tableColumn = (ArrayList) XmwUtils.splitString(form.getAddRowField(), "$");
        ArrayList<FormElement> columnElements = new ArrayList<FormElement>();
        for (Object elemKey : sortedComponentKeys) {
            FormElement formElement = elements.get(elemKey);
            if (tableColumn.contains(formElement.getElementId()))
                columnElements.add(formElement);
        }
        String elementId;
        // Elements outside the table are drawn one by one, except SUBMIT; the first table column
        // met adds the table once, guarded by tableAdded.
        for (Object elemKey : sortedComponentKeys) {
            elementId = elements.get(elemKey).getElementId();
            if (!tableColumn.contains(elementId)) {
                if (!elementId.equals("SUBMIT"))//don't draw submit button
                    drawComponent(elemKey, elements, activity, container, form, post, values, spinnerData, position);
            } else {
                if (!tableAdded) {
                    tableAdded = true;
                    tableLayout = new XMWTableLayout(activity);
                    container.addView(tableLayout);
                    // With addHeaders true and addValues false, addTableRow skips its cell loop,
                    // the delete button and all post updates, so this adds an empty row.
                    addTableRow(activity, tableLayout, tableColumn, columnElements, true, form, null, false, post);
                }
            }
        }


        // Only this form id restores a pending order from the "CreatedOrder" preferences: PRODUCT
        // gives the order key, and its "_Status" entry must read "pending". Missing entries
        // default to "", which never matches.
        if(form.getFormId().equals("DOT_FORM_31_SPA")){     // restore a pending created order
            preferences = activity.getSharedPreferences("CreatedOrder", Context.MODE_PRIVATE);
            String mKey = preferences.getString("PRODUCT","");
            String orderStatus = preferences.getString(mKey+"_Status","");

            if (orderStatus.equals("pending")) {
                try {
                    String fromData = preferences.getString(mKey + "_Order", "");
                    // An empty or malformed saved order makes new JSONObject throw JSONException,
                    // which is caught and skips the restore.
                    JSONObject orderSync = new JSONObject(fromData);
                    JSONObject mJSONObject = (JSONObject) JsonCodec.decode(orderSync);
                    restoreOrderRows(mJSONObject,activity, form,post,container,tableLayout);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
        // These loads replace the lists made in the constructor; the null checks below cover
        // loaders that return null.
        names = storage.getNameList(activity,keyPrefix+"-Name");
        descriptions = storage.getDescList(activity,keyPrefix+"-Desc");
        descRequests = storage.getDescRequestSendList(activity,keyPrefix+"-DescReq");
        prices = storage.getPriceList(activity,keyPrefix+"-Price");
        units = storage.getUnitList(activity,keyPrefix+"-Unit");
        packSizes = storage.getPackList(activity,keyPrefix+"-Pack");
        spaPrices = storage.loadSpaPriceMapCopy(activity, keyPrefix+"-SPAPrice");
        quantityMap = storage.loadSpaPriceMap(activity, keyPrefix+"-Qty");

        // Rows are rebuilt only when names and descriptions both have entries; the other lists are
        // read at the same index i, so they must be at least as long as names, and both maps must
        // be non-null because the defaults come after this loop.
        if (names != null && descriptions != null) {
            if (names.size() > 0 &&  descriptions.size() > 0) {
                emptyView.setVisibility(View.GONE);
                for (int i = 0; i < names.size(); i++) {
                    setPreviouslyAddedItemRows2(names.get(i), descriptions.get(i), prices.get(i),units.get(i),packSizes.get(i), spaPrices.get(names.get(i)),quantityMap.get(names.get(i)),i);
                }
            }
        }

        // Defaults set after the rebuild let later inserts and removals call add and put even when
        // nothing was saved.
        if (names == null)
            names = new ArrayList<String>();
        if ( descriptions == null)
            descriptions = new ArrayList<String>();
        if ( descRequests == null)
            descRequests = new ArrayList<String>();
        if ( prices == null)
            prices = new ArrayList<String>();
        if ( units == null)
            units = new ArrayList<String>();
        if ( packSizes == null)
            packSizes = new ArrayList<String>();
        if ( spaPrices == null)
            spaPrices = new HashMap<String,String>();
        if (quantities == null)
            quantities = new ArrayList<String>();
        if (quantityMap == null)
            quantityMap = new HashMap<String,String>();
    }

    /**
     * Each map value is one checked item's list of strings: slot 0 gives the name, slots 1 to 8
     * the description and its key, slot 3 the unit, slot 9 the price, slot 10 an extra description
     * line, slot 11 a name suffix on Cables forms and slot 12 the pack size. New rows are appended
     * to the view and to every list, then all state is saved.
     */
    public void insertItems3( HashMap<String, ArrayList<String>> checkedItemsList1) {

        ArrayList<String> existingItemKeys = new ArrayList<>();

        // Hides the empty view unless both the incoming map and the current rows are empty.
        if(!(checkedItemsList1.size()<=0&&names.size()<=0))
            emptyView.setVisibility(View.GONE);
        Iterator<String> orderKeySet = checkedItemsList1.keySet().iterator();
        while (orderKeySet.hasNext()) {
            String key3 = orderKeySet.next();
            Log.e(TAG, "insertItems(): checkedList:  key: "+key3+"  value:  "+String.valueOf(checkedItemsList1.get(key3)));
            final ArrayList<String> checkedList = checkedItemsList1.get(key3);

            // An item counts as present when its slot 2 equals the second " next " part of any
            // stored descRequests entry; those entries start with slot 1 then slot 2, so "A next B
            // next ..." gives "B". Items added earlier in this same call are already in
            // descRequests, so a repeat within one batch is skipped too.
            boolean isDuplicate = false;
            for(int j=0;j<descRequests.size();j++) {
                String[] descSplit = descRequests.get(j).split(" next " );
                if (checkedList.get(2).equals(descSplit[1])) {
                    // One entry is added per matching stored row, so the dialog can list a code
                    // more than once.
                    existingItemKeys.add(checkedList.get(2));
                    isDuplicate = true;
                }
            }
            if(!isDuplicate){
                View itemLayout;
                TextView nameItem, descItem, priceItem, unitItem;
                EditText qtyItem, priceItems;
                ImageView crossIcon;

                LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemLayout = inflater.inflate(R.layout.row_create_order_selected_items, null);

                nameItem = (TextView) itemLayout.findViewById(R.id.name_item);
                descItem = (TextView) itemLayout.findViewById(R.id.desc_item);
                qtyItem = (EditText) itemLayout.findViewById(R.id.quantity_items);
                priceItems = (EditText) itemLayout.findViewById(R.id.price__items);
                crossIcon = (ImageView) itemLayout.findViewById(R.id.icon_cross);
                priceItem = (TextView) itemLayout.findViewById(R.id.price_item);
                unitItem = (TextView) itemLayout.findViewById(R.id.unit_item);

                qtyItem.setHint("Qty");
                qtyItem.setHintTextColor(borderColor);
                priceItems.setVisibility(View.VISIBLE);

                nameItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
                descItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
                priceItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
                unitItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

                qtyItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                qtyItem.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

                priceItems.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceItems.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                // On Cables forms the name becomes slot 0 + " / " + slot 11, and that combined
                // text is the key for spaPrices and quantityMap.
                if(formKey.contains("Cables"))
                    nameItem.setText(checkedList.get(0) + " / " + checkedList.get(11));
                else
                    nameItem.setText(checkedList.get(0));

                String tempPrice ="";
                String tempDesc ="",tempDescKey ="";

                // Lists longer than 3 build an HTML description: slot 1, a line break, slots 2 to
                // 7 joined with nothing between them, another line break, then slot 10; null slots
                // are left out. Example: "X" and "Y" in slots 1 and 2, nulls up to slot 7 and "Z"
                // in slot 10 give "X<br>Y<br>Z".
                if(checkedList.size() >3) {

                    StringBuilder str=new StringBuilder("");
                    if(checkedList.get(1) != null)
                        str.append(checkedList.get(1));
                    str.append("<br>");
                    if(checkedList.get(2) != null)
                        str.append(checkedList.get(2));
                    str.append("");
                    if(checkedList.get(3) != null)
                        str.append(checkedList.get(3));
                    str.append("");
                    if(checkedList.get(4) != null)
                        str.append(checkedList.get(4));
                    str.append("");
                    if(checkedList.get(5) != null)
                        str.append(checkedList.get(5));
                    str.append("");
                    if(checkedList.get(6) != null)
                        str.append(checkedList.get(6));
                    str.append("");
                    if(checkedList.get(7) != null)
                        str.append(checkedList.get(7));
                    str.append("<br>");
                    if(checkedList.get(10) != null)
                        str.append(checkedList.get(10));

                    tempDesc = str.toString();

                    // The key joins slots 1 to 8 with " next "; a null slot appears as the text
                    // "null" through string concatenation.
                    tempDescKey = checkedList.get(1)+" next "+checkedList.get(2)+" next "+checkedList.get(3)+" next "+checkedList.get(4)+" next "+checkedList.get(5)+" next "+checkedList.get(6)+" next "+checkedList.get(7)+" next "+checkedList.get(8);
                    tempPrice = checkedList.get(9);
                }
                else{
                    // With 3 or fewer entries no price is read, so tempPrice stays "".
                    tempDesc =  checkedList.get(1) +" "+checkedList.get(2);
                    tempDescKey = checkedList.get(1) +" next "+checkedList.get(2);
                }

                final String itemDesc = tempDesc;
                final String itemDescKey = tempDescKey;

                descItem.setText(Html.fromHtml(itemDesc));

                addQuantityFocusListener(qtyItem,nameItem.getText().toString());

                String[] formId = formKey.split("\\-");

                // The same '-' split of formKey as in refreshItemRows decides whether the pack
                // size is shown and watched.
                if(formId.length>1 && AppUtils.isPackSizeFeatureVertical(formId[1].trim()))   {
                    priceItem.setText((checkedList.get(12) != null && checkedList.get(12).length() > 0) ? "Price: " + tempPrice + "     |  Pack Size: " + checkedList.get(12) : "Price: " + tempPrice);
                    // The watcher holds checkedList itself and reads slot 12 only when its delayed
                    // task runs.
                    qtyItem.addTextChangedListener(new DelayedPackWatcher(this,checkedList,qtyItem));
                }
                else
                    priceItem.setText("Price: " + tempPrice);



                // The maximum SPA price is slot 9 parsed as a float.
                addSpaPriceFilter(priceItems,Float.parseFloat(tempPrice),nameItem.getText().toString());

                unitItem.setText(checkedList.get(3));
                rowContainer.addView(itemLayout);

                // Appended in the same order as the row view, so the new row has the same index in
                // every list, in quantityInputs and in crossIcons.
                names.add(nameItem.getText().toString());
                descriptions.add(itemDesc);
                descRequests.add(itemDescKey);
                prices.add(tempPrice);
                units.add(checkedList.get(3));
                // Slot 12 is read for every inserted item, so each list needs at least 13 entries;
                // a null pack size is stored as "" to keep packSizes aligned.
                if(checkedList.get(12) != null)
                    packSizes.add(checkedList.get(12));
                else
                    packSizes.add("");
                // put replaces any earlier entry under the same name with "", resetting its SPA
                // price and quantity.
                spaPrices.put(nameItem.getText().toString(),"");
                quantityMap.put(nameItem.getText().toString(),"");
                quantityInputs.add(qtyItem);
                crossIcons.add(crossIcon);
            }
        }

        if (existingItemKeys.size() > 0)
            showAlreadyAddedDialog(existingItemKeys);

        // Save lists
        storage.saveNameList(activity, names,keyPrefix+"-Name");
        // Saving runs even when every item was a duplicate, in which case the stored data is
        // written back unchanged.
        storage.saveDescList(activity, descriptions,keyPrefix+"-Desc");
        storage.saveDescRequestSendList(activity, descRequests,keyPrefix+"-DescReq");
        storage.savePriceList(activity, prices,keyPrefix+"-Price");
        storage.saveUnitList(activity, units,keyPrefix+"-Unit");
        storage.savePackList(activity, packSizes,keyPrefix+"-Pack");
        storage.saveSpaPriceMap(activity, spaPrices, keyPrefix+"-SPAPrice");
        storage.saveSpaPriceMapCopy(activity, quantityMap, keyPrefix+"-Qty");

        focusFirstQuantity();
        Log.e("DrateTorDrawPoly", "insertItems - listEditText size = "+quantityInputs.size());

        // Binds every cross icon, old and new, to its current index; any removal ends in
        // refreshItemRows, which binds them again, so a captured index never outlives a rebuild.
        for (int i = 0; i < crossIcons.size(); i++) {
            final int finalIndex = i;
            crossIcons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Typed quantities are captured before the removal so refreshItemRows can put
                    // them back on the remaining rows.
                    quantities.clear();

                    for(int j=0;j<quantityInputs.size();j++) {
                        EditText et = quantityInputs.get(j);
                        quantities.add(et.getText().toString());
                    }

                    Log.e("insertRow", "finalI................" + finalIndex);
                    String removableKey = names.get(finalIndex);

                    spaPrices.remove(removableKey);
                    quantityMap.remove(removableKey);

                    names.remove(finalIndex);
                    descriptions.remove(finalIndex);
                    descRequests.remove(finalIndex);
                    prices.remove(finalIndex);
                    units.remove(finalIndex);
                    packSizes.remove(finalIndex);
                    quantities.remove(finalIndex);

                    /*To verify whether item has been removed*/
                    Log.e("DrateTorDrawPoly", "insertItems - listName size = "+names.size());
                    Log.e("DrateTorDrawPoly", "insertItems - listDesc size = "+descriptions.size());
                    Log.e("DrateTorDrawPoly", "insertItems - listDescRequestSend size = "+descRequests.size());
                    Log.e("DrateTorDrawPoly", "insertItems - listPrice size = "+prices.size());
                    Log.e("DrateTorDrawPoly", "insertItems - listUnit size = "+units.size());
                    Log.e("DrateTorDrawPoly", "insertItems - listPack size = "+packSizes.size());
                    Log.e("DrateTorDrawPoly", "insertItems - SPAPriceMap size = "+spaPrices.size());
                    Log.e("DrateTorDrawPoly", "insertItems - ListQty size = "+quantityMap.size());

                    storage.saveNameList(activity, names,keyPrefix+"-Name");
                    storage.saveDescList(activity, descriptions,keyPrefix+"-Desc");
                    storage.saveDescRequestSendList(activity, descRequests,keyPrefix+"-DescReq");
                    storage.savePriceList(activity, prices,keyPrefix+"-Price");
                    storage.saveUnitList(activity, units,keyPrefix+"-Unit");
                    storage.savePackList(activity, packSizes,keyPrefix+"-Pack");
                    storage.saveSpaPriceMap(activity, spaPrices, keyPrefix+"-SPAPrice");
                    storage.saveSpaPriceMapCopy(activity, quantityMap, keyPrefix+"-Qty");

                    rowContainer.removeAllViews();
                    quantityInputs.clear();
                    crossIcons.clear();
                    refreshItemRows();
                }
            });
        }
    }

    /**
     * Builds one row from saved values; restoreItems calls it with i as position. It adds to
     * quantityInputs and crossIcons but not to the parallel lists, which already hold the loaded
     * data.
     */
    public void setPreviouslyAddedItemRows2( String strNames, String listDesc, String listPrice,
                                             String listUnit, String listPack, String spaPrice,
                                             String listQty, int position){

        View itemLayout;
        TextView nameItem, descItem, priceItem, unitItem;
        EditText qtyItem, priceItems;
        ImageView crossIcon;

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayout = inflater.inflate(R.layout.row_create_order_selected_items, null);

        nameItem = (TextView) itemLayout.findViewById(R.id.name_item);
        descItem = (TextView) itemLayout.findViewById(R.id.desc_item);
        qtyItem = (EditText) itemLayout.findViewById(R.id.quantity_items);
        priceItems = (EditText) itemLayout.findViewById(R.id.price__items);
        crossIcon = (ImageView) itemLayout.findViewById(R.id.icon_cross);
        priceItem = (TextView) itemLayout.findViewById(R.id.price_item);
        unitItem = (TextView) itemLayout.findViewById(R.id.unit_item);

        qtyItem.setHint("Qty");
        qtyItem.setHintTextColor(borderColor);
        qtyItem.clearFocus();
        priceItems.setVisibility(View.VISIBLE);
        quantityInputs.add(qtyItem);
        crossIcons.add(crossIcon);

        nameItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        descItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        priceItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        unitItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

        qtyItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        qtyItem.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        priceItems.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceItems.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        nameItem.setText(strNames);
        descItem.setText(Html.fromHtml(listDesc));

        addQuantityFocusListener(qtyItem,nameItem.getText().toString());

        String[] formId = formKey.split("\\-");

        // Here the pack watcher is attached only when a non-empty pack size was saved, and it gets
        // the pack text itself instead of a row index.
        if(formId.length>1 && AppUtils.isPackSizeFeatureVertical(formId[1].trim()) && listPack != null && listPack.length()>0){
                priceItem.setText("Price: " + listPrice + "     |  Pack Size: " + listPack);
                qtyItem.addTextChangedListener(new PackSizeWatcher(this,listPack,qtyItem));
        }
        else
        {
            priceItem.setText("Price: " + listPrice );
        }

        unitItem.setText(listUnit);
        // The quantity is set after the watcher is attached, so the watcher sees the restored
        // value; the SPA price is set before addSpaPriceFilter, so restoring it does not run the
        // maximum check.
        qtyItem.setText(listQty);
        priceItems.setText(spaPrice);

        addSpaPriceFilter(priceItems,Float.parseFloat(listPrice),strNames);

        // position is fixed at creation; it stays current because every removal rebuilds all rows
        // with refreshItemRows, which binds fresh listeners.
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantities.clear();

                for(int i=0;i<quantityInputs.size();i++) {
                    EditText et = quantityInputs.get(i);
                    quantities.add(et.getText().toString());
                }

                Log.e(TAG, "setPreviouslyAddedItemRows(): position................" + position);
                String removableKey = names.get(position);
                spaPrices.remove(removableKey);
                quantityMap.remove(removableKey);

                names.remove(position);
                descriptions.remove(position);
                descRequests.remove(position);
                prices.remove(position);
                units.remove(position);
                packSizes.remove(position);
                quantities.remove(position);

                /*To verify whether item has been removed*/
                Log.e("DrateTorDrawPoly", "setPreviouslyAddedItemRows - listName size = "+names.size());
                Log.e("DrateTorDrawPoly", "setPreviouslyAddedItemRows - listDesc size = "+descriptions.size());
                Log.e("DrateTorDrawPoly", "setPreviouslyAddedItemRows - listDescRequestsend size = "+descRequests.size());
                Log.e("DrateTorDrawPoly", "setPreviouslyAddedItemRows - listPrice size = "+prices.size());
                Log.e("DrateTorDrawPoly", "setPreviouslyAddedItemRows - listUnit size = "+units.size());
                Log.e("DrateTorDrawPoly", "setPreviouslyAddedItemRows - SPAPriceMap size = "+spaPrices.size());
                Log.e("DrateTorDrawPoly", "setPreviouslyAddedItemRows - ListQty size = "+quantityMap.size());

                storage.saveNameList(activity, names,keyPrefix+"-Name");
                storage.saveDescList(activity, descriptions,keyPrefix+"-Desc");
                storage.saveDescRequestSendList(activity, descRequests,keyPrefix+"-DescReq");
                storage.savePriceList(activity, prices,keyPrefix+"-Price");
                storage.saveUnitList(activity, units,keyPrefix+"-Unit");
                storage.savePackList(activity, packSizes,keyPrefix+"-Pack");
                storage.saveSpaPriceMap(activity, spaPrices, keyPrefix+"-SPAPrice");
                storage.saveSpaPriceMapCopy(activity, quantityMap, keyPrefix+"-Qty");

                rowContainer.removeAllViews();
                quantityInputs.clear();
                crossIcons.clear();
                refreshItemRows();
            }
        });

        rowContainer.addView(itemLayout);
        focusFirstQuantity();
    }

    /**
     * Saves the quantity when its field loses focus with text in it, keyed by item name under the
     * "-Qty" key.
     */
    public void addQuantityFocusListener(final EditText qtyItem, final String nameItem) {

        qtyItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !qtyItem.getText().toString().equals("")) {
                    try {
                        // Parsed as a double and truncated by intValue: "007" stores "7"; values
                        // beyond int range become Integer.MAX_VALUE under Java's narrowing rule.
                        // Parse failures are printed and leave the map unchanged.
                        int qty = Integer.valueOf(Double.valueOf(Double.parseDouble(qtyItem.getText().toString())).intValue());
                        quantityMap.put(nameItem, Integer.toString(qty));
                        storage.saveSpaPriceMapCopy(activity, quantityMap,keyPrefix+"-Qty");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Lists each given code as "Item Code: ..." in a scrollable column under a title; a repeated
     * code appears once per entry.
     */
    public void showAlreadyAddedDialog(ArrayList<String> itemKeys){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView dialogTitle = new TextView(activity);
        dialogTitle.setText("These items are already added:");
        dialogTitle.setPadding(0,0,0,05);
        int leftRightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int textSize = (int)activity.getResources().getDimension(R.dimen.label_text_size);

        ScrollView alertScroll = new ScrollView(activity);
        alertScroll.setFillViewport(true);

        LinearLayout alertLayout = new LinearLayout(activity);
        alertLayout.setOrientation(LinearLayout.VERTICAL);

        alertScroll.addView(alertLayout);

        for (int i = 0; i < itemKeys.size(); i++) {

            TextView alertItem = new TextView(activity);
            alertItem.setTextColor(ContextCompat.getColor(activity, R.color.black));
            alertItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            alertItem.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
            alertItem.setText("Item Code: " + itemKeys.get(i));

            alertLayout.addView(alertItem);
        }

        dialogTitle.setTextColor(ContextCompat.getColor(activity, R.color.black));
        dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dialogTitle.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(leftRightMargin, leftRightMargin, leftRightMargin, 20);


        layout.addView(dialogTitle);
        layout.addView(alertScroll);

        builder.setView(layout);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The window exists only after create, so the soft keyboard setting is applied between
        // create and show.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Adds one row to mytable. With addValues it takes the next rowCounter value and records it in
     * post; with addHeaders false it adds one cell per column plus a delete button.
     */
    @Override
    public void addTableRow(XMWActivity activity, final XMWTableLayout mytable, ArrayList<String> tableColumn, ArrayList<FormElement> columnElements, boolean addHeaders, final Form form, HashMap<String, String> values, boolean addValues, final DrateTorPost post) {
        final XMWTableRow row = new XMWTableRow(activity);
        if (addValues) {
            rowCounter = rowCounter + 1;
        }
        // rowNumber is captured so the delete handler removes this row's values even after
        // rowCounter moves on.
        final int rowNumber = rowCounter;
        if (addValues) {
            // Example: table "T" on its third added row stores "T:3" as "row added" and sets "T"
            // to 3, so the table name always maps to the latest row number.
            post.getPostData().put(form.getTableName() + ":" + rowNumber, "row added");
            post.getDisplayData().put(form.getTableName() + ":" + rowNumber, "row added For Display");
            post.getPostData().put(form.getTableName(), rowNumber);
            post.getDisplayData().put(form.getTableName(), rowNumber);
            row.setTag(rowCounter + "");
        }
        // Width 0 with weights 2 and 1 splits the row by weight, giving each cell twice the delete
        // button's share; bottomMargin 1 leaves a one-pixel gap below.
        TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 2);
        params1.bottomMargin = 1;
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
        params2.bottomMargin = 1;
        String columnValue;
        for (int i = 0; i < tableColumn.size(); i++) {
            if (!addHeaders) {
                columnValue = "";
                // Without values every cell starts empty; a SEARCH_FIELD column takes its value
                // from ProductSearchDialog.searchTextKey instead of its column id, and a failure
                // is printed, keeping the value read so far.
                if (values != null) {
                    try {
                        columnValue = values.get(tableColumn.get(i));
                        if (columnElements.get(i).getElementType().toString().equals("SEARCH_FIELD"))
                            columnValue = values.get(ProductSearchDialog.searchTextKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Cell ids are the column id, ":" and rowCounter, the same numbering as the "T:n"
                // entries above.
                addRowElement(row, columnElements.get(i), activity, params1, columnElements, form, tableColumn.get(i) + ":" + rowCounter, tableColumn, columnValue, post);
            }

        }
        if (!addHeaders) {
            Button deleteRow = new Button(activity);
            deleteRow.setBackgroundResource(R.drawable.button_minus);
            deleteRow.setLayoutParams(params2);
            row.addView(deleteRow);
            deleteRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The view is removed first, then removeRowValues gets the row number
                        // captured when the row was made.
                        mytable.removeView(row);
                        removeRowValues(post, values, form, rowNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        mytable.addView(row);
    }
}
