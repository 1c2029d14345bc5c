/*
 * Only dismisses its dialog, through EnterEmailCancelListener.
 */
package com.elvalio.itelmobiledialer.dialer;

final class EnterNumberCancelListener extends EnterEmailCancelListener {

    EnterNumberCancelListener(InviteFriendsActivity activity) {
        super(activity);
    }
}
