/*
 * Debounces typing in one quantity field. Each text change cancels the pending timer, and each
 * non-empty result schedules an IndexedPackSizeTask 1500 ms later through
 * PackSizeWatcher.scheduleOnce. Typing 1, 2 and 3 within 1.5 s therefore leaves one check, for
 * 123, and clearing the field cancels without rescheduling.
 */
package app.order.form.poly;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Timer;

class IndexedPackSizeWatcher implements TextWatcher
{
    final PolyItemForm  holder;
    final int           index;
    final EditText      qtyField;
    final long          delay = 1500; // 1.5 seconds after user stops typing
    Timer               timer = null;

    IndexedPackSizeWatcher (PolyItemForm holder, int index, EditText qtyField)
    {
        this.holder = holder;
        this.index = index;
        this.qtyField = qtyField;
    }

    @Override
    public  void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if( timer != null )
            timer.cancel();
    }

    @Override
    public  void  beforeTextChanged(CharSequence s, int start, int count, int after){ }

    @Override
    public void afterTextChanged (final Editable s)
    {
        if (s.length() >= 1)
        {
            timer = PackSizeWatcher.scheduleOnce(new IndexedPackSizeTask(this), delay);
        }
    }
}
