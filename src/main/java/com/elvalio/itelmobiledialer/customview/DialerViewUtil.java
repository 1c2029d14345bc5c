/*
 * Builds the dialer screen for an ITelMobileDialerGUI: inflates its layout, stores each view in
 * the activity's public fields and wires the delete and contacts buttons back to that activity.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

public final class DialerViewUtil {

    /** Sets the dialer layout, whose keys call the dialer's onClick, and binds its views. */
    public static void setup(final ITelMobileDialerGUI gui, FragmentManager fragmentManager) {
        // The layout must be set first, since every findViewById below searches the content view
        // and would return null without it.
        gui.setContentView(R.layout.dialer);
        gui.displayView = gui.findViewById(R.id.display);
        gui.statusView = gui.findViewById(R.id.status);
        gui.hintView = gui.findViewById(R.id.hint);
        gui.numberView = gui.findViewById(R.id.number);
        gui.rateView = gui.findViewById(R.id.rate);
        gui.costView = gui.findViewById(R.id.cost);
        gui.dialButton = gui.findViewById(R.id.call);
        gui.addContactButton = gui.findViewById(R.id.add_contact);
        gui.clearButton = gui.findViewById(R.id.delete);
        // The activity itself is the long-click listener, so a long press on delete is handled by
        // its own onLongClick.
        gui.clearButton.setOnLongClickListener(gui);
        // Opens the system contact picker with request code 0, so the chosen contact comes back to
        // the activity's onActivityResult under that code.
        gui.findViewById(R.id.contacts).setOnClickListener(view -> gui.startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0));
    }
}
