package app.util;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norbetix.xmw.clientStruct.LoginResponse;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.polycab.employee.R;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.ui.util.ViewUtils;

/**
 * Static helpers of the screens: dates for the report requests (dd/MM/yyyy; a financial year
 * runs from 1 April), number formats of the dashboard, progress dialogs, fragments, images and
 * the keyboard.
 */
public class AppUtils {

	private static final String TAG = "AppUtils";

	// ---------------------------------------------------------------- dates

	/**
	 * Today as dd/MM/yyyy.
	 */
	public static String getCurrentDate() {
		return ViewUtils.getCurrentDate();
	}

	/**
	 * Current month as two digits, "01" to "12".
	 */
	public static String getCurrentMonth() {
		return new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());
	}

	/**
	 * Current year as four digits.
	 */
	public static String getCurrentYear() {
		return ViewUtils.getCurrentYear();
	}

	/**
	 * Time of day as HH:mm:ss.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * Yesterday as dd/MM/yyyy.
	 */
	public static String getYesterdayDate() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * First day of the previous month as dd/MM/yyyy, the start of last month's MTD.
	 */
	public static String getFirstDayOfPreviousMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, -1);
		return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * Today's date one month back as dd/MM/yyyy, the end of last month's MTD. On the 31st of a
	 * month after a 30-day month this gives the 30th.
	 */
	public static String getPreviousMonthDate() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * Financial year shown by the sales comparison, as "yyyy-yyyy". No other year can be chosen,
	 * so it is the current financial year.
	 */
	public static String getSelectedFinancialYear() {
		return ViewUtils.getFinancialYear();
	}

	/**
	 * dd/MM/yyyy as "dd MMM yy", e.g. "01/04/2023" gives "01 Apr 23"; other text is returned as
	 * it is.
	 */
	public static String formatDateShort(String date) {
		try {
			Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(date);
			return new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(d);
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * Milliseconds since the epoch as "dd MMM yyyy, hh:mm a".
	 */
	public static String formatTimestamp(long millis) {
		return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(millis));
	}

	// ---------------------------------------------------------------- numbers

	/**
	 * Amount with thousands separators and two decimals, e.g. "1234.5" gives "1,234.50". Text
	 * that is not a number is returned as it is.
	 */
	public static String formatGroupedNumber(String value) {
		try {
			return new DecimalFormat("#,##0.00").format(Double.parseDouble(value));
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Rounds half up to one decimal and writes the result without exponent, e.g. "1.23456E5"
	 * gives "123456.0".
	 */
	public static String roundToOneDecimal(String value) {
		return new BigDecimal(value.trim()).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Registers the receiver for this app's own broadcasts: from API 33 as not exported, so no
	 * other app's broadcast reaches it; before that, as the platform then allowed.
	 */
	public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Compares two report cells as numbers when both parse as numbers, else as strings, so "9"
	 * sorts before "100".
	 */
	public static int compareNumbersOrText(String first, String second) {
		try {
			return Double.compare(Double.parseDouble(first.trim()), Double.parseDouble(second.trim()));
		} catch (NumberFormatException e) {
			return first.compareTo(second);
		}
	}

	/**
	 * Every number in the text, in order. Commas between digits are group separators, so
	 * "limit 1,50,000.00" gives 150000.0.
	 */
	public static List<Double> extractNumbers(String text) {
		List<Double> numbers = new ArrayList<Double>();
		if (text == null)
			return numbers;
		Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(text.replaceAll("(?<=\\d),(?=\\d)", ""));
		while (m.find()) {
			numbers.add(Double.valueOf(m.group()));
		}
		return numbers;
	}

	/**
	 * Colours of the pie slices of the dashboard charts, by slice index 0 to 4.
	 */
	public static HashMap<Integer, String> getStatusColorMap() {
		HashMap<Integer, String> colors = new HashMap<Integer, String>();
		colors.put(0, "#2E7D32");
		colors.put(1, "#1565C0");
		colors.put(2, "#EF6C00");
		colors.put(3, "#6A1B9A");
		colors.put(4, "#C62828");
		return colors;
	}

	// ---------------------------------------------------------------- login data

	/**
	 * Role names of LEVEL_WISE_ROLES in the user dashboard data of the login response, in order;
	 * empty when there are none.
	 */
	public static ArrayList<String> getLevelWiseRoles() {
		ArrayList<String> roles = new ArrayList<String>();
		LoginResponse res = ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_LOGIN_RESPONSE();
		if (res == null || res.getUserDashboardData() == null)
			return roles;
		ArrayList<?> arr = (ArrayList<?>) res.getUserDashboardData().get("LEVEL_WISE_ROLES");
		if (arr != null) {
			for (Object role : arr) {
				if (role instanceof JSONObject)
					roles.add(((JSONObject) role).optString("rolename"));
			}
		}
		return roles;
	}

	/**
	 * Whether items of the business vertical (the part after '-' of the vertical's name) are
	 * sold in packs. Every vertical is; items that carry no pack size are skipped by the callers.
	 */
	public static boolean isPackSizeFeatureVertical(String vertical) {
		return vertical != null && vertical.length() > 0;
	}

	/**
	 * Single-entry list holding the placeholder label, the values of a dropdown before its
	 * options are loaded.
	 */
	public static String[] asSingleArray(String key, String label) {
		return new String[]{label};
	}

	/**
	 * Single-entry list holding the placeholder label, the display texts of a dropdown before its
	 * options are loaded.
	 */
	public static String[] asSingletonArray(String key, String label) {
		return new String[]{label};
	}

	// ---------------------------------------------------------------- dialogs

	public static XMWProgressDialog showProgressDialog(XMWActivity activity) {
		XMWProgressDialog dialog = new XMWProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void dismissProgressDialog(XMWProgressDialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Explains an order held by the credit check. The four numbers are those of the server's
	 * message: credit limit, exposure, order value and the amount by which the limit is exceeded.
	 */
	public static void showCreditLimitDialog(XMWActivity activity, List<Double> values) {
		String[] labels = {"Credit Limit", "Current Exposure", "Order Value", "Exceeded By"};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size() && i < labels.length; i++) {
			if (i > 0)
				sb.append("\n");
			sb.append(labels[i]).append(" : ").append(activity.getResources().getString(R.string.rs))
					.append(formatGroupedNumber(String.valueOf(values.get(i))));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Credit Limit Exceeded");
		builder.setMessage(sb.toString());
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void cancelNotification(XMWActivity activity, int id) {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			nm.cancel(id);
	}

	// ---------------------------------------------------------------- fragments

	/**
	 * Shows the fragment in the detail container in place of the current one, on the back stack
	 * under the tag.
	 */
	public static void openFragment(XMWActivity activity, Fragment fragment, String tag) {
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
				.replace(R.id.menu_detail_container, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}

	/**
	 * Takes the fragment with this tag off the screen. One put on the back stack under its tag
	 * leaves with its entry (and the entries above it), so that Back shows what it covered.
	 */
	public static void removeFragmentByTag(XMWActivity activity, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++)
			if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
				fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return;
			}
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null)
			fm.beginTransaction().remove(fragment).commit();
	}

	/**
	 * Leaves the screen on top of the back stack, if there is one.
	 */
	public static void popBackStackIfNeeded(XMWActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0)
			fm.popBackStack();
	}

	// ---------------------------------------------------------------- views and keyboard

	/**
	 * Places the cursor after the text and gives the field the focus.
	 */
	public static void focusAtEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
		editText.requestFocus();
	}

	/**
	 * The view's bounds in screen coordinates.
	 */
	public static Rect getScreenRect(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	/**
	 * Puts the soft keyboard away once the typed input is being sent.
	 */
	public static void showKeyboard(XMWActivity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Sizes the image view to the screen width, keeping the bitmap's aspect ratio.
	 */
	public static void scaleImageView(XMWActivity activity, Bitmap bitmap, ImageView imageView) {
		if (bitmap == null || imageView == null || bitmap.getWidth() == 0)
			return;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = width * bitmap.getHeight() / bitmap.getWidth();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		imageView.setLayoutParams(params);
	}

	public static String getAppVersionName(XMWActivity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- images

	/**
	 * New file for a camera picture: IMG_yyyyMMdd_HHmmss.jpg in the pictures folder. Only type 1
	 * (image) is supported; other types, or a folder that cannot be made, give null.
	 */
	public static File createImageFile(int type) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hello Camera");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.e(TAG, "Failed to create " + mediaStorageDir.getPath());
				return null;
			}
		}
		if (type != 1)
			return null;
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	}

	/**
	 * content:// URI of the file through the app's FileProvider ("<package>.provider").
	 */
	public static Uri getFileUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
	}

	public static Bitmap rotateBitmapBy(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Turns the picture upright as its EXIF orientation asks.
	 */
	public static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotateBitmapBy(bitmap, 90f);
			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotateBitmapBy(bitmap, 180f);
			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotateBitmapBy(bitmap, 270f);
			default:
				return bitmap;
		}
	}
}
