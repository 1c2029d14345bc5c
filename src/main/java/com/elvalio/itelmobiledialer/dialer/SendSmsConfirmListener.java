/*
 * Sends SMS invites to the contact ids the page stored before opening the dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SendSmsConfirmListener extends InviteAction {

    SendSmsConfirmListener(InviteFriendsActivity activity) {
        super(activity);
    }

    public void run() {
        InviteFriendsActivity.sendSmsInvites(activity, activity.selectedContactIds);
    }
}
