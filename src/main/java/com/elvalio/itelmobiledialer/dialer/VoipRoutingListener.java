/*
 * Places the dialer's number through placeCall in the mode fixed at construction.
 */
package com.elvalio.itelmobiledialer.dialer;

/** Places the number in the field as a VoIP call (mode 1), or in the mode given. */
class VoipRoutingListener extends DialerAction {

    private final int mode;

    VoipRoutingListener(ITelMobileDialerGUI gui) {
        // Without a mode the listener uses 1.
        this(gui, 1);
    }

    VoipRoutingListener(ITelMobileDialerGUI gui, int mode) {
        super(gui);
        this.mode = mode;
    }

    public void run() {
        // The number is read when the dialog is answered, not when the listener was made.
        gui.placeCall(gui.getNumber(), mode);
    }
}
