/*
 * Shows the rounding notice as a dialog that cannot be cancelled. It is posted through
 * runOnUiThread by PolyItemForm.showRoundingMessage, because checkPackSize runs on a Timer thread.
 * The OK button hands this runnable to MessageOkListener, which reads field and packSize from it
 * to apply the rounded quantity.
 */
package app.order.form.poly;

import android.app.AlertDialog;
import android.widget.EditText;

import com.norbetix.xmw.customcomponents.XMWActivity;

class RoundingMessageRunnable implements Runnable
{
    final PolyItemForm holder;
    final XMWActivity activity;
    final String message;
    final EditText field;
    final int packSize;

    RoundingMessageRunnable (PolyItemForm holder, XMWActivity activity, String message, EditText field, int packSize)
    {
        this.holder = holder;
        this.activity = activity;
        this.message = message;
        this.field = field;
        this.packSize = packSize;
    }

    @Override
    public void run()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.create();

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new MessageOkListener(this));
        builder.show();
    }
}
