/*
 * On OK, writes the rounded quantity into the field and dismisses the dialog. The new value is a
 * whole number of packs, so the check it re-triggers shows nothing.
 */
package app.order.form.poly;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener
{
    final RoundingMessageRunnable runnable;

    MessageOkListener (RoundingMessageRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void onClick (final DialogInterface dialog, int which)
    {
        runnable.field.setText(String.valueOf(runnable.packSize));
        dialog.dismiss();
    }
}
