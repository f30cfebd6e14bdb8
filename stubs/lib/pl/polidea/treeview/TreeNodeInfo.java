// Stand-in for the android tree-view library (not served by any registry): only what this app calls.
package pl.polidea.treeview;

/** What the adapter needs to know of one node. */
public class TreeNodeInfo<T> {
    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean expanded;

    public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.expanded = expanded;
    }

    public T getId() { return id; }
    public int getLevel() { return level; }
    public boolean isWithChildren() { return withChildren; }
    public boolean isExpanded() { return expanded; }
}
