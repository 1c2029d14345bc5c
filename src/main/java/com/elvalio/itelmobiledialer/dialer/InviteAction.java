/*
 * Base of the invite screen's actions; unlike DialerAction it has no cancel callback, so
 * cancelling its dialog runs nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/** One action of the invite screen, run when it is posted or its dialog's button pressed. */
abstract class InviteAction implements Runnable, DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;

    InviteAction(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        run();
    }
}
