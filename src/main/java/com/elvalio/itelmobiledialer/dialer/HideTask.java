/*
 * Hides the soft keyboard for the dialer's window.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class HideTask extends DialerAction {

    HideTask(ITelMobileDialerGUI gui) {
        super(gui);
    }

    public void run() {
        ((InputMethodManager) gui.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(gui.numberView.getWindowToken(), 0);
    }
}
