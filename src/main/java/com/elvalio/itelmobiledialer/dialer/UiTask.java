/*
 * Asks the dialer to schedule a display update.
 */
package com.elvalio.itelmobiledialer.dialer;

final class UiTask extends DialerAction {

    UiTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.scheduleUpdate();
    }
}
