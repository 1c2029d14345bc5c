/*
 * An invitation screen built from a ViewPager of pages. Menu items open dialogs for entering a
 * number or an e-mail address, and confirmation dialogs 101 and 102 send invites to the contacts
 * in selectedContactIds. SMS invites go out as a local broadcast that carries the recipients and
 * text, while e-mail invites start an ACTION_SEND activity. The status line and registration icon
 * are updated by posting tasks to a handler, and the screen starts from
 * ITelMobileDialerGUI.currentStatus. A receiver on the dialpad broadcast action is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactSelector;
import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

import java.util.ArrayList;

public class InviteFriendsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends_main_layout);

        // Initialization
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new InvitePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The handler must exist before showStatus and setRegistrationIcon below, because both
        // post to it.
        handler = new Handler();

        final IntentFilter intentFilter = new IntentFilter(
                "com.elvalio.dialer.dialpad_intent_filter");
        LocalBroadcastManager.getInstance(this).registerReceiver(inviteReceiver, intentFilter);

        showStatus(ITelMobileDialerGUI.currentStatus);
        setRegistrationIcon(SIPProvider.registered);

        // Without the VOIP setting, the registration icon is hidden but still takes up its layout
        // space.
        if (!SIPProvider.getSettings().VOIP) {
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog d = null;

        switch (id) {

        // Send SMS to current selected contact
            case 101: {
                String confirmation = getString(R.string.send_sms_confirmation);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Built without checking selectedContactIds; SendSmsConfirmListener does the
                    // work when Yes is pressed.
                    d = builder.setIcon(R.drawable.icon)
                            .setMessage(confirmation)
                            .setTitle(getString(R.string.send_sms_title))
                            .setPositiveButton(getString(R.string.yes_button),
                                    new SendSmsConfirmListener(this)).setNegativeButton(getString(R.string.no_button), null).create();
                }
                break;

            case 102: {
                String confirmation = getString(R.string.send_email_confirmation);

                // Only contacts with an e-mail address count. Because Activity caches dialogs by
                // id, this check runs only when dialog 102 is built, unless removeDialog(102) is
                // called first.
                ArrayList emails = new ArrayList();
                for (int i = 0; i < selectedContactIds.size(); i++) {
                    long contactID = ((Long) selectedContactIds.get(i))
                            .longValue();
                    String email = ContactLookup
                            .getEmail(this, contactID);
                    if (email != null) {
                        emails.add(email);
                    }
                }
                // With no addresses, a toast is shown and d stays null, so no dialog is built.
                if (emails.size() == 0) {
                    Toast.makeText(this, getString(R.string.no_email_alert), 2000)
                            .show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    d = builder.setIcon(R.drawable.icon)
                            .setMessage(confirmation)
                            .setTitle(getString(R.string.send_email_title))
                            .setPositiveButton(getString(R.string.yes_button),
                                    new SendEmailConfirmListener(this)).setNegativeButton(getString(R.string.no_button), null).create();
                }
            }
                break;

            case 103: {
                String title = getString(R.string.enter_number_title);
                String hint = getString(R.string.enter_number_content);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(title);

                // The number field accepts only digits; EnterNumberListener reads it when OK is
                // pressed.
                final EditText codeField = new EditText(this);
                codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
                codeField.setHint(hint);

                builder.setPositiveButton(android.R.string.ok, new EnterNumberListener(this, codeField));

                builder.setOnCancelListener(new EnterNumberCancelListener(this));

                d = builder.create();
                    d.setView(codeField, 10, 10, 10, 10);
            }
                break;

            case 104:
                String title = getString(R.string.enter_email_title);
                String hint = getString(R.string.enter_email_content);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(title);

                final EditText emailField = new EditText(this);
                // The e-mail input type gives the field an address keyboard.
                emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                emailField.setHint(hint);

                builder.setPositiveButton(android.R.string.ok, new EnterEmailListener(this, emailField));

                builder.setNegativeButton(R.string.cancel,
                        new EnterEmailCancelListener(this));

                builder.setOnCancelListener(new EnterEmailDismissListener(this));

                d = builder.create();
                    d.setView(emailField, 10, 10, 10, 10);
                break;
        }

        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

        case R.id.send_sms:
            // The dialog is removed first so each menu selection gets a new, empty input field
            // instead of the cached one.
            removeDialog(103);
            showDialog(103);
            break;

        case R.id.send_email:
            removeDialog(104);
            showDialog(104);
            break;
            } // switch
        // The super result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    // Looks up the first phone number of each contact and asks the dialer to send the invitation SMS
    static void sendSmsInvites(InviteFriendsActivity activity, ArrayList contactIds) {
        // Rows are sorted by number with localized collation, so the first row is the
        // alphabetically first number. Contacts with no phone row are skipped, and when none
        // remain nothing is sent.
        ArrayList numbers = new ArrayList();
        for (int i = 0; i < contactIds.size(); i++) {
            long contactID = ((Long) contactIds.get(i)).longValue();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {"_id", "contact_id", "data1", "data2"};
            // contactID is a long, so the quoted selection holds only digits.
            String selection = "contact_id = '" + contactID + "'";
            Cursor cursor = activity.getContentResolver().query(uri, projection, selection, null,
                    "data1 COLLATE LOCALIZED ASC");
            Log.d("result found", "" + cursor.getCount());
            int columnIndex = cursor.getColumnIndex("data1");
            String number;
            if (cursor.moveToNext()) {
                number = cursor.getString(columnIndex);
            } else {
                number = null;
            }
            // The cursor is closed before the next contact's query.
            cursor.close();
            if (number != null) {
                numbers.add(number);
            }
        }
        if (numbers.size() != 0) {
            String[] recipients = (String[]) numbers.toArray(new String[numbers.size()]);
            sendSms(activity, recipients);
        }
    }

    /**
     * Sent only to local receivers in this process that are registered for this action. "sendsms"
     * has an empty value, while "to1" and "compose" carry the recipients and text.
     */
    static void sendSms(InviteFriendsActivity activity, String[] recipients) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", "");
        intent.putExtra("to1", recipients);
        // Every literal "name" in the SMS text is replaced with the app name; for example, "Try
        // name now" becomes "Try " followed by the app name and " now".
        intent.putExtra("compose",
                activity.getString(R.string.sms_content).replaceAll("name", activity.getString(R.string.app_name)));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    // Opens a mail client with the invitation for every contact that has an e-mail address
    static void sendEmailInvites(InviteFriendsActivity activity, ArrayList contactIds) {
        ArrayList emails = new ArrayList();
        for (int i = 0; i < contactIds.size(); i++) {
            String email = ContactLookup.getEmail(activity, ((Long) contactIds.get(i)).longValue());
            if (email != null) {
                emails.add(email);
            }
        }
        if (emails.size() != 0) {
            String[] recipients = (String[]) emails.toArray(new String[emails.size()]);
            sendEmail(activity, recipients);
        }
    }

    /**
     * The e-mail reuses the SMS text as its body, with the same app-name substitution. Recipients
     * go in as an array, as EXTRA_EMAIL expects.
     */
    static void sendEmail(InviteFriendsActivity activity, String[] recipients) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.email_subject));
        intent.putExtra("android.intent.extra.TEXT",
                activity.getString(R.string.sms_content).replaceAll("name", activity.getString(R.string.app_name)));
        intent.putExtra("android.intent.extra.EMAIL", recipients);
        activity.startActivity(intent);
    }

    /**
     * Created at field setup with this activity, so it exists when onCreate registers it.
     */
    private BroadcastReceiver inviteReceiver = new InviteReceiver(this);

    /**
     * Holds Long contact ids; dialog 102 unboxes each one with longValue.
     */
    ArrayList selectedContactIds;
    static ContactSelector contactHelper;
    static Context appContext;

    private Handler handler;
    private ViewPager viewPager;
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

    /**
     * Posting lets callers on any thread update the status; before onCreate sets the handler, this
     * throws NullPointerException.
     */
    public final void showStatus(String statusMessage) {
        handler.post(new SetStatusTask(this, statusMessage));
    }

    public final void setRegistrationIcon(boolean status) {
        // Chooses the active or inactive drawable, then posts it so the change is applied on the
        // handler's thread.
        int resId = status ? R.drawable.active : R.drawable.inactive;
        handler.post(new SetActiveTask(this, resId));
    }
}
