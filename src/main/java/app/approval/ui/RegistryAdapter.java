/*
 * Shows rows of four strings (registry id, customer name, account number and business vertical, at
 * indices 0 to 3) in a RecyclerView and lets the user pick one. The constructor restores the
 * earlier pick from the shared ListScreenState, and bind highlights that row. A click writes the
 * row's four values back into that state, moves the highlight by rebinding every row, then opens a
 * read-only dialog repeating the values. Each row list needs at least four entries, because bind
 * and click read indices 0 to 3 without checks.
 */
package app.approval.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.util.ViewUtils;
import app.util.ListScreenState;

import com.polycab.employee.R;

import java.util.ArrayList;

public class RegistryAdapter extends RecyclerView.Adapter<RegistryAdapter.RegistryViewHolder> {

    /**
     * Index in rows of the highlighted row, or -1 when none; set by the constructor and by row
     * clicks.
     */
    int selectedPosition = -1;
    Activity activity;
    /**
     * selectedRegistryId holds the session's main title, which a click sets to a row's id.
     * storedRegistryId holds the source title, which a click sets to the account number; it is
     * only checked for null.
     */
    String storedRegistryId, selectedRegistryId;
    /**
     * Row clicks write the chosen row's four values into this shared state, and a later adapter's
     * constructor reads them back.
     */
    ListScreenState session;
    ArrayList<ArrayList<String>> rows;

