package com.norbetix.xmw.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Server addresses and other process-wide values. Every URL hangs off one base context
 * ("<scheme>://<host>[:port]/xmwpolycab"); the base chosen in the server settings is kept in the
 * default preferences under PREF_LIST and applied by applyServerSetting.
 */
public class XmwcsConstant {

	public static final String PREF_SERVER_BASE = "PREF_LIST";

	public static final String PRODUSER_URL_BASE_CONTEXT = "http://127.0.0.1:8089/xmwpolycab";
	public static final String DEMOUSER_URL_BASE_CONTEXT = PRODUSER_URL_BASE_CONTEXT;

	public static String SERVICE_URL_BASE_CONTEXT;
	public static String SERVICE_URL;
	public static String SERVICE_URL_PRODUCT_CATALOG;
	/**
	 * Appended to the base context for device (push token) registration.
	 */
	public static String SERVICE_URL_NOTIFY_CONTEXT = "/notify";
	public static String URL_OPCODE_API;
	public static String URL_GET_OTP;
	public static String URL_DEALER_OPCODE_API;
	public static String URL_UPLOAD_ATTACHMENT;

	public static String SERVICE_URL_BASE_CONTEXT_CHAT;
	public static String URL_CHAT;
	public static String URL_CHAT_START;
	public static String URL_CHAT_THREADS_LIST;
	public static String URL_CHAT_PUSH_MESSAGE;
	public static String URL_CHAT_GET_CHAT_HISTORY;
	public static String URL_CHAT_ACCEPT;
	public static String URL_CHAT_THREADS_LIST_GROUPWISE;
	public static String URL_CHAT_THREADS_DELETE;
	public static String URL_CHAT_READ_MESSAGE;

	/**
	 * Dashboard report ids; the login replaces them by the ones of the user's role.
	 */
	public static String ADAPTER_ID_SALES = "DOT_REPORT_CUSTOMER_WISE_SALE";
	public static String ADAPTER_ID_OUTSTANDING = "EMP_PORTAL_PAYMENT_OUTSTANDING";
	public static String ADAPTER_ID_OVERDUE = "DOT_REPORT_EMP_PORTAL_OVER_DUE";

	/**
	 * "manufacturer;model;sdk;release", set by the login screen and sent with every call.
	 */
	public static String OSVERSION = "";

	/**
	 * Broadcast action sent when a chat message arrives, so the dashboard shows the chat dot.
	 */
	public static final String RECEIVER_PUSH_COUNT = "com.polycab.employee.RECEIVER_PUSH_COUNT";

	/**
	 * Fragment tag of the SPA order form.
	 */
	public static final String tagcreateOrderSPA = "createOrderSPA";

	static {
		setServerBase(PRODUSER_URL_BASE_CONTEXT);
	}

	/**
	 * Derives every URL from the base context, e.g. "https://host/xmwpolycab" gives
	 * ".../xmwpolycab/feed" and chat URLs under "https://host/PushMessage/api".
	 */
	public static void setServerBase(String base) {
		SERVICE_URL_BASE_CONTEXT = base;
		SERVICE_URL = base + "/feed";
		SERVICE_URL_PRODUCT_CATALOG = base + "/productsearch";
		URL_OPCODE_API = base + "/jsonservice";
		URL_GET_OTP = base + "/jsonservice";
		URL_DEALER_OPCODE_API = base + "/jsonservice";
		URL_UPLOAD_ATTACHMENT = base + "/xmwfileupload";

		SERVICE_URL_BASE_CONTEXT_CHAT = base.replace("xmwpolycab", "PushMessage/api");
		URL_CHAT = SERVICE_URL_BASE_CONTEXT_CHAT + "/getContacts";
		URL_CHAT_START = SERVICE_URL_BASE_CONTEXT_CHAT + "/createChatThread";
		URL_CHAT_THREADS_LIST = SERVICE_URL_BASE_CONTEXT_CHAT + "/chatThreads";
		URL_CHAT_PUSH_MESSAGE = SERVICE_URL_BASE_CONTEXT_CHAT + "/pushMessage";
		URL_CHAT_GET_CHAT_HISTORY = SERVICE_URL_BASE_CONTEXT_CHAT + "/messages";
		URL_CHAT_ACCEPT = SERVICE_URL_BASE_CONTEXT_CHAT + "/updateChatThreadStatus";
		URL_CHAT_THREADS_LIST_GROUPWISE = SERVICE_URL_BASE_CONTEXT_CHAT + "/chatThreadsGroupByUser";
		URL_CHAT_THREADS_DELETE = SERVICE_URL_BASE_CONTEXT_CHAT + "/deleteChatThreads";
		URL_CHAT_READ_MESSAGE = SERVICE_URL_BASE_CONTEXT_CHAT + "/messagesRead";
	}

	/**
	 * Applies the base saved under PREF_LIST, or the production base when none is saved.
	 */
	public static void applyServerSetting(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		setServerBase(prefs.getString(PREF_SERVER_BASE, PRODUSER_URL_BASE_CONTEXT));
	}
}
