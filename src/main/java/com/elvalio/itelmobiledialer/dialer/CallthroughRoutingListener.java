/*
 * Places the field's number in mode 2 rather than VoIP mode 1.
 */
package com.elvalio.itelmobiledialer.dialer;

final class CallthroughRoutingListener extends VoipRoutingListener {

    CallthroughRoutingListener(ITelMobileDialerGUI gui) {
        super(gui, 2);
    }
}
