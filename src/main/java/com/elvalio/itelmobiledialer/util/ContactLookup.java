/*
 * Finds a contact's e-mail address in the contacts provider by contact id.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

public final class ContactLookup {

    /** The contact's first e-mail address, or null when it has none. */
    public static String getEmail(Context context, long contactId) {
        // The id goes in as a selection argument, bound as a string for the "= ?" placeholder.
        Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI,
                new String[] {Email.ADDRESS}, Email.CONTACT_ID + " = ?",
                new String[] {String.valueOf(contactId)}, null);
        // With no sort order the provider's default order decides which address is first.
        String email = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return email;
    }
}
