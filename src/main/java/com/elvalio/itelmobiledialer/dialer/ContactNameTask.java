/*
 * Copies the dialer's stored contactName into its hint view.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ContactNameTask extends DialerAction {

    ContactNameTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.hintView.setText(gui.contactName);
    }
}
