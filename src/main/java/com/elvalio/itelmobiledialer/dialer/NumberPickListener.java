/*
 * Puts the picked contact number into the dialer, keeping only its digits.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class NumberPickListener implements DialogInterface.OnClickListener {

    private final ITelMobileDialerGUI gui;

    NumberPickListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the pressed item's index into contactNumbers; \D strips every non-digit, so "+1
        // (555) 010-0199" becomes "15550100199".
        gui.setNumber(((String) gui.contactNumbers.get(which)).replaceAll("\\D", ""));
    }
}
