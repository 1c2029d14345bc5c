/*
 * Hosts the dialer and invite tabs, sends SMS for them and relays calls and status between the
 * dialer and SIPProvider. register checks what is missing and asks the dialer for the matching
 * dialog; handleNumber stores the operator code and checks again. Every message to the dialer is a
 * local broadcast built in toDialer.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.data.CallLogStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

/** The launcher: holds the dialer and invite tabs and joins them to the SIP signalling. */
public class RootActivity extends TabActivity {

    /**
     * The "MobileDialer" file, which SettingsActivity and SIPProvider also read, holds
     * operatorcode, username and password.
     */
    private SharedPreferences preferences;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Sends the "compose" text as one SMS to each number in "to1"; intents without
            // "sendsms" are ignored.
            if (intent.hasExtra("sendsms"))
                for (String number : intent.getStringArrayExtra("to1"))
                    SmsManager.getDefault().sendTextMessage(number, null, intent.getStringExtra("compose"), null, null);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("dialer").setIndicator(getString(R.string.tab_dialer))
                .setContent(new Intent(this, ITelMobileDialerGUI.class)));
        tabHost.addTab(tabHost.newTabSpec("invite").setIndicator(getString(R.string.tab_invite))
                .setContent(new Intent(this, InviteFriendsActivity.class)));
        // A local broadcast receiver sees only broadcasts sent within this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // Posted, so that the dialer's receiver exists for the dialogs that register asks.
        new Handler().post(this::register);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps LocalBroadcastManager from holding the finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    /** Asks the dialer for what registration still lacks, else registers in the background. */
    public void register() {
        // Checks run in order, so only the first missing piece is asked for: no connected network
        // gives dialog 12, an empty operatorcode dialog 3, an empty username or password dialog
        // 13.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            toDialer(new Intent().putExtra("dialog", 12));
        else if (preferences.getString("operatorcode", "").length() == 0)
            toDialer(new Intent().putExtra("dialog", 3));
        else if (preferences.getString("username", "").length() == 0
                || preferences.getString("password", "").length() == 0)
            toDialer(new Intent().putExtra("dialog", 13));
        else
            SIPProvider.register(this);
    }

    /**
     * Saving the code then calling register moves on to the next check, so with an empty username
     * dialog 13 follows.
     */
    public void handleNumber(String code) {
        preferences.edit().putString("operatorcode", code).commit();
        register();
    }

    /** Mode 1 is voice, 15 video, both over SIP; mode 2 goes through the phone's own dialer. */
    public void makeCall(String number, int mode) {
        // Saved before the call is placed, so getContactName later reads this number.
        CallLogStore.getInstance(this).setLastDialedNumber(number);
        // Example: mode 15 with VoIP on calls SIPProvider.call with video true; mode 1 with VoIP
        // off goes to the phone's dialer.
        if (mode == 2 || !SIPProvider.getSettings().VOIP)
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        else
            SIPProvider.call(number, mode == 15);
        // Asks the dialer to refresh the contact name for the number just dialed.
        toDialer(new Intent().putExtra("contactname", true));
    }

    public void endCall() {
        SIPProvider.hangUp();
    }

    public void exitApplication() {
        SIPProvider.unregister();
        finish();
    }

    /**
     * The status is kept in the dialer's static field as well as broadcast.
     */
    public void updateStatus(String s) {
        ITelMobileDialerGUI.currentStatus = s;
        toDialer(new Intent().putExtra("status", s));
    }

    public void setRegistered(boolean flag) {
        toDialer(new Intent().putExtra("registered", flag));
    }

    /** The contact name of the last dialed number, or else the number. */
    public String getContactName() {
        // Looks for a phone row whose stored number matches the last dialed number exactly, so a
        // number stored with other formatting finds no name.
        String number = CallLogStore.getInstance(this).getLastDialedNumber();
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME},
                Phone.NUMBER + " = ?", new String[] {number}, null);
        // With no match the number itself is returned, or "" when nothing was ever dialed.
        String name = cursor.moveToFirst() ? cursor.getString(0) : number;
        cursor.close();
        return name;
    }

    /**
     * Every message to the dialer goes through here with the one action the dialer's receiver
     * filters on.
     */
    private void toDialer(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                intent.setAction("com.elvalio.dialer.dialpad_intent_filter"));
    }
}