    public RegistryAdapter(ArrayList<ArrayList<String>> rows, Activity activity) {
        this.activity = activity;
        this.rows = rows;
        session = ListScreenState.getInstance();
        selectedRegistryId = session.getMainTitle();
        storedRegistryId = session.getSourceTitle();
        // The pick is restored only when both the main title and the source title are set. The
        // loop does not stop at a match, so the last matching row wins: ids [A, B, A] with a saved
        // A give selectedPosition 2.
        if (selectedRegistryId != null && storedRegistryId != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (selectedRegistryId.equals(rows.get(i).get(0))) {
                    selectedPosition = i;
                }
            }
        }
    }

    @Override
    public RegistryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_new, parent, false);

        return new RegistryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RegistryViewHolder holder, final int position) {
        // Both branches must set a color, because a holder can be rebound after the selection
        // moves and would otherwise keep its old background.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        holder.regIdText.setText(rows.get(position).get(0));
        holder.customerNameText.setText(rows.get(position).get(1));
        holder.accountNoText.setText(rows.get(position).get(2));
        holder.businessVerticalText.setText(rows.get(position).get(3));
        // The listener captures this bind's position; the notifyDataSetChanged in the click
        // rebinds every row, so each listener is replaced during that pass.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String regId = rows.get(position).get(0);
                final String customerName = rows.get(position).get(1);
                final String accountNo = rows.get(position).get(2);
                final String businessVertical = rows.get(position).get(3);
                // The session fields follow the row columns: main title gets the id, category name
                // the customer name, source title the account number, and header title the
                // business vertical.
                session.setMainTitle(rows.get(position).get(0));
                session.setCategoryName(rows.get(position).get(1));
                session.setSourceTitle(rows.get(position).get(2));
                session.setHeaderTitle(rows.get(position).get(3));
                // Moving the index and then rebinding all rows clears the old highlight and draws
                // the new one in one pass; notifying only the new position would leave the old row
                // highlighted.
                selectedPosition = position;
                notifyDataSetChanged();
                showSelectionDialog(regId, customerName, accountNo, businessVertical);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds the content in code: four horizontal rows, each an italic label followed by a bold
     * value, stacked in a vertical layout. The layout is padded by the left_right_margin dimension
     * on three sides and 20 px at the bottom. The values come from the arguments, not from rows.
     */
    public void showSelectionDialog(String reg_id, String customerName, String accountNo, String businessVertical) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int left_right_margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        // getDimension returns pixels, which is why the text sizes below use COMPLEX_UNIT_PX.
        int labelSize = (int) activity.getResources().getDimension(R.dimen.label_text_size);

        LinearLayout regIdLayout = new LinearLayout(activity);
        regIdLayout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView regIdLabel = new TextView(activity);
        final TextView regIdText = new TextView(activity);
        regIdLayout.addView(regIdLabel);
        regIdLayout.addView(regIdText);

        LinearLayout nameLayout = new LinearLayout(activity);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView nameLabel = new TextView(activity);
        final TextView nameText = new TextView(activity);
        nameLayout.addView(nameLabel);
        nameLayout.addView(nameText);

        LinearLayout accountLayout = new LinearLayout(activity);
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView accountLabel = new TextView(activity);
        final TextView accountText = new TextView(activity);
        accountLayout.addView(accountLabel);
        accountLayout.addView(accountText);

        LinearLayout businessLayout = new LinearLayout(activity);
        businessLayout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView businessLabel = new TextView(activity);
        final TextView businessText = new TextView(activity);
        businessLayout.addView(businessLabel);
        businessLayout.addView(businessText);

        regIdLabel.setTextColor(ContextCompat.getColor(activity, R.color.black));
        regIdText.setTextColor(ContextCompat.getColor(activity, R.color.black));
        nameLabel.setTextColor(ContextCompat.getColor(activity, R.color.black));
        nameText.setTextColor(ContextCompat.getColor(activity, R.color.black));
        accountLabel.setTextColor(ContextCompat.getColor(activity, R.color.black));
        accountText.setTextColor(ContextCompat.getColor(activity, R.color.black));
        businessLabel.setTextColor(ContextCompat.getColor(activity, R.color.black));
        businessText.setTextColor(ContextCompat.getColor(activity, R.color.black));

        regIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        regIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        businessLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        businessText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);

        regIdLabel.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
        regIdText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.BOLD));
        nameLabel.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
        nameText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.BOLD));
        accountLabel.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
        accountText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.BOLD));
        businessLabel.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
        businessText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.BOLD));

        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(left_right_margin, left_right_margin, left_right_margin, 20);
        mainLayout.addView(regIdLayout);
        mainLayout.addView(nameLayout);
        mainLayout.addView(accountLayout);
        mainLayout.addView(businessLayout);

        builder.setView(mainLayout);
        regIdLabel.setText("Registry Id: ");
        regIdText.setText(reg_id);
        nameLabel.setText("Customer Name: ");
        nameText.setText(customerName);

        businessLabel.setText("Business Vertical: ");
        businessText.setText(businessVertical);
        accountLabel.setText("Account No: ");
        accountText.setText(accountNo);
        builder.setTitle("You have selected:");
        // The only button only dismisses; the selection was already stored by the click.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // Set on the created dialog before show, so the hidden-keyboard mode is in place when the
        // window first appears.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();
        // Applied after show; from then on, touches outside the dialog no longer close it.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView reuses a holder only
     * for the same position and creates new holders for new positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Non-static, so its constructor can reach the adapter's activity for the typeface lookup.
     */
    public class RegistryViewHolder extends RecyclerView.ViewHolder {

        TextView regIdText;
        TextView customerNameText;
        TextView accountNoText;
        TextView businessVerticalText;

        public RegistryViewHolder(View itemView) {
            super(itemView);
            // On each holder creation, this replaces the calling thread's StrictMode policy with
            // one that permits everything, and the policy applies to the whole thread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            }
            regIdText = (TextView) itemView.findViewById(R.id.reg_id);
            customerNameText = (TextView) itemView.findViewById(R.id.customer_name);
            accountNoText = (TextView) itemView.findViewById(R.id.account_no);
            businessVerticalText = (TextView) itemView.findViewById(R.id.business_vertical);

            // Set once per holder here rather than on each bind, since every row uses the same
            // typefaces.
            regIdText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
            customerNameText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
            accountNoText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
            businessVerticalText.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.ITALIC));
        }
    }
}
