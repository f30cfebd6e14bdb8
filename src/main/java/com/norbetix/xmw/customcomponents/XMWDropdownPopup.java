/*
 * A searchable single-choice dialog. Each show builds a fresh view with a search box above a list,
 * filtered by case-insensitive substring match. When a row is tapped, its text is mapped back to
 * its index in the unfiltered list through an index-to-text map. The dialog then dismisses itself
 * and reports that index to the one OnOkCLickListener. showPopupList builds the map from the list;
 * showPopupListSearchProducts takes a map supplied by the caller.
 */
package com.norbetix.xmw.customcomponents;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMWDropdownPopup extends XMWDialog {

    List<String> itemsList;

    public interface OnOkCLickListener {
        void onOkClick(int selectedIndex);
    }

    /**
     * Set from the caller when shown, then overwritten by the index resolved from the tapped row.
     */
    int mSelectedIndex = -1;
    private XMWDropdownPopup.OnOkCLickListener mOnOkClickListener;

    public XMWDropdownPopup(Context context) {
        super(context);
    }

    public XMWDropdownPopup(Activity context, int themeResId) {
        super(context, themeResId);
    }


    protected XMWDropdownPopup(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Replaces any earlier listener, so a popup reports to one owner at a time.
     */
    public void setOnOkChangeListener(XMWDropdownPopup.OnOkCLickListener listener) {
        mOnOkClickListener = listener;
        Log.e("XMWDropdownPopup", "mOnOkClickListener " + mOnOkClickListener.toString());
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    /**
     * Builds the index-to-text map from the same list that is displayed, so every displayed text
     * has a key.
     */
    public void showPopupList(List<String> itemsList, int selectedIndex) {
        this.itemsList = itemsList;
        this.mSelectedIndex = selectedIndex;
        final HashMap<Integer, String> keys = createHashmap(itemsList);
        showPopupListSearchProducts(itemsList, selectedIndex, keys);

    }

    public void showPopupListSearchProducts(final List<String> itemsList, int selectedIndex, final HashMap<Integer, String> keys) {
        this.itemsList = itemsList;
        this.mSelectedIndex = selectedIndex;
        // The search box gets side and top margins and a fixed height taken from the input-box
        // dimension.
        int paddingMargin = (int) getContext().getResources().getDimension(R.dimen.left_right_margin);
        int paddingHeight = (int) getContext().getResources().getDimension(R.dimen.input_box_height);
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight);
        layoutparam.setMargins(paddingMargin, paddingMargin, paddingMargin, 0);

        // The adapter works on its own copy of the list, so filtering clears and refills the copy,
        // not the caller's list.
        final FilterableListAdapter adapter = new FilterableListAdapter(getContext(),
                R.layout.basic_checked_list_item, R.id.basicitem, itemsList);

        LinearLayout parent = new XMWLinearLayout(getContext());
        parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setOrientation(LinearLayout.VERTICAL);

        final EditText editSearch = new XMWEditText(getContext());
        editSearch.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_add_from_catalogue));
        editSearch.setHint("Search");
        editSearch.setHintTextColor(ContextCompat.getColor(getContext(), R.color.back));
        editSearch.setTextColor(ContextCompat.getColor(getContext(), R.color.back));
        editSearch.setLayoutParams(layoutparam);

        final ListView listview = new ListView(getContext());
        // A cache colour hint of 0 makes the list background transparent while scrolling.
        listview.setCacheColorHint(0);

        listview.setAdapter(adapter);
        listview.setDividerHeight(3);

        parent.addView(editSearch);
        parent.addView(listview);
        this.setView(parent);
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Filtering runs off the UI thread and publishes on it; the surrounding spaces
                    // of the query are ignored.
                    adapter.getFilter().filter(s.toString().trim());
                    listview.setAdapter(adapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listview.setClickable(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is in the filtered list. For example, with ["A","B","C"] and the
                // query "c", position 0 holds "C", and the lookup below returns 2.
                String textValues = (String) parent.getItemAtPosition(position);
                mSelectedIndex = getKeyCorrespondingSelectedValueFromHashMap(keys, textValues);
                // Without a listener, a tap changes mSelectedIndex but leaves the dialog open.
                if (mOnOkClickListener != null) {
                    dismiss();
                    mOnOkClickListener.onOkClick(mSelectedIndex);
                }
            }
        });
        this.show();

    }


    class FilterableListAdapter extends ArrayAdapter<String> {

        /**
         * The unfiltered list as passed in; the superclass holds a separate copy that filtering
         * rewrites.
         */
        private List<String> items;   //cache original list;
        private Filter cachedFilter;

        public FilterableListAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, new ArrayList<String>(objects));
            this.items = objects;      //let's cache original list;
        }

        /**
         * Created once, on first use, so the filter keeps the item snapshot taken at that time.
         */
        @Override
        public Filter getFilter() {
            if (cachedFilter == null)
                cachedFilter = new ListFilter(items);
            return cachedFilter;
        }

        @Override
        public android.view.View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            return view;
        }

        private class ListFilter extends Filter {
            private ArrayList<String> originalItems = new ArrayList<String>();

            public ListFilter(List<String> items) {
                synchronized (this) {
                    originalItems.addAll(items);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                prefix = prefix.toString().toLowerCase(); //to lower initially for better performance
                if (prefix == null || prefix.length() <= 0) { //no filter
                    synchronized (this) {
                        results.values = originalItems;
                        results.count = originalItems.size();
                    }
                } else {
                    ArrayList<String> foundItems = new ArrayList<String>();
                    for (String _item : originalItems) {
                        String item = _item.toLowerCase();
                        if (item.contains(prefix)) {
                            foundItems.add(_item);
                        }
                    }
                    results.values = foundItems;
                    results.count = foundItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Rebuilds the adapter's copy from the result: clear it, then add each match in
                // its original order.
                ArrayList<String> items = (ArrayList<String>) results.values;
                FilterableListAdapter.this.notifyDataSetChanged();

                FilterableListAdapter.this.clear();

                int nSize = items.size();
                for (int i = 0; i < nSize; i++) {
                    FilterableListAdapter.this.add(items.get(i));
                }
                FilterableListAdapter.this.notifyDataSetInvalidated();


            }
        }



    }

    public HashMap<Integer, String> createHashmap(List<String> mSalaryBracketList) {
        HashMap<Integer, String> keys = new HashMap<Integer, String>();
        for (int i = 0; i < mSalaryBracketList.size(); i++) {
            keys.put(i, mSalaryBracketList.get(i));
        }
        return keys;
    }

    /**
     * Returns the key of the first entry, in the map's iteration order, whose text equals
     * selectedValue. With duplicate texts, which index wins depends on that order, and text
     * missing from the map gives 0.
     */
    public int getKeyCorrespondingSelectedValueFromHashMap(HashMap<Integer, String> hashMap, String selectedValue) {
        for (Map.Entry<Integer, String> entry : hashMap.entrySet()) {
            if (selectedValue.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return 0;
    }
}
