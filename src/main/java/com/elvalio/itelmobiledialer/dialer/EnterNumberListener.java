/*
 * Reads the number field only when the button is pressed, not when the dialog was built.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.EditText;

/** OK on dialog 103: invites the typed number by SMS; an empty number gets nothing. */
final class EnterNumberListener extends InviteAction {

    private final EditText numberField;

    EnterNumberListener(InviteFriendsActivity activity, EditText numberField) {
        super(activity);
        this.numberField = numberField;
    }

    public void run() {
        String number = numberField.getText().toString();
        // An empty field has length 0, so sendSms is never called with an empty number.
        if (number.length() != 0)
            InviteFriendsActivity.sendSms(activity, new String[] {number});
    }
}
