/*
 * Shows the employee's chat threads grouped by the other user in an expandable list, with text
 * search, a button to start a new chat, and live updates from notifications. On load, if no
 * contacts are cached, fetchContacts stores them and then calls fetchThreadList; otherwise
 * fetchThreadList runs directly. The thread-list response is saved to PreferenceStore twice: as
 * the full list, and as a "modified" copy with deleted threads and emptied groups removed. Search,
 * clicks and the adapter all read that modified copy, or filteredThreads while a search has
 * results. A "RefreshThreadList" broadcast hands notification JSON to handleNotification, which
 * patches the stored full list, rebuilds the modified copy and replaces the adapter.
 */
package com.norbetix.polycab.employee.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.core.ui.util.ViewUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadListFragment extends XMWFragment {

	/**
	 * Set in bindViews by casting getActivity() to DashBoardActivity, so this fragment must be
	 * hosted by that activity.
	 */
	XMWActivity activity;
	EditText searchBox;
	ExpandableListView threadList;
	ThreadGroupAdapter threadAdapter;
	RelativeLayout noChatThreadsLayout;
	/**
	 * ListScreenState singleton. It receives the full grouped list, the list view and the
	 * empty-state layout. Its isExpanded value decides whether fetchThreadList reopens the group
	 * holding the stored chat thread id.
	 */
	ListScreenState chatHelper;
	PreferenceStore preferences;
	XMWProgressDialog progressDialog;
	ChatDatabaseHelper contactsDb;
	/**
	 * Static, so it is shared by every instance. It is true from onCreateView and onResume until
	 * onDestroyView.
	 */
	public static boolean isScreenActive;
	ThreadRefreshReceiver refreshReceiver;
	/**
	 * Grouped list in which each element has a "userId" and a "threads" array. When set from the
	 * server it still contains deleted threads.
	 */
	JSONArray groupedThreads;
	/**
	 * Groups matching the current search, or null when no search is active. Click handlers use it
	 * only when it is non-null and non-empty; otherwise they reparse the stored modified copy.
	 */
	JSONArray filteredThreads;
	/**
	 * Static. It is true after onStop and false again from the next onResume.
	 */
	public static boolean wasStopped;
	TextView noChatThreadsText;
	ImageView addButton;
	View divider;

	/**
	 * Passes no arguments; all state is loaded when the view is created.
	 */
	public static ThreadListFragment newInstance() {
		ThreadListFragment fragment = new ThreadListFragment();
		return fragment;
	}
	
	/**
	 * Opens ChatFragment for one thread. The data array must be the same array the adapter was
	 * built from, so that parentPosition and childPosition index the row that was tapped. The
	 * whole threads array of the group is passed as a JSON string together with the child index.
	 * The contact name comes from the local database and is empty when the userId has no row. A
	 * JSONException is logged and skips every step after the failing read.
	 */
	private void openChatThread(JSONArray data, int parentPosition, int childPosition) {
		try {
			String userId = data.getJSONObject(parentPosition).getString("userId");
			String userName = "";
			Cursor cursorContacts = contactsDb.getContactByUserId(userId);
			Log.e("ThreadListAdapter", "cursor count from................" + cursorContacts.getCount()); 
			// Only the first matching contact row is used; the cursor is closed whether or not it
			// had rows.
			if (cursorContacts.getCount() > 0) {
				cursorContacts.moveToFirst();
				userName = cursorContacts.getString(cursorContacts.getColumnIndex("name"));
			}
			if (!cursorContacts.isClosed())
				cursorContacts.close();
			ChatFragment chatFragment = ChatFragment.newInstance(
					data.getJSONObject(parentPosition).getJSONArray("threads").toString(),
					childPosition, userName);
			// Replacing the detail container and adding to the back stack lets Back return to this
			// list.
			activity
					.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
					.replace(R.id.menu_detail_container,
							chatFragment, "ChatScreen").addToBackStack("ChatScreen").commit();
			
			// The thread id serves as both the new-flag key and the notification id.
			preferences.saveNewFlag(activity, false, String.valueOf(data.getJSONObject(parentPosition).getJSONArray("threads").getJSONObject(childPosition).getInt("id")));
			
			// The same thread id that keyed the new flag above is used as the notification id to
			// cancel.
			AppUtils.cancelNotification(activity, data.getJSONObject(parentPosition).getJSONArray("threads").getJSONObject(childPosition).getInt("id"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refilters on every text change. The stored modified copy is reparsed each time, so results
	 * always start from the latest saved list rather than from the previous filter result. A group
	 * is kept whole when its userId or contact name contains the trimmed query,
	 * case-insensitively. Otherwise only threads whose subject contains the query are kept, and
	 * groups left with none are dropped. Example: the query " Pipe " on group "u7" named "Sales
	 * desk" with subjects "PIPE order" and "cable" keeps group "u7" with only "PIPE order".
	 */
	private void setupSearchListener() {
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				
				try {
					String data = preferences.getJsonGroupModified(activity);
					ArrayList<String> userNames = new ArrayList<String>();
					JSONArray jsonArray = new JSONArray(data);
					for(int i=0; i<jsonArray.length(); i++) {
						String userId = jsonArray.getJSONObject(i).getString("userId");
						String userName = "";
						// A new database helper is opened for each group; the cursor is closed
						// after its first row is read.
						Cursor cursorContacts = new ChatDatabaseHelper(activity).getContactByUserId(userId);
						Log.e("ThreadListFragment", "cursor count from................" + cursorContacts.getCount()); 
						if (cursorContacts.getCount() > 0) {
							cursorContacts.moveToFirst();
							userName = cursorContacts.getString(cursorContacts.getColumnIndex("name"));
						}
						if (!cursorContacts.isClosed())
							cursorContacts.close();
						// one entry per group, so names stay aligned with the groups
						userNames.add(userName);
					}
						
					// The untrimmed text is compared here. A query made only of spaces therefore
					// goes to the filter branch, where the trimmed empty string is contained in
					// every userId, so every group is kept whole.
					if(cs.toString().equals("")) {
						filteredThreads = null;
						// Detaching the old adapter before attaching a new one makes the list
						// build all group views from the new array.
						threadList.setAdapter((ExpandableListAdapter) null);
						threadAdapter = new ThreadGroupAdapter(activity, jsonArray);
						threadList.setAdapter(threadAdapter);
						// The empty-state layout stays hidden even when a search has no results.
						noChatThreadsLayout.setVisibility(View.GONE);
						
					} else {
						filteredThreads = new JSONArray();
						for(int i=0; i<jsonArray.length(); i++) {
							// userNames.get(i) lines up with group i because the loop above adds
							// exactly one name per group, using an empty string when no contact
							// row exists.
							if(jsonArray.getJSONObject(i).getString("userId").toLowerCase().contains(cs.toString().toLowerCase().trim()) 
									|| userNames.get(i).toLowerCase().contains(cs.toString().toLowerCase().trim())) {
								JSONObject contacts = new JSONObject();
								contacts.put("userId", jsonArray.getJSONObject(i).getString("userId"));
								// The group's existing threads array object is placed in the
								// result as is, so the filtered entry and the parsed copy refer to
								// the same array.
								contacts.put("threads", jsonArray.getJSONObject(i).getJSONArray("threads"));
								filteredThreads.put(contacts);
							} else {
								JSONArray threadsArray = new JSONArray();
								for(int j=0; j<jsonArray.getJSONObject(i).getJSONArray("threads").length(); j++) {
									if(jsonArray.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getString("subject")
											.toLowerCase().trim().contains(cs.toString().toLowerCase().trim())){
										threadsArray.put(jsonArray.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
									}
								}
								// Groups with no matching subject are left out entirely, so group
								// positions in the filtered list differ from those in the stored
								// copy.
								if(threadsArray.length() > 0) {
									JSONObject threads = new JSONObject();
									threads.put("userId", jsonArray.getJSONObject(i).getString("userId"));
									threads.put("threads", threadsArray);
									filteredThreads.put(threads);
								}
							}
						}
						threadList.setAdapter((ExpandableListAdapter) null);
						threadAdapter = new ThreadGroupAdapter(activity, filteredThreads);
						threadList.setAdapter(threadAdapter);
						noChatThreadsLayout.setVisibility(View.GONE);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable edt) {
			}
		});
	}
	
	/**
	 * SOFT_INPUT_STATE_ALWAYS_HIDDEN hides the keyboard whenever this window gets focus, so the
	 * search box does not raise it when the screen opens.
	 */
	private void configureSoftInput() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				);
	}
	
	/**
	 * This must run first in onCreateView. Every later setup step and network callback uses the
	 * views, activity and singletons set here.
	 */
	private void bindViews(View view) {
		searchBox = (EditText) view.findViewById(R.id.search);
		threadList = (ExpandableListView) view.findViewById(R.id.expandableListView);
		noChatThreadsLayout = (RelativeLayout) view.findViewById(R.id.layout_no_chat_threads);
		noChatThreadsText = (TextView) view.findViewById(R.id.no_chat_threads);
		addButton = (ImageView) view.findViewById(R.id.icon_plus);
		
		activity = (DashBoardActivity) getActivity();
		chatHelper = ListScreenState.getInstance();
		preferences = PreferenceStore.getInstance();
		contactsDb = new ChatDatabaseHelper(activity);
	}
	
	private void loadInitialData() {
		// An empty cache under the registry id plus "-Contacts" means contacts were never fetched.
		// In that case fetchContacts calls fetchThreadList once it succeeds. Both paths show the
		// dialog when the network is connected. It is dismissed by the thread-list response, a
		// failed contacts response, or by either request's error listener.
		if(preferences.getKeyValue(activity, preferences.getRegistryId(activity)+"-Contacts").equals("")){
			// Both fetch methods check the same connectivity condition before sending, so when
			// offline no dialog is shown and no request is made.
			if (ConnectivityUtil.isNetworkConnected(getActivity()))
				progressDialog = AppUtils.showProgressDialog(activity);
			fetchContacts();
		} else {
			if (ConnectivityUtil.isNetworkConnected(getActivity()))
				progressDialog = AppUtils.showProgressDialog(activity);
			fetchThreadList();
		}	
	}	
	
	private void setupAddButton() {
		// Opens the employee list on the back stack so a new chat can be started and Back returns
		// here.
		addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmployeeListScreen employeeListScreen = EmployeeListScreen.newInstance();
				activity	
					.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
					.replace(R.id.menu_detail_container,
							employeeListScreen, "EmployeeListScreen").addToBackStack("EmployeeListScreen").commit();
			}
		});
	}
	
	private void setupListListeners() {
		threadList.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				divider = v.findViewById(R.id.div_line);
				TextView indicator = (TextView) v.findViewById(R.id.indicator);
				// Hides the group's indicator as soon as it is tapped, before the stored new-group
				// flag is cleared below.
				indicator.setVisibility(View.GONE);
				
				try {
					// The array is chosen by the same rule the child click handler uses, so
					// groupPosition indexes the array the current adapter was built from.
					JSONArray data = (filteredThreads != null && filteredThreads.length() > 0)
							? filteredThreads : new JSONArray(preferences.getJsonGroupModified(activity));
					// Clears the group's new flag, keyed by userId. expandUnreadGroups is the
					// counterpart that sets it to true.
					preferences.saveNewGroupFlag(activity, false, data.getJSONObject(groupPosition).getString("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		});
		
		threadList.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				
			}
		});
		
		threadList.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
					long id) {
				Log.e("ThreadListFragment", "groupPosition............." + groupPosition);
				Log.e("ThreadListFragment", "childPosition............." + childPosition);
				
				JSONArray data;
				// A non-empty filteredThreads means the adapter shows filtered groups. Otherwise
				// the adapter was built from the stored modified copy, which is reparsed here.
				if(filteredThreads != null && filteredThreads.length() > 0) {
					data = filteredThreads;
					openChatThread(data, groupPosition, childPosition);
				} else {
					String dataString = preferences.getJsonGroupModified(activity);
					try {
						data = new JSONArray(dataString);
					} catch (JSONException e) {
						e.printStackTrace();
						data = null;
					}
					openChatThread(data, groupPosition, childPosition);
				}
				
				// Returning false reports the child click as not consumed.
				return false;
			}
		});
		
		threadList.setOnGroupExpandListener(new OnGroupExpandListener() {
			// Holds the index of the last expanded group, starting at -1 before any expansion; it
			// is kept only inside this listener.
			int lastExpandedPosition = -1;
			@Override
			public void onGroupExpand(int groupPosition) {
				lastExpandedPosition = groupPosition;
			}
		});	
	}
	
	private void setupSearchClearTouch() {
		searchBox.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables() returns left, top, right and bottom in that order, so
				// index 2 is the right-hand drawable, the clear icon.
				final int DRAWABLE_RIGHT = 2;
				
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// A release counts as a tap on the icon when its raw X is within the icon's
					// width of the box's right edge. Example: right edge 1000 and icon width 48
					// mean any X of 952 or more clears the search.
					if(event.getRawX() >= (searchBox.getRight() - searchBox.getCompoundDrawables()[DRAWABLE_RIGHT]
							.getBounds().width())) {
						filteredThreads = null;
						// setText("") fires the TextWatcher, which rebuilds the list from the
						// stored copy. The adapter set next is then rebuilt from that same
						// stored copy.
						searchBox.setText("");
						threadList.setAdapter((ExpandableListAdapter) null);
						try {
							threadAdapter = new ThreadGroupAdapter(activity, new JSONArray(preferences.getJsonGroupModified(activity)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						threadList.setAdapter(threadAdapter);
						noChatThreadsLayout.setVisibility(View.GONE);
						// Returning true consumes the release, so it is not also handled as a
						// normal tap on the text field.
						return true;
					}
				}
				return false;
			}
		});
	}
	
	// Build JSON for Contact List API
	public JSONObject buildContactsJson() {
		// Builds the contacts request body. It uses requestId 35, the stored auth token, and a
		// user name formed as the registry id plus "@employee"; for example, registry id "4411"
		// gives "4411@employee", which is sent as both username and userId.
		PreferenceStore p = PreferenceStore.getInstance();
		String registryId = p.getRegistryId(activity);
		String userName = registryId + "@employee";
		
		PackageInfo pInfo = null;
		// This stays null if the package lookup fails. org.json drops a key put with a null value,
		// so appVersion is then absent from the body.
		String appVersion = null;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try {
			json.put("requestId", 35);
			json.put("authToken", p.getAuthToken(activity));
			json.put("username", userName);

			JSONObject jsonRequestData = new JSONObject();
			jsonRequestData.put("userId", userName);
			jsonRequestData.put("apiVersion", "1");
			jsonRequestData.put("deviceId", ViewUtils.getDeviceId(activity));
			jsonRequestData.put("osType", "Android");
			jsonRequestData.put("appVersion", appVersion);

			json.put("requestData", jsonRequestData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;		
	}
	
	public JSONObject createJson() {
		// Builds the thread-list request body with the same fields and values as
		// buildContactsJson, including requestId 35. fetchThreadList sends it to a different URL.
		String registryId = preferences.getRegistryId(activity);
		String userName = registryId + "@employee";
		
		PackageInfo pInfo = null;
		String appVersion = null;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try {
			json.put("requestId", 35);
			json.put("authToken", PreferenceStore.getInstance().getAuthToken(activity));
			json.put("username", userName);

			JSONObject jsonRequestData = new JSONObject();
			jsonRequestData.put("userId", userName);
			jsonRequestData.put("apiVersion", "1");
			jsonRequestData.put("deviceId", ViewUtils.getDeviceId(activity));
			jsonRequestData.put("osType", "Android");
			jsonRequestData.put("appVersion", appVersion);

			json.put("requestData", jsonRequestData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Requests the contact list; it does nothing when offline. On success it caches contacts under
	 * the registry id plus "-Contacts", which sends later loads straight to fetchThreadList. It
	 * then starts fetchThreadList and inserts hidden contacts and then visible contacts into the
	 * local database. On a server error or a parse failure it dismisses the dialog and does not
	 * fetch threads.
	 */
	public void fetchContacts() {
		if (ConnectivityUtil.isNetworkConnected(getActivity())) {
			JSONObject jsonRequest = buildContactsJson();
			Log.e("ThreadListFragment", "networkCallGetEmpList-Request = " + jsonRequest.toString());
			JsonRequest jsonObjectRequest = new JsonRequest(
					Request.Method.POST, XmwcsConstant.URL_CHAT, jsonRequest,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.e("ThreadListFragmentdee", "onResponse = " + response.toString());
							try {
								boolean status = response.getBoolean("status");
								if (status) {
									JSONObject jsonResponse = response.getJSONObject("responseData");
									JSONArray contacts = jsonResponse.getJSONArray("contacts");
									JSONArray hiddenContacts = jsonResponse.getJSONArray("hiddenContacts");
									
									// The cache key must match the one loadInitialData reads,
									// registry id plus "-Contacts", or every load would refetch
									// contacts.
									preferences.saveKeyValueCopy(activity, contacts.toString(), preferences.getRegistryId(activity) + "-" + "Contacts");
									
									fetchThreadList();
									
									// Each hidden or visible contact needs "userId", "name" and
									// "emailId". A missing key throws, which skips the remaining
									// inserts and dismisses the dialog.
									for(int i=0; i<hiddenContacts.length(); i++){
										contactsDb
										.insertContact(hiddenContacts.getJSONObject(i)
												.getString("userId"),
												hiddenContacts.getJSONObject(i)
												.getString("name"),
												hiddenContacts.getJSONObject(i)
												.getString("emailId"));
									}
									
									for(int i=0; i<contacts.length(); i++){
										contactsDb
										.insertContact(contacts.getJSONObject(i)
												.getString("userId"),
												contacts.getJSONObject(i)
												.getString("name"),
												contacts.getJSONObject(i)
												.getString("emailId"));
									}
									
								} else {
									JSONObject errorData = response
											.getJSONObject("errorData");
									String msg = errorData
											.getString("displayMessage");
									// The server's displayMessage is shown as is, and the dialog
									// opened in loadInitialData is closed here because no
									// thread-list request follows.
									XMWToast.makeText(activity, msg, Toast.LENGTH_LONG).show();
									AppUtils.dismissProgressDialog(progressDialog);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AppUtils.dismissProgressDialog(progressDialog);
							}
						}
					}, 
					new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							AppUtils.dismissProgressDialog(progressDialog);
						}
					});
			// 60-second timeout, no retries, backoff multiplier 1.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,  0, 1));
			// The request is tagged with its creation time.
			jsonObjectRequest.setTag(new Date());
			RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);
		}
	}
	
	/**
	 * Requests the threads grouped by user; it does nothing when offline. On success it stores the
	 * full list, builds and stores the modified copy without deleted threads or empty groups, and
	 * shows that copy in the list. When there is a search it reapplies the text in the box. When
	 * ListScreenState reports expanded, it reopens the group holding the stored chat thread id.
	 */
	public void fetchThreadList() {
		if(ConnectivityUtil.isNetworkConnected(getActivity())){
			JSONObject jsonRequest = createJson();
			JsonRequest jsonObjectRequest = null;
			
			Log.e("ThreadListFragment", "networkCallListChatThreads-Request = " + jsonRequest.toString());
			jsonObjectRequest = new JsonRequest(
					Request.Method.POST, XmwcsConstant.URL_CHAT_THREADS_LIST_GROUPWISE, jsonRequest,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Dismissing before parsing closes the dialog for success, server
							// error and malformed responses alike.
							AppUtils.dismissProgressDialog(progressDialog);
							Log.e("ThreadListFragment", "onResponse = " + response.toString());
							try {
								boolean status = response.getBoolean("status");
								if (status) {
									JSONObject jsonResponse = response.getJSONObject("responseData");
									// The full list, deleted threads included, is kept in the
									// field, in chatHelper and in storage; handleNotification
									// later patches the stored copy.
									groupedThreads = jsonResponse.getJSONArray("groupByUser");
									chatHelper.setJsonSecondary(groupedThreads);
									
									preferences.saveJsonGroup(activity, groupedThreads.toString());
									
									// Example: a group whose threads have deleted values true and
									// false keeps only the second thread; a group whose only
									// thread is deleted is dropped.
									JSONArray groupedThreads2 = new JSONArray();
									
									if(groupedThreads.length() > 0) {										
										for(int i=0; i<groupedThreads.length(); i++) {
											JSONArray threadReplace = new JSONArray();
											for(int j=0; j<groupedThreads.getJSONObject(i).getJSONArray("threads").length(); j++) {
												// Each thread must hold a "deleted" value readable
												// as a boolean. Otherwise getBoolean throws and the
												// rest of the response is skipped, leaving the list
												// unchanged.
												if(groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getBoolean("deleted") == false){
													threadReplace.put(groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
												}
											}
											if(threadReplace.length() > 0){
												JSONObject jsonObjectGroupReplace = new JSONObject();
												jsonObjectGroupReplace.put("userId", groupedThreads.getJSONObject(i).getString("userId"));
												jsonObjectGroupReplace.put("threads", threadReplace);
												groupedThreads2.put(jsonObjectGroupReplace);
											}
										}
										
										preferences.saveJsonGroupModified(activity, groupedThreads2.toString());
										
										if(groupedThreads2 != null && groupedThreads2.length() > 0){
											threadAdapter = new ThreadGroupAdapter(activity, groupedThreads2);
											threadList.setAdapter(threadAdapter);
											noChatThreadsLayout.setVisibility(View.GONE);
											
											// The break ends only the inner loop, so each group
											// holding the stored thread id is expanded once and
											// the scan goes on to later groups.
											if(chatHelper.isExpanded()){
												for(int i=0; i<groupedThreads2.length();i++){
													for(int j=0; j<groupedThreads2.getJSONObject(i).getJSONArray("threads").length(); j++) {
														if(groupedThreads2.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id") == 
																PreferenceStore.getInstance().getChatThreadId(activity)){
															threadList.expandGroup(i);
															break;
														}
													}
												}
											}										
											String searchText = searchBox.getText().toString();
											Log.e("searchText", "searchText............. " + searchText);
											// Reapplying the text left in the search box keeps an
											// active filter across refreshes; filterThreads then
											// replaces the adapter set just above.
											if(!searchText.equals("")) {
												filterThreads(searchText);
											}
											
										} else {
											// groupedThreads2 is never null here, so this branch
											// runs when every thread was deleted. It shows an
											// empty adapter with the empty-state layout.
											threadList.setAdapter((ExpandableListAdapter) null);
											threadAdapter = new ThreadGroupAdapter(activity, groupedThreads2);
											threadList.setAdapter(threadAdapter);
											noChatThreadsLayout.setVisibility(View.VISIBLE);
										}
									} else {
										// An empty server list still overwrites the stored copy
										// with an empty array, so search and clicks stop seeing
										// the previous groups.
										preferences.saveJsonGroupModified(activity, groupedThreads2.toString());
										noChatThreadsLayout.setVisibility(View.VISIBLE);
									}
								} else {
									JSONObject errorData = response.getJSONObject("errorData");
									String msg = errorData.getString("displayMessage");
									XMWToast.makeText(activity, msg, Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							AppUtils.dismissProgressDialog(progressDialog);
						}
					});
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,  0, 1));
			jsonObjectRequest.setTag(new Date());
			RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjectRequest);
		}
	}
	
	/**
	 * Applies one pushed event to the stored full list. Its NOTIFY_CALLNAME selects NEW_MESSAGE,
	 * CHAT_THREAD_STATUS_UPDATE or NEW_THREAD, and its NOTIFY_MESSAGE_KEY object supplies the ids.
	 * Afterwards it saves the full list, strips deleted threads, rebuilds and saves the modified
	 * copy, marks groups holding flagged threads, replaces the adapter and expands the group
	 * holding the affected thread. Any other call name changes nothing, but the list is still
	 * rebuilt from storage.
	 */
	public void handleNotification(JSONObject json) {
		PreferenceStore prefStore = PreferenceStore.getInstance();
		// Starts from the stored full copy rather than the in-memory field, and overwrites the
		// field with it.
		String groupJson = prefStore.getJsonGroup(AppController.getAppContext());
		try {
			groupedThreads = new JSONArray(groupJson);
		} catch (JSONException e3) {
			e3.printStackTrace();
			groupedThreads = null;
		}
		
		try {
			// A new message moves the thread's lastMessageOn to now, marks it not deleted and adds
			// one to its unread count; for example, 2 becomes 3.
			if(json.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")){
				try {
					for (int i = 0; i < groupedThreads.length(); i++) {
						for (int j = 0; j < groupedThreads.getJSONObject(i).getJSONArray("threads").length(); j++) {
							int threadId = groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id");
							// This event type carries the thread id under "chatThread", while the
							// other two types use "chatThreadId".
							int tarThreadId = json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread");
							if (threadId == tarThreadId) {
								groupedThreads
										.getJSONObject(i)
										.getJSONArray("threads")
										.getJSONObject(j)
										.put("lastMessageOn", System.currentTimeMillis());
								groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).put("deleted", false);
								int count = groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("unreadMessageCount");
								groupedThreads
									.getJSONObject(i)
									.getJSONArray("threads")
									.getJSONObject(j)
									.put("unreadMessageCount",
											count + 1);
								// The break ends only the inner loop; the remaining groups are
								// still scanned.
								break;
							}						
						}
					}
				} catch (JSONException e2) {
					// a failed update still refreshes the list below
					e2.printStackTrace();
				}
			} else if(json.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")){
				// A status update copies the pushed status onto the matching thread and marks it
				// not deleted.
				for (int i = 0; i < groupedThreads.length(); i++) {
					for (int j = 0; j < groupedThreads.getJSONObject(i).getJSONArray("threads").length(); j++) {
						if (groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id") == json
								.getJSONObject("NOTIFY_MESSAGE_KEY").getInt(
										"chatThreadId")) {
							groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).put("status", json
									.getJSONObject("NOTIFY_MESSAGE_KEY").getString(
									"status"));
							// Stored as the string "false"; org.json's getBoolean accepts that
							// string, so the deleted filters below read it as false.
							groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).put("deleted", "false");
							break;
						}
					}
				}
			} else if(json.getString("NOTIFY_CALLNAME").equals("NEW_THREAD")){
				// For each group that does not already hold the new thread id, the thread is put
				// first in that group's list when the group's userId equals the sender. Example:
				// sender "u7" with threads [5, 9] and new id 12 gives [12, 5, 9]. threadExists
				// becomes true when the id was already present anywhere or a sender group took it.
				// When neither happens, a new group for the sender is appended at the end.
				boolean threadExists = false;
				for (int i = 0; i < groupedThreads.length(); i++) {
					boolean flag = false;
					for (int j = 0; j < groupedThreads.getJSONObject(i).getJSONArray("threads").length(); j++) {
						if (groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id") == json
								.getJSONObject("NOTIFY_MESSAGE_KEY").getInt(
										"chatThreadId")) {
							flag = true;
							threadExists = true;
						}
					}
					if(flag == false) {
						if (groupedThreads.getJSONObject(i).getString("userId")
								.equals(json.getJSONObject("NOTIFY_MESSAGE_KEY")
										.getString("from"))) {
							JSONObject objectNewThread = new JSONObject();
							objectNewThread.put("id", json.getJSONObject(
									"NOTIFY_MESSAGE_KEY").getInt(
									"chatThreadId"));
							objectNewThread.put("subject", json
									.getJSONObject("NOTIFY_MESSAGE_KEY")
									.getString("subject"));
							objectNewThread.put("fromUserId", json
									.getJSONObject("NOTIFY_MESSAGE_KEY")
									.getString("from"));
							objectNewThread.put("fromAccountId", json
									.getJSONObject("NOTIFY_MESSAGE_KEY")
									.getString("from"));
							objectNewThread.put("toUserId", json
									.getJSONObject("NOTIFY_MESSAGE_KEY")
									.getString("to"));
							objectNewThread.put("status", "Open");
							objectNewThread.put("lastMessageOn", System.currentTimeMillis());
							// org.json removes a key when its value is null, so closingMessage and
							// closingRemark end up absent from the new thread.
							objectNewThread.put("closingMessage", null);
							objectNewThread.put("closingRemark", null);
							objectNewThread.put("deleted", false);
							// spaNo is "PC" followed by the thread id; for example, id 12 gives
							// "PC12".
							objectNewThread.put("spaNo", "PC" + json.getJSONObject(
									"NOTIFY_MESSAGE_KEY").getInt(
									"chatThreadId"));
							objectNewThread.put("unreadMessageCount", 1);
							JSONArray jsonArray = new JSONArray();
							jsonArray.put(objectNewThread);
							for (int j = 0; j < groupedThreads.getJSONObject(i)
									.getJSONArray("threads").length(); j++) {
								jsonArray.put(groupedThreads.getJSONObject(i)
										.getJSONArray("threads").getJSONObject(j));
							}
							groupedThreads.getJSONObject(i).put("threads",
									jsonArray);
							threadExists = true;
						}						
					}
				}
				if(!threadExists){
					JSONObject object = new JSONObject();
					object.put("userId", json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("from"));
					JSONArray array = new JSONArray();
					JSONObject objectNewThread = new JSONObject();
					objectNewThread.put("id", json.getJSONObject(
							"NOTIFY_MESSAGE_KEY").getInt(
							"chatThreadId"));
					objectNewThread.put("subject", json
							.getJSONObject("NOTIFY_MESSAGE_KEY")
							.getString("subject"));
					objectNewThread.put("fromUserId", json
							.getJSONObject("NOTIFY_MESSAGE_KEY")
							.getString("from"));
					objectNewThread.put("fromAccountId", json
							.getJSONObject("NOTIFY_MESSAGE_KEY")
							.getString("from"));
					objectNewThread.put("toUserId", json
							.getJSONObject("NOTIFY_MESSAGE_KEY")
							.getString("to"));
					objectNewThread.put("status", "Open");
					objectNewThread.put("lastMessageOn", System.currentTimeMillis());
					objectNewThread.put("closingMessage", null);
					objectNewThread.put("closingRemark", null);
					objectNewThread.put("deleted", false);
					// Only the new-group path sets messageRead; the path that adds the thread to
					// an existing group does not.
					objectNewThread.put("messageRead", false);
					objectNewThread.put("spaNo", "PC" + json.getJSONObject(
							"NOTIFY_MESSAGE_KEY").getInt(
							"chatThreadId"));
					objectNewThread.put("unreadMessageCount", 1);
					array.put(objectNewThread);
					object.put("threads", array);
					groupedThreads.put(object);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A malformed event returns here before anything is saved, so the stored lists and the
			// adapter stay as they were.
			return;
		}
		
		try {

			// The full copy is saved before deleted threads are stripped below, so storage keeps
			// them for later events.
			prefStore.saveJsonGroup(activity, groupedThreads.toString());
			
			// Deleted threads are removed from groupedThreads in place. The next pass therefore
			// mostly drops groups left with no threads.
			for(int i=0; i<groupedThreads.length(); i++){
				JSONArray jsonThreads = new JSONArray();
				for(int j=0; j<groupedThreads.getJSONObject(i).getJSONArray("threads").length(); j++) {
					if(groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getBoolean("deleted") == false){
						jsonThreads.put(groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
					}
				}
				groupedThreads.getJSONObject(i).put("threads", jsonThreads);
			}
			
			JSONArray groupedThreads2 = new JSONArray();
			for(int i=0; i<groupedThreads.length(); i++){
				JSONArray threadReplace = new JSONArray();
				for(int j=0; j<groupedThreads.getJSONObject(i).getJSONArray("threads").length(); j++) {
					if(groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getBoolean("deleted") == false){
						threadReplace.put(groupedThreads.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
					}
				}
				if(threadReplace.length() > 0){
					JSONObject jsonObjectGroupReplace = new JSONObject();
					jsonObjectGroupReplace.put("userId", groupedThreads.getJSONObject(i).getString("userId"));
					jsonObjectGroupReplace.put("threads", threadReplace);
					groupedThreads2.put(jsonObjectGroupReplace);
				}
			}
			// chatHelper receives the stripped list here, whereas fetchThreadList hands it the
			// list that still holds deleted threads.
			chatHelper.setJsonSecondary(groupedThreads);
			
			prefStore.saveJsonGroupModified(activity, groupedThreads2.toString());
			
			if(groupedThreads2 != null && groupedThreads2.length() > 0){
				// Flags are set before the adapter is built.
				expandUnreadGroups(groupedThreads2);
				threadList.setAdapter((ExpandableListAdapter) null);
				ThreadGroupAdapter adapter = new ThreadGroupAdapter(activity, groupedThreads2);
				threadList.setAdapter(adapter);
				noChatThreadsLayout.setVisibility(View.GONE);
				
				// Expand the group holding the thread the notification refers to
				String threadListString = prefStore.getJsonGroupModified(activity);
				JSONArray threadListArray = null;
				try {
					threadListArray = new JSONArray(threadListString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The key holding the thread id differs by event type, matching the keys read in
				// the update step above.
				if(json.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
					for(int i = 0; i < threadListArray.length(); i++) {
						for(int j = 0; j < threadListArray.getJSONObject(i).getJSONArray("threads").length(); j++) {
							if(threadListArray.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id") 
									== json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")) {
								threadList.expandGroup(i);
								break;
							}
						}
					}
				} else if(json.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")){
					for(int i = 0; i < threadListArray.length(); i++) {
						for(int j = 0; j < threadListArray.getJSONObject(i).getJSONArray("threads").length(); j++) {
							if(threadListArray.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id") 
									== json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")) {
								threadList.expandGroup(i);
								break;
							}
						}
					}
				} else if(json.getString("NOTIFY_CALLNAME").equals("NEW_THREAD")){
					for(int i = 0; i < threadListArray.length(); i++) {
						for(int j = 0; j < threadListArray.getJSONObject(i).getJSONArray("threads").length(); j++) {
							if(threadListArray.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id") 
									== json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")) {
								threadList.expandGroup(i);
								break;
							}
						}
					}
				}
				
			} else {
				// Every thread is deleted or no groups exist, so an empty adapter and the
				// empty-state layout are shown.
				threadList.setAdapter((ExpandableListAdapter) null);
				ThreadGroupAdapter adapter = new ThreadGroupAdapter(activity, groupedThreads2);
				threadList.setAdapter(adapter);
				noChatThreadsLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Filters the stored modified copy by the same rules as the search watcher and shows the
	 * result. Unlike the watcher, it always builds filteredThreads, even for an empty query, which
	 * then keeps every group whole. fetchThreadList calls it with the text still in the search
	 * box.
	 */
	public void filterThreads(String st) {
		try {
			String data = preferences.getJsonGroupModified(activity);
			ArrayList<String> userNames = new ArrayList<String>();
			JSONArray jsonArray = new JSONArray(data);
			filteredThreads = new JSONArray();
			for(int i=0; i<jsonArray.length(); i++) {
				String userId = jsonArray.getJSONObject(i).getString("userId");
				String userName = "";
				Cursor cursorContacts = new ChatDatabaseHelper(activity).getContactByUserId(userId);
				Log.e("ThreadListFragment", "cursor count from................" + cursorContacts.getCount()); 
				if (cursorContacts.getCount() > 0) {
					cursorContacts.moveToFirst();
					userName = cursorContacts.getString(cursorContacts.getColumnIndex("name"));
				}
				if (!cursorContacts.isClosed())
					cursorContacts.close();
				// one entry per group, so names stay aligned with the groups
				userNames.add(userName);
			}
				
			for(int i=0; i<jsonArray.length(); i++) {
				if(jsonArray.getJSONObject(i).getString("userId").toLowerCase().contains(st.toString().toLowerCase().trim()) 
						|| userNames.get(i).toLowerCase().contains(st.toLowerCase().trim())) {
					JSONObject contacts = new JSONObject();
					contacts.put("userId", jsonArray.getJSONObject(i).getString("userId"));
					contacts.put("threads", jsonArray.getJSONObject(i).getJSONArray("threads"));
					filteredThreads.put(contacts);
				} else {
					JSONArray threadsArray = new JSONArray();
					for(int j=0; j<jsonArray.getJSONObject(i).getJSONArray("threads").length(); j++) {
						if(jsonArray.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getString("subject")
								.toLowerCase().trim().contains(st.toLowerCase().trim())){
							threadsArray.put(jsonArray.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
						}
					}
					// Groups with no matching subject are omitted, so filtered positions differ
					// from stored positions.
					if(threadsArray.length() > 0) {
						JSONObject threads = new JSONObject();
						threads.put("userId", jsonArray.getJSONObject(i).getString("userId"));
						threads.put("threads", threadsArray);
						filteredThreads.put(threads);
					}
				}
			}
			threadList.setAdapter((ExpandableListAdapter) null);
			threadAdapter = new ThreadGroupAdapter(activity, filteredThreads);
			threadList.setAdapter(threadAdapter);
			// The empty-state layout is hidden even when no group matched.
			noChatThreadsLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Sets the new-group flag for every group that holds a flagged thread
	public void expandUnreadGroups(JSONArray data) {
		// A group is flagged when any of its threads has the new flag set, keyed by thread id. The
		// break stops at the first flagged thread. Flags are only set to true here; the group
		// click listener clears them.
		try {
			for(int i=0; i<data.length(); i++) {
				for(int j=0; j<data.getJSONObject(i).getJSONArray("threads").length(); j++) {
					if(PreferenceStore.getInstance().isNewFlag(AppController.getAppContext(),
							String.valueOf(data.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id")))) {
						PreferenceStore.getInstance().saveNewGroupFlag(AppController.getAppContext(), true,
								String.valueOf(data.getJSONObject(i).getString("userId")));
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Steps run in this order: bindViews first, because every later step uses its fields; then
		// chatHelper wiring; then receiver registration before loading, so a refresh broadcast
		// during the fetch is handled; then the listeners. Network responses arrive after this
		// method returns, by which time the listeners are attached.
		View fragView = inflater.inflate(R.layout.threadlist_fragment, container, false);
		
		Log.e("ThreadListFragment", "onCreateView...............");
		
		bindViews(fragView);
		
		chatHelper.setLayout(noChatThreadsLayout);
		chatHelper.setExpandableList(threadList);
		
		noChatThreadsText.setTypeface(ViewUtils.getRobotoTypeface(getActivity(), 2));
		
		refreshReceiver = new ThreadRefreshReceiver();		
		// Registered on the activity and matched by the unregister in onDestroyView, so the
		// receiver lives as long as this view.
		AppUtils.registerNotExportedReceiver(activity, refreshReceiver, new IntentFilter("RefreshThreadList"));
		
		loadInitialData();
		
		isScreenActive = true;
		
		setupSearchListener();
		configureSoftInput();
		setupAddButton();
		setupSearchClearTouch();
		setupListListeners();
		
		return fragView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("ThreadListFragment", "onDestroyView.................");
		isScreenActive = false;
		// Must use the same receiver instance that onCreateView registered.
		activity.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onResume() {		
		super.onResume();
		Log.e("ThreadListFragment", "onResume.................");
		isScreenActive = true;
		wasStopped = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("ThreadListFragment", "onStart..............");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e("ThreadListFragment", "onStop..............");
		wasStopped = true;
	}

	/**
	 * Handles "RefreshThreadList" broadcasts, which carry the notification JSON as a string in the
	 * "JSON" extra. A string that does not parse is logged, and the list is left unchanged.
	 */
	class ThreadRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ThreadListFragment", "onReceive...............................");
			String jsonString = intent.getExtras().getString(
					"JSON");
			JSONObject json = null;

			try {
				json = new JSONObject(jsonString);
				// Clearing the box runs the search watcher, which sets filteredThreads to null.
				// After handleNotification replaces the adapter, clicks therefore read the stored
				// modified copy.
				searchBox.setText("");

				handleNotification(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
