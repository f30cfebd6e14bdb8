/*
 * Debounces a restored row's quantity field. Each change cancels the pending timer, and a
 * non-empty result schedules a SavedPackSizeTask 1500 ms later, so checkPackSize runs once with
 * the stored pack size after typing stops. Clearing the field leaves nothing scheduled.
 */
package app.order.form.poly;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Timer;

class SavedPackSizeWatcher implements TextWatcher
{
    final PolyItemForm holder;
    final String packSize;
    final EditText quantityItem;
    final long delay = 1500; // 1.5 seconds after user stops typing
    Timer timer = null;

    SavedPackSizeWatcher (PolyItemForm holder, String packSize, EditText quantityItem)
    {
        this.holder = holder;
        this.packSize = packSize;
        this.quantityItem = quantityItem;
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
            timer = PackSizeWatcher.scheduleOnce(new SavedPackSizeTask(this), delay);
        }
    }
}
