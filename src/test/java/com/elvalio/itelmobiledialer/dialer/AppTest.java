/*
 * Robolectric tests that drive the dialer and invite tabs as a user would, then check what they
 * show, which activities they start and what the in-process SIP server recorded. open() builds a
 * fresh Host for each test and waits until the dialer reports registration, so every event list
 * starts with that REGISTERED. The helpers click views, send keys and press buttons of numbered
 * managed dialogs, idling the main looper so posted work has run before each assert.
 */
package com.elvalio.itelmobiledialer.dialer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * These match the lines the SIP server records for the test account; INVITATION starts with ':
     * ' because sms() puts that between address and text.
     */
    static final String REGISTERED = "registered maria@1234";
    static final String UNREGISTERED = "unregistered maria@1234";
    static final String INVITATION = ": Call me cheaply with Maria Phone!";

    Host host;
    ITelMobileDialerGUI gui;
    InviteFriendsActivity invite;
    SharedPreferences preferences;

    @Before
    public void open() throws Exception {
        host = new Host();
        gui = host.dialer;
        invite = host.invite;
        preferences = gui.preferences;
        // The SmsManager shadow lives for the whole process, so the last message is cleared here;
        // sms() then gives null until this test sends one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Registration runs over UDP on the server's thread, so the status line is polled with
        // waitFor, which also runs the main looper, for up to five seconds.
        assertTrue(Host.waitFor(() -> text(gui.statusView).equals(gui.getString(R.string.registered))));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    void click(int id) {
        gui.findViewById(id).performClick();
    }

    void key(int code) {
        gui.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    String number() {
        return text(gui.numberView);
    }

    /**
     * getNextStartedActivity removes and returns the most recent start, so repeated calls go
     * backwards in start order; an intent without data ends in the text null.
     */
    String started() {
        Intent intent = shadowOf(gui).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    /**
     * Gives the resource id the invite tab's status image was created from, to compare with
     * R.drawable.active or inactive.
     */
    int icon() {
        return shadowOf(((ImageView) invite.findViewById(R.id.registration_status)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idling first lets a posted showDialog run before the lookup; an id never shown gives null,
     * and the next line throws.
     */
    static AlertDialog shown(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(id);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void press(Activity activity, int id, int button) {
        shown(activity, id).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only works for dialogs built with setView, whose view is the first child of the
     * android.R.id.custom frame.
     */
    static EditText field(AlertDialog dialog) {
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    /**
     * The whole list is compared in order, so a test names every event since Host started; a
     * missing or extra event fails after five seconds.
     */
    void serverSaw(String... events) throws Exception {
        assertTrue(Host.waitFor(() -> host.server.events.equals(Arrays.asList(events))));
    }

    void exited(String... events) throws Exception {
        ShadowLooper.idleMainLooper();
        assertTrue(gui.isFinishing() && host.root.isFinishing());
        serverSaw(events);
    }

    /** The start that the README gives: prints what the tabs show once the app has registered. */
    @Test
    public void start() {
        System.out.println("Dialer status line: " + text(gui.statusView) + "; registered: " + SIPProvider.registered
                + "; number field: '" + number() + "'");
        // Joining the text and the icon id checks both in one assert: the registered string and
        // the active image.
        assertEquals(gui.getString(R.string.registered) + R.drawable.active, text(invite.findViewById(R.id.status)) + icon());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheTabsFollow() throws Exception {
        // The server answers the new REGISTER with 403 because the digest no longer matches, and
        // the invite tab's icon then turns inactive.
        preferences.edit().putString("password", "wrong").commit();
        host.root.register();
        serverSaw(REGISTERED, "refused REGISTER of maria@1234");
        assertTrue(Host.waitFor(() -> icon() == R.drawable.inactive));
    }

    @Test
    public void keypadPlaysTonesAndInsertsAtTheCaretUpTo22Characters() {
        // Trace: 1 gives 1, # gives 1#, and with the caret at 1, * lands between them as 1*#; the
        // third tone played is star, 10. With all selected, 9 replaces everything; at 22
        // characters a further digit is ignored.
        click(R.id.button_1);
        click(R.id.button_hash);
        gui.numberView.setSelection(1);
        click(R.id.button_star);
        assertEquals("1*#", number());
        assertEquals(10, ShadowToneGenerator.getPlayedTones().get(2).type());
        gui.numberView.selectAll();
        click(R.id.button_9);
        assertEquals("9", number());
        gui.setNumber("1234567890123456789012");
        click(R.id.button_0);
        assertEquals("1234567890123456789012", number());
    }

    @Test
    public void hardwareKeysTypeDeleteCallEndAndExit() throws Exception {
        // 5, * and # each type one character and DEL removes the last, leaving 5*. CALL places a
        // voice call, ENDCALL ends it, and BACK opens dialog 7, whose positive button exits and
        // unregisters.
        for (int code : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_DEL})
            key(code);
        assertEquals("5*", number());
        gui.setNumber("5550101");
        key(KeyEvent.KEYCODE_CALL);
        key(KeyEvent.KEYCODE_ENDCALL);
        key(KeyEvent.KEYCODE_BACK);
        press(gui, 7, BUTTON_POSITIVE);
        exited(REGISTERED, "voice call from maria@1234 to 5550101@1234", "call ended by maria@1234", UNREGISTERED);
    }

    @Test
    public void deleteRemovesOneCharacterAndLongPressClears() {
        // Delete turns 123 into 12; with the caret at 1 it removes the character before the caret,
        // leaving 2.
        gui.setNumber("123");
        click(R.id.delete);
        gui.numberView.setSelection(1);
        click(R.id.delete);
        assertEquals("2", number());
        gui.clearButton.performLongClick();
        assertEquals("", number());
    }

    @Test
    public void callButtonCallsRedialsRefusesLongNumbersAndAsksTheRoute() throws Exception {
        // After a call the field is empty and the hint names the contact owning that number; the
        // assert joins the two, so an empty field is implied.
        gui.setNumber("5550202");
        click(R.id.call);
        ShadowLooper.idleMainLooper();
        assertEquals("Ben Ortiz", text(gui.hintView) + number());
        // With the field empty, call only puts the last number back; the server list below holds
        // that call once.
        click(R.id.call);
        assertEquals("5550202", number());
        // 23 characters, one over the keypad limit, are refused with a message on the display
        // line.
        gui.setNumber("12345678901234567890123");
        click(R.id.call);
        ShadowLooper.idleMainLooper();
        assertEquals(gui.getString(R.string.dialed_number_too_long), text(gui.displayView));
        // With alwaysask set, call opens dialog 14: cancelling keeps the number and places
        // nothing, while the positive button places the VoIP call.
        preferences.edit().putInt("alwaysask", R.id.always_ask_yes).commit();
        gui.setNumber("5550101");
        click(R.id.call);
        shown(gui, 14).cancel();
        assertEquals("5550101", number());
        click(R.id.call);
        press(gui, 14, BUTTON_POSITIVE);
        serverSaw(REGISTERED, "voice call from maria@1234 to 5550202@1234", "voice call from maria@1234 to 5550101@1234");
    }

    @Test
    public void callthroughGoesToThePhonesDialer() throws Exception {
        preferences.edit().putInt("alwaysask", R.id.always_ask_yes).commit();
        gui.setNumber("5550101");
        click(R.id.call);
        // The negative button starts the phone's own dialer with ACTION_CALL, and with VOIP off
        // makeCall does so without asking. started() returns the latest start first, hence the
        // reversed order; the server sees no call.
        press(gui, 14, BUTTON_NEGATIVE);
        SIPProvider.getSettings().VOIP = false;
        host.root.makeCall("5550202", 1);
        assertEquals(Intent.ACTION_CALL + " tel:5550202", started());
        assertEquals(Intent.ACTION_CALL + " tel:5550101", started());
        serverSaw(REGISTERED);
    }

    @Test
    public void addContactOpensTheEditorOrPlacesAVideoCall() throws Exception {
        // With VIDEO off the button opens the contacts editor with the number filled in; with
        // VIDEO on it places a video call, which the server tells apart by an m=video line.
        gui.setNumber("5550303");
        click(R.id.add_contact);
        Intent editor = shadowOf(gui).getNextStartedActivity();
        assertEquals("android.intent.action.INSERT_OR_EDIT 5550303", editor.getAction() + " " + editor.getStringExtra("phone"));
        SIPProvider.getSettings().VIDEO = true;
        click(R.id.add_contact);
        serverSaw(REGISTERED, "video call from maria@1234 to 5550303@1234");
    }

    @Test
    public void contactsButtonPicksAContactsNumber() {
        click(R.id.contacts);
        Intent picker = shadowOf(gui).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK + " " + Contacts.CONTENT_URI, started());
        // Results come in the order 3, 1, 2. Contact 3 has only an email, so a toast says no
        // number was found; 1 has one number, which fills the field; 2 has two, so dialog 4 lists
        // them and item 1 picks the second.
        for (long contact : new long[] {3, 1, 2})
            shadowOf(gui).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)));
        assertEquals(gui.getString(R.string.no_number_found) + "5550101", ShadowToast.getTextOfLatestToast() + number());
        shadowOf(shown(gui, 4)).clickOnItem(1);
        assertEquals("5550203", number());
    }

    @Test
    public void resultsOfOtherScreensFillTheNumberOrExit() throws Exception {
        // Request code 2 fills the field from a number extra and leaves it as it is when only a
        // name comes back; code 15 exits and unregisters.
        shadowOf(gui).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("number", 5550404));
        shadowOf(gui).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("name", "Dan"));
        assertEquals("5550404", number());
        shadowOf(gui).callOnActivityResult(15, Activity.RESULT_OK, null);
        exited(REGISTERED, UNREGISTERED);
    }

    void settings(Intent request, int button) {
        // Acts out the settings screen for the dialer's request: fills the fields, ticks
        // always-ask, clicks back or save, then hands that screen's result code to the dialer.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        ((EditText) settings.findViewById(R.id.username)).setText("maria");
        ((EditText) settings.findViewById(R.id.password)).setText("secret");
        settings.findViewById(R.id.always_ask_yes).performClick();
        settings.findViewById(button).performClick();
        shadowOf(gui).receiveResult(request, shadowOf(settings).getResultCode(), null);
    }

    @Test
    public void emptyCredentialsOpenTheSettingsScreenAndRegistrationFollows() throws Exception {
        // An empty password stops register before any REGISTER and shows dialog 13, whose positive
        // button opens settings with request code 1. Back brings dialog 13 again. Save stores the
        // fields, and resuming the dialer registers again.
        preferences.edit().putString("password", "").commit();
        host.root.register();
        press(gui, 13, BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(gui).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        settings(request.intent, R.id.back);
        press(gui, 13, BUTTON_POSITIVE);
        settings(request.intent, R.id.save);
        assertEquals("secret" + R.id.always_ask_yes, preferences.getString("password", "") + preferences.getInt("alwaysask", 0));
        host.resumeDialer();
        serverSaw(REGISTERED, REGISTERED);
    }

    @Test
    public void noNetworkOffersTheWirelessSettingsAndRegistersOnReturn() throws Exception {
        // The active network is kept so it can be restored. With none, register shows dialog 12,
        // whose positive button opens wireless settings with no data.
        ConnectivityManager connectivity = (ConnectivityManager) gui.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.root.register();
        press(gui, 12, BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS + " null", started());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.resumeDialer();
        serverSaw(REGISTERED, REGISTERED);
    }

    @Test
    public void operatorCodeGoesToTheRootAndRegistrationFollows() throws Exception {
        // Without an operator code, register shows dialog 3. OK with the field empty shows the
        // same dialog again, so the field taken earlier is still on screen; once a code is typed,
        // registration follows. An empty handleNumber brings it back, and cancelling exits.
        preferences.edit().remove("operatorcode").commit();
        host.root.register();
        EditText code = field(shown(gui, 3));
        press(gui, 3, BUTTON_POSITIVE);
        code.setText("1234");
        press(gui, 3, BUTTON_POSITIVE);
        serverSaw(REGISTERED, REGISTERED);
        host.root.handleNumber("");
        shown(gui, 3).cancel();
        exited(REGISTERED, REGISTERED, UNREGISTERED);
    }

    @Test
    public void statusLinesAndTheRootsBroadcastsShowWhatTheyAreGiven() throws Exception {
        // Clearing the flag turns the status line back to registering with no SIP traffic. Cost is
        // balance over rate: balance 10 and the last rate 4 give 2.5. Setting the number between
        // the rates resets neither display nor hint.
        SIPProvider.registered = false;
        assertTrue(Host.waitFor(() -> text(gui.statusView).equals(gui.getString(R.string.registering))));
        gui.setStatusMessage("Calling");
        gui.setContactName("Anna");
        SIPProvider.balance = "10";
        gui.updateRate("3");
        gui.setNumber("123");
        gui.updateRate("4");
        ShadowLooper.idleMainLooper();
        assertEquals("Calling Anna 4 2.5", text(gui.displayView) + " " + text(gui.hintView) + " "
                + text(gui.rateView) + " " + text(gui.costView));
        gui.updateRate(gui.getString(R.string.undefined));
        assertEquals("", text(gui.rateView) + text(gui.costView));
        // A local broadcast on the dialpad action with a dialog extra makes the dialer show that
        // dialog.
        LocalBroadcastManager.getInstance(gui).sendBroadcast(
                new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("dialog", 7));
        shown(gui, 7);
    }

    ListView contacts(int... chosen) {
        ListView list = (ListView) invite.findViewById(R.id.contacts_list);
        list.clearChoices();
        for (int position : chosen)
            list.setItemChecked(position, true);
        return list;
    }

    String sms() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + ": " + sms.getText();
    }

    String mail() {
        return Arrays.toString(shadowOf(invite).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void inviteTabListsTheContactsAndHidesTheIconWithoutVoip() throws Exception {
        // Rows come sorted by name, and cursor column 1 is DISPLAY_NAME, the second column
        // ContactSelector requests.
        ListView list = contacts();
        String names = "";
        for (int i = 0; i < list.getCount(); i++)
            names += ((Cursor) list.getItemAtPosition(i)).getString(1) + ";";
        assertEquals("Anna Berg;Ben Ortiz;Carla Diaz;", names);
        SIPProvider.getSettings().VOIP = false;
        // A fresh invite tab, already destroyed, is built with VOIP off: its icon is hidden, and
        // its status text stays Registered after the root's update.
        invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().destroy().get();
        host.root.updateStatus("Calling");
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE + "Registered",
                invite.findViewById(R.id.registration_status).getVisibility() + text(invite.findViewById(R.id.status)));
    }

    @Test
    public void chosenContactsAreInvitedBySmsThroughTheRoot() {
        // All three are chosen, but the shadow keeps only the last message, so only the last
        // number sent to is checked; the third contact has no number.
        contacts(0, 1, 2);
        invite.findViewById(R.id.invite_sms).performClick();
        press(invite, 101, BUTTON_POSITIVE);
        assertEquals("555-0203" + INVITATION, sms());
    }

    @Test
    public void chosenContactsAreInvitedByEmailWhenTheyHaveAnAddress() {
        // The second contact alone has no address, so a toast appears and dialog 102 is never
        // created; with all three chosen, both addresses go into one email intent.
        contacts(1);
        invite.findViewById(R.id.invite_email).performClick();
        assertEquals(invite.getString(R.string.no_email_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invite).getDialogById(102));
        contacts(0, 1, 2);
        invite.findViewById(R.id.invite_email).performClick();
        press(invite, 102, BUTTON_POSITIVE);
        assertEquals("[anna@example.org, carla@example.org]", mail());
    }

    @Test
    public void menuSendSmsInvitesATypedNumber() {
        // Confirming with an empty field sends nothing; a typed number gets the invitation, and
        // cancel leaves dialog 103 hidden.
        shadowOf(invite).clickMenuItem(R.id.send_sms);
        press(invite, 103, BUTTON_POSITIVE);
        assertNull(sms());
        shadowOf(invite).clickMenuItem(R.id.send_sms);
        field(shown(invite, 103)).setText("5550404");
        press(invite, 103, BUTTON_POSITIVE);
        assertEquals("5550404" + INVITATION, sms());
        shadowOf(invite).clickMenuItem(R.id.send_sms);
        shown(invite, 103).cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(invite).getDialogById(103).isShowing());
    }

    @Test
    public void menuSendEmailInvitesATypedAddress() {
        shadowOf(invite).clickMenuItem(R.id.send_email);
        field(shown(invite, 104)).setText("dan@example.org");
        press(invite, 104, BUTTON_POSITIVE);
        assertEquals("[dan@example.org]", mail());
        shadowOf(invite).clickMenuItem(R.id.send_email);
        press(invite, 104, BUTTON_NEGATIVE);
        assertFalse(shadowOf(invite).getDialogById(104).isShowing());
    }
}
