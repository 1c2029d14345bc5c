/*
 * Shows the dialer's statusMessage in its display view.
 */
package com.elvalio.itelmobiledialer.dialer;

final class UpdateTask extends DialerAction {

    UpdateTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.displayView.setText(gui.statusMessage);
    }
}
