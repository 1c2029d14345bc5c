/*
 * Puts a status string, fixed when the task is built, in the invite screen's status view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

final class SetStatusTask extends InviteAction {

    private final String status;

    SetStatusTask(InviteFriendsActivity activity, String status) {
        super(activity);
        this.status = status;
    }

    public void run() {
        activity.<TextView>findViewById(R.id.status).setText(status);
    }
}
