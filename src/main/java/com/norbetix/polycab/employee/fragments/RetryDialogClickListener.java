/*
 * Handles OK on the queued-generation dialog: it closes the dialog, schedules a status recheck for
 * its row on the fragment's timer 10 s later, and redraws the row so its state-1 progress bar
 * appears.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.DialogInterface;

class RetryDialogClickListener implements DialogInterface.OnClickListener {

    final CreditNotes notes;
    final int row;

    RetryDialogClickListener(final CreditNotes notes, final int row) {
        this.notes = notes;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Start timer to get status.
        dialog.dismiss();
        notes.timer.schedule(new RecheckStatusTask(this), 10000);
        // Refresh/show the view.
        notes.refreshRow(row);
    }
}
