package com.elvalio.itelmobiledialer.dialer;

/** Exits the app when its button is pressed or its dialog cancelled. */
class ExitConfirmListener extends DialerAction {

    ExitConfirmListener(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.exitApp();
    }
}
