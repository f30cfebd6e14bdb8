/*
 * Runnable that shows a message dialog when run; the form posts it to the UI thread, and its OK
 * button, through AlertOkListener, writes value into field, so an empty value clears the field.
 */
package app.order.form.poly;

import android.app.AlertDialog;
import android.widget.EditText;

import com.norbetix.xmw.customcomponents.XMWActivity;

class PackSizeAlert implements Runnable {
    final XMWActivity activity;
    final String message;
    final EditText field;
    final String value;
    final PolySpaItemForm owner;

    PackSizeAlert(PolySpaItemForm polySpaItemForm,XMWActivity activity, String message, EditText field, String value) {
        owner = polySpaItemForm;
        this.activity = activity;
        this.message = message;
        this.field = field;
        this.value = value;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        builder.create();
        builder.setMessage(message);
        // setCancelable(false) leaves OK as the only way to close the dialog.
        builder.setCancelable(false)
                .setPositiveButton("OK", new AlertOkListener(this));
        builder.show();
    }
}
