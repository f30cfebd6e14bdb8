// Stand-in for the android tree-view library (not served by any registry): only what this app calls.
package pl.polidea.treeview;

public class TreeBuilder<T> {
    private final InMemoryTreeStateManager<T> manager;

    public TreeBuilder(InMemoryTreeStateManager<T> manager) { this.manager = manager; }

    public void addRelation(T parent, T child) { manager.addNode(parent, child); }

    /** Adds a node at a level; this app only adds top-level (0) nodes this way. */
    public void sequentiallyAddNextNode(T id, int level) { manager.addNode(null, id); }
}
