// Stand-in for the android tree-view library (not served by any registry): only what this app calls.
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Lists the shown nodes of a tree; subclasses make the row views. */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    protected final Activity activity;
    private final TreeStateManager<T> treeStateManager;

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { notifyDataSetChanged(); }
        });
    }

    public Activity getActivity() { return activity; }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    /** A node with children opens or closes; the default does nothing for a leaf. */
    protected void expandCollapse(T id) {
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(id);
        if (info.isWithChildren()) treeStateManager.setExpanded(id, !info.isExpanded());
    }

    /** A click on a row: nodes with children open or close, leaves go to expandCollapse. */
    public void handleItemClick(int position) {
        T id = getTreeId(position);
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(id);
        if (info.isWithChildren()) treeStateManager.setExpanded(id, !info.isExpanded());
        else expandCollapse(id);
    }

    public T getTreeId(int position) { return treeStateManager.getVisibleList().get(position); }

    @Override
    public int getCount() { return treeStateManager.getVisibleList().size(); }

    @Override
    public Object getItem(int position) { return getTreeId(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
        View view = convertView == null ? getNewChildView(info) : updateView(convertView, info);
        view.setPadding(info.getLevel() * 24, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }
}
