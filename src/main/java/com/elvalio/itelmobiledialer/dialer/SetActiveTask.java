/*
 * Sets the invite screen's registration icon to a drawable chosen when the task is built.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

final class SetActiveTask extends InviteAction {

    private final int drawable;

    SetActiveTask(InviteFriendsActivity activity, int drawable) {
        super(activity);
        this.drawable = drawable;
    }

    public void run() {
        // The view is looked up on every run rather than held, so the task keeps no view
        // reference.
        activity.<ImageView>findViewById(R.id.registration_status).setImageResource(drawable);
    }
}
