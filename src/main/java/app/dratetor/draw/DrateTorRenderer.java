/*
 * Builds Android form screens from form definitions. drawForm and drawSimpleForm walk the
 * displayed elements in position order and hand each one to drawComponent, which creates the
 * widget through the shared component drawer; dropdown, checkbox and radio options come from
 * client master data via buildMasterOptions. Elements named in a form's add-row field go into a
 * single table instead: a header row with a plus button, then data rows with minus buttons, whose
 * markers and cell values live in the DrateTorPost maps under table:row and id:row keys.
 * rowCounter, tableAdded, textWatcher and watcherBusy are instance state shared across these
 * calls, and a watcher must be created just before the widget that takes it. For DOT_FORM_31, rows
 * saved in shared preferences are rebuilt into the table.
 */
package app.dratetor.draw;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.form.Form;
import app.form.FormElement;
import app.remote.codec.JsonCodec;
import app.util2.DrateTorPostUtil;
import app.util2.FormCalculator;
import app.util2.ProductSearchDialog;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.norbetix.xmw.customcomponents.XMWTimeField;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state (row counter, table flag, watcher and busy guard) persists across drawing calls
 * on the same renderer, so it carries over from one drawForm call to the next.
 */
public class DrateTorRenderer {

    /**
     * Set by createTextWatcher and cleared by drawComponent for each component; whatever value is
     * in place when a widget is added is the watcher that widget receives.
     */
    public TextWatcher textWatcher = null;
    /**
     * Set when the first table field creates the table; nothing in this class clears it, so a
     * renderer builds at most one table.
     */
    protected boolean tableAdded = false;
    /**
     * Created by drawForm and passed to restoreOrderRows; stays null when the form has no add-row
     * fields.
     */
    protected XMWTableLayout tableLayout;
    protected XMWActivity activity;
    protected XMWFragment fragment;
    /**
     * Read by buildSearchValues when a search cell is tapped; drawForm and drawSimpleForm
     * overwrite it with their container argument.
     */
    protected XMWLinearLayout container;
    /**
     * Number of the last data row. It starts at 1 and only grows: the header row uses 1 without
     * incrementing, so the first row added by the plus button is 2.
     */
    protected int rowCounter = 1;
    /**
     * Form last drawn by drawForm or drawSimpleForm; handed to multi-select components through
     * setDrateTor.
     */
    Form currentForm = null;
    DrateTorPost formPost = null;
    /**
     * Guard shared by every watcher this renderer creates; while it is true, afterTextChanged on
     * any of them returns at once.
     */
    boolean watcherBusy = false;

    /**
     * Assigned only in drawForm, for DOT_FORM_31.
     */
    protected SharedPreferences preferences;

    /**
     * Leaves activity, fragment and container null; drawForm or drawSimpleForm must set container
     * before search cells read it, and with no fragment dropdowns receive null instead of a
     * SimpleDrateTor.
     */
    public DrateTorRenderer() {

    }

    public DrateTorRenderer(XMWActivity activity, XMWFragment fragment,
                           XMWLinearLayout container) {

        this.activity = activity;
        this.fragment = fragment;
        this.container = container;
    }

