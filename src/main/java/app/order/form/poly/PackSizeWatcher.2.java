package app.order.form.poly;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Timer;

/**
 * Same 1500 ms delay as DelayedPackWatcher, but with a fixed pack size given by the restored row.
 */
class PackSizeWatcher implements TextWatcher {
    final PolySpaItemForm owner;
    final EditText quantityField;
    final String packSize;
    Timer timer ;
    final long delay = 1500;

    PackSizeWatcher(PolySpaItemForm polySpaItemForm,String listPack, EditText qtyItem) {
        owner = polySpaItemForm;
        this.packSize = listPack;
        this.quantityField = qtyItem;
        timer = new Timer();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text schedules no check.
        if (s.length() >= 1) {
            timer = new Timer();
            timer.schedule(new PackSizeTask(this), delay);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cancelling stops the pending check from the previous edit.
        if (timer != null) {
            timer.cancel();
        }
    }
}
