/*
 * Exits the app through the dialer's exitApp; subclasses reuse this run unchanged.
 */
package com.elvalio.itelmobiledialer.dialer;

class ExitConfirmListener extends DialerAction {

    ExitConfirmListener(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.exitApp();
    }
}
