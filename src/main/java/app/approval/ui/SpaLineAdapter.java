/*
 * Shows one editable row per Spaline, where the user enters either a required discount percent or
 * a required rate. The adapter derives the other value and the row total from the row's list price
 * and quantity. Results are written back into the Spaline objects as strings, and each row total
 * is reported to the TotalListener. TextWatchers are tied to focus through FocusListener, so only
 * the field being typed in reacts, and onBindViewHolder detaches the old watchers before setting
 * any text. setDiscount applies one discount to all rows at their next bind, or clears every row
 * when given null.
 */
package app.approval.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetix.polycab.employee.Model.SpaApprovalDataResponse.Spaline;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashSet;

public class SpaLineAdapter extends RecyclerView.Adapter<SpaLineAdapter.SpaLineViewHolder> {

    private Context context;

    /**
     * The caller's list, held by reference; approved and total values entered in rows are written
     * into these same Spaline objects.
     */
    private ArrayList<Spaline> lines;

    /**
     * Receives one row's total, or 0 when a row is cleared, each time it changes, rather than a
     * sum over rows. Binding calls it as well, so scrolling can report totals again.
     */
    private TotalListener totalListener;

    /**
     * When not null, this percentage is applied to every row on bind, replacing what was typed.
     * Setting it to null clears the inputs.
     */
    private String discount;

    /** Rows bound since the all-lines discount was last cleared. */
    private HashSet<Integer> bound = new HashSet<>();

    private Boolean discountEnabled = false;

    private Boolean stringbool = false;

    public SpaLineAdapter(final Context context, ArrayList<Spaline> lines,TotalListener totalListener) {
        this.context = context;
        this.lines = lines;
        this.totalListener = totalListener;
    }

