/*
 * Forwards the code typed in the field to the root through forwardToRoot.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.EditText;

final class OKListener extends DialerAction {

    private final EditText codeField;

    OKListener(ITelMobileDialerGUI gui, EditText codeField) {
        super(gui);
        this.codeField = codeField;
    }

    /**
     * Because DialerAction also runs on cancel, cancelling the dialog forwards the code too.
     */
    public void run() {
        ITelMobileDialerGUI.forwardToRoot(gui, codeField.getText().toString());
    }
}
