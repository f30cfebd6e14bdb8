/*
 * Builds the drawer menu as an expandable list and carries out whatever a tapped entry asks for.
 * createMenuStructure puts a fixed Notifications entry first, then one entry per menu in the login
 * response. This list and the JSON read from the asset menu.txt feed the adapter. A tap on a group
 * without children, or on a child, first records the item in two recent-item slots in the
 * Dashboard preferences, then calls handleButtonClick. handleButtonClick picks an action from the
 * item's form type: it opens form or report fragments in menu_detail_container, launches a URL or
 * an email chooser, shows the logout dialog, or lists notifications. Before some of these it trims
 * the back stack with removeFragmentonMenuClick. onCreate must set activity before onCreateView
 * builds the list.
 */
package com.norbetix.xmw.viewDraw;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.form.Form;
import app.dratetor.draw.MenuItem2;
import app.remote.codec.StructBootstrap;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.polycab.employee.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListFragment extends Fragment {

	/**
	 * Top-level items, whose indexes match the list's group positions.
	 */
	ArrayList<MenuItem2> menuList;

	/**
	 * Assigned through a cast to DashBoardActivity, which the later hideMenu casts also depend on.
	 */
	XMWActivity activity;
	ImageView humberg_menu;
	/**
	 * Starts true; together with ClientConstants.isNotificationsButtonShown it decides whether
	 * LOCAL_NOTIFICATION opens the listing screen.
	 */
	boolean notify = true;
	boolean isMainMenu = false;
	String header = "";
	JSONObject menuJsonObject;
	JSONArray jsonArraymenu;
	ExpandableListView expListView;
	ExpandableListAdapter listAdapter;
public static double scrWidth,scrHeight;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a DashBoardActivity or this cast throws.
		activity = (DashBoardActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		View v = inflater.inflate(R.layout.xmw_view_menulistfragment,
				container, false);
		
		expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
		addDrawerItems(activity);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	public void addDrawerItems(final XMWActivity activity) {

		menuList = createMenuStructure();

		try {

			// If the asset cannot be read the result is an empty string, the JSONObject
			// constructor throws, and menuJsonObject keeps its previous value, which is null on
			// the first build.
			String JSON = readFileFromAssets("menu.txt");
			menuJsonObject = new JSONObject(JSON);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		listAdapter = new ExpandableListAdapter(activity, menuList,
				menuJsonObject, null);
		expListView.setAdapter(listAdapter);
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Works because the adapter was given this same list, so group positions index it
				// directly.
				MenuItem2 selectedMenuItem = menuList.get(groupPosition);

				// Both paths return false so the list still does its own expand and collapse
				// handling; a group without children is treated as a tappable item.
				if (selectedMenuItem.getChildren().size() > 0) {

					return false;

				} else {
					addMenuNameFifthAndSixthTile(selectedMenuItem);
					handleButtonClick(selectedMenuItem);
					return false;
				}

			}
		});

		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int arg0) {

			}
		});

		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The child comes from the same nested list that the adapter shows.
				MenuItem2 selectedMenuItem2 = (MenuItem2) menuList.get(groupPosition)
						.getChildren().get(childPosition);
				addMenuNameFifthAndSixthTile(selectedMenuItem2);
				handleButtonClick(selectedMenuItem2);
				return false;
			}
		});

		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			// Starts at -1 so the first expansion has no earlier group to refer to.
			private int lastExpandedGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {

				// Keep only one group expanded at a time
				if (groupPosition != lastExpandedGroup)
					expListView.collapseGroup(lastExpandedGroup);

				// Remembered so that expanding a different group next collapses this one, while
				// expanding the same group again skips the collapse.
				lastExpandedGroup = groupPosition;

			}
		});

	}

	/**
	 * Keeps two most-recent slots, compared by the item's toJson string. With both empty, tapping
	 * A sets pos_5=A. Tapping B then sets pos_6=B; B is skipped if it equals pos_5. With A and B
	 * stored, tapping C shifts to pos_5=B and pos_6=C, and tapping B again changes nothing. Items
	 * with a null name, or named Logout, Reports, My Details or Notifications in any case, are
	 * never recorded.
	 */
	public void addMenuNameFifthAndSixthTile(MenuItem2 menuItem) {

		if (menuItem.getMenuName() != null
				&& !menuItem.getMenuName().equalsIgnoreCase("Logout")
				&& !menuItem.getMenuName().equalsIgnoreCase("Reports")
				&& !menuItem.getMenuName().equalsIgnoreCase("My Details")
				&& !menuItem.getMenuName().equalsIgnoreCase("Notifications")) {

			SharedPreferences pref = activity.getSharedPreferences("Dashboard",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			String pos5 = pref.getString("pos_5", "");
			String pos6 = pref.getString("pos_6", "");

			if (pos5.equals("")) {

				editor.putString("pos_5", menuItem.toJson().toString());
			} else if (pos6.equals("")) {

				if (!menuItem.toJson().toString().equals(pos5)) {

					editor.putString("pos_6", menuItem.toJson().toString());
				}

			} else if (!menuItem.toJson().toString().equals(pos6)) {

				editor.putString("pos_5", pos6);
				editor.putString("pos_6", menuItem.toJson().toString());
			}
			// commit writes synchronously, so the slots are saved before the item goes to
			// AppController.
			editor.commit();

			AppController.getInstance().registerObservable(menuItem);
		}

	}

	@SuppressWarnings("rawtypes")
	ArrayList<MenuItem2> createMenuStructure() {

		ArrayList<MenuItem2> mainMenuArray = new ArrayList<MenuItem2>();

		HashMap<Integer, HashMap> menuDetailMap2 = ClientVariable.getInstance(
				ClientVariable.currentModuleContext())
				.getCLIENT_LOGIN_RESPONSE().getMenuDetail();
		ArrayList<?> menuIdList = ClientConstants.XMW_UTIL.getSortedKeys(
				menuDetailMap2, 1);

		MenuItem2 menuItem = new MenuItem2();
		menuItem.setMenuName("Notifications");
		menuItem.setFormId("LOCAL_NOTIFICATION");
		menuItem.setFormType("LOCAL_NOTIFICATION");
		menuItem.setModule("xmwpolycab");

		ArrayList<MenuItem2> children = new ArrayList<MenuItem2>();

		menuItem.setChildren(children);
		mainMenuArray.add(menuItem);

		for (Object menuId : (menuIdList)) {

			HashMap<?, ?> menuDetail = menuDetailMap2.get(menuId);
			menuItem = new MenuItem2(menuDetail);

			mainMenuArray.add(menuItem);
		}
		return mainMenuArray;
	}

	/**
	 * formType must not be null. SUBMIT and VIEW trim the back stack before adding the form
	 * fragment.
	 */
	public void handleButtonClick(MenuItem2 menuItem) {

		if (menuItem == null)
			return;

		String formType = menuItem.getFormType();

		if (formType.equals("SUBMIT") || formType.equals("VIEW")) {

			removeFragmentonMenuClick();

			getFormSubType(menuItem, null, null, null);

		} else if (formType.equals("VIEW_DIRECT")) {

			// formId is abc$ADAPTER
			final String formId = menuItem.getFormId();
			// The formId must contain '$': "abc$ADAPTER" gives adapter id "abc" and type
			// "ADAPTER". Without a '$', indexOf returns -1 and substring throws.
			String reportFormId = formId.substring(0, formId.indexOf("$"));
			String adapterType = formId.substring(formId.indexOf("$") + 1);
			final DrateTorPost formPost = new DrateTorPost();
			formPost.setAdapterId(reportFormId);
			formPost.setAdapterType(adapterType);
			formPost.setModuleId(ClientVariable.currentModuleContext());
			formPost.setDocId(reportFormId);
			// Only a response with what == 1 builds the report fragment; any other message is
			// ignored.
			Handler reportHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					if (msg.what == 1) {

						StructBootstrap boot = (StructBootstrap) msg.obj;
						ReportPostResponse reportResponse = (ReportPostResponse) boot
								.getResponseData();

						XMWFragment reportClassName = ClientConstants
								.getClassNameForReport(
										formPost.getAdapterId(), formPost,
										new HashMap<>(),
										new HashMap<>(),
										reportResponse, activity);

						// commitAllowingStateLoss lets the response arrive after the activity's
						// state has been saved without an exception.
						activity.getSupportFragmentManager()
								.beginTransaction()
								.setCustomAnimations(R.anim.slide_in_up,
										R.anim.slide_out_up)
								.add(R.id.menu_detail_container,
										reportClassName)
								.addToBackStack(System.currentTimeMillis() + "")
								.commitAllowingStateLoss();

					}
				}
			};

			ClientConstants.NETWORK_UTIL.sendRequest(
					"FOR_REPORT", formPost, activity,
					XmwcsConstant.SERVICE_URL, reportHandler);
			// This runs right after the request is queued, so the back stack is trimmed before the
			// report fragment from the response is added on top.
			removeFragmentonMenuClick();

		} else if (formType.equals("VIEW_DIRECT_EDIT")) {

			// formId is abc$ADAPTER
			final String formId = menuItem.getFormId();
			// Same parsing and request as VIEW_DIRECT; only the way the transaction is built
			// differs.
			String reportFormId = formId.substring(0, formId.indexOf("$"));
			String adapterType = formId.substring(formId.indexOf("$") + 1);
			final DrateTorPost formPost = new DrateTorPost();
			formPost.setAdapterId(reportFormId);
			formPost.setAdapterType(adapterType);
			formPost.setModuleId(ClientVariable.currentModuleContext());
			formPost.setDocId(reportFormId);
			Handler reportHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					if (msg.what == 1) {

						StructBootstrap boot = (StructBootstrap) msg.obj;
						ReportPostResponse reportResponse = (ReportPostResponse) boot
								.getResponseData();

						XMWFragment reportClassName = ClientConstants
								.getClassNameForReport(
										formPost.getAdapterId(), formPost,
										new HashMap<>(),
										new HashMap<>(),
										reportResponse, activity);

						FragmentManager fragmentManager = activity
								.getSupportFragmentManager();
						FragmentTransaction transction = fragmentManager
								.beginTransaction()
								.setCustomAnimations(R.anim.slide_in_up,
										R.anim.slide_out_up)
								.add(R.id.menu_detail_container,
										reportClassName);
						transction.addToBackStack(System.currentTimeMillis()
								+ "");
						transction.commitAllowingStateLoss();

					}
				}
			};

			ClientConstants.NETWORK_UTIL.sendRequest(
					"FOR_REPORT", formPost, activity,
					XmwcsConstant.SERVICE_URL, reportHandler);
			removeFragmentonMenuClick();

		} else if (formType.equals("URL_LAUNCH")) {

			String formId = menuItem.getFormId();
			Log.v("Debug", "DOC_TYPE_URL_LAUNCH formId: " + formId);

			// The formId is a key into the master data map, and its value is the URL to open.
			String url = (String) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_MASTERDETAIL()
					.getMasterData().get(formId);

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			activity.startActivity(i);
			removeFragmentonMenuClick();

		} else if (formType.equals("EMAIL_LAUNCH")) {

			String formId = menuItem.getFormId();
			Log.v("Debug", "DOC_TYPE_URL_LAUNCH formId: " + formId);
			String email_address_str = (String) ClientVariable.getInstance(ClientVariable.currentModuleContext())
					.getCLIENT_MASTERDETAIL().getMasterData().get(formId);
			// A comma-separated value becomes the recipient array, so two entries give two
			// recipients.
			String[] email_address = email_address_str.split(",");
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					email_address);

			// Having no email app only means that no chooser appears; the exception is swallowed.
			try {
				activity.startActivity(Intent.createChooser(emailIntent,
						"Choose an Email client :"));
			} catch (ActivityNotFoundException e) {
			}

			removeFragmentonMenuClick();
			// The early return skips the hideMenu call at the end.
			return;

		} else if (formType.equals("CONTENT_FORM")) {

			return;

		} else if (formType.equals("LOGOUT")) {

			ClientConstants.XMW_UTIL.showMessageDialog(getResources().getString(R.string.logout_message),
					activity, "logout");
			return;

		} else if (formType.equals("LOCAL_NOTIFICATION")) {

			((DashBoardActivity) activity).hideMenu();
			// The menu is hidden whether or not the listing screen opens.
			if (ClientConstants.isNotificationsButtonShown && notify) {

				SharedPreferences notifyPref = activity.getSharedPreferences(
						"XmwNotificationsCountPref", Context.MODE_PRIVATE);

				NotificationListingScreen screen = new NotificationListingScreen();
				activity.getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
						.add(R.id.menu_detail_container, screen)
						.addToBackStack(System.currentTimeMillis() + "").commit();
			}
			return;

		} else {

			// Unknown form types do nothing. Only SUBMIT, VIEW, VIEW_DIRECT, VIEW_DIRECT_EDIT and
			// URL_LAUNCH fall through to the hideMenu call after this chain.
			return;
		}
		((DashBoardActivity) activity).hideMenu(); // hide the hamburg menu
													// once the selection has
													// been handled

	}

	/**
	 * Queues one pop for each entry beyond the first two: with 5 entries, i runs 2, 3, 4, giving
	 * three pops and leaving two. With two or fewer entries nothing is popped. popBackStack is
	 * asynchronous, so the pops run later.
	 */
	public void removeFragmentonMenuClick() {

		FragmentManager fm = activity.getSupportFragmentManager();
		int backStackEntries = fm.getBackStackEntryCount();
		
		for (int i = 2; i < backStackEntries; i++) {
			fm.popBackStack();
		}
	}

	public String readFileFromAssets(String fileName) {

		StringBuffer jsonBuffer = new StringBuffer();
		BufferedReader bufferedReader = null;

		try {

			bufferedReader = new BufferedReader(new InputStreamReader(activity
					.getAssets().open(fileName)));
			String next;

			// Lines are joined without separators, which is harmless for JSON but drops line
			// breaks.
			while ((next = bufferedReader.readLine()) != null) {
				jsonBuffer.append(next);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// After an IOException this returns whatever was read so far, which is empty if the file
		// could not be opened.
		return jsonBuffer.toString();

	}

	/**
	 * Null arguments are replaced with a fresh post and empty maps. The formId must be in the
	 * current module's DOT_FORM_MAP, otherwise getFormSubType is called on null.
	 */
	@SuppressWarnings("rawtypes")
	private void getFormSubType(MenuItem2 menuItem, DrateTorPost formPostIn,
			HashMap<String, Object> updatedFieldValuesMap,
			HashMap<String, Object> updatedFieldDetailsMap) {

		XMWFragment userScreen;
		if (updatedFieldValuesMap == null)
			updatedFieldValuesMap = new HashMap<String, Object>();
		if (updatedFieldDetailsMap == null)
			updatedFieldDetailsMap = new HashMap<String, Object>();

		if (formPostIn == null)
			formPostIn = new DrateTorPost();

		String formId = menuItem.getFormId();
		Form formObject = (Form) (ClientVariable.getInstance(
				ClientVariable.currentModuleContext()).getDOT_FORM_MAP()
				.get(formId));

		// These four subtypes open SimpleDrateTor, ADD_ROW opens AddRowDrateTor, and any other
		// subtype opens nothing.
		if (formObject.getFormSubType().equals("SIMPLE")
				|| formObject.getFormSubType().equals("CHANGE_PASSWORD")
				|| formObject.getFormSubType().equals("SIMPLEADDROW")
				|| formObject
						.getFormSubType()
						.equals("SIMPLEADDROW_SAMEFORM")) {

			userScreen = new SimpleDrateTor(formPostIn, updatedFieldValuesMap,
					updatedFieldDetailsMap, (HashMap) menuItem.getData());
			// The timestamp only names the back-stack entry.
			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
					.add(R.id.menu_detail_container, userScreen)
					.addToBackStack(System.currentTimeMillis() + "").commit();

		} else if (formObject.getFormSubType().equals("ADD_ROW")) {

			userScreen = new AddRowDrateTor(formPostIn, updatedFieldValuesMap,
					updatedFieldDetailsMap, (HashMap) menuItem.getData());

			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
					.add(R.id.menu_detail_container, userScreen)
					.addToBackStack(System.currentTimeMillis() + "").commit();

		}
	}

}
