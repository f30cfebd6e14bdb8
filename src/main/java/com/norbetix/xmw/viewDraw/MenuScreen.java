/*
 * Draws one level of menu buttons from a map of menu id to menu detail, falling back to the login
 * response's menu when no map was supplied. An optional notifications button comes first, then one
 * button per menu id in sorted order. A menu with a non-empty CHILD_MENU_DETAIL gets a click
 * listener that pushes a new MenuScreen for that child map into menu_detail_container, so nested
 * menus stack one fragment per level on the back stack. Any exception during building is printed
 * and leaves the screen partly drawn.
 */
package com.norbetix.xmw.viewDraw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class MenuScreen extends Fragment
{

	/**
	 * Menu id to detail map; null means the login response's menu is used.
	 */
	HashMap<Integer, HashMap> menuDetailMap = null;
	/**
	 * Defaults to an empty string rather than null, so the string-resource fallback applies only
	 * when a constructor caller passes null.
	 */
	String header = "";
	/**
	 * Child screens are always created with this false, so only a screen built with true can show
	 * the notifications button.
	 */
	boolean notify = false;
	boolean isMainMenu = false;
	XMWActivity activity;

	/**
	 * Also used when the system recreates the fragment; fields keep their defaults, so the
	 * top-level menu is shown with an empty header.
	 */
	public MenuScreen()
	{
	}

	public MenuScreen(HashMap<Integer, HashMap> menuDetailMap, String header, boolean notify, boolean isMainMenu)
	{
		super();

		this.header = header;
		this.menuDetailMap = menuDetailMap;
		this.notify = notify;
		this.isMainMenu = isMainMenu;
		// Reading size means the map passed in must not be null.
		Log.e("MenuScreen", "menuDetailMap size = " + menuDetailMap.size());

	}

	public int getLayoutResourceId()
	{
		return R.layout.xmw_menu_screen;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host must be an XMWActivity.
		activity = (XMWActivity) this.getActivity();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(getLayoutResourceId(), container, false);

		inflateScreen(v);

		return v;
	}

	@SuppressWarnings("unchecked")
	private void inflateScreen(View v)
	{

		try
		{
			if (menuDetailMap == null)
				menuDetailMap = ClientVariable.getInstance(ClientVariable.currentModuleContext())
													.getCLIENT_LOGIN_RESPONSE().getMenuDetail();

			if (header == null)
				header = getResources().getString(R.string.menu_scr_header);

			XMWLinearLayout mainLayout = (XMWLinearLayout) v.findViewById(R.id.mainLayout);
			XMWLinearLayout headerLayout = (XMWLinearLayout) v.findViewById(R.id.headerLayout);

			ClientConstants.COMPONET_DRAW.addHeadline(activity, headerLayout, header);

			if (ClientConstants.isNotificationsButtonShown && notify)
			{
				ClientConstants.COMPONET_DRAW.addMenuButton2(activity, mainLayout, null, "notify", false);

				// Looked up by the same tag string that was passed to addMenuButton2.
				final XMWButton notifyButton = (XMWButton) mainLayout.findViewWithTag("notify");

				SharedPreferences notifyPref = activity.getSharedPreferences("XmwNotificationsCountPref",
						Context.MODE_PRIVATE);

				// A leading star marks that the notification count preferences hold any entry.
				notifyButton.setText(notifyPref.getAll().size() == 0 ? "Acme Updates" : Html.fromHtml("*Acme Updates"));

				notifyButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{

						// Only the button text is reset; the preferences are not changed, so the
						// star comes back the next time the screen is built while entries remain.
						notifyButton.setText("Acme Updates");
						NotificationListingScreen screen = new NotificationListingScreen();

						activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
							.add(R.id.menu_detail_container, screen).addToBackStack(System.currentTimeMillis() + "").commit();

					}
				});
			}

	
			// Buttons are added in the order of these sorted ids.
			ArrayList<?> menuIdList = ClientConstants.XMW_UTIL.getSortedKeys(menuDetailMap, 1);

			for (Object menuId : (menuIdList))
			{

				final HashMap<?, ?> menuDetail = menuDetailMap.get(menuId);
				ClientConstants.COMPONET_DRAW.addMenuButton2(activity, mainLayout, menuDetail, (String) menuId, isMainMenu);

				Log.e("MenuScreen", "value =" + menuDetail.toString());
				final HashMap<?, ?> menuDetail2 = menuDetailMap.get(menuId);
				@SuppressWarnings("rawtypes")
				final HashMap childMenuDetail = (HashMap) menuDetail2.get("CHILD_MENU_DETAIL");
				// The click handler is attached only when the child map is non-empty and produces
				// sorted ids.
				if (childMenuDetail != null && childMenuDetail.size() > 0)
				{
					ArrayList<?> childMenuIdList = ClientConstants.XMW_UTIL.getSortedKeys(childMenuDetail, 1);

					if (childMenuIdList != null && childMenuIdList.size() > 0)
					{
						// Found by the menu id's string form, the tag used when the button was
						// added.
						Button button = (XMWButton) mainLayout.findViewWithTag(menuId.toString());
						Log.e("MenuScreen", "tag button =" + button.getTag());

						final String menuName = (String) menuDetail2.get("MENU_NAME");
						 
						button.setOnClickListener(new View.OnClickListener()
						{

							@SuppressWarnings("rawtypes")
							@Override
							public void onClick(View v)
							{

								HashMap childMenuDetail = (HashMap) menuDetail2.get("CHILD_MENU_DETAIL");
								// The child level takes the parent's MENU_NAME as its header and
								// passes false for both notify and isMainMenu.
								MenuScreen screen = new MenuScreen(childMenuDetail, menuName, false, false);

								activity.getSupportFragmentManager().beginTransaction()
									.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
									.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
									.add(R.id.menu_detail_container, screen).addToBackStack(System.currentTimeMillis() + "")
									.commit();

							}
						});

					}
				}

			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
