// Stand-in for the android tree-view library (not served by any registry): only what this app calls.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private static class Node<T> {
        final T id; final Node<T> parent; final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean visible;
        Node(T id, Node<T> parent, int level, boolean visible) { this.id = id; this.parent = parent; this.level = level; this.visible = visible; }
    }

    private final Node<T> root = new Node<>(null, null, -1, true);
    private final Map<T, Node<T>> nodes = new LinkedHashMap<>();
    private final List<DataSetObserver> observers = new ArrayList<>();
    private boolean visibleByDefault = true;

    public void setVisibleByDefault(boolean visibleByDefault) { this.visibleByDefault = visibleByDefault; }

    /** Adds a node under parent (null = top level); top-level nodes are always shown. */
    void addNode(T parent, T id) {
        // An unknown parent id gives a NullPointerException in this stub; the library throws
        // NodeNotInTreeException.
        Node<T> p = parent == null ? root : nodes.get(parent);
        Node<T> n = new Node<>(id, p, p.level + 1, p == root || visibleByDefault);
        p.children.add(n);
        // A repeated id only replaces the map entry here, so the old node stays among its parent's
        // children; the library throws NodeAlreadyInTreeException.
        nodes.put(id, n);
        changed();
    }

    @Override
    public List<T> getVisibleList() {
        List<T> list = new ArrayList<>();
        collect(root, list);
        return list;
    }

    private void collect(Node<T> n, List<T> list) {
        for (Node<T> c : n.children) {
            if (!c.visible) continue;
            list.add(c.id);
            collect(c, list);
        }
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> n = nodes.get(id);
        boolean expanded = !n.children.isEmpty() && n.children.get(0).visible;
        return new TreeNodeInfo<>(id, n.level, !n.children.isEmpty(), expanded);
    }

    @Override
    public void setExpanded(T id, boolean expanded) {
        for (Node<T> c : nodes.get(id).children) {
            c.visible = expanded;
            if (!expanded && !c.children.isEmpty()) setExpanded(c.id, false);
        }
        changed();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) { observers.add(observer); }

    private void changed() { for (DataSetObserver o : observers) o.onChanged(); }
}
