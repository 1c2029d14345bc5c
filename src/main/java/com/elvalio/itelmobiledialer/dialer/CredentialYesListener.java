/*
 * Marks a reconnect as pending, then opens SettingsActivity for a result under request code 1,
 * where the account is entered.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

final class CredentialYesListener extends DialerAction {

    CredentialYesListener(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        ITelMobileDialerGUI.markReconnectPending(gui);
        gui.startActivityForResult(new Intent(gui, SettingsActivity.class), 1);
    }
}
