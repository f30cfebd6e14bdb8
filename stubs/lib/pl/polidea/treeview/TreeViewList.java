// Stand-in for the android tree-view library (not served by any registry): only what this app calls.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView whose row clicks open, close or pick tree nodes. */
public class TreeViewList extends ListView {
    private boolean collapsible = true;

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollapsible(boolean collapsible) { this.collapsible = collapsible; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            if (collapsible) ((AbstractTreeViewAdapter<?>) adapter).handleItemClick(position);
        });
    }
}
