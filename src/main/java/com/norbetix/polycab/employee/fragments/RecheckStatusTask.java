/*
 * Timer task that re-runs the status check for the row held by the given dialog listener, on the
 * fragment that listener points to.
 */
package com.norbetix.polycab.employee.fragments;

import java.util.TimerTask;

class RecheckStatusTask extends TimerTask {

    final RetryDialogClickListener dialog;

    RecheckStatusTask(final RetryDialogClickListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.notes.checkDocumentStatus(dialog.row);
    }
}
