/*
 * Builds the rows of a category tree whose nodes are JSON objects, taking each row's label from a
 * field chosen by the node's "level" value, 1 to 4. Level 1 rows get the larger label size and
 * typeface style 1, while deeper rows get the child size, style 2 and a 12-pixel left indent. The
 * base class calls getNewChildView to create a row and updateView to reuse one for another node,
 * so both must pick the same title and style for the same node.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util2.CategoryTreeAdapter;
import app.util2.TreeLeafListener;
import app.util2.XmwUtils;

import com.polycab.employee.R;

import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeNodeInfo;

public class CatalogTreeAdapter extends CategoryTreeAdapter {

    /* Sets up the adapter*/
    public CatalogTreeAdapter(final Activity treeView,
                              final TreeStateManager<JSONObject> treeStateManager, final int numberOfLevels, TreeLeafListener ltn) {
        super(treeView, treeStateManager, numberOfLevels, ltn);
    }

    /* This method is called when a new View is requested. */
    @Override
    public View getNewChildView(
            final TreeNodeInfo<JSONObject> treeNodeInfo) {
        String title = "";
        boolean isParent = false;
        // The node id is the JSON object itself. Level 1 is the only parent case, and levels 2 to
        // 4 differ only in the key they read. A level outside 1 to 4 leaves the title empty and
        // styles the row as a child.
        JSONObject jObj = ((TreeNodeInfo<JSONObject>) treeNodeInfo)
                .getId();
        try {
            if (jObj.getInt("level") == 1) {
                isParent = true;
                title = jObj.getString("primaryCategory");
            } else if (jObj.getInt("level") == 2) {
                isParent = false;
                title = jObj.getString("primarySubCategory");
            } else if (jObj.getInt("level") == 3) {
                isParent = false;
                title = jObj.getString("secondaryItemCategory");
            } else if (jObj.getInt("level") == 4) {
                isParent = false;
                title = jObj.getString("secondaryItemSubCategory");
            }
        } catch (JSONException e) {
            isParent = false;
        }
        final LayoutInflater layoutInflator = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout parameters on the root of the layout file are not
        // applied to the returned view.
        final View view = layoutInflator.inflate(R.layout.xmw_tree_layout, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_tree);
        if (isParent) {
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension because it already
            // returns pixels; the int cast drops the fraction, so 15.75 px becomes 15.
            txtTitle.setTextSize(0, (int) activity.getResources().getDimension(R.dimen.label_text_size));
            txtTitle.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        } else {
            txtTitle.setTextSize(0, (int) activity.getResources().getDimension(R.dimen.tree_catalog_child_text_size));
            txtTitle.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
            txtTitle.setPadding(12, 0, 0, 0);
        }
        txtTitle.setText(title);
        return view;
    }

    @Override
    public View updateView(View view,
                           final TreeNodeInfo<JSONObject> treeNodeInfo) {
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_tree);
        // Both branches below call setTypeface again, so this bold face is always replaced before
        // the method returns.
        txtTitle.setTypeface(null, Typeface.BOLD);

        String title = "";
        boolean isParent = false;
        JSONObject jObj = ((TreeNodeInfo<JSONObject>) treeNodeInfo)
                .getId();
        try {
            if (jObj.getInt("level") == 1) {
                isParent = true;
                title = jObj.getString("primaryCategory");
            } else if (jObj.getInt("level") == 2) {
                isParent = false;
                title = jObj.getString("primarySubCategory");
            } else if (jObj.getInt("level") == 3) {
                isParent = false;
                title = jObj.getString("secondaryItemCategory");
            } else if (jObj.getInt("level") == 4) {
                isParent = false;
                title = jObj.getString("secondaryItemSubCategory");
            }
        } catch (JSONException e) {
            isParent = false;
        }

        txtTitle.setText(title);
        // Size, typeface and padding are set in both branches so a reused row drops the style of
        // the node it showed before.
        if (isParent) {
            txtTitle.setTextSize(0, (int) activity.getResources().getDimension(R.dimen.label_text_size));
            txtTitle.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
            txtTitle.setPadding(0, 0, 0, 0);
        } else {
            txtTitle.setTextSize(0, (int) activity.getResources().getDimension(R.dimen.tree_catalog_child_text_size));
            txtTitle.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
            txtTitle.setPadding(12, 0, 0, 0);
        }
        return view;
    }
}
