/*
 * Provides helpers used by the app's screens. Date helpers return dd/MM/yyyy strings and
 * fiscal-year values, and each one reads Calendar.getInstance() again, so two calls made across
 * midnight or a year change can disagree. Parsers turn '$'-separated key/value text into maps or
 * single values. Bubble sorts order parallel lists and map keys. Other helpers cover color and
 * typeface lookup and a device identifier with fallbacks. Most helpers are static and share only
 * the month-name table. The dialog helpers are instance methods, and their logout paths write the
 * "LoginDetail" preferences and open LoginActivity.
 */
package app.core.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.fragments.DashBoardSingleton;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.polycab.employee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

import app.util.PreferenceStore;

public class ViewUtils {

    /**
     * Indexed directly by Calendar.MONTH, which is zero-based, so month 0 maps to "January" and
     * month 11 to "December".
     */
    static String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Ascending bubble sort on the integer value of each entry in values, applying every swap to
     * keys as well so each key stays paired with its value. For example, keys [a, b] with values
     * ["5", "2"] become [b, a] and ["2", "5"]. Equal values are never swapped, so ties keep their
     * order. Each value must parse as an int, and elements are cast to String.
     */
    public static void sortByNumericKey(ArrayList keys, ArrayList values) {

        for (int i = 0; i < values.size(); i++) {
            for (int j = 0; j < values.size() - i - 1; j++) {
                int val1 = Integer.parseInt(values.get(j).toString());
                int val2 = Integer.parseInt(values.get(j + 1).toString());
                if (val1 > val2) {
                    String temp = (String) keys.get(j);
                    keys.set(j, keys.get(j + 1));
                    keys.set(j + 1, temp);

                    String tempMount = (String) values.get(j);
                    values.set(j, values.get(j + 1));
                    values.set(j + 1, tempMount);
                }
            }
        }
    }

