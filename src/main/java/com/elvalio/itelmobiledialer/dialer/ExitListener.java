/*
 * Exits the app through ExitConfirmListener's run.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ExitListener extends ExitConfirmListener {

    ExitListener(ITelMobileDialerGUI gui) {
        super(gui);
    }
}
