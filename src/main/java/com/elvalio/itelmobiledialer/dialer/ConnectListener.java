/*
 * Marks a reconnect as pending on the dialer, then opens the system wireless settings so a network
 * can be turned on.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.provider.Settings;

final class ConnectListener extends DialerAction {

    ConnectListener(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        ITelMobileDialerGUI.markReconnectPending(gui);
        gui.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
