/*
 * Reads a picked contact's display name and phone numbers from the contacts provider into one
 * list.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public final class ContactPhoneFinder {

    /**
     * One eager instance; it holds no state, so it can be shared freely.
     */
    private static final ContactPhoneFinder instance = new ContactPhoneFinder();

    public static ContactPhoneFinder getInstance() {
        return instance;
    }

    /** The contact's name followed by each of its numbers; empty when the contact is unknown. */
    public List<String> getNumbers(Context context, Uri contactUri) {
        List<String> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor contact = resolver.query(contactUri,
                new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null);
        // Numbers are looked up only when the contact row exists; otherwise the list stays empty.
        if (contact.moveToFirst()) {
            // The name is always at index 0, so a contact with two numbers gives [name, first
            // number, second number].
            result.add(contact.getString(1));
            Cursor phones = resolver.query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
                    Phone.CONTACT_ID + " = ?", new String[] {contact.getString(0)}, null);
            while (phones.moveToNext())
                result.add(phones.getString(0));
            phones.close();
        }
        contact.close();
        return result;
    }
}
