/*
 * Exits the app, using ExitConfirmListener's run, on either dialog answer or cancel.
 */
package com.elvalio.itelmobiledialer.dialer;

final class CredentialCancelListener extends ExitConfirmListener {

    CredentialCancelListener(ITelMobileDialerGUI gui) {
        super(gui);
    }
}
