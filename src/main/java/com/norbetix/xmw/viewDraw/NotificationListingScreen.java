/*
 * Lists stored notifications as rows in a dashboard fragment, using two private preference files.
 * One maps each notification key to a JSON string; the other holds a marker for each key still
 * unread, plus an integer under "count". loadNotificationList builds one row per stored
 * notification through addItem, which styles unread rows differently and raises the static count.
 * Tapping a row clears its unread marker and opens the intent NotificationUtils builds for that
 * key; long-pressing a row deletes the notification. Both gestures recount unread notifications
 * and write the total under "count".
 */
package com.norbetix.xmw.viewDraw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util2.NotificationUtils;
import app.util2.XmwUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import java.util.Map;

import org.json.JSONObject;

public class NotificationListingScreen extends Fragment {
	
	XMWActivity activity;
	static int count=0;
	View rootView;
	
	XMWLinearLayout mainLayout;
	SharedPreferences countPref;
	SharedPreferences.Editor countEdit; 
	
	public NotificationListingScreen() {
	}

	/**
	 * Inflates one item, sets its title text at 17 dp and a square icon pinned right and
	 * vertically centred, then attaches the item's mainLayout view to lParent and returns it so
	 * the caller can attach listeners.
	 */
	private LinearLayout addItem(String message,LinearLayout lParent,boolean istatus)
	{
    	View itemView = activity.getLayoutInflater().inflate(R.layout.notifications_list_item, null);
    	TextView tv = (TextView) itemView.findViewById(R.id.text1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv.setText(message);
		tv.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.NORMAL));
    	ImageView iv=(ImageView)itemView.findViewById(R.id.imageView1);
    	// The icon side is an eighth of COMPONENT_WIDTH, so a width of 800 gives a 100 by 100
    	// icon.
    	RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH/8,ClientConstants.COMPONENT_WIDTH/8);
		llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
    	iv.setLayoutParams(llp);
    	iv.setScaleType(ImageView.ScaleType.FIT_XY);
    	
    	
    	LinearLayout llayout = (LinearLayout)itemView.findViewById(R.id.mainLayout);
		llayout.setClickable(true);
		// Unread rows get their own background and raise the static count, which onCreateView
		// resets to zero.
		if(istatus){
			llayout.setBackgroundResource(R.drawable.notifications_item_bg_unread);
			count++;
		}else{
			llayout.setBackgroundResource(R.drawable.notifications_item_bg_read);
		}
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are raw pixels, not dp.
		llp2.topMargin=10;
		
		lParent.addView(llayout,llp2);
		
		System.out.println("Value of count:"+count);
		return llayout;
	}

	/**
	 * Any failure while finding the container or loading is printed and swallowed, leaving the
	 * list as far as it got.
	 */
	private void inflateScreen(View rootView) {
		try {
			mainLayout = (XMWLinearLayout)rootView.findViewById(R.id.mainLayout);
			loadNotificationList();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a row for each entry of the notifications file; an entry counts as unread when the
	 * count file still contains its key.
	 */
	void loadNotificationList() {
		final SharedPreferences prefs = activity.getSharedPreferences("XmwNotificationsPref", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		final SharedPreferences countPrefs = activity.getSharedPreferences("XmwNotificationsCountPref", Context.MODE_PRIVATE);
		final SharedPreferences.Editor countEditor = countPrefs.edit();
		
		// Rows follow the iteration order of the map getAll returns; no sorting is done.
		Map<String, ?> allEntries = prefs.getAll();
		
        for (final String key : allEntries.keySet()) {
        	try {
        		// A non-String value, or JSON without NOTIFY_CONTENT_TITLE, throws here and is
        		// caught at the end of the loop body, so only that entry is skipped.
        		String holderString = (String) allEntries.get(key);
        		String message=new JSONObject(holderString).getString("NOTIFY_CONTENT_TITLE");
    			Log.e("NotificationListingScreen","message = " + message);
    			// a key still present in the count preferences marks an unread notification
    			final boolean istatus=countPrefs.contains(key);
    			
    			final LinearLayout eLayout = addItem(message,mainLayout,istatus);
    			
    			 // The listeners capture key, eLayout and the editors, so each row acts only on
    			 // its own notification.
    			 eLayout.setOnClickListener(new View.OnClickListener() {
    				@Override
    			    public void onClick(View arg0) {
    					try {
    						// commit writes synchronously, so the recount below already sees this
    						// marker removed.
    						countEditor.remove(key);
							countEditor.commit();
							eLayout.setBackgroundResource(R.drawable.notifications_item_bg_read);
							
							Intent i = NotificationUtils.getNotificationIntent(activity, key);
							// Counts stored notifications that still have an unread marker; with
							// three stored and two unread, tapping an unread one stores 1.
							int totalNotification = 0;
							Map<String, ?> countmap = prefs.getAll();
			            	for (String key2 : countmap.keySet()) {
			            		if (countPrefs.contains(key2)) {
			            			totalNotification++;	
			            		}	
			            	}
			        		activity.startActivity(i);
			        		countEditor.putInt("count", totalNotification);
    						countEditor.commit();
    				
    					}catch(Exception e){
        			    	e.printStackTrace();
        			    }
    			    }
    			 });
    			 eLayout.setOnLongClickListener(new View.OnLongClickListener() {
    				@Override
    				public boolean onLongClick(View v) {
    					try {
    						
    						// Only the notification entry is removed and its unread marker is left
    						// in place, but the recount walks the notifications file, so the
    						// deleted key is no longer counted.
    						edit.remove(key);
    						edit.commit();
    						
    						// With three stored and two unread, long-pressing an unread row stores
    						// 1.
    						int totalNotification = 0;
							Map<String, ?> countmap = prefs.getAll();
			            	for (String key2 : countmap.keySet()) {
			            		if (countPrefs.contains(key2)) {
			            			totalNotification++;	
			            		}	
			            	}
			            	
			            	countEditor.putInt("count", totalNotification);
							countEditor.commit();
							System.out.println("Total Notification"+totalNotification);
		        		
    						mainLayout.removeView(eLayout);
		        		
        			    }
        			    catch(Exception e){
        			    	e.printStackTrace();
        			    }
    					// Returning true consumes the long press, so the click listener does not
    					// fire as well.
    					return true;
    				}
    			 });
    										
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
   
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a DashBoardActivity or this cast throws.
		this.activity = (DashBoardActivity)getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		count=0;
		rootView = inflater.inflate(R.layout.xmw_menu_screen, container, false);
		countPref = activity.getSharedPreferences("XmwNotificationsCountPref", Context.MODE_PRIVATE);
		countEdit = countPref.edit();
		inflateScreen(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after the first onCreateView, so the rows drawn there are
		// cleared before reloading instead of being duplicated; coming back from an opened
		// notification rebuilds the rows with their current read states.
		mainLayout.removeAllViewsInLayout();
		loadNotificationList();
	}

}
