package app.order.form.poly;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the pack-size check 1.5 seconds after typing stops, using the pack size at index 12 of the
 * product's values (PolyItemForm), or a fixed pack size given by the restored row (PolySpaItemForm,
 * same 1500 ms delay as DelayedPackWatcher).
 */
class PackSizeWatcher implements TextWatcher
{
    final PolyItemForm holder;
    final ArrayList values;
    final EditText quantityItem;
    final PolySpaItemForm owner;
    final EditText quantityField;
    final String packSize;
    final long delay = 1500; // 1.5 seconds after user stops typing
    Timer timer = null;

    PackSizeWatcher (PolyItemForm holder, ArrayList values, EditText quantityItem)
    {
        this.holder = holder;
        this.values = values;
        this.quantityItem = quantityItem;
        this.owner = null;
        this.quantityField = null;
        this.packSize = null;
    }

    PackSizeWatcher(PolySpaItemForm polySpaItemForm,String listPack, EditText qtyItem) {
        owner = polySpaItemForm;
        this.packSize = listPack;
        this.quantityField = qtyItem;
        this.holder = null;
        this.values = null;
        this.quantityItem = null;
    }

    @Override
    public  void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Every keystroke cancels the pending check, so only the last edit's timer can fire.
        if( timer != null )
            timer.cancel();
    }

    @Override
    public  void  beforeTextChanged(CharSequence s, int start, int count, int after){ }

    @Override
    public void afterTextChanged (final Editable s)
    {
        // Emptying the field schedules nothing, so a cleared quantity is never rounded.
        if (s.length() >= 1)
        {
            timer = scheduleOnce(new PackSizeTask(this), delay);
        }
    }

    /**
     * Schedules the check once on a timer of its own, which ends after the check has run.
     */
    static Timer scheduleOnce(final TimerTask check, long delay)
    {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    check.run();
                }
                finally
                {
                    timer.cancel();
                }
            }
        }, delay);
        return timer;
    }
}
