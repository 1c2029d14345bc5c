package com.elvalio.itelmobiledialer.dialer;

final class codeListiner extends ExitConfirmListener {

    codeListiner(ITelMobileDialerGUI gui) {
        super(gui);
    }
}
