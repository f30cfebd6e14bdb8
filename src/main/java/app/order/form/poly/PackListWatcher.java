/*
 * Debounces edits to a row's quantity field: each non-empty edit schedules a PackListTask, the
 * next edit cancels it, and the task reads the owner's packSizes entry at position only when it
 * runs.
 */
package app.order.form.poly;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Timer;

class PackListWatcher implements TextWatcher {
    final PolySpaItemForm owner;
    /**
     * Row index into the owner's parallel lists, fixed when the watcher is made.
     */
    final int position;
    final EditText quantityField;
    Timer timer ;
    final long delay = 1500;

    PackListWatcher(PolySpaItemForm polySpaItemForm,int index, EditText qtyItem) {
        owner = polySpaItemForm;
        this.position = index;
        this.quantityField = qtyItem;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() >= 1) {
            timer = PackSizeWatcher.scheduleOnce(new PackListTask(this), delay);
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
