package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/** Closes the dialog, from its cancel button or from back. */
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
