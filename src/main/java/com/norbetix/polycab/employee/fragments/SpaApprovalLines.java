/*
 * Shows the SPA lines handed in through the fragment arguments in a list, lets the user type one
 * discount that is passed to the list adapter, and moves on to SubmitSpaApproval once every line
 * has an approved value. onCreate reads the arguments before onCreateView builds the views, so the
 * list and request id are ready when the adapter and header text are set. The Next button runs
 * validateLineItems over the same Spaline objects the adapter shows, then passes the list, payment
 * terms, remark and id forward in a new bundle.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.approval.ui.SpaLineAdapter;

import com.norbetix.polycab.employee.Model.SpaApprovalDataResponse;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.util.ArrayList;

public class SpaApprovalLines extends SimpleDrateTor {

  /**
   * Starts empty so the adapter and validation still work when no arguments were given;
   * getBundleData replaces it with the list from the arguments.
   */
  private ArrayList<SpaApprovalDataResponse.Spaline> spalines = new ArrayList<>();
  private RecyclerView recyclerView;

  private TextView txt_spa_request_id;
  private EditText edit_single_discount;
  private Button btnNext;
  private SpaLineAdapter adapter;
  private TextView txt_required_total_value;
  private double req_total_value = 0.0;
  /**
   * Holds the last non-empty text from the single-discount box and keeps it when the box is
   * cleared, while the adapter is given null at that point.
   */
  private String discount;
  private String spaId;
  private String spaPaymentTerms;
  private String customerRemark;
  private String status;
  private double spaTotalValue = 0.0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getBundleData();
  }

  @Override
  public void onDestroy() {
    // Swaps in a fresh empty list before the base teardown, so the fragment stops holding the
    // lines that came from its arguments.
    spalines = new ArrayList<>();
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_spa_approval_lines, container, false);

    getViews(view);

    handleRecyclerView();

    setDiscountInRecyclerViewEdiText();

    handleClicks();

    return view;
  }

  private void getBundleData() {
    Bundle bundle = getArguments();

    if (bundle != null) {
      // The unchecked cast relies on the sender storing an ArrayList of Spaline under this key; if
      // the key is absent this yields null rather than the empty default.
      spalines = (ArrayList<SpaApprovalDataResponse.Spaline>) bundle.getSerializable("spaLines");
      spaId = bundle.getString("spaId");
      spaPaymentTerms = bundle.getString("spaPaymentTerms");
      customerRemark = bundle.getString("customerRemark");
    }
  }

  private void getViews(View view) {
    recyclerView         = view.findViewById(R.id.recyclerview);
    txt_spa_request_id   = view.findViewById(R.id.txt_spa_request_id);
    edit_single_discount = view.findViewById(R.id.edit_single_discount);
    btnNext              = view.findViewById(R.id.button_next);

    txt_required_total_value = view.findViewById(R.id.text_required_total_value);

    // spaId comes from the arguments, so getBundleData in onCreate must have run before this.
    txt_spa_request_id.setText(spaId);
  }

  private void handleRecyclerView() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // The adapter is built over this fragment's own list object, the same one validateLineItems
    // and goToNextScreen read; the total callback here only writes the value to the log.
    adapter = new SpaLineAdapter(getActivity(), spalines, new SpaLineAdapter.TotalListener() {
      @Override
      public void onTotalChanged(double total) {
        Log.d("checkspaTotal", String.valueOf(total));
      }
    });
    recyclerView.setAdapter(adapter);
  }

  private void setDiscountInRecyclerViewEdiText() {
    edit_single_discount.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // A non-empty entry reaches the adapter as raw text with no parsing, so "5" stays the
        // string "5"; clearing the box sends null instead.
        if (charSequence.length() > 0 ) {
          discount = charSequence.toString();

          LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
          recyclerView.setLayoutManager(linearLayoutManager);
          recyclerView.setItemAnimator(new DefaultItemAnimator());
          adapter.setDiscount(discount);
        } else {
          adapter.setDiscount(null);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
  }

  /**
   * Returns true as soon as any line lacks an approved value, so lines with values [10, null, 4]
   * stop at the second; an empty list returns false and Next proceeds.
   */
  private boolean validateLineItems() {
    boolean isDataMising = false;
    for (int i = 0; i < spalines.size() ; i++) {
       if(spalines.get(i).getSpaApprovedValue() == null) {
         isDataMising = true;
         break;
       }
    }
    return isDataMising;
  }

  private void setDataOnViews() {
    for (int i = 0; i < spalines.size() ; i++) {
       Float spaValue = spalines.get(i).getSpavalue();
       // Quantity is parsed as an integer, so text such as "2.5" throws NumberFormatException, and
       // a null spavalue throws on unboxing in the product below.
       int qty = Integer.parseInt(spalines.get(i).getQtyMtr());

       float field_value = spaValue * qty;

       req_total_value += field_value;
    }

    // Set Required Total Value on TextView
    txt_required_total_value.setText(String.valueOf(req_total_value));
  }

  private void handleClicks() {
    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A true result means data is missing, so the toast is shown and the screen stays as it
        // is.
        boolean isDataMising = validateLineItems();

        if(isDataMising) {
          XMWToast.makeText(getActivity(), "Please enter required feilds", 1).show();
        } else {
          goToNextScreen();
        }
      }
    });
  }

  private void goToNextScreen() {
    SubmitSpaApproval submitSpaApproval = new SubmitSpaApproval();

    Bundle bundle = new Bundle();
    // The list key here is "spalines" in lower case, unlike the "spaLines" key read in
    // getBundleData.
    bundle.putSerializable("spalines", spalines);
    bundle.putString("spaPaymentTerms", spaPaymentTerms);
    bundle.putString("customerRemark", customerRemark);
    bundle.putString("spaId", spaId);

    submitSpaApproval.setArguments(bundle);

    // add rather than replace keeps this fragment underneath, and the back stack entry lets Back
    // pop SubmitSpaApproval and show this screen again.
    activity.getSupportFragmentManager().beginTransaction().add(R.id.menu_detail_container,submitSpaApproval,"SubmitSpaApproval").addToBackStack("SubmitSpaApproval").commit();
  }


}
