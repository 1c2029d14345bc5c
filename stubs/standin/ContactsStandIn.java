package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider, backed by SQLite: a row per number or address,
 * seeded with three contacts.
 */
public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " mimetype TEXT, data1 TEXT, data2 INTEGER)");
        String phone = Phone.CONTENT_ITEM_TYPE;
        String email = Email.CONTENT_ITEM_TYPE;
        String[][] seed = {{"1", "Anna Berg", phone, "5550101"}, {"1", "Anna Berg", email, "anna@example.org"},
                {"2", "Ben Ortiz", phone, "5550202"}, {"2", "Ben Ortiz", phone, "555-0203"},
                {"3", "Carla Diaz", email, "carla@example.org"}};
        for (String[] row : seed)
            db.execSQL("INSERT INTO data (contact_id, display_name, mimetype, data1) VALUES (?, ?, ?, ?)", row);
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = "(SELECT contact_id AS _id, display_name FROM data GROUP BY contact_id)";
        String where = path.size() > 1 ? "_id = ?" : null;
        String[] values = path.size() > 1 ? new String[] {path.get(1)} : null;
        if (path.get(0).equals("data")) {
            table = "data";
            where = "mimetype = ?";
            values = new String[] {path.get(1).equals("emails") ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE};
        }
        String[] args = DatabaseUtils.appendSelectionArgs(values, selectionArgs != null ? selectionArgs : new String[0]);
        return db.query(table, projection, DatabaseUtils.concatenateWhere(where, selection), args, null, null, sortOrder);
    }

    /**
     * Nothing is stored and null is returned, unlike the platform contacts provider, which adds
     * the row and returns its URI; update and delete here likewise change nothing and report zero
     * rows.
     */
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
