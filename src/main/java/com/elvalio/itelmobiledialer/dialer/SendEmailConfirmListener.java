/*
 * Sends e-mail invites to the contact ids the page stored before opening the dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SendEmailConfirmListener extends InviteAction {

    SendEmailConfirmListener(InviteFriendsActivity activity) {
        super(activity);
    }

    public void run() {
        InviteFriendsActivity.sendEmailInvites(activity, activity.selectedContactIds);
    }
}
