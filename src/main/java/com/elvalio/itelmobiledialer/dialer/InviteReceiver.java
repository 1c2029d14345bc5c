/*
 * Turns broadcasts to the invite screen into status text and registration icon updates.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InviteReceiver extends BroadcastReceiver {

    private final InviteFriendsActivity activity;

    InviteReceiver(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Both extras are checked independently, so one intent may carry either or both.
        if (intent.hasExtra("status"))
            activity.showStatus(intent.getStringExtra("status"));
        if (intent.hasExtra("registered"))
            activity.setRegistrationIcon(intent.getBooleanExtra("registered", false));
    }
}
