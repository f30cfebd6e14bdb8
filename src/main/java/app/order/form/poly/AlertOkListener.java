/*
 * OK handler for PackSizeAlert: writes the alert's value into its field, then dismisses the
 * dialog.
 */
package app.order.form.poly;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final PackSizeAlert alert;

    AlertOkListener(PackSizeAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.field.setText(alert.value);
        dialog.dismiss();
    }
}
