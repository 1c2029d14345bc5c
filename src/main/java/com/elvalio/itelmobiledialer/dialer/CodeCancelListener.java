/*
 * Exits the app through ExitConfirmListener's run when its dialog is answered or cancelled.
 */
package com.elvalio.itelmobiledialer.dialer;

final class CodeCancelListener extends ExitConfirmListener {

    CodeCancelListener(ITelMobileDialerGUI gui) {
        super(gui);
    }
}