    /**
     * This function returns true if the Element configurations have the ALL
     * option.
     *
     * @param optionsData
     * @return
     */
    static boolean hasAllOption(HashMap<String, Object> optionsData) {

        // Each value is cast to String, so every master data value in this map must be a String. A
        // match is a case-insensitive substring such as "ALL" or " All"; a null map yields false.
        if (optionsData != null) {
            for (Object value : optionsData.values()) {

                String valueString = (String) value;
                if (valueString.toLowerCase().contains("all"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Creates the array list that wloud be used as data source for dropdown
     * fields
     *
     * @param elementName
     * @param masterValueMapping
     */
    public static ArrayList<Object> getMasterOptions(String elementName,
                                                     String masterValueMapping) {
        // Same two-array result as buildMasterOptions, with no All entry added.
        return buildMasterOptions(elementName, masterValueMapping, false);
    }

    /**
     * Creates the array list that wloud be used as data source for dropdown
     * fields. Adds the ALL option if not present
     *
     * @param elementName
     * @param masterValueMapping
     * @param enableAll
     * @return
     */
    public static ArrayList<Object> buildMasterOptions(String elementName,
                                                       String masterValueMapping, boolean enableAll) {

        // A non-empty mapping names the master data key; otherwise the element id is the key, e.g.
        // mapping "" on element ZONE reads master data under ZONE.
        String elementIdName = masterValueMapping != null
                && !masterValueMapping.equals("") ? masterValueMapping
                : elementName;

        // Keys and display texts are kept in parallel lists; the result holds the keys at index 0
        // and the texts at index 1.
        ArrayList<String> optionList = new ArrayList<String>();
        ArrayList<String> optionData = new ArrayList<String>();

        // The master data entry is cast to a key-to-text map; it is null when the key is absent.
        HashMap<String, Object> optionsData = (HashMap<String, Object>) ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .getCLIENT_APP_MASTER_DATA().get(elementIdName);

        // adding All option when its in configuration
        if (enableAll && !hasAllOption(optionsData)) {
            // The All entry goes first with an empty key, before the sorted entries. Example:
            // enableAll with {K2: Beta, K1: Alpha} gives keys ["", K1, K2] and texts [" All",
            // Alpha, Beta].
            optionData.add(" All");
            optionList.add("");
        }
        Map<String, Object> map = null;

        if (optionsData != null) {
            // Entries are ordered by display text, except MONTH, which is ordered by key; the test
            // reads masterValueMapping itself, so an element id of MONTH with no mapping still
            // sorts by text.
            if (!"MONTH".equals(masterValueMapping))
                map = sortByValue(optionsData);
            else
                map = sortByKey(optionsData);
        }
        if (map != null) {
            Set set = map.keySet();
            Iterator iteartor = set.iterator();

            // The key set of the LinkedHashMap iterates in the sorted order built above, so keys
            // and texts stay paired and ordered.
            for (int cnt = 0; cnt < set.size(); cnt++) {

                String key = (String) iteartor.next();
                optionList.add(key);
                optionData.add((String) map.get(key));
            }

            ArrayList<Object> dropdownList = new ArrayList<Object>();
            dropdownList.add(optionList.toArray(new String[0]));
            dropdownList.add(optionData.toArray(new String[0]));

            return dropdownList;

        } else {

            // With no master data the result still holds both arrays, empty or holding only the
            // All entry, so this method never returns null.
            ArrayList<Object> dropdownList = new ArrayList<Object>();
            dropdownList.add(optionList.toArray(new String[0]));
            dropdownList.add(optionData.toArray(new String[0]));
            return dropdownList;
        }
    }

    /**
     * Builds one menu item per displayed element of a BUTTON-subtype form, in position order; the
     * list stays empty when the form is missing from the form map or has another subtype.
     */
    public static ArrayList<MenuItem2> getButtonMenuItems(String layoutId) {

        ArrayList<MenuItem2> itemList = new ArrayList<MenuItem2>();

        Form form = (Form) ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .getDOT_FORM_MAP().get(layoutId);

        if (form != null && form.getFormSubType().equals("BUTTON")) {
            HashMap<String, FormElement> formItems = form.getElements();
            ArrayList<Object> idsList = getSortedComponentKeys(formItems);

            for (int cnt = 0; cnt < idsList.size(); cnt++) {
                FormElement element = formItems.get(idsList.get(cnt));
                MenuItem2 item = new MenuItem2();
                // Each element's depended name and value become the target form type and form id.
                // The same three values go both into the setters and into the data map under
                // FORM_TYPE, FORM_ID and MENU_NAME, and the module is a fixed string.
                item.setFormType(element.getDependedElementName());
                item.setFormId(element.getDependedElementValue());
                item.setMenuName(element.getDisplayText());
                item.setModule("xmwpolycab");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("FORM_TYPE", element.getDependedElementName());
                map.put("FORM_ID", element.getDependedElementValue());
                map.put("MENU_NAME", element.getDisplayText());
                item.setData(map);
                itemList.add(item);
            }
        }

        return itemList;

    }

    /**
     * Maps each displayed element's position to a map of FORM_TYPE, FORM_ID and MENU_NAME taken
     * from the same element fields as getButtonMenuItems.
     */
    public static HashMap getFormMenuMap(String formId) {

        Form form = (Form) ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .getDOT_FORM_MAP().get(formId);
        // The form is used without a null check, so formId must be present in the form map.
        HashMap<String, FormElement> formItems = form.getElements();
        ArrayList<Object> idsList = getSortedComponentKeys(formItems);

        HashMap menuMap = new HashMap();

        for (int cnt = 0; cnt < idsList.size(); cnt++) {
            FormElement element = formItems.get(idsList.get(cnt));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("FORM_TYPE", element.getDependedElementName());
            map.put("FORM_ID", element.getDependedElementValue());
            map.put("MENU_NAME", element.getDisplayText());
            // Keys are the element position parsed and written back as a string, so "03" becomes
            // "3"; two elements with the same position leave only the later one in sorted order.
            menuMap.put("" + Integer.parseInt(element.getElementPosition()),
                    map);

        }

        return menuMap;
    }

    /**
     * Returns a copy of the map whose iteration follows ascending key order; entries are sorted in
     * a list, then put into a LinkedHashMap, which keeps insertion order.
     */
    private static Map<String, Object> sortByKey(Map<String, Object> map) {

        List<Map.Entry<String, Object>> list = new LinkedList<Map.Entry<String, Object>>(
                map.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {

            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {

                // Keys compare as strings, so "10" comes before "2". The comparator returns 1 for
                // equal keys as well, a case that cannot arise among keys of one map.
                if (o1.getKey().compareTo(o2.getKey()) >= 0)
                    return 1;
                return -1;
            }
        });

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Returns a copy of the map whose iteration follows ascending display text, built the same way
     * as sortByKey.
     */
    private static Map<String, Object> sortByValue(Map<String, Object> map) {

        List<Map.Entry<String, Object>> list = new LinkedList<Map.Entry<String, Object>>(
                map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {

            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                // Values are cast to String and compared case-sensitively, so "Zebra" sorts before
                // "apple"; a non-String value throws ClassCastException.
                return ((String) (o1.getValue())).compareTo((String) (o2
                        .getValue()));
            }
        });

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * This method takes the properties map as the input, generates the order of
     * elements from the map and returns keys in the order of their appearance
     * in the form
     *
     * @param propsMap
     * @return
     */
    public static ArrayList<Object> getSortedComponentKeys(
            HashMap<String, FormElement> propsMap) {

        // Elements not marked for display are dropped here, so every caller of this method works
        // only with displayed elements.
        Iterator<String> componentsKeyitr = propsMap.keySet().iterator();
        ArrayList<Object> idsList = new ArrayList<Object>();
        ArrayList<String> posList = new ArrayList<String>();

        while (componentsKeyitr.hasNext()) {
            FormElement element = propsMap.get(componentsKeyitr.next()
                    .toString());

            if (element.isElementDisplay()) {
                // Ids and positions are collected in parallel so sortByOrder can swap both
                // together.
                idsList.add(element.getElementId());
                posList.add((element.getElementPosition()));
            }
        }
        sortByOrder(idsList, posList);

        return idsList;
    }

    /**
     * Bubble sort on the positions parsed as integers, moving ids in step so index i of both lists
     * still describes one element. Equal positions keep their relative order, which comes from
     * HashMap iteration. Example: positions ["3","1","2"] with ids [C, A, B] become ["1","2","3"]
     * and [A, B, C].
     */
    public static void sortByOrder(ArrayList<Object> idsList,
                                   ArrayList<String> posList) {
        int n = posList.size();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n - i - 1; j++) {

                // A position that is not an integer throws NumberFormatException, which aborts the
                // sort.
                if (Integer.parseInt(posList.get(j).toString()) > Integer
                        .parseInt(posList.get(j + 1).toString())) {
                    // Ids are cast to String during the swap, so every id must be a String.
                    String ordertempString = (String) idsList.get(j);
                    idsList.set(j, idsList.get(j + 1));
                    idsList.set(j + 1, ordertempString);

                    String tempString = posList.get(j);
                    posList.set(j, posList.get(j + 1));
                    posList.set(j + 1, tempString);
                }
            }
        }
    }

    /**
     * Stores the product under PRODUCT in the CreatedOrder preferences; drawForm reads this key
     * for DOT_FORM_31 to find the saved order and its status. commit writes synchronously before
     * returning.
     */
    public static void savePendingProduct(XMWActivity activity, String product) {

        SharedPreferences pref = activity.getSharedPreferences("CreatedOrder",
                XMWActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PRODUCT", product);
        editor.commit();

    }

    /**
     * Adds a date field whose initial date, lower limit and upper limit are computed from
     * day/month/year offsets in the element's default value.
     */
    public void drawDateField(FormElement element, XMWActivity activity,
                              Form layoutElement, XMWLinearLayout container, String dataId,
                              String label, boolean isMandatory) {

        // The watcher has to exist before addDateField is called, because that call reads the
        // textWatcher field.
        if (((element.getEventDetail()) != null && !(element.getEventDetail()
                .equals("")))) {
            createTextWatcher(activity, layoutElement, container, dataId);
        }

        Calendar calendar = GregorianCalendar.getInstance();
        Calendar lowerCalendar = GregorianCalendar.getInstance();
        Calendar upperCalendar = GregorianCalendar.getInstance();
        // The server date list is read as year, month and day at indexes 0 to 2 and copied into
        // the base calendar, which otherwise keeps the device's time of day.
        ArrayList serverDate = ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .getCLIENT_LOGIN_RESPONSE().getServerDateTime();

        Log.v("Debug", "serverDate :  " + serverDate);
        calendar.set(Calendar.YEAR, (Integer) serverDate.get(0));
        calendar.set(Calendar.MONTH, (Integer) serverDate.get(1));
        calendar.set(Calendar.DAY_OF_MONTH, (Integer) serverDate.get(2));
        boolean caenderF = true;
        String date = "";
        String lowerlimit = "";
        String upperlimit = "";
        // The default value holds DEFAULT, LOWER_LIMIT and UPPER_LIMIT entries, each an offset
        // written as day/month/year; an entry is left empty when absent.
        if (element.getDefaultValue() != null
                && element.getDefaultValue().length() > 0) {
            date = XmwUtils.extractValue(element.getDefaultValue(), "DEFAULT");
            Log.v("Debug", "defDate :  " + date);
            lowerlimit = XmwUtils.extractValue(element.getDefaultValue(),
                    "LOWER_LIMIT");
            upperlimit = XmwUtils.extractValue(element.getDefaultValue(),
                    "UPPER_LIMIT");

        }
        if (date.length() > 0) {

            String defVal = date;
            // Each offset must have three slash-separated integer parts, or the indexing or
            // parseInt throws.
            String[] substr = defVal.split("/");
            String dd = substr[0];
            String mm = substr[1];

            calendar.add(Calendar.YEAR, Integer.parseInt(substr[2]));
            // With a month offset the date lands on the first of a month: on day 1 the offset is
            // added as is, on any other day the calendar first goes to day 1 and moves offset+1
            // months. Example: base day 15 with "5/1/0" goes to day 1, adds 2 months, then adds 5
            // days, ending on the 6th.
            if (!substr[1].equals("0")) {
                int val = 1;
                if (calendar.get(Calendar.DATE) == 1) {
                    val = Integer.parseInt(substr[1]);
                } else {
                    calendar.set(Calendar.DATE, 1);
                    val = Integer.parseInt(substr[1]) + 1;
                }
                calendar.add(Calendar.MONTH, val);

                // A day part of 99 means the first of the month instead of a day offset.
                if (!dd.equals("99")) {
                    calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dd));
                } else {
                    calendar.set(Calendar.DATE, 1);
                }
            } else {
                if (!dd.equals("99")) {
                    calendar.add(Calendar.DAY_OF_MONTH,
                            Integer.parseInt(substr[0]));
                } else {
                    calendar.set(Calendar.DATE, 1);
                }
            }
            // The flag passed to addDateField turns false once a default date is applied; it stays
            // true when there is none.
            caenderF = false;

        }

        if (lowerlimit.length() > 0) {
            String defVal = lowerlimit;
            String[] substr = defVal.split("/");
            String dd = substr[0];
            String mm = substr[1];

            // Lower and upper limits start from the device's current date, not the server date
            // used for the default.
            lowerCalendar.add(Calendar.YEAR, Integer.parseInt(substr[2]));

            // A month offset puts the lower limit on the first of that month and ignores the day
            // part; otherwise only the day offset applies. Example: "0/-1/0" gives the first of
            // the previous month.
            if (Integer.parseInt(mm) != 0) {
                lowerCalendar.add(Calendar.MONTH, Integer.parseInt(mm));
                lowerCalendar.set(Calendar.DATE, 1);
            } else {
                lowerCalendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dd));

            }
        }

        if (upperlimit.length() > 0) {
            String defVal = upperlimit;
            String[] substr = defVal.split("/");
            String dd = substr[0];
            String mm = substr[1];

            // The upper limit adds all three offsets without moving to a month start, e.g.
            // "10/1/0" gives one month and ten days ahead.
            upperCalendar.add(Calendar.YEAR, Integer.parseInt(substr[2]));
            upperCalendar.add(Calendar.MONTH, Integer.parseInt(mm));
            upperCalendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dd));

        }

