/*
 * Reapplies the dialer's stored statusText through setStatusText.
 */
package com.elvalio.itelmobiledialer.dialer;

final class RefreshTask extends DialerAction {

    RefreshTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.setStatusText(gui.statusText);
    }
}
