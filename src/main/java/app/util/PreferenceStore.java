/*
 * Reads and writes session values, cached JSON strings, string lists and a string map in the app's
 * default SharedPreferences, with one method per key or key pattern. Every method first fetches
 * the default preferences for the given Context into one of the fields prefs, listPrefs or
 * flagPrefs; these all refer to the same file, so keys written through one group are visible to,
 * and cleared by, the others. Writes use commit, so each save returns only after the value is
 * written. Lists and the map are turned into JSON with Gson before storing and parsed back on
 * reading, and the password passes through KeyStoreCrypto on both save and read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import app.util2.KeyStoreCrypto;

/**
 * Thin wrapper around {@link SharedPreferences} used for persisting the
 * authentication token, registry id, and other session data on-device.
 */
public class PreferenceStore {

	/**
	 * Public and non-final, so other code can read or replace it directly; it stays null until
	 * getInstance first runs.
	 */
	public static PreferenceStore instance;

	/**
	 * Handles cached from the most recent call in each group; each method overwrites its handle
	 * before using it, so no method depends on a value left behind by another call.
	 */
	SharedPreferences prefs;
	SharedPreferences listPrefs;
	SharedPreferences flagPrefs;

	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards; the
	 * instance holds no data of its own beyond the cached preference handles.
	 */
	public static PreferenceStore getInstance() {
		if (instance == null) {
			synchronized (PreferenceStore.class) {
				instance = new PreferenceStore();
			}
		}
		return instance;

	}

	/**
	 * Save the auth token.
	 */
	public void saveAuthToken(Context context, String auth_token) {
		// AUTH_TOKEN is read back by getAuthToken and removed by clearSession.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("AUTH_TOKEN", auth_token);
		editor.commit();
	}
	
