// Stand-in for the android tree-view library (not served by any registry): only what this app calls.
package pl.polidea.treeview;

import java.util.List;

/** Holds a tree of node ids and which of them are shown. */
public interface TreeStateManager<T> {
    /** The ids shown, in display order. */
    List<T> getVisibleList();

    TreeNodeInfo<T> getNodeInfo(T id);

    /** Shows (or hides, with their descendants) the direct children of a node. */
    void setExpanded(T id, boolean expanded);

    void registerDataSetObserver(android.database.DataSetObserver observer);
}
