/*
 * Shows dialog 12, the one RootActivity.register asks for when no network is connected.
 */
package com.elvalio.itelmobiledialer.dialer;

final class NetworkTask extends DialerAction {

    NetworkTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.showDialog(12);
    }
}