	/**
	 * Stores the user's auto-login choice.
	 */
	public void saveAutoLogin(Context context, boolean flag) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("AUTO_LOGIN", flag);
		editor.commit();
	}

	/**
	 * Store the path value.
	 */
	public void savePath(Context context, String path) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("PATH", path);
		editor.commit();
	}

	/**
	 * Store the current chat thread id.
	 */
	public void saveChatThreadId(Context context, int ChatThredId) {
		Log.e("SharPrefMedi","saveChatThraedIdonPushReceived..................................."+ChatThredId);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		// Read back by getChatThreadId, which returns 0 when nothing was stored, so a stored 0
		// cannot be told apart from an unset id.
		editor.putInt("CHAT_THREAD_ID", ChatThredId);
		editor.commit();
	}

	/**
	 * Store a string value under the given key.
	 */
	public void saveKeyValue(Context context, String value, String key) {
		// Read back through getKeyValue or getFlagValue, both of which return "" for a missing
		// key.
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = flagPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Same key handling as saveKeyValue, so whichever of the two is called last for a key wins.
	 */
	public void saveKeyValueCopy(Context context, String value, String key) {
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = flagPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Cache the product-group JSON string.
	 */
	public void saveJsonGroup(Context context, String json) {
		// Read by getJsonGroup; the JSON_GROUP_Modified key below is a separate entry, so saving
		// one leaves the other unchanged.
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = flagPrefs.edit();
		editor.putString("JSON_GROUP", json);
		editor.commit();
	}
	public void saveJsonGroupModified(Context context, String json) {
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = flagPrefs.edit();
		editor.putString("JSON_GROUP_Modified", json);
		editor.commit();
	}

	/** Stores the "-New" flag for the given key. */
	public void saveNewFlag(Context context, boolean flag, String key) {
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = flagPrefs.edit();
		// The suffix keeps the flag apart from a string stored under the bare key: for key "A1"
		// the flag is saved as "A1-New" and read back by isNewFlag.
		editor.putBoolean(key + "-New", flag);
		editor.commit();
	}

	/** Stores the "-NewGroup" flag for the given key. */
	public void saveNewGroupFlag(Context context, boolean flag, String key) {
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = flagPrefs.edit();
		// Uses the "-NewGroup" suffix, so for key "A1" this writes "A1-NewGroup", a separate entry
		// from the "-New" flag.
		editor.putBoolean(key + "-NewGroup", flag);
		editor.commit();
	}

	/**
	 * Save the password, encrypted with the key store's key. If it cannot be encrypted, nothing is
	 * kept.
	 */
	public void savePassword(Context context, String pwd) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		try {
			// The secret key is fetched from KeyStoreCrypto.getOrCreateSecretKey on each save, and
			// getPassword fetches it the same way to decrypt.
			editor.putString("PASSWORD", KeyStoreCrypto.encrypt(pwd, KeyStoreCrypto.getOrCreateSecretKey()));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the old PASSWORD entry is dropped too, so a later getPassword returns ""
			// rather than an earlier password; the commit below still runs so that the removal is
			// written.
			editor.remove("PASSWORD");
		}
		editor.commit();
	}

	/**
	 * Persist the registry id.
	 */
	public void saveRegistryId(Context context, String registry) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("REGISTRY_ID", registry);
		editor.commit();
	}

	/**
	 * Store the SPA reference id.
	 */
	public void saveSpaRefId(Context context, String spaRefId) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("SpaRefId", spaRefId);
		editor.commit();
	}

	public void saveCobApprovalUrl(Context ctx, String val) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = prefs.edit();
		// String.valueOf turns a null argument into the text "null", so that text is stored rather
		// than the key being removed.
		editor.putString("COB_APPROVAL_URL", String.valueOf(val));
		editor.commit();
	}

	public void clearCobApprovalUrl(Context ctx)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefs.edit().remove("COB_APPROVAL_URL").commit();
	}

	/**
	 * Remove session-specific credentials (auth token, registry, password, count).
	 */
	public void clearSession(Context context) {

		// Each removal uses its own editor and commit, so the four keys are written one at a time;
		// other keys such as PATH, AUTO_LOGIN and CHAT_THREAD_ID are left in place.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().remove("AUTH_TOKEN").commit();
		prefs.edit().remove("REGISTRY_ID").commit();
		prefs.edit().remove("PASSWORD").commit();
		prefs.edit().remove("COUNT").commit();
	}

	public void clearListPrefs(Context context)
	{
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = listPrefs.edit();
		// Because listPrefs is the default preferences, clear removes every key in that file, not
		// only the lists, including the auth token and password.
		editor.clear();
		editor.commit();
	}

	public void removePrefKey(Context context, String key)
	{
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		listPrefs.edit().remove(key).commit();
	}

	public void clearFlagPrefs(Context context)
	{
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = flagPrefs.edit();
		// Like clearListPrefs, this empties the whole default preferences file.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Clear SPA reference id from shared preferences
	 */
	public void clearSpaRefId(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().remove("SpaRefId").commit();
	}
	

	/**
	 * Store the description list as JSON under the given key.
	 */
	public void saveDescList(Context context, ArrayList<String> strList,
			String KEY_DESC) {
		// strList must not be null, since its size is read for this log line before anything is
		// saved.
		Log.e("SharPref", "save desc list size = " + strList.size());
		Log.e("SharedPrefMedi", "saveArrayListDescItem-key_desc = " + KEY_DESC);
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		// Gson writes the list as a JSON array, so a list of "a" and "b" is stored as ["a","b"]
		// under KEY_DESC and read back by getDescList with the same key.
		String json = gson.toJson(strList);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}
	/**
	 * Stores exactly as saveDescList does, differing only in log text, so data saved by either
	 * method can be read by either list getter for the same key.
	 */
	public void saveDescRequestSendList(Context context, ArrayList<String> strList,
									String KEY_DESC) {
		Log.e("SharPref", "save desc list size = " + strList.size());
		Log.e("SharedPrefMedi", "saveArrayListDescRequestSendItem-key_desc = " + KEY_DESC);
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = gson.toJson(strList);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}

	/**
	 * Store the name list as JSON under the given key.
	 */
	public void saveNameList(Context context, ArrayList<String> strList,
			String KEY_DESC) {
		Log.e("SharedPrefMedi", "save name list name size = " + strList.size());
		Log.e("SharedPrefMedi", "saveArrayListNameItem-key_name = " + KEY_DESC);
		// The name, pack, price and unit list savers share this one format, so the key alone
		// decides which stored list is overwritten.
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = gson.toJson(strList);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}

	/**
	 * Store the pack list as JSON under the given key.
	 */
	public void savePackList(Context context, ArrayList<String> strList,
			String KEY_DESC) {
		Log.e("SharedPrefMedi", "save Pack list size = " + strList.size());
		Log.e("SharedPrefMedi", "saveArrayListPackItem-key_price = " + KEY_DESC);
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = gson.toJson(strList);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}

	/**
	 * Store the price list as JSON under the given key.
	 */
	public void savePriceList(Context context, ArrayList<String> strList,
			String KEY_DESC) {
		Log.e("SharedPrefMedi", "save price list size = " + strList.size());
		Log.e("SharedPrefMedi", "saveArrayListPriceItem-key_price = " + KEY_DESC);
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = gson.toJson(strList);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}

	/**
	 * Store the SPA price map as JSON under the given key.
	 */
	public void saveSpaPriceMap(Context context,
			HashMap<String, String> productWisePrice, String KEY_DESC) {
		Log.e("SharedPrefMedi", "save SPA price list size = "
				+ productWisePrice.size());
		Log.e("SharedPrefMedi", "saveArraySPAPriceItem-key_price = " + KEY_DESC);
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		// Gson writes the map as a JSON object, so a map from P1 to 10 is stored as {"P1":"10"}; a
		// null map has already failed on the size log line above.
		String json = gson.toJson(productWisePrice);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}
	/**
	 * Identical to saveSpaPriceMap, log text included.
	 */
	public void saveSpaPriceMapCopy(Context context,
								HashMap<String, String> productWisePrice, String KEY_DESC) {
		Log.e("SharedPrefMedi", "save SPA price list size = "
				+ productWisePrice.size());
		Log.e("SharedPrefMedi", "saveArraySPAPriceItem-key_price = " + KEY_DESC);
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = gson.toJson(productWisePrice);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}
	/**
	 * Store the unit list as JSON under the given key.
	 */
	public void saveUnitList(Context context, ArrayList<String> strList,
			String KEY_DESC) {
		Log.e("SharedPrefMedi", "save unit list size = " + strList.size());
		Log.e("SharedPrefMedi", "saveArrayListUnitItem-key_price = " + KEY_DESC);
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = gson.toJson(strList);
		Editor editor = listPrefs.edit();
		editor.putString(KEY_DESC, json);
		editor.commit();
	}

	/**
	 * Get the description list stored under the given key, or null when unset.
	 */
	public ArrayList<String> getDescList(Context context, String KEY_DESC) {
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "getArrayListDescItem-key_desc = " + KEY_DESC);
		Gson gson = new Gson();
		ArrayList<String> strList = null;
		// A missing key yields null here, and the method then returns null rather than an empty
		// list, so callers must check.
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			// Gson parses the stored text as a string array; a stored JSON object instead of an
			// array makes Gson throw JsonSyntaxException, which is not caught here.
			String[] desList = gson.fromJson(json,
					String[].class);
			strList = new ArrayList<String>();
			// Copies element by element into a new ArrayList in stored order; a stored empty array
			// [] gives an empty list, not null.
			for (int i = 0; i < desList.length; i++) {
				strList.add(desList[i]);
			}
			Log.e("SharPref", "get desc list gson = " + strList.size());
		}
		return strList;
	}
	/**
	 * Reads the same way as getDescList.
	 */
	public ArrayList<String> getDescRequestSendList(Context context, String KEY_DESC) {
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "saveArrayListDescRequestSendItem-key_desc = " + KEY_DESC);
		Gson gson = new Gson();
		ArrayList<String> strList = null;
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			String[] desList = gson.fromJson(json,
					String[].class);
			strList = new ArrayList<String>();
			for (int i = 0; i < desList.length; i++) {
				strList.add(desList[i]);
			}
			Log.e("SharPref", "get desc list gson = " + strList.size());
		}
		return strList;
	}

	/**
	 * Get the name list stored under the given key, or null when unset.
	 */
	public ArrayList<String> getNameList(Context context, String KEY_DESC) {
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "getArrayListNameItem-key_name = " + KEY_DESC);
		Gson gson = new Gson();
		ArrayList<String> strList = null;
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			String[] desList = gson.fromJson(json,
					String[].class);
			strList = new ArrayList<String>();
			for (int i = 0; i < desList.length; i++) {
				strList.add(desList[i]);
			}
			Log.e("SharPref", "get name list gson = " + strList.size());
		}
		return strList;
	}

	/**
	 * Get the pack list stored under the given key, or null when unset.
	 */
	public ArrayList<String> getPackList(Context context, String KEY_DESC) {
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "getArrayListPackItem-key_price = " + KEY_DESC);
		Gson gson = new Gson();
		ArrayList<String> strList = null;
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			String[] desList = gson.fromJson(json,
					String[].class);
			strList = new ArrayList<String>();
			for (int i = 0; i < desList.length; i++) {
				strList.add(desList[i]);
			}
			Log.e("SharPref", "get pack list gson = " + strList.size());
		}
		return strList;
	}

	/**
	 * Get the price list stored under the given key, or null when unset.
	 */
	public ArrayList<String> getPriceList(Context context, String KEY_DESC) {
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "getArrayListPriceItem-key_price = "
				+ KEY_DESC);
		Gson gson = new Gson();
		ArrayList<String> strList = null;
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			String[] desList = gson.fromJson(json,
					String[].class);
			strList = new ArrayList<String>();
			for (int i = 0; i < desList.length; i++) {
				strList.add(desList[i]);
			}
			Log.e("SharPref", "get price list gson = " + strList.size());
		}
		return strList;
	}

	/**
	 * Get the SPA price map stored under the given key, or an empty map when
	 * unset.
	 */
	public HashMap<String, String> loadSpaPriceMap(Context context,
			String KEY_DESC) {
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "getArraySPAPriceItem-key_price = " + KEY_DESC);
		Gson gson = new Gson();
		HashMap<String, String> productWisePrice = null;
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			// The anonymous TypeToken subclass carries the generic type HashMap<String, String> at
			// runtime, which a plain HashMap.class could not pass to Gson.
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			productWisePrice = gson.fromJson(json, type);
			Log.e("SharPref", "get SPA price list gson = "
					+ productWisePrice.size());
		}
		// A missing key returns a fresh empty map instead of null, unlike the list getters, so
		// callers can use the result directly; changes to it are not stored until it is saved
		// again.
		if (productWisePrice != null) {
			return productWisePrice;
		} else {
			return new HashMap<String, String>();
		}
	}
	/**
	 * Same as loadSpaPriceMap.
	 */
	public HashMap<String, String> loadSpaPriceMapCopy(Context context,
												   String KEY_DESC) {
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "getArraySPAPriceItem-key_price = " + KEY_DESC);
		Gson gson = new Gson();
		HashMap<String, String> productWisePrice = null;
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			productWisePrice = gson.fromJson(json, type);
			Log.e("SharPref", "get SPA price list gson = "
					+ productWisePrice.size());
		}
		if (productWisePrice != null) {
			return productWisePrice;
		} else {
			return new HashMap<String, String>();
		}
	}

	/**
	 * Get the unit list stored under the given key, or null when unset.
	 */
	public ArrayList<String> getUnitList(Context context, String KEY_DESC) {
		// Same reading path as getDescList: null for a missing key, otherwise a list in stored
		// order.
		listPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("SharedPrefMedi", "getArrayListUnitItem-key_price = "
				+ KEY_DESC);
		Gson gson = new Gson();
		ArrayList<String> strList = null;
		String json = listPrefs.getString(KEY_DESC, null);
		if (json != null) {
			String[] desList = gson.fromJson(json,
					String[].class);
			strList = new ArrayList<String>();
			for (int i = 0; i < desList.length; i++) {
				strList.add(desList[i]);
			}
			Log.e("SharPref", "get unit list gson = " + strList.size());
		}
		return strList;
	}

	/**
	 * Retrieve the persisted auth token.
	 */
	public String getAuthToken(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset token reads as "", so callers test for the empty string rather than null.
		return prefs.getString("AUTH_TOKEN", "");
	}
	/**
	 * Returns false when AUTO_LOGIN was never saved.
	 */
	public boolean isAutoLogin(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("AUTO_LOGIN", false);
	}
	public  String getPath(Context context)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return  prefs.getString("PATH","");
	}
	/**
	 * getFlagValue and getKeyValue read the same way, and both return "" for a missing key.
	 */
	public String getFlagValue(Context context,String key)
	{
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return flagPrefs.getString(key,"");
	}
	public int getChatThreadId(Context context)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("CHAT_THREAD_ID",0);
	}
	public String getCobApprovalUrl(Context ctx)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The stored value is read twice, once for the log and once for the result; both give ""
		// when it is unset.
		Log.d("url", prefs.getString("COB_APPROVAL_URL", ""));
		return prefs.getString("COB_APPROVAL_URL", "");
	}
	public String getKeyValue(Context context,String key)
	{
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return flagPrefs.getString(key,"");
	}
	/**
	 * Return cached product-group JSON string.
	 */
	public String getJsonGroup(Context context) {
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return flagPrefs.getString("JSON_GROUP", "");
	}
	public String getJsonGroupModified(Context context) {
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return flagPrefs.getString("JSON_GROUP_Modified", "");
	}
	/**
	 * Read the "-New" flag for the given key.
	 */
	public boolean isNewFlag(Context context,String key) {
		flagPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the "-New" suffix is read here: for key "A1" this reads "A1-New" and returns false
		// if it was never saved.
		return flagPrefs.getBoolean(key+"-New", false);
	}
	/**
	 * Read the stored count.
	 */
	public int getCount(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// COUNT is removed by clearSession, after which this returns 0.
		return prefs.getInt("COUNT",
				0);
	}

	/**
	 * Retrieve the stored password, decrypted; "" when none is stored or it cannot be decrypted.
	 */
	public String getPassword(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String stored = prefs.getString("PASSWORD", "");
		try {
			// An empty stored value skips decryption and returns "", so a missing password never
			// reaches KeyStoreCrypto.decrypt.
			return stored.equals("") ? "" : KeyStoreCrypto.decrypt(stored, KeyStoreCrypto.getOrCreateSecretKey());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from getting the key or decrypting gives "" as though nothing were
			// stored, and the stored value is left in place.
			return "";
		}
	}

	/**
	 * Get the registry id (empty string when unset).
	 */
	public String getRegistryId(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("REGISTRY_ID", "");
	}

}
