/*
 * Clears the dialer's number by setting it to "".
 */
package com.elvalio.itelmobiledialer.dialer;

final class ResetTask extends DialerAction {

    ResetTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.setNumber("");
    }
}