        // Readonly "0" passes 0 and any other value passes 1; getReadonly must not return null.
        ClientConstants.COMPONET_DRAW.addDateField(activity, container, null,
                dataId, label, textWatcher, isMandatory, upperCalendar,
                lowerCalendar, calendar, caenderF, date,
                !element.getReadonly().equals("0") ? 1 : 0);

    }

    /**
     * Adds a dropdown with a leading prompt entry, options from master data and a preselected
     * index worked out from the element's mapping or default value.
     */
    public void drawDropdown(FormElement element, XMWActivity activity,
                             XMWLinearLayout container, Form layoutElement, String dataId,
                             String label, boolean isMandatory) {

        ArrayList<Object> list = buildMasterOptions(element.getElementId(),
                element.getMasterValueMapping(), element.isEnableAll());

        if (list != null) {
            String[] listData = (String[]) list.get(1);
            String[] controlConfig = (String[]) list.get(0);

            // Both arrays gain a leading slot: the select_one resource text plus the label as the
            // display text, with an empty key, so index 0 stands for nothing chosen.
            String[] listDataWithdefault = new String[listData.length + 1];
            String[] controlConfigWithdefalt = new String[controlConfig.length + 1];

            listDataWithdefault[0] = activity.getResources().getString(
                    R.string.select_one)
                    + " " + label;
            controlConfigWithdefalt[0] = "";

            for (int cnt = 0; cnt < listData.length; cnt++) {
                listDataWithdefault[cnt + 1] = listData[cnt];
                controlConfigWithdefalt[cnt + 1] = controlConfig[cnt];
            }

            // For DIVISION, slots from index 1 are overwritten with master data in the order
            // sortMapKeys returns, leaving the prompt at index 0; the master map must have no more
            // entries than there are slots after the prompt.
            if (element.getMasterValueMapping() != null
                    && element.getMasterValueMapping().equalsIgnoreCase(
                    "DIVISION")) {
                String masterDataKey = element.getMasterValueMapping();
                HashMap<String, String> valuesMap = (HashMap<String, String>) ClientVariable
                        .getInstance(ClientVariable.currentModuleContext())
                        .getCLIENT_APP_MASTER_DATA().get(masterDataKey);

                ArrayList<?> keys = ClientConstants.XMW_UTIL
                        .sortMapKeys(valuesMap, 2);

                for (int i = 1; i <= keys.size(); i++) {

                    String key = (String) keys.get(i - 1);
                    String value = valuesMap.get(key);
                    listDataWithdefault[i] = value;
                    controlConfigWithdefalt[i] = key;
                }
            }
            int defaultSelectedIndex = -1;

            // MONTH and YEAR preselect the current month name or year; other fields read the VALUE
            // entry of their parsed default value.
            String defaultValue = null;
            if ("MONTH".equalsIgnoreCase(element.getMasterValueMapping())) {
                defaultValue = XmwUtils.getCurrentMonthName();
            } else if ("YEAR".equalsIgnoreCase(element
                    .getMasterValueMapping())) {
                defaultValue = XmwUtils.getCurrentYear();
            } else {
                if (element.getDefaultValue() != null
                        && element.getDefaultValue().trim().length() > 0) {
                    HashMap map = XmwUtils
                            .parseKeyValueMap(element.getDefaultValue().trim());
                    String key = (String) map.get("KEY");
                    defaultValue = (String) map.get("VALUE");

                }
            }

            // The match is a case-insensitive substring check over every slot, the prompt
            // included, and the last match wins. Example: default "East" against [..., "East",
            // "North East"] selects the North East index; no match leaves -1.
            for (int cnt = 0; cnt < listDataWithdefault.length; cnt++) {
                if (defaultValue != null
                        && listDataWithdefault[cnt].toLowerCase().contains(
                        defaultValue.toLowerCase())) {
                    defaultSelectedIndex = cnt;

                }
            }

            // The fragment is passed to addDropdown2 only when it is a SimpleDrateTor; otherwise
            // null is passed.
            if (fragment instanceof SimpleDrateTor) {

                // Readonly "0" passes false and any other value true.
                ClientConstants.COMPONET_DRAW.addDropdown2(activity, container,
                        controlConfigWithdefalt, dataId, label,
                        listDataWithdefault, (SimpleDrateTor) fragment,
                        isMandatory, defaultSelectedIndex,
                        element.getReadonly().equals("0") ? false : true);

            } else {
                ClientConstants.COMPONET_DRAW.addDropdown2(activity, container,
                        controlConfigWithdefalt, dataId, label,
                        listDataWithdefault, null, isMandatory,
                        defaultSelectedIndex,
                        element.getReadonly().equals("0") ? false : true);
            }
        } else {
            ClientConstants.COMPONET_DRAW.addEditText(activity, container, null,
                    dataId, label, null, isMandatory, "", null,
                    !element.getReadonly().equals("0") ? 1 : 0);
        }

    }

    /**
     * Adds a read-only text view whose text comes from master data, the default value or the
     * previous screen's data, in rising priority.
     */
    public void drawLabel(FormElement element,
                          HashMap<String, String> formData,
                          HashMap<String, String> menuData, XMWActivity activity,
                          XMWLinearLayout container, String dataId, String label,
                          boolean isMandatory) {
        String initData = "";

        // The master data entry under the mapping is cast to String here, so this mapping must
        // hold plain text rather than an options map.
        if (element.getMasterValueMapping() != null
                && !element.getMasterValueMapping().equals("")
                && ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .getCLIENT_APP_MASTER_DATA()
                .get(element.getMasterValueMapping()) != null) {

            initData = (String) ClientVariable
                    .getInstance(ClientVariable.currentModuleContext())
                    .getCLIENT_APP_MASTER_DATA()
                    .get(element.getMasterValueMapping());

        }
        if (initData.equals("") && element.getDefaultValue() != null
                && !element.getDefaultValue().equals("")) {
            // If data initialized from form initializing properties
            initData = element.getDefaultValue();

        }
        String prompt = "";
        // For PREVIOUS_SCREEN, formData and menuData must not be null. The prompt comes from
        // menuData and the text from formData, both under this element's id, and a missing text
        // replaces any earlier one with null.
        if (element.getDependedElementName() != null
                && element.getDependedElementName().equals("PREVIOUS_SCREEN")) {
            // If data initialized from menu or value data map.
            prompt = (String) menuData.get(dataId);
            initData = (String) formData.get(dataId);

        }
        // A prompt is passed only when it is non-empty; otherwise null is passed.
        if (prompt != null && prompt.length() > 0) {

            ClientConstants.COMPONET_DRAW.addTextView(activity, container,
                    prompt, dataId, label, initData, isMandatory);
        } else {

            ClientConstants.COMPONET_DRAW.addTextView(activity, container,
                    null, dataId, label, initData, isMandatory);
        }
    }

    /**
     * Builds one table cell for the element type and adds it to the row; types other than
     * TEXTFIELD, LABEL and SEARCH_FIELD add no cell to the row.
     */
    protected void addRowElement(XMWTableRow row, FormElement element,
                                 XMWActivity activity, TableRow.LayoutParams cellLayout,
                                 ArrayList<FormElement> elementList, final Form layoutElement,
                                 final String dataId, final ArrayList<String> keyList,
                                 String defaultText, final DrateTorPost post) {

        String elementTypeString = element.getElementType().toString();

        Log.v("Debug", "addRowElement componentType:  "
                + elementTypeString);

        if (elementTypeString.equals("TEXTFIELD")) {

            EditText tempEdit = new XMWEditText(activity);
            tempEdit.setLayoutParams(cellLayout);
            tempEdit.setTag(dataId);
            tempEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);

            // NUMERIC allows digits only; FLOAT and AMOUNT also allow a decimal point; any other
            // data type keeps the default input type.
            if (element.getDataType() != null) {
                if (element.getDataType().equals("NUMERIC")) {
                    tempEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (element.getDataType().equals("FLOAT")
                        || element.getDataType().equals("AMOUNT")) {
                    tempEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            }
            tempEdit.setMaxLines(3);
            row.addView(tempEdit);

        } else if (elementTypeString.equals("LABEL")) {
            // The label shows defaultText only when that text is non-empty.
            final String label = defaultText;
            TextView tempLabel = new XMWLabel(activity);
            tempLabel.setLayoutParams(cellLayout);
            tempLabel.setGravity(17);
            tempLabel.setTag(dataId);
            if (label != null && label.length() > 0) {
                tempLabel.setText(label);
            }
            tempLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            tempLabel.setMaxLines(3);
            row.addView(tempLabel);

        } else if (elementTypeString.equals("SEARCH_FIELD")) {
            TextView tempLabel = new XMWTextView(activity);
            tempLabel.setGravity(17);
            // The element's display text shows until a non-empty defaultText replaces it.
            tempLabel.setText(element.getDisplayText());
            tempLabel.setTag(dataId);
            final DrateTorRenderer renderer = this;
            if (defaultText != null && defaultText.length() > 0) {
                tempLabel.setText(defaultText);
            }

            tempLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    HashMap<String, String> searchValues = null;
                    // When the element names dependent fields, their current values are read at
                    // tap time and passed to the search dialog; otherwise the dialog gets null.
                    if (element.getDependedElementValue() != null
                            && !element.getDependedElementValue().equals("")) {

                        String valuesToPass = element.getDependedElementValue();
                        searchValues = buildSearchValues(activity,
                                valuesToPass, layoutElement);

                    }

                    ProductSearchDialog dialog = new ProductSearchDialog();
                    // The dialog receives this row, this renderer and the value rowCounter holds
                    // when the tap happens.
                    dialog.openProductSearch(activity, row, dataId,
                            element.getDependedElementName(), element
                                    .getMasterValueMapping(), elementList,
                            searchValues, renderer, layoutElement, keyList,
                            element, rowCounter, post);
                }
            });
            tempLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            tempLabel.setMaxLines(5);
            tempLabel.setLayoutParams(cellLayout);
            row.addView(tempLabel);
        }

    }

    /**
     * Creates the Time Edit Field
     *
     * @param activity
     * @param container
     * @param dataId
     * @param label
     * @param isMandatory
     */
    public void drawTimeField(FormElement element, XMWActivity activity,
                              XMWLinearLayout container, String dataId, String label,
                              boolean isMandatory) {

        // Adds a time field whose initial value comes from master data or the default value,
        // normalised through XMWTimeField unless already in AM/PM form.
        String initValue = "";

        // A master data entry under the mapping takes precedence and is cast to String; otherwise
        // the default value is used, which may be null and then skips the formatting below.
        if (element.getMasterValueMapping() != null
                && element.getMasterValueMapping().length() > 0
                && ClientVariable
                .getInstance(ClientVariable.currentModuleContext())
                .getCLIENT_APP_MASTER_DATA()
                .containsKey(element.getMasterValueMapping())) {
            initValue = (String) ClientVariable
                    .getInstance(ClientVariable.currentModuleContext())
                    .getCLIENT_APP_MASTER_DATA().get(
                            element.getMasterValueMapping());
        } else {
            initValue = element.getDefaultValue();
        }

        if (initValue != null) {
            // CURRENT becomes the device time in 24-hour HH:mm:ss form and is not reformatted
            // further.
            if (initValue.equals("CURRENT")) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                initValue = sdf.format(date);
            } else {
                // Values ending in AM or PM, upper or lower case, pass through unchanged. Others
                // with non-empty hour and minute parts are rebuilt from those two numbers, so
                // seconds are dropped; e.g. "14:30:00" calls getFormattedTime(14, 30).
                if (!initValue.endsWith("AM") && !initValue.endsWith("PM")
                        && !initValue.endsWith("am") && !initValue.endsWith("pm")) {
                    if (initValue.split(":").length > 1) {
                        if (initValue.split(":")[0] != null
                                && initValue.split(":")[0].length() > 0
                                && initValue.split(":")[1] != null
                                && initValue.split(":")[1].length() > 0)
                            initValue = XMWTimeField.getFormattedTime(
                                    Integer.parseInt(initValue.split(":")[0]),
                                    Integer.parseInt(initValue.split(":")[1]));

                    }

                }
            }
        }
        ClientConstants.COMPONET_DRAW.addTimeField(activity, container, null,
                dataId, label, null, isMandatory, initValue,
                !element.getReadonly().equals("0") ? 1 : 0);

    }

    /**
     * Rebuilds saved rows into the table, one per stored entry, with the same row bookkeeping in
     * the post as addTableRow.
     */
    public void restoreOrderRows(JSONObject tempOrdersObj,
                                 final XMWActivity activity, final Form layoutElement,
                                 final DrateTorPost post, final XMWLinearLayout container,
                                 final XMWTableLayout table) {

        try {
            // The saved object holds TotalOrder and, for each entry i from 1, the keys PRODUCT:i,
            // QUANT:i, MTNR_DESC:i and UNIT:i. getString throws for a missing key, which ends the
            // loop in the catch below, with earlier rows already added to the table.
            int totalorders = tempOrdersObj.getInt("TotalOrder");
            final String[] columns = {"PRODUCT", "QUANT", "MTNR_DESC",
                    "UNIT"};

            for (int i = 1; i <= totalorders; i++) {
                final XMWTableRow row = new XMWTableRow(activity);

                TableRow.LayoutParams cellLayout = new TableRow.LayoutParams(
                        0, TableLayout.LayoutParams.MATCH_PARENT, (float) 2);
                cellLayout.bottomMargin = 1;
                TableRow.LayoutParams buttonLayout = new TableRow.LayoutParams(
                        0, TableLayout.LayoutParams.MATCH_PARENT, (float) 1);
                buttonLayout.bottomMargin = 1;
                // Cells are built in column order: product text, quantity edit, description label,
                // unit label.
                for (int z = 0; z < 4; z++) {
                    if (z == 0) {
                        TextView tempLabel = new XMWTextView(activity);
                        tempLabel.setGravity(17);
                        String label = tempOrdersObj
                                .getString(columns[z] + ":" + i);
                        // Cell tags use i+1; with rowCounter at its initial 1, the increment below
                        // also gives row i the number i+1, so tags and row number agree.
                        String dataId = "PRODUCT" + ":" + (i + 1);
                        tempLabel.setTag(dataId);
                        if (label != null && label.length() > 0) {
                            tempLabel.setText(label);
                        }
                        tempLabel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                        tempLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                        tempLabel.setMaxLines(5);
                        tempLabel.setLayoutParams(cellLayout);
                        row.addView(tempLabel);
                    }
                    if (z == 1) {
                        String defaultValue = tempOrdersObj.getString(columns[z]
                                + ":" + i);
                        String dataId = "QUANT" + ":" + (i + 1);
                        String initValue = defaultValue;
                        EditText tempEdit = new XMWEditText(activity);
                        tempEdit.setLayoutParams(cellLayout);
                        tempEdit.setTag(dataId);

                        if (initValue != null) {
                            tempEdit.setText(initValue);
                        }

                        tempEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);

                        // The quantity cell accepts decimal numbers.
                        tempEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                        tempEdit.setMaxLines(3);
                        row.addView(tempEdit);

                    }

                    if (z == 2) {
                        String defaultText = tempOrdersObj.getString(columns[z]
                                + ":" + i);
                        String dataId = "MTNR_DESC" + ":" + (i + 1);
                        TextView tempLabel = new XMWLabel(activity);
                        tempLabel.setLayoutParams(cellLayout);
                        tempLabel.setGravity(17);
                        tempLabel.setTag(dataId);
                        if (defaultText != null && defaultText.length() > 0) {
                            tempLabel.setText(defaultText);
                        }
                        tempLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                        tempLabel.setMaxLines(3);
                        row.addView(tempLabel);
                    }

                    if (z == 3) {
                        String defaultText = tempOrdersObj.getString(columns[z]
                                + ":" + i);
                        String dataId = "UNIT" + ":" + (i + 1);
                        TextView tempLabel = new XMWLabel(activity);
                        tempLabel.setLayoutParams(cellLayout);
                        tempLabel.setGravity(17);
                        tempLabel.setTag(dataId);
                        if (defaultText != null && defaultText.length() > 0) {
                            tempLabel.setText(defaultText);
                        }
                        tempLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                        tempLabel.setMaxLines(3);
                        row.addView(tempLabel);
                    }

                }

                // The counter is advanced before it is captured, so the minus button removes
                // values under this row's new number.
                this.rowCounter++;
                final int rowNumber = this.rowCounter;
                Button minnusButton = new Button(activity);
                minnusButton.setBackgroundResource(R.drawable.button_minus);
                minnusButton.setLayoutParams(buttonLayout);
                row.addView(minnusButton);
                minnusButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            table.removeView(row);

                            removeRowValues(post, null, layoutElement,
                                    rowNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                String tableData = layoutElement.getTableName();
                // Same bookkeeping as addTableRow: a row marker under table:number and the table
                // name mapped to the latest row number, in both post and display data.
                post.getPostData().put(
                        layoutElement.getTableName() + ":" + rowCounter,
                        "row added");
                post.getDisplayData().put(
                        layoutElement.getTableName() + ":" + rowCounter,
                        "row added" + " For Display");
                post.getPostData().put(layoutElement.getTableName(),
                        new Integer(rowCounter));
                post.getDisplayData().put(layoutElement.getTableName(),
                        new Integer(rowCounter));
                row.setTag("" + rowCounter);
                table.addView(row);
            }
            container.addView(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a removed row's entries from the post: its row marker and each table field's id:row
     * value, in both post and display data.
     */
    protected void removeRowValues(DrateTorPost post,
                                   HashMap<String, String> menuData, Form layoutElement, int rowNumber) {

        post.getPostData().remove(
                layoutElement.getTableName() + ":" + rowNumber);
        post.getDisplayData().remove(
                layoutElement.getTableName() + ":" + rowNumber);

        // The table-name entry keeps the highest row number, and rowCounter is not lowered, so row
        // numbers are never reused.
        HashMap<String, FormElement> propsMap = layoutElement
                .getElements();
        ArrayList<Object> keyList = getSortedComponentKeys(propsMap);
        // Table fields are the displayed elements whose id appears in the $-separated add-row
        // field list.
        ArrayList<Object> tableFields = XmwUtils.splitString(
                layoutElement.getAddRowField(), "$");

        ArrayList<FormElement> elementList = new ArrayList<FormElement>();

        for (Object key : keyList) {
            FormElement element = propsMap.get(key);
            if (tableFields.contains(element.getElementId())) {
                elementList.add(element);
            }
        }
        for (FormElement element : elementList) {
            post.getDisplayData().remove(
                    element.getElementId() + ":" + rowNumber);
            post.getPostData()
                    .remove(element.getElementId() + ":" + rowNumber);
        }
    }

    /**
     * Draws a full form into container: headline, then the elements in position order, with
     * add-row fields gathered into one table and, for DOT_FORM_31, saved rows restored.
     */
    public void drawForm(XMWLinearLayout parent, XMWLinearLayout container,
                         XMWActivity activity, Form layoutElement, DrateTorPost post,
                         HashMap formData, HashMap menuData, int orientation) {
        // Populate form actions

        this.container = container;
        this.currentForm = layoutElement;
        // DOT_FORM_RMA gets a fixed headline; every other form uses its screen header.
        if (layoutElement.getFormId().equals("DOT_FORM_RMA")) {
            ClientConstants.COMPONET_DRAW.addHeadline(activity, parent,
                    "Product Return Details");
        } else {
            ClientConstants.COMPONET_DRAW.addHeadline(activity, parent,
                    layoutElement.getScreenHeader());
        }
        // Scroll view content
        HashMap<String, FormElement> propsMap = layoutElement
                .getElements();
        ArrayList<Object> keyList = getSortedComponentKeys(propsMap);
        // The add-row field is a $-separated list of element ids that go into the table instead of
        // the main layout; elementList holds those elements in position order.
        ArrayList tableFields = XmwUtils.splitString(
                layoutElement.getAddRowField(), "$");

        ArrayList<FormElement> elementList = new ArrayList<FormElement>();

        for (Object key : keyList) {
            FormElement element = propsMap.get(key);
            if (tableFields.contains(element.getElementId())) {
                elementList.add(element);

            }
        }

        // Non-table elements are drawn in position order. The first table element reached places
        // the table at that spot; later table elements add nothing here.
        for (Object key : keyList) {

            FormElement element = propsMap.get(key);
            if (!tableFields.contains(element.getElementId())) {

                drawComponent(key, propsMap, activity, container, layoutElement,
                        post, formData, menuData, orientation);
            } else {

                if (!tableAdded) {
                    tableAdded = true;
                    tableLayout = new XMWTableLayout(activity);
                    container.addView(tableLayout);
                    // Header row: keyList is the split order of the add-row field while labels
                    // come from elementList in position order. addRow false leaves rowCounter
                    // unchanged and writes nothing to the post.
                    addTableRow(activity, tableLayout, tableFields,
                            elementList, true, layoutElement, null, false, post);

                }

            }
        }
        // For DOT_FORM_31, a product saved by savePendingProduct whose <product>_Status preference
        // is pending has its rows restored from the JSON stored under <product>_Order.
        if (layoutElement.getFormId().equals("DOT_FORM_31")) {
            this.preferences = activity.getSharedPreferences("CreatedOrder",
                    XMWActivity.MODE_PRIVATE);
            String product = preferences.getString("PRODUCT", "");
            String prefkey = product + "_Status";
            if (preferences.getString(prefkey, "").equals("pending")) {
                try {

                    // An empty stored order string makes the JSONObject constructor throw
                    // JSONException, which is caught and skips the restore.
                    JSONObject tempOrdersObj = new JSONObject(
                            preferences.getString(product + "_Order", ""));
                    // The parsed object passes through JsonCodec.decode before restoreOrderRows
                    // reads its keys.
                    tempOrdersObj = (JSONObject) JsonCodec
                            .decode(tempOrdersObj);
                    this.restoreOrderRows(tempOrdersObj, activity,
                            layoutElement, post, container, tableLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Draws every displayed element through drawComponent in position order, with no table
     * handling and no restore.
     */
    public void drawSimpleForm(XMWLinearLayout parent,
                               XMWLinearLayout container, XMWActivity activity,
                               Form layoutElement, DrateTorPost post, HashMap formData,
                               HashMap menuData, int orientation) {
        // Populate form actions

        ClientConstants.COMPONET_DRAW.addHeadline(activity, parent,
                layoutElement.getScreenHeader());
        // Scroll view content

        this.container = container;
        this.currentForm = layoutElement;
        HashMap<String, FormElement> propsMap = layoutElement
                .getElements();
        ArrayList<Object> keyList = getSortedComponentKeys(propsMap);

        for (Object key : keyList) {
            drawComponent(key, propsMap, activity, container, layoutElement,
                    post, formData, menuData, orientation);
        }

    }

    /**
     * Looks up one element and adds the widget matching its type string; unknown types draw
     * nothing.
     */
    protected void drawComponent(Object key,
                                 HashMap<String, FormElement> propsMap, XMWActivity activity,
                                 XMWLinearLayout container, Form layoutElement, DrateTorPost post,
                                 HashMap formData, HashMap menuData, int orientation) {

        FormElement element = (FormElement) propsMap.get(key);
        String dataId = element.getElementId();
        String label = element.getDisplayText();
        boolean isMandatory = element.isOptional();
        String componentType = element.getElementType().toString();
        // Cleared per component so a watcher built for an earlier field is never attached to this
        // one; only TEXTFIELD, TEXTFIELD_PASSWORD and DATE_FIELD with event detail set it again.
        textWatcher = null;

        Log.e("DrateTorDraw", "componentType = " + componentType);
        if (componentType.equals("BUTTON")) {

            // These two forms get a confirmation button instead of the plain button.
            if (!layoutElement.getFormId().equals(
                    "DOT_FORM_BALANCE_CONFIRMATION_ACK")
                    && !layoutElement.getFormId().equals(
                    "DOT_FORM_PROOF_OF_DELIVERY")) {

                ClientConstants.COMPONET_DRAW.addButton(activity, container,
                        dataId, label, element.getDataType(), layoutElement,
                        post, formData, menuData, orientation, element);

            } else {
                ClientConstants.COMPONET_DRAW.addConfirmationButton(activity,
                        container, dataId, label, element.getDataType(),
                        layoutElement, post, formData, menuData, orientation,
                        element);
            }

        } else if (componentType.equals("TEXTFIELD")) {

            if (((element.getEventDetail()) != null && !(element
                    .getEventDetail().equals("")))) {
                // The watcher is created before addEditText so this field gets its own watcher.
                // Without event detail it receives no watcher.
                createTextWatcher(activity, layoutElement, container, dataId);

            }

            ClientConstants.COMPONET_DRAW.addEditText(activity, container, null,
                    dataId, label, textWatcher, isMandatory,
                    element.getDataType(), null,
                    !element.getReadonly().equals("0") ? 1 : 0);

        } else if (componentType.equals("TEXTAREA")) {
            ClientConstants.COMPONET_DRAW.addTextArea(activity, container, null,
                    dataId, label, null, isMandatory, null,
                    !element.getReadonly().equals("0") ? 1 : 0);
        } else if (componentType.equals("TEXTFIELD_PASSWORD")) {

            if (((element.getEventDetail()) != null && !(element
                    .getEventDetail().equals("")))) {
                createTextWatcher(activity, layoutElement, container, dataId);

            }
            ClientConstants.COMPONET_DRAW.addPasswordField(activity, container,
                    null, dataId, label, textWatcher, isMandatory, null);

        } else if (componentType.equals("DATE_FIELD")) {
            drawDateField(element, activity, layoutElement, container, dataId,
                    label, isMandatory);

        } else if (componentType.equals("DROPDOWN")) {

            drawDropdown(element, activity, container, layoutElement, dataId,
                    label, isMandatory);

        } else if (componentType.equals("CHECKBOX_GROUP")) {

            // Index 1 of the options holds display texts and index 0 keys, matching
            // buildMasterOptions.
            ArrayList<Object> list = getMasterOptions(element.getElementId(),
                    element.getMasterValueMapping());
            ClientConstants.COMPONET_DRAW.addCheckboxGroup(activity, container,
                    dataId, label,
                    (String[]) list.get(1),
                    (String[]) list.get(0),
                    isMandatory, null);
        } else if (componentType.equals("CHECKBOX")) {

            ClientConstants.COMPONET_DRAW.addCheckBox(activity, container,
                    dataId, label, isMandatory, false, 0);
        } else if (componentType.equals("LABEL")) {

            drawLabel(element, (HashMap<String, String>) formData,
                    (HashMap<String, String>) menuData, activity, container,
                    dataId, label, isMandatory);
        } else if (componentType.equals("TIME_FIELD")) {

            drawTimeField(element, activity, container, dataId, label,
                    isMandatory);

        } else if (componentType.equals("RADIO_GROUP")) {
            ArrayList<Object> list = getMasterOptions(element.getElementId(),
                    element.getMasterValueMapping());
            ClientConstants.COMPONET_DRAW.addRadioGroup(activity, container,
                    dataId, label, (String[]) list.get(1),
                    (String[]) list.get(0), isMandatory, null);

        } else if (componentType.equals("SEARCH_FIELD")) {

            ClientConstants.COMPONET_DRAW.addSearchField(activity, container,
                    dataId, label, isMandatory,
                    element.getDependedElementName(), element
                            .getMasterValueMapping());

        } else if (componentType.equals("SUB_HEADER")) {

            ClientConstants.COMPONET_DRAW.addMasterDataFields(activity,
                    container, dataId, label, isMandatory, element);

        } else if (componentType.equals("EDIT_SEARCH_FIELD")) {

            // textWatcher is always null here: it was cleared above and this branch sets none.
            ClientConstants.COMPONET_DRAW.addSearchEdit(activity, container,
                    null, dataId, label, textWatcher, isMandatory,
                    element.getDataType(), null,
                    element.getDependedElementName(), element
                            .getMasterValueMapping());

        } else if (componentType.equals("MULTI_SELECT")) {

            // setDrateTor receives currentForm, which is the form last set by drawForm or
            // drawSimpleForm rather than the layoutElement argument.
            ArrayList<Object> list = getMasterOptions(element.getElementId(),
                    element.getMasterValueMapping());

            if (list != null) {
                // setDrateTor receives currentForm, which only drawForm and drawSimpleForm set.
                ClientConstants.COMPONET_DRAW
                        .addMultiSelect(activity, container, layoutElement,
                                element, (String[]) list.get(1), dataId, label,
                                (String[]) list.get(0), null, isMandatory)
                        .setDrateTor(currentForm);
            }

        } else if (componentType.equals("MULTI_SELECT_SEARCH")) {

            try {
                // Any failure parsing the extended property or adding the field is printed and the
                // field is left out.
                HashMap map = XmwUtils.parseKeyValueMap(element
                        .getExtendedProperty());
                ClientConstants.COMPONET_DRAW.addMultiSelectSearch(activity,
                        container, dataId, label, element
                                .getDependedElementName(), element
                                .getMasterValueMapping(), map, null, isMandatory)
                        .setDrateTor(currentForm);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (componentType.equals("BARCODE_SCAN_FIELD")) {
            Log.e("DrateTorDraw", "BARCODE_SCAN_FIELD");
            Log.e("taDrateTorDrawg", "Tag = " + dataId);

            // As with EDIT_SEARCH_FIELD, textWatcher is null at this point; the fragment field is
            // passed through and may be null.
            ClientConstants.COMPONET_DRAW.addBarcodeField(activity, fragment,
                    container, null, dataId, label, textWatcher, isMandatory,
                    element.getDataType(), null,
                    element.getDependedElementName(), element
                            .getMasterValueMapping());

        } else if (componentType.equals("SUGGESTIVE_SEARCH_FIELD")) {
            Log.e("DrateTorDraw", "SUGGESTIVE_SEARCH_FIELD");
            Log.e("taDrateTorDrawg", "Tag = " + dataId);

            ClientConstants.COMPONET_DRAW.addSuggestiveSearch(activity,
                    container, layoutElement, element,
                    element.getDefaultValue());

        } else if (componentType.equals("FILE_ATTACHMENT")) {

            // DOT_FORM_4 gets a single attachment field; other forms get the multiple-attachment
            // component, which also receives the fragment.
            if (layoutElement.getFormId().equals("DOT_FORM_4")) {
                ClientConstants.COMPONET_DRAW.addAttachmentField(activity,
                        container, dataId, element.getDisplayText(), element
                                .getDataType(), layoutElement, post, formData,
                        menuData, orientation, element);

            } else {
                ClientConstants.COMPONET_DRAW.addMultipleAttachments(activity,
                        fragment, container, dataId, element.getDisplayText(),
                        element.getDataType(), layoutElement, post, formData,
                        menuData, orientation, element);
            }

        }
    }

    /**
     * Reads current values of the named fields for a search. fields is a $-separated list of
     * element ids; each value is read from the renderer's container field, not a parameter, and
     * only the first array entry is kept. Example: "CITY$ZONE" gives {CITY: its value, ZONE: its
     * value}.
     */
    protected HashMap<String, String> buildSearchValues(XMWActivity activity,
                                                        String fields, Form layoutElement) {

        ArrayList<Object> fieldList = XmwUtils.splitString(fields, "$");
        HashMap<String, String> searchValues = new HashMap<String, String>();
        for (String field : (ArrayList<String>) (ArrayList) fieldList) {
            FormElement element = (FormElement) layoutElement.getElements()
                    .get(field);
            DrateTorPostUtil formPostCollector = new DrateTorPostUtil();
            String[] value = formPostCollector.readElementValue(activity,
                    element, container, false);
            searchValues.put(field, value[0]);
        }
        return searchValues;
    }

    /**
     * Adds a header row (horizontal true) with labels and a plus button, or a data row (horizontal
     * false) with one cell per table field and a minus button.
     */
    public void addTableRow(final XMWActivity activity,
                            final XMWTableLayout table, final ArrayList<String> keyList,
                            final ArrayList<FormElement> elementList, boolean horizontal,
                            final Form layoutElement, final HashMap<String, String> menuData,
                            boolean addRow, final DrateTorPost post) {
        final XMWTableRow row = new XMWTableRow(activity);
        // rowCounter is advanced only when addRow is true: each row created from the plus button
        // gets the next number and a row marker in the post; the header row writes none.
        if (addRow) {
            this.rowCounter++;
        }
        // counter is captured for the minus button so it removes this row's values even after
        // rowCounter moves on.
        final int counter = this.rowCounter;
        if (addRow) {

            post.getPostData().put(
                    layoutElement.getTableName() + ":" + counter,
                    "row added");
            post.getDisplayData().put(
                    layoutElement.getTableName() + ":" + counter,
                    "row added" + " For Display");
            // The table-name entry holds the latest row number, not a row count: starting from 1,
            // three added rows leave 4 here.
            post.getPostData().put(layoutElement.getTableName(),
                    new Integer(counter));
            post.getDisplayData().put(layoutElement.getTableName(),
                    new Integer(counter));
            row.setTag("" + this.rowCounter);

        }
        TableRow.LayoutParams cellLayout = new TableRow.LayoutParams(0,
                TableLayout.LayoutParams.MATCH_PARENT, (float) 2);
        cellLayout.bottomMargin = 1;
        TableRow.LayoutParams buttonLayout = new TableRow.LayoutParams(0,
                TableLayout.LayoutParams.MATCH_PARENT, (float) 1);
        buttonLayout.bottomMargin = 1;
        // Cell i takes its tag from keyList and its widget type from elementList, so both lists
        // must name the same fields in the same order.
        for (int i = 0; i < keyList.size(); i++) {
            if (horizontal) {
                TextView tempLabel = new XMWLabel(activity);
                tempLabel.setTextColor(activity.getResources().getColor(
                        R.color.header_body_color));
                tempLabel.setMaxLines(3);
                tempLabel.setGravity(17);
                String label = elementList.get(i).getDisplayText();
                tempLabel.setText(label);
                row.setBackgroundResource(R.color.header_bg_color);
                tempLabel.setLayoutParams(cellLayout);
                row.addView(tempLabel);

            } else {
                String defaultValue = "";
                if (menuData != null) {
                    try {

                        // For search cells the default comes from the search-text entry instead of
                        // the field's own key; the plus button passes null menuData, so its rows
                        // start with empty defaults.
                        defaultValue = menuData.get(keyList.get(i));
                        if (elementList.get(i).getElementType().toString()
                                .equals("SEARCH_FIELD")) {
                            defaultValue = menuData
                                    .get(ProductSearchDialog.searchTextKey);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    defaultValue = "";
                }

                // Cell tags join the field key and row number, e.g. QUANT:3 for row 3; these are
                // the keys removeRowValues deletes.
                addRowElement(row, elementList.get(i), activity, cellLayout,
                        elementList, layoutElement, keyList.get(i) + ":"
                                + rowCounter, keyList, defaultValue,
                        post);

            }

        }
        final int rowNumber = counter;
        // The header row ends with a plus button that adds a data row; data rows end with a minus
        // button that removes themselves.
        if (horizontal) {
            final Button addButton = new Button(activity);
            addButton.setBackgroundResource(R.drawable.button_plus);
            addButton.setLayoutParams(buttonLayout);
            row.addView(addButton);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTableRow(activity, table, keyList, elementList, false,
                            layoutElement, null, true, post);

                }
            });

        } else {

            Button minnusButton = new Button(activity);
            minnusButton.setBackgroundResource(R.drawable.button_minus);
            minnusButton.setLayoutParams(buttonLayout);
            row.addView(minnusButton);
            minnusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The view is removed before its values, so a failure in removeRowValues
                        // still leaves the row off the screen.
                        table.removeView(row);

                        removeRowValues(post, menuData, layoutElement,
                                rowNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        table.addView(row);
    }

    /**
     * Each call replaces the shared textWatcher field with a watcher bound to the key given here;
     * drawComponent clears the field for every component.
     */
    public void createTextWatcher(final XMWActivity activity,
                                  final Form layoutElement, final XMWLinearLayout container,
                                  final String key) {
        // Each call replaces the shared textWatcher field, which drawComponent clears for every
        // component. The watcher is bound to the key given here.
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The guard stops re-entry: s.clear() and setFieldText change text, which fires
                // afterTextChanged again on this or another watcher from this renderer, and those
                // nested calls return at once.
                if (!watcherBusy) {

                    watcherBusy = true;

                    FormCalculator calculator = new FormCalculator();
                    // Event detail is read again on every change from the element under key;
                    // EVENT_ACTION holds a $-separated formula and REFRESH_FIELD names where the
                    // result goes.
                    String eventDetails = ((FormElement) layoutElement
                            .getElements().get(key)).getEventDetail();
                    String formula = XmwUtils.extractValue(eventDetails,
                            "EVENT_ACTION");
                    ArrayList<Object> formulaVariables = null;

                    formulaVariables = XmwUtils.splitString(formula, "$");

                    // The evaluator reads field values from container and returns either the value
                    // to write or FALSE.
                    String fieldName = calculator.evaluateFormExpression(
                            formulaVariables, container);
                    String refreshFrom = XmwUtils.extractValue(eventDetails,
                            "REFRESH_FIELD");

                    // handling dynamic validation with field values
                    if (!fieldName.equals("FALSE")) {
                        // A non-FALSE result is written into the field named by REFRESH_FIELD.
                        calculator.setFieldText(refreshFrom, container,
                                fieldName);
                    } else {
                        if (fieldName.equals("FALSE")) {

                            // On FALSE, the message is the text after the 12-character
                            // ALERT_WINODW marker plus one more character, e.g. "ALERT_WINODW:Too
                            // high" yields "Too high".
                            fieldName = refreshFrom.substring(refreshFrom
                                    .indexOf("ALERT_WINODW") + 13);
                            boolean showLogoutBut = false;
                            boolean callOnDismissLister = false;
                            ClientConstants.XMW_UTIL.showCopyableDialog(
                                    activity, fieldName, showLogoutBut,
                                    callOnDismissLister, null);

                            // Clearing the edited text removes the input that failed the check;
                            // the busy flag keeps this change from running the watcher again.
                            s.clear();
                        }

                    }
                    watcherBusy = false;
                }

            }
        };
    }
}
