package com.elvalio.itelmobiledialer.dialer;

final class ContactNameTask extends DialerAction {

    ContactNameTask(ITelMobileDialerGUI gui, byte unused) {
        super(gui);
    }

    public void run() {
        gui.hintView.setText(gui.contactName);
    }
}
