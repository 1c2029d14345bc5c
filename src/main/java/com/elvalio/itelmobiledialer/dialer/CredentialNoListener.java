/*
 * Exits the app, using ExitConfirmListener's run, on either dialog answer or cancel.
 */
package com.elvalio.itelmobiledialer.dialer;

final class CredentialNoListener extends ExitConfirmListener {

    CredentialNoListener(ITelMobileDialerGUI gui) {
        super(gui);
    }
}
