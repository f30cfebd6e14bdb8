/*
 * Fills the BUSINESS_VERTICAL dropdown of a form with entries from master data held on the client,
 * after also sending a search request for the same list. getMasterValueForComponent reads the
 * SALES_VERTICALS map from ClientVariable for the current module, orders it by key when the
 * context is MONTH and by value otherwise, and returns parallel key and value arrays.
 * setBusinessVertical then puts a prompt entry in front of both arrays and selects the first real
 * entry. The request's reply only shows something on failure, when the server message appears as a
 * toast.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.form.FormElement;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpaFilter extends SimpleDrateTor {

	private XMWDropdown businessVertical;
	private FormElement formElements;
	private XMWFragment fragmnet;


	@Override
	public void inflateScreen(View formView) {
		super.inflateScreen(formView);
		// super.inflateScreen builds the form first; the dropdown is then found by tag, so the
		// layout has to tag it BUSINESS_VERTICAL.
		businessVertical = (XMWDropdown) formView.findViewWithTag("BUSINESS_VERTICAL");
		setBusinessVertical();
	}

	private void setBusinessVertical() {
		DrateTorPost request = new DrateTorPost();
		request.setAdapterType("SEARCH_JDBC");
		request.setAdapterId("LINE_OF_BUSSINESS");
		request.setModuleId("xmwpolycab");
		request.setDocId("LINE_OF_BUSSINESS");
		request.setDocDesc("SHIP TO data");
		request.setReportCacheRefresh("true");
		request.getPostData().put("SEARCH_TEXT", "");
		request.getPostData().put("SEARCH_BY", "SBC");
		request.getPostData().put("elementid", "BUSINESS_VERTICAL");
		// A Handler made with the default constructor binds to the current thread's Looper, so
		// this has to run on a thread that has one, such as the main thread.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// what == 1 is taken as a delivered reply; a status other than SUCCESS shows the
				// server's message.
				if (msg.what == 1) {
					ServiceMessage sb = (StructBootstrap) msg.obj;
					if (sb.getStatus().equals(
							"SUCCESS")) {
						SearchRequest res = (SearchRequest) sb
								.getResponseData();
						res.getSearchRecord();
					} else {
						XMWToast.makeText(activity,
								sb.getMessage(), 1).show();
					}
				}
			}
		};

		ClientConstants.NETWORK_UTIL.sendRequestWithProgress(
				"FOR_SEARCH",
				request, activity, XmwcsConstant.SERVICE_URL,
				handler);

		// This runs straight after the request is sent, without waiting for a reply. It reads
		// master data already held on the client.
		ArrayList<Object> master = SpaFilter.getMasterValueForComponent("BUSINESS_VERTICAL", "LINE_OF_BUSSINESS", true);

		if (master != null) {
			// Index 0 holds keys and index 1 values, the order getMasterValueForComponent adds
			// them in.
			String[] masterValue = (String[]) master.get(1);
			String[] masterKey = (String[]) master.get(0);
			// Both arrays grow by one to make room for the prompt at index 0, shifting every key
			// and value up by one.
			String[] temp = new String[masterValue.length + 1];
			String[] temp2 = new String[masterKey.length + 1];

			// First entry is the "select one" prompt
			temp[0] = activity.getResources().getString(
					R.string.select_one)
					+ " Businsess Vertical";
			temp2[0] = activity.getResources().getString(
					R.string.select_one)
					+ " Businsess Vertical";

			// Example: values [East, North] with keys [E, N] become [prompt, East, North] and
			// [prompt, E, N], so each key stays at the same index as its value.
			int index = 1;
			for (String str : masterValue) {
				temp[index] = str;
				temp2[index] = masterKey[index - 1];
				index++;
			}

			masterValue = temp;
			masterKey = temp2;

			businessVertical.configureAgain(activity, masterValue, masterKey, false);
			// Index 1 is the first real entry, so the prompt is not left selected.
			businessVertical.setSelectedItemsIndex(1);
			businessVertical.configureSelectedItem();
			businessVertical.setDisable(false);
		}
	}


	/**
	 * Returns a two-item list, the keys array then the values array, built from the
	 * SALES_VERTICALS entry of the current module's client master data; with no such entry both
	 * arrays are empty.
	 */
	public static ArrayList<Object> getMasterValueForComponent(String masterId,
			String context, boolean isDropDown) {
		if (context != null) {
			context.equals("");
		}

		ArrayList<String> masterKey = new ArrayList<String>();
		ArrayList<String> masterValue = new ArrayList<String>();

		HashMap<String, Object> contextData = (HashMap<String, Object>) ClientVariable.getInstance(
				ClientVariable.currentModuleContext()).getCLIENT_APP_MASTER_DATA()
				.get("SALES_VERTICALS");
		if (contextData != null) {
			// context is dereferenced here, so a null context while data is present throws
			// NullPointerException.
			if (context.equals("MONTH")) {
				// The cast back to HashMap works because both sort helpers return a LinkedHashMap,
				// which also keeps the sorted order for the loop below.
				contextData = (HashMap<String, Object>) sortByKey(contextData);
			} else {
				contextData = (HashMap<String, Object>) sortByValue(contextData);
			}
		}
		if (contextData != null) {
			Set<String> set = contextData.keySet();
			Iterator<String> itr = set.iterator();
			int i = 0;

			// Walks the iterator exactly set.size() times in the map's order, so index i in both
			// lists refers to the same entry.
			while (i < set.size()) {
				String key = itr.next();
				masterKey.add(key);
				// Values are cast to String, so a value of any other type throws
				// ClassCastException.
				masterValue.add((String) contextData.get(key));
				i++;
			}
		}
		ArrayList<Object> temp = new ArrayList<Object>();
		temp.add(masterKey.toArray(new String[0]));
		temp.add(masterValue.toArray(new String[0]));
		return temp;
	}

	/**
	 * Copies the entries to a list, sorts them by value as strings in natural order, and rebuilds
	 * a LinkedHashMap so iteration follows that order; {a=North, b=East} becomes {b=East,
	 * a=North}.
	 */
	private static Map<String, Object> sortByValue(Map<String, Object> unsortedMap) {
		List<Map.Entry<String, Object>> list = new LinkedList<Map.Entry<String, Object>>(unsortedMap.entrySet());

		Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
			public int compare(Map.Entry<String, Object> o1,
							   Map.Entry<String, Object> o2) {
				return ((String) o1.getValue()).compareTo((String) o2.getValue());
			}
		});

		Map<String, Object> sortedMap = new LinkedHashMap<String, Object>();
		for (Iterator<Map.Entry<String, Object>> it = list.iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}

		return sortedMap;
	}

	private static Map<String, Object> sortByKey(Map<String, Object> unsortedMap) {
		List<Map.Entry<String, Object>> list = new LinkedList<Map.Entry<String, Object>>(unsortedMap.entrySet());

		Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
			public int compare(Map.Entry<String, Object> o1,
							   Map.Entry<String, Object> o2) {
				// Orders keys ascending as strings; map keys are unique, so the equal case does
				// not arise. The comparison is lexical, so "10" sorts before "2".
				if (((String) o1.getKey()).compareTo((String) o2.getKey()) >= 0)
					return 1;
				return -1;
			}
		});

		Map<String, Object> sortedMap = new LinkedHashMap<String, Object>();
		for (Iterator<Map.Entry<String, Object>> it = list.iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}

		return sortedMap;
	}
}
