/*
 * Binds rows of string columns to report cards in a RecyclerView and puts the rs string resource
 * in front of each amount. The length of each row decides the layout. With 8 entries, the first
 * entry is the title; with 9, the first two entries form the title and every amount moves one
 * place right. Rows of any other length leave the recycled card's views as they were. A card tap
 * passes the position and the first two entries of the separate list to the listener as header and
 * footer maps, and updateList swaps the rows and redraws.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportCardAdapter extends RecyclerView.Adapter<ReportCardAdapter.ReportCardViewHolder> {
    /**
     * One inner list per card; the adapter keeps the caller's list reference rather than a copy,
     * and getItemCount follows its size.
     */
    private ArrayList<ArrayList<String>> recordsInTable;
    private Context context;
    /**
     * Raw list whose entries 0 and 1 are cast to HashMap and handed to the click listener; no
     * other entries are read.
     */
    private ArrayList list;
    /**
     * Shown only on cards from 8-entry rows; setCurrency does not notify the adapter, so cards
     * already on screen keep the old value until they are rebound.
     */
    String currency;

    public interface OnItemClickListener {
        void onItemClick(int pos, HashMap<String, Object> hashHeader, HashMap<String, Object> hashFooter);

    }

    private OnItemClickListener listener;

    public class ReportCardViewHolder extends RecyclerView.ViewHolder {

        public TextView card_header, last_tv_ftd, tv_ftd, last_tv_mtd, tv_mtd, tv_ytd;
        TextView tv_currency;

        public ReportCardViewHolder(View itemView) {
            super(itemView);
            card_header = (TextView) itemView.findViewById(R.id.card_header);
            last_tv_ftd = (TextView) itemView.findViewById(R.id.last_tv_ftd);
            tv_ftd = (TextView) itemView.findViewById(R.id.tv_ftd);
            last_tv_mtd = (TextView) itemView.findViewById(R.id.last_tv_mtd);
            tv_mtd = (TextView) itemView.findViewById(R.id.tv_mtd);
            tv_ytd = (TextView) itemView.findViewById(R.id.tv_ytd);
            tv_currency = (TextView) itemView.findViewById(R.id.card_currency);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are ignored unless the list holds at least two entries; when it does,
                    // every card passes the same two maps and only the position differs.
                    if (list.size() > 1) {
                        listener.onItemClick(getAdapterPosition(), (HashMap) list.get(0), (HashMap) list.get(1));
                    }
                }
            });
        }
    }

    public ReportCardAdapter(Context mContext, ArrayList<ArrayList<String>> data, ArrayList arrayList, ReportCardAdapter.OnItemClickListener callback) {
        context = mContext;
        list = arrayList;
        recordsInTable = data;
        listener = callback;
    }

    @Override
    public ReportCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_list, parent, false);
        return new ReportCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReportCardViewHolder holder, int position) {


        try {
            ArrayList<String> data = recordsInTable.get(position);
            // With 8 entries, entries 2 and 5 are not displayed; a row of title, a, b, c, d, e, f,
            // g shows a, c, d, f and g in the five amount fields.
            if (data.size() == 8) {
                holder.card_header.setText(data.get(0));
                holder.last_tv_ftd.setText(inrLacsOrCroreFormat(data.get(1)));
                holder.tv_ftd.setText(inrLacsOrCroreFormat(data.get(3)));
                holder.last_tv_mtd.setText(inrLacsOrCroreFormat(data.get(4)));
                holder.tv_mtd.setText(inrLacsOrCroreFormat(data.get(6)));
                holder.tv_ytd.setText(inrLacsOrCroreFormat(data.get(7)));

                if (holder.tv_currency != null)
                    holder.tv_currency.setText(currency);

            } else if (data.size() == 9) {
                // With 9 entries, a non-empty first entry gives a title like 'X - Y', while a null
                // or empty one leaves just the second entry; entries 3 and 6 are not displayed.
                if (data.get(0) != null && data.get(0).length() > 0)
                    holder.card_header.setText(data.get(0) + " - " + data.get(1));
                else
                    holder.card_header.setText(data.get(1));
                holder.last_tv_ftd.setText(inrLacsOrCroreFormat(data.get(2)));
                holder.tv_ftd.setText(inrLacsOrCroreFormat(data.get(4)));
                holder.last_tv_mtd.setText(inrLacsOrCroreFormat(data.get(5)));
                holder.tv_mtd.setText(inrLacsOrCroreFormat(data.get(7)));
                holder.tv_ytd.setText(inrLacsOrCroreFormat(data.get(8)));
            }
        } catch (Exception e) {
            // Any failure while binding, such as an out-of-range row, is printed, and the card
            // keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    String inrLacsOrCroreFormat(String value) {
        // Only puts the resource text in front; the value is not parsed or grouped, so '1500'
        // shows as that text followed by 1500.
        return context.getResources().getString(R.string.rs) + value;
    }

    @Override
    public int getItemCount() {
        return recordsInTable.size();
    }

    public ArrayList<ArrayList<String>> getRecordsInTable() {
        return recordsInTable;
    }

    public void updateList(ArrayList<ArrayList<String>> list) {
        recordsInTable = list;
        notifyDataSetChanged();

    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns null rather than throwing for an index outside 0 to size minus one.
     */
    public ArrayList<String> getRowData(int rowIndex) {
        ArrayList<String> rowData = null;

        if (rowIndex >= 0 && rowIndex < recordsInTable.size()) {
            rowData = recordsInTable.get(rowIndex);
        }
        return rowData;
    }
}
