/*
 * Keeps one process-wide holder of list-screen state: views, titles, flags, grouped string data
 * and JSON arrays that one screen stores and another reads back. Each setter only stores its
 * argument, and each getter returns that same reference, so lists, maps and views are shared
 * rather than copied, and a change made through a returned reference is seen by every reader. The
 * activity is held weakly, so this holder does not keep it alive. Fields other than selectedKey
 * and activityRef are package-private, so classes in app.util can read or change them without the
 * accessors.
 */
package app.util;

import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norbetix.xmw.customcomponents.XMWActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds shared state for list screens, including list views, expandable list
 * data and JSON payloads.
 */
public class ListScreenState {

	private String selectedKey;
	String categoryName;
	String packLabel;
	String priceLabel;
	String footerText;
	String headerTitle;
	ListView listView;
	ListView secondListView;
	ExpandableListView expandableList;
	/**
	 * The four collection fields start null and stay null until their setters are called, so
	 * readers must check for null before using them.
	 */
	List<ArrayList<String>> groupItems = null;
	HashMap<String, ArrayList<ArrayList<String>>> groupChildren = null;
	List<ArrayList<String>> childItems = null;
	HashMap<String, ArrayList<ArrayList<String>>> childMap = null;
	JSONArray jsonItems;
	JSONArray jsonSecondary;
	boolean selectionMode;
	boolean visible;
	boolean hasItems;
	boolean refreshing;
	String searchQuery;
	String subtitle;
	String sourceTitle;
	String mainTitle;
	String sortOrder;
	String filterText;
	int position;
	boolean expanded;
	RelativeLayout layout;

	/**
	 * Null when no activity was set or setActivity(null) was called; otherwise a weak reference
	 * whose target can be collected once nothing else holds the activity.
	 */
	private WeakReference<XMWActivity> activityRef;


	// Avoid creating objects in private access level.
	private ListScreenState() {

	}

	// Single shared instance.
	private static ListScreenState instance;

	/**
	 * Synchronized so that two threads calling at first use cannot each create an instance; every
	 * later call returns the same object.
	 */
	public static synchronized ListScreenState getInstance() {
		if (instance == null) {
			instance = new ListScreenState();
		}
		return instance;
	}

	/**
	 * mutable setters allowing callers to update each piece of state.
	 */

	public void setVisible(boolean visible) {
		// Boolean flags here default to false until set, and no setter checks or combines them, so
		// for example visible and refreshing can both be true at once.
		this.visible = visible;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setSourceTitle(String sourceTitle) {
		this.sourceTitle = sourceTitle;
	}

	public void setActivity(XMWActivity activity) {
		// Wrapping the activity in a WeakReference lets it be garbage-collected after it is gone
		// even though this singleton lives as long as the process; passing null clears the
		// reference.
		this.activityRef = activity == null ? null : new WeakReference<XMWActivity>(activity);
	}

	public void setHeaderTitle(String title) {
		this.headerTitle = title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setSearchQuery(String query) {
		this.searchQuery = query;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setPackLabel(String packLabel) {
		this.packLabel = packLabel;
	}

	public void setSelectedKey(String key) {
		this.selectedKey = key;
	}

	public void setExpandableList(ExpandableListView list) {
		this.expandableList = list;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setChildItems(List<ArrayList<String>> childItems) {
		this.childItems = childItems;
	}

	public void setChildMap(HashMap<String, ArrayList<ArrayList<String>>> childMap) {
		this.childMap = childMap;
	}

	public void setHasItems(boolean hasItems) {
		this.hasItems = hasItems;
	}

	public void setJsonItems(JSONArray jsonItems) {
		this.jsonItems = jsonItems;
	}

	public void setJsonSecondary(JSONArray jsonSecondary) {
		this.jsonSecondary = jsonSecondary;
	}

	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setGroupChildren(HashMap<String, ArrayList<ArrayList<String>>> groupChildren) {
		this.groupChildren = groupChildren;
	}

	public void setGroupItems(List<ArrayList<String>> groupItems) {
		this.groupItems = groupItems;
	}

	public void setMainTitle(String title) {
		this.mainTitle = title;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}


	public void setPriceLabel(String priceLabel) {
		this.priceLabel = priceLabel;
	}


	public String getSourceTitle() {
		return sourceTitle;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded =expanded;
	}

	/**
	 * getters expose the cached state back to the UI.
	 */
	public XMWActivity getActivity(){
		// Returns null both when no activity was set and when the referenced one has been
		// collected, so callers must check for null on each call.
		return activityRef == null ? null : activityRef.get();

	}

	public boolean isVisible() {
		return visible;
	}

	public int getPosition() {
		return position;
	}

	public String getFooterText() {
		return footerText;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getPackLabel() {
		return packLabel;
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	public ExpandableListView getExpandableList() {
		return expandableList;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes what every later
	 * caller sees.
	 */
	public List<ArrayList<String>> getChildItems() {
		return childItems;
	}

	public HashMap<String, ArrayList<ArrayList<String>>> getChildMap() {
		return childMap;
	}

	/**
	 * Reflects only the last setHasItems call, not the size of any stored list or JSON array.
	 */
	public boolean hasItems() {
		return hasItems;
	}

	public JSONArray getJsonItems() {
		return jsonItems;
	}

	public JSONArray getJsonSecondary() {
		return jsonSecondary;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public ListView getListView() {
		return listView;
	}

	public ListView getSecondListView() {
		return secondListView;
	}

	public HashMap<String, ArrayList<ArrayList<String>>> getGroupChildren() {
		return groupChildren;
	}


	public List<ArrayList<String>> getGroupItems() {
		return groupItems;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public String getPriceLabel() {
		return priceLabel;
	}

	public boolean isExpanded()
	{
		return expanded;
	}


}
