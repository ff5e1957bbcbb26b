/*
 * Dialog click listener that dismisses the dialog it is attached to; it is the low-storage alert's
 * Ok button.
 */
package com.jalteria;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final InitTask owner;

    DismissDialogListener(InitTask initTask) {
        owner = initTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
