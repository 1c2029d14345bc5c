/*
 * Only dismisses its dialog, through EnterEmailCancelListener.
 */
package com.elvalio.itelmobiledialer.dialer;

final class EnterEmailDismissListener extends EnterEmailCancelListener {

    EnterEmailDismissListener(InviteFriendsActivity activity) {
        super(activity);
    }
}
