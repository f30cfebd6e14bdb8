/*
 * Adapter for a pl.polidea tree view whose nodes are JSONObjects. Each node is shown as a bold
 * 18sp label, and the node's level, 1 to 4, decides which field supplies its text. Taps that reach
 * expandCollapse are passed to the TreeLeafListener given at construction, if there is one.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.polycab.employee.R;

import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeNodeInfo;

public class CategoryTreeAdapter extends 
pl.polidea.treeview.AbstractTreeViewAdapter<JSONObject> {

    TreeLeafListener leafListener = null;
	/**
	 * Constructor for the Adapter.
	 * 
	 * @param activity Activity in which this component is placed.
	 * @param treeStateManager State manager with information about the nodes.
	 * @param numberOfLevels Maximum number of levels in the manager.
	 */
    public CategoryTreeAdapter(Activity activity, TreeStateManager<JSONObject> treeStateManager, 
                      int numberOfLevels, TreeLeafListener TreeLeafListener) {
        super(activity, treeStateManager, numberOfLevels);
        leafListener = TreeLeafListener;
    }

    /**
     * Inflates a fresh row view for the node. A level outside 1 to 4, a missing level or a missing
     * field leaves the label empty, because the JSONException is swallowed and text keeps its
     * initial empty string.
     */
    @Override
    public View getNewChildView(final TreeNodeInfo<JSONObject> treeNodeInfo) {        
     JSONObject data = treeNodeInfo.getId();
     String text = "";
        try {
            if (data.getInt("level") == 1) {
                text = data.getString("primaryCategory");
            } else if (data.getInt("level") == 2) {
                text = data.getString("primarySubCategory");
            } else if (data.getInt("level") == 3) {
                text = data.getString("secondaryItemCategory");
            } else if (data.getInt("level") == 4) {
                text = data.getString("secondaryItemSubCategory");
            }
        } catch (JSONException e) {}

       getActivity();
       Context mContext = getActivity();
       LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
       View view = inflater.inflate(R.layout.xmw_tree_layout,null);
       TextView txt = (TextView) view.findViewById(R.id.txt_tree);
       txt.setTypeface(null, Typeface.BOLD);
       txt.setTextSize(18);
       txt.setText(text);
        return view;
    }

    /**
     * There is no base call, so this override neither expands nor collapses; it logs
     * primaryCategory and then notifies the listener. A node without primaryCategory throws before
     * the listener call, so such a node is never reported.
     */
    @Override
    protected void expandCollapse(JSONObject data) {
        try {
            Log.d("CategoryTree", data.getString("primaryCategory"));
            if (leafListener != null) {
                leafListener.leafNodeClicked(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View updateView(final View nodeView,final TreeNodeInfo<JSONObject> treeNodeInfo) {
       TextView txt = (TextView) nodeView.findViewById(R.id.txt_tree);
       txt.setTypeface(null, Typeface.BOLD);
             
       JSONObject data = treeNodeInfo.getId();
       String text = "";
        try {
            if (data.getInt("level") == 1) {
                text = data.getString("primaryCategory");
            } else if (data.getInt("level") == 2) {
                text = data.getString("primarySubCategory");
            } else if (data.getInt("level") == 3) {
                text = data.getString("secondaryItemCategory");
            } else if (data.getInt("level") == 4) {
                text = data.getString("secondaryItemSubCategory");
            }
        } catch (JSONException e) {}

        txt.setText(text);
        txt.setTextSize(18);
        return nodeView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
