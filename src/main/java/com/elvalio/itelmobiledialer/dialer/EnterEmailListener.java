/*
 * Sends an e-mail invite to the address typed in the field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.EditText;

final class EnterEmailListener extends InviteAction {

    private final EditText emailField;

    EnterEmailListener(InviteFriendsActivity activity, EditText emailField) {
        super(activity);
        this.emailField = emailField;
    }

    public void run() {
        // The text is read when OK is pressed and passed as a one-element address array.
        InviteFriendsActivity.sendEmail(activity, new String[] {emailField.getText().toString()});
    }
}
