/*
 * Adapts a list of MenuItem2 menus to an expandable list, with each top-level item as a group and
 * its children as the rows under it. A group's icon comes from menuJsonObject, keyed by menu name,
 * whose first array entry names a drawable; names without an entry get a default icon. Each bound
 * group stores its expand arrow in the caller-supplied listIcons at that group's position. The
 * arrow points up or down to match the expanded state and is hidden for groups with no children.
 */
package com.norbetix.xmw.viewDraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dratetor.draw.MenuItem2;
import app.util2.XmwUtils;

import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private XMWActivity activity;
    private ArrayList<MenuItem2> menuList;
    private JSONObject menuJsonObject;
    /**
     * Holds the arrow of the group view bound most recently, and each getGroupView call overwrites
     * it.
     */
    ImageView iconGroupExpandsCollapse;
    ArrayList<ImageView> listIcons;

    public ExpandableListAdapter(XMWActivity activity, ArrayList<MenuItem2> menuList, JSONObject menuJsonObject, ArrayList<ImageView> listIcons) {
        this.activity = activity;
        this.menuList = menuList;
        this.menuJsonObject = menuJsonObject;
        this.listIcons = listIcons;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child position indexes straight into the group's own children list.
        ArrayList<MenuItem2> children = menuList.get(groupPosition).getChildren();
        Log.e("ExpAdapter", "groupPosition = " + groupPosition+"  children = "+children.size() );
        return children.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // A given convertView is reused, and the list item layout is inflated only when there is
        // none to recycle.
        MenuItem2 item = (MenuItem2) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.xmw_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        setTypeFace(txtListChild);
        txtListChild.setText(item.getMenuName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null counts as having no children, which also hides its
        // arrow in getGroupView.
        ArrayList<MenuItem2> children = menuList.get(groupPosition).getChildren();
        if (children != null)
            return children.size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return menuList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.xmw_list_group, null);
        }

        ImageView imageMenu = (ImageView) convertView.findViewById(R.id.icon_menu);
        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListHeader);
        iconGroupExpandsCollapse = (ImageView) convertView.findViewById(R.id.icon_group_expand_collapse);
        // listIcons holds the arrow view bound at each group position; a rebind replaces that entry.
        if (listIcons.size() > groupPosition)
            listIcons.set(groupPosition, iconGroupExpandsCollapse);
        else
            listIcons.add(iconGroupExpandsCollapse);
        setTypeFace(txtListChild);
        MenuItem2 item = (MenuItem2) getGroup(groupPosition);
        txtListChild.setText(item.getMenuName());
        JSONArray menuArray = null;
        int resourceId=0;
        try {
            // The first string in the JSON array is looked up as a drawable name in this app's
            // package at run time, so an array starting with "orders" loads the drawable named
            // orders. getIdentifier gives 0 when no such drawable exists.
            if (menuJsonObject.has(item.getMenuName())){
                menuArray = (JSONArray) menuJsonObject.get(item.getMenuName());
                resourceId = activity.getResources().getIdentifier(activity.getApplicationContext().getPackageName()
                        +":drawable/" + menuArray.getString(0),
                        null, null);
                Bitmap image = BitmapFactory.decodeResource(activity.getResources(), resourceId);
                imageMenu.setImageBitmap(image);
            }
            else {
                // Menus without a JSON entry fall back to the sales_reports drawable, loaded
                // through the application context.
                Drawable drawable=AppController.getAppContext().getResources().getDrawable(R.drawable.sales_reports);
                imageMenu.setImageDrawable(drawable);
            }
        } catch (JSONException e) {
            // A JSONException, for example from an empty array, is only printed, and the image
            // view keeps whatever it showed before.
            e.printStackTrace();
        }
        int childCount = getChildrenCount(groupPosition);
        Log.e("ExpandableListAdapter", "childCount = "+childCount);
        // Expanded groups show the up arrow and collapsed ones the down arrow. GONE, used below,
        // also frees the arrow's space when the group has no children.
        if (isExpanded) {
            iconGroupExpandsCollapse.setImageResource(R.drawable.upperarrow);

        }
        else {
            iconGroupExpandsCollapse.setImageResource(R.drawable.downarrow);
        }
        if(childCount>0)
            iconGroupExpandsCollapse.setVisibility(View.VISIBLE);
        else
            iconGroupExpandsCollapse.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }
    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    /**
     * Every text view gets the Roboto typeface that XmwUtils returns for argument 2.
     */
    private void setTypeFace(TextView textView) {
        Typeface typeFace = XmwUtils.getRobotoTypeface(activity, 2);
        textView.setTypeface(typeFace);
    }

}
