// Stand-in for the HorizontalListView widget (not served by any registry): lays the adapter's views out in one row.
package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() { return adapter; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unlike the library widget, this stub registers no adapter observer, so data changes
        // redraw nothing.
        this.adapter = adapter;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() { return null; }

    @Override
    public void setSelection(int position) { }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) return;
        removeAllViewsInLayout();
        int x = 0, height = bottom - top;
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view reuse and no scrolling here, unlike the library.
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
