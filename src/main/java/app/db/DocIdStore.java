package app.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbetix.xmw.constants.ClientConstants;

/**
 * Keeps, per user, the highest document number this device has used, so a new login never
 * hands out a number already sent. Stored in its own preferences file, which logout leaves alone.
 */
public class DocIdStore {

	private final SharedPreferences prefs;

	public DocIdStore(Context context) {
		prefs = context.getSharedPreferences(ClientConstants.STORAGE_CLIENT_ID, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored number for the user, or -1 when none is stored
	 */
	public int getMaxDocId(String userName) {
		return prefs.getInt(key(userName), -1);
	}

	public void saveMaxDocId(String userName, Integer maxDocId) {
		prefs.edit().putInt(key(userName), maxDocId.intValue()).commit();
	}

	private static String key(String userName) {
		return ClientConstants.STORAGE_MAX_DOC_ID + "_" + userName;
	}
}
