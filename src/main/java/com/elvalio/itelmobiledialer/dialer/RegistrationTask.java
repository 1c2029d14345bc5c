/*
 * Shows the dialer's registration state and tells the root about it.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

final class RegistrationTask extends DialerAction {

    /**
     * Must be set before run; it chooses both the call state and the registered or registering
     * text.
     */
    boolean registered;

    RegistrationTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        gui.setCallState(registered);
        String text = gui.getString(registered ? R.string.registered : R.string.registering);
        gui.setStatusText(text);
        gui.notifyRoot(text);
    }
}
