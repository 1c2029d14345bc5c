/*
 * Lists every contact's display name in a multiple-choice ListView, sorted with localized
 * collation, and later reads back which rows are checked. The constructor queries the contacts
 * provider and gives the cursor to a SimpleCursorAdapter, so getSelectedIds only sees rows from
 * that query.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

public class ContactSelector {

    private final ListView listView;

    public ContactSelector(Context context, ListView listView) {
        this.listView = listView;
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, null, null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new SimpleCursorAdapter(context,
                android.R.layout.simple_list_item_multiple_choice, cursor,
                new String[] {Contacts.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0));
    }

    public ArrayList<Long> getSelectedIds() {
        ArrayList<Long> ids = new ArrayList<>();
        // CursorAdapter takes row ids from the _id column, which here is Contacts._ID, so the list
        // holds contact ids.
        for (long id : listView.getCheckedItemIds())
            ids.add(id);
        return ids;
    }
}
