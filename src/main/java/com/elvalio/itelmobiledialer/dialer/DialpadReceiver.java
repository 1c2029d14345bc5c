/*
 * Turns each broadcast sent to the dialer into a call on ITelMobileDialerGUI.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Takes the root's broadcasts to the dialer. The dialer polls the registration itself. */
final class DialpadReceiver extends BroadcastReceiver {

    private final ITelMobileDialerGUI gui;

    DialpadReceiver(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    public void onReceive(Context context, Intent intent) {
        // The extras are checked one by one, so a single intent can ask for a dialog, a status
        // update and a name refresh together.
        if (intent.hasExtra("dialog"))
            gui.showDialog(intent.getIntExtra("dialog", 0));
        // The status string itself is not read here; RootActivity.updateStatus stores it in
        // currentStatus before broadcasting.
        if (intent.hasExtra("status"))
            gui.scheduleUpdate();
        if (intent.hasExtra("contactname"))
            ITelMobileDialerGUI.refreshContactName(gui);
    }
}
