/*
 * Stores one string, the last dialed number, in the private preferences file "CallLog".
 */
package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the last dialed number across restarts. */
public final class CallLogStore {

    private final SharedPreferences preferences;

    private CallLogStore(Context context) {
        preferences = context.getSharedPreferences("CallLog", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but all of them read and write the same preferences file.
     */
    public static CallLogStore getInstance(Context context) {
        return new CallLogStore(context);
    }

    public String getLastDialedNumber() {
        // Returns "" until a number has been saved.
        return preferences.getString("lastdialed", "");
    }

    public void setLastDialedNumber(String number) {
        // commit writes synchronously, so a read straight after this already sees the new number.
        preferences.edit().putString("lastdialed", number).commit();
    }
}
