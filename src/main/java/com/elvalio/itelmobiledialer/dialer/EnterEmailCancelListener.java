/*
 * Closes its dialog whether a button is pressed or the dialog is cancelled; the activity argument
 * is not kept.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

class EnterEmailCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    EnterEmailCancelListener(InviteFriendsActivity activity) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
