/*
 * Debounces edits to a checked item's quantity field: each non-empty edit schedules a
 * DelayedPackTask, and the next onTextChanged cancels the pending one, so only the last edit's
 * task reaches the pack-size check after the delay.
 */
package app.order.form.poly;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Timer;

class DelayedPackWatcher implements TextWatcher {
    final PolySpaItemForm owner;
    final ArrayList rowValues;
    Timer timer ;
    final long delay = 1500;
    final EditText quantityField;

    DelayedPackWatcher(PolySpaItemForm polySpaItemForm,ArrayList checkedList, EditText quantityField) {
        owner = polySpaItemForm;
        this.rowValues = checkedList;
        this.quantityField = quantityField;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An edit that empties the field cancels the pending task and schedules none.
        if (s.length() >= 1) {
            timer = PackSizeWatcher.scheduleOnce(new DelayedPackTask(this), delay);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (timer != null) {
            timer.cancel();
        }
    }
}
