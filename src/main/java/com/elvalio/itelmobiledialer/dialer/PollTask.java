package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Looks at the registration every second and hands on each change. */
final class PollTask extends DialerAction {

    /**
     * Last state reported; it starts false, so a first poll reports only once SIPProvider is
     * registered.
     */
    private boolean registered;

    PollTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        // Only a change is handed on, so setRegistrationStatus is not called every second.
        if (SIPProvider.registered != registered) {
            registered = SIPProvider.registered;
            gui.setRegistrationStatus(registered);
        }
        // Each run schedules the next, one second later, on the dialer's handler.
        gui.handler.postDelayed(this, 1000);
    }
}