    @Override
    public SpaLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spalineitems, parent, false);
        return new SpaLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SpaLineViewHolder holder, final int position) {
        // This holder may still carry the watchers of its previous row. Without removing them, the
        // setText calls below could fire them and write values into the old row's Spaline, since
        // holder.position is not yet updated.
        detachWatcher(holder.requiredDiscountEdit);
        detachWatcher(holder.requiredRateEdit);
        holder.productDescText.setText(lines.get(position).getProduct());
        holder.coreText.setText(lines.get(position).getCore());
        holder.listPriceText.setText(String.valueOf(lines.get(position).getListprice()));
        holder.listPriceMtrText.setText(String.valueOf(lines.get(position).getListpricemtr()));
        holder.sizeText.setText(lines.get(position).getSize());
        holder.qtyText.setText(String.valueOf(lines.get(position).getQtyMtr()));
        holder.subcategoryText.setText(lines.get(position).getPrimaryCategory());
        holder.unitText.setText(lines.get(position).getUnitMtr());

        // The read-only discount is derived from the text just shown, so the list price text must
        // parse as a float. For example, list price 200 and spa value 150 give (200 - 150) * 100 /
        // 200 = 25.00.
        if(lines.get(position).getSpavalue() != null){
            holder.rateText.setText(String.valueOf(lines.get(position).getSpavalue()));
            float rate = Float.parseFloat(holder.rateText.getText().toString());
            float listprice = Float.parseFloat(holder.listPriceText.getText().toString());
            holder.discountText.setText(discountFor(listprice, rate));
        }else {
            holder.rateText.setText("");
            holder.discountText.setText("");
        }

        // A discount that does not parse counts as 0, leaving the rate at the list price. For
        // example, list price 200, discount 10 and quantity 5 give approved 200 - 10 * 200 / 100 =
        // 180 and total 5 * 180 = 900.
        if (discount != null) {
            holder.requiredDiscountEdit.setText(discount);
            float approved;
            float discnt;
            try {
                discnt = Float.parseFloat(discount);
            } catch (NumberFormatException e) {
                discnt = 0;
            }
            float listprice = Float.parseFloat(holder.listPriceText.getText().toString());
            approved = listprice - ((discnt * listprice) / 100);
            float rate = Float.parseFloat(holder.qtyText.getText().toString());
            float total_val = rate * approved;
            holder.requiredRateEdit.setText(String.valueOf(approved));
            holder.totalValueText.setText(String.valueOf(total_val));
            lines.get(position).setSpaTotalValue(String.valueOf(total_val));
            totalListener.onTotalChanged(total_val);
            lines.get(position).setSpaApprovedValue(String.valueOf(approved));
        } else if (bound.contains(position) && lines.get(position).getSpaApprovedValue() != null) {
            // A row bound again without an all-lines discount shows the rate entered for it, e.g.
            // after scrolling back to it.
            float rate = Float.parseFloat(lines.get(position).getSpaApprovedValue());
            float listprice = Float.parseFloat(holder.listPriceText.getText().toString());
            holder.requiredRateEdit.setText(lines.get(position).getSpaApprovedValue());
            holder.requiredDiscountEdit.setText(discountFor(listprice, rate));
            holder.totalValueText.setText("Total:" + lines.get(position).getSpaTotalValue());
        }else
        {
            // A row bound for the first time since the discount was cleared, or one with no
            // approved value, starts empty. Its approved value is reset to null, its total to "0",
            // and 0 is reported.
            holder.totalValueText.setText("0");
            holder.requiredRateEdit.setText("");
            holder.requiredDiscountEdit.setText("");
            lines.get(position).setSpaTotalValue("0");
            totalListener.onTotalChanged(0);
            lines.get(position).setSpaApprovedValue(null);

        }


        // Recording the row lets a later rebind restore the entered rate instead of clearing it.
        // holder.position tells the watchers which Spaline to update.
        bound.add(position);
        holder.position = position;
        attachWatcher(holder.requiredDiscountEdit, new DiscountWatcher(holder));
        attachWatcher(holder.requiredRateEdit, new RateWatcher(holder));
    }

    /** The discount of a rate from the list price, in percent with two decimals. */
    private static String discountFor(float listprice, float rate) {
        // For example, list price 120 and rate 90 give 30 * 100 / 120 = "25.00".
        return String.format("%.2f", ((listprice - rate) * 100) / listprice);
    }

    /**
     * The watcher is found through the focus listener that attachWatcher installed, since an
     * EditText offers no public way to list its text watchers. Any other focus listener leaves the
     * watchers in place.
     */
    private void detachWatcher(EditText edit) {
        View.OnFocusChangeListener old = edit.getOnFocusChangeListener();
        if (old instanceof FocusListener) {
            edit.removeTextChangedListener(((FocusListener) old).watcher);
        }
    }

    /**
     * The new FocusListener replaces the old one, so later focus changes add or remove only the
     * new watcher. A field that already has focus gets no focus event, so its watcher is added at
     * once.
     */
    private void attachWatcher(EditText edit, RowTextWatcher watcher) {
        edit.setOnFocusChangeListener(new FocusListener(watcher));
        if (edit.hasFocus()) {
            edit.addTextChangedListener(watcher);
        }
    }

    /**
     * A non-null value overwrites every row's entered values at its next bind;
     * notifyDataSetChanged forces that rebind.
     */
    public void setDiscount(String discount) {
        this.discount = discount;
        // Clearing the discount clears every row's rate at its next bind.
        if (discount == null)
            bound.clear();
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    // Attaches the watcher only while the field has focus
    private class FocusListener implements View.OnFocusChangeListener {

        RowTextWatcher watcher;

        FocusListener(RowTextWatcher watcher) {
            this.watcher = watcher;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textView = (EditText) v;
            // Only the focused field listens. When one watcher sets the other field's text, that
            // field has no watcher, so the two watchers do not trigger each other.
            if (hasFocus) {
                textView.addTextChangedListener(watcher);
            } else {
                textView.removeTextChangedListener(watcher);
            }
        }
    }

    private class DiscountWatcher extends RowTextWatcher {

        private DiscountWatcher(SpaLineViewHolder holder) {
            super(holder);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Empty input clears the row. Non-empty input that does not parse, such as "-" or ".",
            // returns early and leaves the previous values.
            if(s.length()>0) {
                float discnt;
                try {
                    discnt = Float.parseFloat(holder.requiredDiscountEdit.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                float listprice = Float.parseFloat(holder.listPriceText.getText().toString());
                float rate = Float.parseFloat(holder.qtyText.getText().toString());
                // For example, list price 200, discount 25 and quantity 4 give approved 150 and
                // total 600.
                float approved = listprice - ((discnt * listprice) / 100);
                float total_val = rate * approved;
                holder.requiredRateEdit.setText(String.valueOf(approved));
                holder.totalValueText.setText("Total:"+String.valueOf(total_val));
                totalListener.onTotalChanged(total_val);
                lines.get(holder.position).setSpaTotalValue(String.valueOf(total_val));
                lines.get(holder.position).setSpaApprovedValue(String.valueOf(approved));
            }else {
                holder.requiredRateEdit.setText("");
                holder.totalValueText.setText("0");
                lines.get(holder.position).setSpaTotalValue("0");
                lines.get(holder.position).setSpaApprovedValue(null);
                totalListener.onTotalChanged(0);
            }
        }
    }
    private class RateWatcher extends RowTextWatcher {
        RateWatcher(SpaLineViewHolder holder) {
            super(holder);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("deerate",s.toString());
            // The typed rate becomes the approved value as it stands. For example, rate 150, list
            // price 200 and quantity 4 give total 600, and 25.00 is written to the discount field.
            if (s.length() > 0) {
                float rate;
                try {
                    rate = Float.parseFloat(holder.requiredRateEdit.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                float listprice = Float.parseFloat(holder.listPriceText.getText().toString());
                float total_val = rate * Float.parseFloat(holder.qtyText.getText().toString());
                holder.totalValueText.setText("Total:"+String.valueOf(total_val));
                totalListener.onTotalChanged(total_val);
                holder.requiredDiscountEdit.setText(discountFor(listprice, rate));

                lines.get(holder.position).setSpaTotalValue(String.valueOf(total_val));
                lines.get(holder.position).setSpaApprovedValue(String.valueOf(rate));
            }else {
                holder.requiredDiscountEdit.setText("");
                holder.totalValueText.setText("0");
                lines.get(holder.position).setSpaTotalValue("0");
                lines.get(holder.position).setSpaApprovedValue(null);
                totalListener.onTotalChanged(0);
            }
        }
    }

    public class SpaLineViewHolder extends RecyclerView.ViewHolder {

        /**
         * Index into lines of the row this holder currently shows; set on each bind and read by
         * the watchers.
         */
        int position;
        TextView listPriceText;
        TextView productDescText;
        TextView subcategoryText;
        TextView coreText;
        TextView sizeText;
        TextView qtyText;
        TextView unitText;
        TextView listPriceMtrText;
        TextView discountText;
        TextView rateText;
        TextView totalValueText;
        EditText requiredDiscountEdit;
        EditText requiredRateEdit;

        public SpaLineViewHolder(View itemView) {
            super(itemView);
            listPriceText = (TextView) itemView.findViewById(R.id.txt_lp);
            productDescText = (TextView) itemView.findViewById(R.id.txt_prod_desc);
            subcategoryText = (TextView) itemView.findViewById(R.id.txt_subcategory);
            rateText = (TextView) itemView.findViewById(R.id.txt_rq_rate);
            totalValueText = (TextView) itemView.findViewById(R.id.total_value);
            discountText = (TextView) itemView.findViewById(R.id.txt_rq_discount);
            listPriceMtrText = (TextView) itemView.findViewById(R.id.txt_lp_mtr);
            sizeText = (TextView) itemView.findViewById(R.id.txt_size);
            coreText = (TextView) itemView.findViewById(R.id.txt_core);
            unitText = (TextView) itemView.findViewById(R.id.txt_unit);
            qtyText = (TextView) itemView.findViewById(R.id.txt_qty);
            productDescText = (TextView) itemView.findViewById(R.id.txt_prod_desc);
            requiredRateEdit = (EditText) itemView.findViewById(R.id.txt_required_rate);
            requiredDiscountEdit = (EditText) itemView.findViewById(R.id.txt_required_discount);
        }
    }

    /**
     * Base for both watchers, giving each the holder it edits; holder.position is read when the
     * text changes, not when the watcher is created.
     */
    private abstract class RowTextWatcher implements TextWatcher {

        SpaLineViewHolder holder;

        RowTextWatcher(SpaLineViewHolder holder) {
            this.holder = holder;
        }
    }

    /**
     * Declared with a double, while the adapter passes float totals that the call widens.
     */
    public interface TotalListener {
        void onTotalChanged(double total);
    }
}