    /**
     * Subtracts one calendar year from now and formats the result. If today is 29 February,
     * Calendar clamps the result to 28 February of the previous year.
     */
    public static String formatDateYearAgo() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.add(Calendar.YEAR, -1);
        return format.format(currentDateTime.getTime());
    }

    /**
     * Computes exactly what formatDateYearAgo computes: today's date one year earlier, in
     * dd/MM/yyyy.
     */
    public static String formatDateOneYearBack() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.add(Calendar.YEAR, -1);
        return format.format(currentDateTime.getTime());
    }

    /**
     * Splits on each literal occurrence of delimiter, with no regex, and keeps empty pieces. For
     * example, "a,,b" with "," gives [a, "", b], and a trailing delimiter adds a final empty
     * piece. An empty input returns an empty list rather than a list holding one empty string.
     */
    public static ArrayList<Object> splitString(String str,String delimiter){
        ArrayList arr = new ArrayList();
        if(str.equals(""))
            return arr;
        while (str.indexOf(delimiter) != (-1)) {
            int index = str.indexOf(delimiter);
            arr.add(str.substring(0,str.indexOf(delimiter)));
            // Drops the piece just added plus the delimiter itself, so the next search starts
            // after it.
            str = str.substring(index + delimiter.length());
        }
        arr.add(str);
        return arr;
    }

    /**
     * A null or zero-length array yields an empty JSONArray rather than null.
     */
    public static JSONArray toJsonArray(String[] values) {
        JSONArray jsonArray = new JSONArray();
        if(values!=null && values.length>0)
        for(String v : values ) {
            jsonArray.put(v);
        }
        return jsonArray;

    }

    /**
     * The financial year runs April to March. Calendar.MONTH values 0 to 2 (January to March)
     * belong to the year that began the previous April. In year Y, February gives "(Y-1)-Y" and
     * May gives "Y-(Y+1)".
     */
    public static String getFinancialYear() {
        Calendar current = Calendar.getInstance();
        int currentYear = current.get(Calendar.YEAR);
        int currentMonth = current.get(Calendar.MONTH);
        if (currentMonth >= 0 && currentMonth < 3) {
            return (currentYear - 1) + "-" + currentYear;
        } else {
            return currentYear + "-" + (currentYear + 1);
        }
    }

    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        String date = sdf.format(c.getTime());
        return date;
    }

    /**
     * Uses the system display density and truncates the result. 10 dp at density 1.5 gives 15 px,
     * and 3 dp at density 1.5 gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (dp * density);
        return px;
    }

    public static String getFirstDayOfMonthLastYear(){
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar currentDateTime = Calendar.getInstance();
        // The day is set to 1 before the year is subtracted, so the result is the first of the
        // current month in the previous year.
        currentDateTime.set(Calendar.DAY_OF_MONTH, 1);
        currentDateTime.add(Calendar.YEAR, -1);
        return format.format(currentDateTime.getTime());
    }

    /**
     * Returns the start of the fiscal year before the current one, because getPreviousYear() is
     * already the current year minus one. In year Y, a date in June gives 01/04/(Y-1), and a date
     * in February gives 01/04/(Y-2).
     */
    public static String getFiscalYearStartDate() {
        Calendar cal = Calendar.getInstance();
        StringBuffer date = new StringBuffer();
        // Calendar.MONTH is zero-based, so adding 1 and testing below 4 selects January, February
        // and March.
        if (cal.get(Calendar.MONTH) + 1 < 4) {
            date.append("01").append("/").append("04").append("/").append(getPreviousYear() - 1);
        } else {
            date.append("01").append("/").append("04").append("/").append(getPreviousYear());
        }
        return date.toString();
    }


    public static String getFirstDayOfMonth(){
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.set(Calendar.DAY_OF_MONTH, 1);
        return format.format(currentDateTime.getTime());
    }

    /**
     * Returns the start of the current fiscal year. In year Y, a date in January to March gives
     * 01/04/(Y-1), and any later month gives 01/04/Y.
     */
    public static String getFiscalYearStartDateCurrent() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        StringBuffer date = new StringBuffer();
        if (cal.get(Calendar.MONTH) + 1 < 4) {
            date.append("01").append("/").append("04").append("/").append(getPreviousYear());
        } else {
            date.append("01").append("/").append("04").append("/").append(year);
        }
        return date.toString();
    }

    /**
     * Builds a drawable that is black while pressed and the normal color otherwise. The pressed
     * state must be added first, because StateListDrawable uses the first matching entry and the
     * empty state set matches every state.
     */
    public static StateListDrawable getColorSelector(Context context,String pColor)
    {
        String strNormalColor=null;
        StateListDrawable drawable = null;

        drawable=new StateListDrawable();
        drawable.addState(new int [] { android.R.attr.state_pressed },new ColorDrawable(Color.BLACK));
        if(pColor==null)
        {
            strNormalColor=context.getResources().getString(R.string.lite_bg_color);

            // For the resource color, a value shorter than nine characters is taken as "#RRGGBB"
            // and its '#' is replaced by "#ff", which adds an opaque alpha.
            if(strNormalColor.length()<9)
                strNormalColor="#ff" + strNormalColor.substring(1);
            drawable.addState(new int [] {},new ColorDrawable(Color.parseColor(strNormalColor)));
        }
        else
        {
            strNormalColor=pColor;
            // A caller color is expected without '#'. Six digits such as "336699" become
            // "#ff336699", which is opaque.
            if(strNormalColor.length()<8)
                strNormalColor="#ff" + strNormalColor;
            drawable.addState(new int [] {},new ColorDrawable(Color.parseColor(strNormalColor)));

        }
        return drawable;
    }

    /**
     * Always returns the English name, whatever the device locale.
     */
    public static String getCurrentMonthName() {
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);
        return monthNames[currentMonth];
    }

    public static String getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        return currentYear + "";
    }

    // parses "key:[value]$key:[value]..." into a map
    public static HashMap parseKeyValueMap(String keyValue) {
        // Each pass takes the key before ":[" and the value between the first '[' and the first
        // ']' of the remaining text, then skips past that ']' and one optional '$'. For example,
        // "a:[1]$b:[2]" gives {a=1, b=2}. Trailing text with no ":[" is ignored. Input missing its
        // ']' throws inside the try, so the map holds only the entries parsed before the error. A
        // null input gives an empty map.
        HashMap retMap = new HashMap();
        try {
            String strTemp = keyValue;
            String key, value;
            while (strTemp.length() > 0) {
                int index = strTemp.indexOf(":[");
                if (index < 0)
                    break;
                key = strTemp.substring(0, index);
                value = strTemp.substring(strTemp.indexOf("[") + 1, strTemp.indexOf("]"));
                strTemp = strTemp.substring(strTemp.indexOf("]") + 1);
                if (strTemp.startsWith("$"))
                    strTemp = strTemp.substring(1);
                retMap.put(key, value);
            }
        } catch (Exception e) {
            System.out.println("Got Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return retMap;
    }


    /**
     * Types 0 to 3 select the thin, condensed bold, light and regular asset fonts. Any other value
     * returns null. Each call loads a new Typeface from assets.
     */
    public static Typeface getRobotoTypeface(Context mContext, int mType) {

        if (mType == 0)
            return Typeface.createFromAsset(mContext.getAssets(), "RobotoThin.ttf");
        else if (mType == 1)
            return Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensedBold.ttf");
        else if (mType == 2)
            return Typeface.createFromAsset(mContext.getAssets(), "RobotoLight.ttf");
        else if (mType == 3)
            return Typeface.createFromAsset(mContext.getAssets(), "RobotoRegular.ttf");

        return null;
    }

    /**
     * Copies the keys in the HashMap's iteration order, which is not specified. Callers that need
     * an order sort the result, as sortMapKeys does.
     */
    public static ArrayList<Object> getKeyList(HashMap<?, ?> hashtable) {
        ArrayList<Object> arrayList = new ArrayList<Object>();
        Set hashtableKey = hashtable.keySet();
        Iterator iterator = hashtableKey.iterator();
        Object key;
        while (iterator.hasNext()) {
            key = iterator.next();
            arrayList.add(key);
        }

        return arrayList;
    }

    /**
     * Returns the current year minus one. Both fiscal-start helpers build their year from this
     * value.
     */
    private static int getPreviousYear() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);
        int year = cal.get(Calendar.YEAR);
        return year;
    }

    /**
     * Returns "" when the key is absent or maps to null. A value that is not a String throws
     * ClassCastException at the cast.
     */
    public static String getMapValue(HashMap map, String key) {
        String value = "";
        if (map.get(key) != null)
            value = (String) map.get(key);

        return value;
    }

    public static String extractValue(String t, String k) {
        String v = "";
        // Prefixing t with "$" lets the first key match like every later one and stops partial
        // matches. For example, looking up "b" in "ab:[1]" searches "$ab:[1]" for "$b:[", finds
        // nothing, and returns "". The match index p in the prefixed text equals the key's start
        // in t, so p + k.length() + 2 skips the key and ":[".
        int p = ("$" + t).indexOf("$" + k + ":[");
        if (p >= 0) {
            // Returns "" when k does not occur as a key. The value ends at the first ']' after "k:[". For
            // example, "a:[1]$b:[2]" with "b" gives "2".
            t = t.substring(p + k.length() + 2);
            v = t.substring(0, t.indexOf("]"));
        }
        return v;

    }

    /**
     * Tries three sources in order: the telephony device id, then ANDROID_ID, then the Wi-Fi
     * adapter's MAC address. Any exception from the telephony call, for example a missing
     * permission, is treated as no id. The result can still be null or empty if every source
     * fails.
     */
    public static String getDeviceId(Context pContext) {
        String strDevUniqueID = "";
        TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                strDevUniqueID = tm.getDeviceId();
            } catch (Exception e) {
                strDevUniqueID = "";
            }
        }
        if (strDevUniqueID == null || strDevUniqueID.equals("")) {
            strDevUniqueID = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (strDevUniqueID == null || strDevUniqueID.equals("")) {
                WifiManager wifiMan = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    WifiInfo wifiInf = wifiMan.getConnectionInfo();
                    strDevUniqueID = wifiInf.getMacAddress();
                }
            }
        }
        return strDevUniqueID;
    }

    // parses "key:value$key$..." into a map; a lone key maps to itself
    public static HashMap parseToMap(String input) {
        HashMap retMap = new HashMap();
        try {
            String[] list = input.split("\\$");
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    String prop = list[i];
                    String[] values = prop.split(":");
                    if (values != null) {
                        if (values.length == 1)
                            retMap.put(values[0], values[0]);
                        else if (values.length == 2)
                            retMap.put(values[0], values[1]);
                    } else {
                        retMap.put(prop, prop);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Got Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return retMap;
    }

    //show small toast to the user.
    public void showToast(Context pContext, String pMessage) {

        // Shows the message for Toast.LENGTH_SHORT through XMWToast.
        XMWToast.makeText(pContext, pMessage, Toast.LENGTH_SHORT).show();
    }

    //to sort hashtable keys
    public ArrayList<?> sortMapKeys(HashMap<?, ?> hashTable, int typeoccurance) {
        System.out.println("XmwUtils: hashTable size: " + hashTable.size());
        ArrayList<Object> arrayList = getKeyList(hashTable);
        System.out.println("XmwUtils: arrayList size: " + arrayList.size());
        boolean swapped = false;
        for (int i = 0; i < arrayList.size(); i++) {
            for (int j = 0; j < arrayList.size() - i - 1; j++) {
                if (typeoccurance == 1) {
                    if (arrayList.get(j) instanceof Integer
                            && arrayList.get(j + 1) instanceof Integer) {
                        swapped = ((Integer) arrayList.get(j)).intValue() > ((Integer) arrayList
                                .get(j + 1)).intValue();
                    } else if (arrayList.get(j) instanceof String) {
                        int val1 = Integer.parseInt((String) arrayList.get(j));
                        int val2 = Integer.parseInt((String) arrayList
                                .get(j + 1));
                        swapped = val1 > val2;
                    }
                } else if (typeoccurance == 2) {
                    int val1 = ((String) arrayList.get(j))
                            .compareTo((String) arrayList.get(j + 1));
                    swapped = val1 > 0;
                }
                if (swapped) {
                    Object temp = arrayList.get(j);
                    arrayList.set(j, arrayList.get(j + 1));
                    arrayList.set(j + 1, temp);
                }
            }
        }
        return arrayList;
    }


    /*
     * get the text color based on input color r = red, g = green, b = blue
     */
    public String getContrastColor(String strHexDec) {
        String strRet = "#FFFFFF";
        int r, g, b;
        r = Integer.parseInt(strHexDec.substring(0, 2), 16); // hexToR
        g = Integer.parseInt(strHexDec.substring(2, 4), 16); // hexToG
        b = Integer.parseInt(strHexDec.substring(4, 6), 16); // hexToB
        int gcolor = ((r * 299) + (g * 587) + (b * 114)) / 1000;
        if (gcolor >= 128) {
            strRet = "#000000";
        }
        return strRet;
    }

    //show an alert with only ok buttons.
    public void showAlertDialog(final Activity activity, String pMessage,
                                String title, final boolean logout) {
        // The dialog cannot be cancelled, so it closes only through its single OK button, which is
        // placed in the negative-button slot.
        AlertDialog xmwAlert = new XMWDialog(activity);
        if (title != null) {
            xmwAlert.setTitle(title);
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (logout) {
                    // For a logout, clears the stored password, resets Last_Login and Keep_Signin,
                    // and turns off auto-login. It then opens LoginActivity and finishes this
                    // activity. commit() writes synchronously, so these values are stored before
                    // navigation.
                    SharedPreferences prefs = activity.getSharedPreferences("LoginDetail", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("pwd", "");
                    ed.putString("Last_Login", "00");
                    ed.putString("Keep_Signin", "NO");
                    ed.commit();
                    PreferenceStore.getInstance().saveAutoLogin(activity, false);
                    Intent i = new Intent(activity, LoginActivity.class);
                    activity.startActivity(i);
                    activity.finish();
                }
            }
        };

        DialogInterface.OnClickListener getlistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        xmwAlert.setMessage(pMessage);
        xmwAlert.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.ok), listener);

        xmwAlert.setCancelable(false);
        xmwAlert.show();
    }

    //this will show an alert dialog and copy functionality to copy text to clipboard directly.
    public void showCopyableDialog(final Activity activity, final String pMessage, final boolean finishOnOk, boolean isCopy, String title) {
        // The dialog is made non-cancellable only when the copy button is shown. Otherwise back or
        // an outside tap closes it without running either listener, so finishOnOk has no effect on
        // that path.
        AlertDialog xmwAlert = new XMWDialog(activity);

        if (title != null) {
            xmwAlert.setTitle(title);
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnOk) {
                    activity.onBackPressed();
                }

            }
        };

        DialogInterface.OnClickListener getlistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the android.text ClipboardManager to place the full message on the
                // clipboard, then echoes it in a toast before the optional back navigation.
                ClipboardManager myClip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                myClip.setText(pMessage);
                showToast(activity, pMessage);
                if (finishOnOk) {
                    activity.onBackPressed();
                }
            }
        };

        xmwAlert.setMessage(pMessage);
        xmwAlert.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.ok), listener);
        if (isCopy) {
            xmwAlert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.copy), getlistener);
            xmwAlert.setCancelable(false);
        }

        xmwAlert.show();
    }

    /**
     * The dialog can't be cancelled. OK dismisses it and then runs the activity's back handling,
     * which usually leaves the screen.
     */
    public void showOkDialog(String message, final XMWActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alert = builder.create();
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.onBackPressed();
            }
        });

        builder.show();
    }

    public void showConfirmDialog(String message, final XMWActivity activity, final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alert = builder.create();
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The preferences are opened for every action, but they are written only in the
                // logout branch.
                SharedPreferences prefs = activity.getSharedPreferences("LoginDetail", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();

                // "logout" clears credentials and the session and then opens login. "logout" and
                // "onback" clear the cached dashboard data. Any other action only calls
                // onBackPressed, and the return skips finish().
                if (action.equals("logout")) {
                    ed.putString("pwd", "");
                    ed.putString("Last_Login", "00");
                    ed.putString("Keep_Signin", "NO");
                    ed.commit();
                    ((PreferenceStore) null).getInstance().clearSession(AppController.getAppContext());
                    PreferenceStore.getInstance().saveAutoLogin(activity, false);
                    Intent i = new Intent(activity, LoginActivity.class);
                    activity.startActivity(i);
                } else if (!action.equals("onback")) {
                    activity.onBackPressed();
                    return;
                }
                DashBoardSingleton.getInstance().setSalesAggregateJson(null);
                DashBoardSingleton.getInstance().setSalesBuWise(null);
                DashBoardSingleton.getInstance().setOutstandingJson(null);
                DashBoardSingleton.getInstance().setOverdueJson(null);
                // For logout, LoginActivity has already been started above, so finishing here
                // leaves the login screen in front.
                activity.finish();
            }
        });
        // "No" only dismisses the dialog. It changes no preferences, cached data or navigation.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Like showOkDialog, but OK only dismisses the dialog and does not trigger back navigation.
     */
    public void showInfoDialog(String msg, final XMWActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alert = builder.create();
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


}
