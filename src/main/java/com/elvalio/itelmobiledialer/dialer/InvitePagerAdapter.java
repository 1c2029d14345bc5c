/*
 * Supplies the invite screen's single ContactsPage, which builds the contact list and starts the
 * SMS or e-mail invite dialogs.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.itelmobiledialer.util.ContactSelector;
import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

/** The invite screen's one page: the contacts to choose, and the SMS and e-mail buttons. */
class InvitePagerAdapter extends FragmentPagerAdapter {

    InvitePagerAdapter(InviteFriendsActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * One page only, so position in getItem is always 0.
     */
    public int getCount() {
        return 1;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so a page
     * is built once per fragment manager.
     */
    public Fragment getItem(int position) {
        return new ContactsPage();
    }

    public static class ContactsPage extends Fragment {

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View page = inflater.inflate(R.layout.contacts_page, container, false);
            InviteFriendsActivity activity = (InviteFriendsActivity) getActivity();
            // The selector is kept in a static field of the activity and replaced each time the
            // page's view is created.
            InviteFriendsActivity.contactHelper = new ContactSelector(activity,
                    page.findViewById(R.id.contacts_list));
            page.findViewById(R.id.invite_sms).setOnClickListener(view -> {
                // The selected ids are copied into the activity before the dialog opens, so the
                // confirm listeners read this selection.
                activity.selectedContactIds = InviteFriendsActivity.contactHelper.getSelectedIds();
                activity.showDialog(101);
            });
            page.findViewById(R.id.invite_email).setOnClickListener(view -> {
                activity.selectedContactIds = InviteFriendsActivity.contactHelper.getSelectedIds();
                // Removing dialog 102 first makes the activity build it again instead of showing
                // the cached one; dialog 101 is reused as it was.
                activity.removeDialog(102);
                activity.showDialog(102);
            });
            return page;
        }
    }
}
