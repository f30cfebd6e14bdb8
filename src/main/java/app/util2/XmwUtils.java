package app.util2;

import android.content.Context;
import android.graphics.Typeface;

import com.norbetix.xmw.customcomponents.XMWActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ui.util.ViewUtils;

/**
 * App-wide helpers (ClientConstants.XMW_UTIL). Everything of ViewUtils is inherited; the members
 * here are the names the screens use for the sales comparison dates, the menu ids and the
 * message dialogs. Dates are dd/MM/yyyy and a financial year starts on 1 April.
 */
public class XmwUtils extends ViewUtils {

    public XmwUtils() {
    }

    /**
     * Financial year as "yyyy-yyyy", e.g. "2023-2024" from April 2023 to March 2024.
     */
    public static String getCurrentFinancialYear() {
        return getFinancialYear();
    }

    public static String getTodayDate() {
        return getCurrentDate();
    }

    /**
     * First day of the current month.
     */
    public static String getCurrentMtdStartDate() {
        return getFirstDayOfMonth();
    }

    /**
     * 1 April that opened the current financial year.
     */
    public static String getCurrentYtdStartDate() {
        return getFiscalYearStartDateCurrent();
    }

    /**
     * First day of the current month, one year back.
     */
    public static String getLastYearMtdStartDate() {
        return getFirstDayOfMonthLastYear();
    }

    /**
     * Today, one year back.
     */
    public static String getLastYearMtdEndDate() {
        return formatDateYearAgo();
    }

    /**
     * 1 April that opened the previous financial year.
     */
    public static String getLastYearYtdStartDate() {
        return getFiscalYearStartDate();
    }

    /**
     * Today, one year back, the end of the last year's YTD range.
     */
    public static String getLastYearYtdEndDate() {
        return formatDateOneYearBack();
    }

    /**
     * Same fonts as getRobotoTypeface: 0 thin, 1 condensed bold, 2 light, 3 regular.
     */
    public static Typeface getTypeface(Context context, int type) {
        return getRobotoTypeface(context, type);
    }

    /**
     * Ids of the top-level menus, ordered as sortMapKeys orders them (type 1: numerically).
     * Child menus sit inside each entry's CHILD_MENU_DETAIL, so every key here is a parent.
     */
    public ArrayList<?> getParentMenuIds(HashMap<?, ?> menuDetail, int type) {
        return sortMapKeys(menuDetail, type);
    }

    /**
     * Keys of the map ordered as sortMapKeys orders them (type 1: numerically, 2: as text).
     */
    public ArrayList<?> getSortedKeys(HashMap<?, ?> map, int type) {
        return sortMapKeys(map, type);
    }

    /**
     * Called at login with the user dashboard data. The dashboard screens read that data from
     * the login response themselves, so nothing is kept here.
     */
    public void populateDashboard(HashMap<?, ?> dashboardData, int type) {
    }

    /**
     * OK-only alert that stays on the screen.
     */
    public void showAlert(XMWActivity activity, String message) {
        showAlertDialog(activity, message, null, false);
    }

    /**
     * Short toast.
     */
    public void showMessage(XMWActivity activity, String message) {
        showToast(activity, message);
    }

    /**
     * OK-only dialog that stays on the screen.
     */
    public void showMessage(String message, XMWActivity activity) {
        showInfoDialog(message, activity);
    }

    /**
     * As showCopyableDialog.
     */
    public void showMessage(XMWActivity activity, String message, boolean finishOnOk, boolean isCopy, String title) {
        showCopyableDialog(activity, message, finishOnOk, isCopy, title);
    }

    /**
     * As showCopyableDialog.
     */
    public void showMessageDialog(XMWActivity activity, String message, boolean finishOnOk, boolean isCopy, String title) {
        showCopyableDialog(activity, message, finishOnOk, isCopy, title);
    }

    /**
     * Yes/No dialog; action as in showConfirmDialog ("logout", "onback" or anything else).
     */
    public void showMessageDialog(String message, XMWActivity activity, String action) {
        showConfirmDialog(message, activity, action);
    }

    /**
     * Result of a submit; the message can be copied, and OK leaves the screen when finishOnOk.
     */
    public void showSubmitMessage(XMWActivity activity, String message, boolean finishOnOk, boolean isCopy, String title) {
        showCopyableDialog(activity, message, finishOnOk, isCopy, title);
    }

    /**
     * Titled OK dialog; with logout true OK clears the stored login and opens the login screen
     * (used after a successful password change).
     */
    public void showResultDialog(XMWActivity activity, String message, String title, boolean logout) {
        showAlertDialog(activity, message, title, logout);
    }

    /**
     * Server message when the customer is blocked for overdues; the screen stays open.
     */
    public void showOverdueBlockMessage(String message, XMWActivity activity) {
        showInfoDialog(message, activity);
    }

    /**
     * Server message when the available credit limit blocks the order; the screen stays open.
     */
    public void showAvailableLimitBlockMessage(String message, XMWActivity activity) {
        showInfoDialog(message, activity);
    }

    public void showOverdueBlockAlert(String message, XMWActivity activity) {
        showInfoDialog(message, activity);
    }

    public void showLimitBlockAlert(String message, XMWActivity activity) {
        showInfoDialog(message, activity);
    }
}
