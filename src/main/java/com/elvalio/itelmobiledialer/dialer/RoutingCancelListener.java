/*
 * Moves focus back to the number view, whether its dialog is answered or cancelled.
 */
package com.elvalio.itelmobiledialer.dialer;

/** Places no call: the number stays in the field for another try. */
final class RoutingCancelListener extends DialerAction {

    RoutingCancelListener(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.numberView.requestFocus();
    }
}
