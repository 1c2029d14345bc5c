/*
 * Base of the dialer's small actions: each subclass supplies only run, and both dialog callbacks
 * forward to it, ignoring which button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/** One action of the dialer, run when it is posted, or when its dialog is answered or cancelled. */
abstract class DialerAction implements Runnable, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    final ITelMobileDialerGUI gui;

    DialerAction(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    public void onClick(DialogInterface dialog, int which) {
        run();
    }

    public void onCancel(DialogInterface dialog) {
        run();
    }
}
