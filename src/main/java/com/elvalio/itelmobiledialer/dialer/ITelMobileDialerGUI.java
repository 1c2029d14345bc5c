/*
 * A dialpad screen that runs inside a parent RootActivity. Keypad buttons and hardware keys add
 * digits to a NumberView and play a DTMF tone, and dialing hands the number to the parent, which
 * places the call. Status, contact-name, registration and rate changes come in through the setters
 * and static helpers; most of them post one of the Runnable task objects to a Handler on the main
 * looper. Dialogs are built by numeric id in onCreateDialog and opened with showDialog, and
 * contact picks come back through onActivityResult. onCreate must run before any posting setter,
 * because it creates both the handler and the task objects.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.DialerViewUtil;
import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.data.CallLogStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityUtil;
import com.elvalio.itelmobiledialer.util.ContactPhoneFinder;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;

import java.util.List;

public class ITelMobileDialerGUI extends
        FragmentActivity
        implements
        android.view.View.OnLongClickListener {

    /**
     * Four outcomes. A number over 22 characters only shows a too-long status. An empty number
     * loads the stored number into the field without calling. If the "alwaysask" preference equals
     * always_ask_yes, routing dialog 14 opens. Otherwise the call is placed at once. The mode i
     * goes to makeCall unchanged.
     */
    final void dial(String s, int i) {
        // 22 is the same cap that insertDigit enforces, so this branch is reached only through
        // setNumber or callers that pass their own text.
        if (s.length() > 22)
            setStatusMessage(getString(
                    com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.dialed_number_too_long));
        else if (s.length() == 0) {
            // An empty number is replaced by the stored one
            s = CallLogStore.getInstance(this).getLastDialedNumber();
            // If nothing is stored either, the field stays empty and no call is made; the user
            // must press call again once a number is shown.
            if (s.length() != 0)
                setNumber(s);
        } else if (preferences.getInt("alwaysask",
                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.always_ask_no) == com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.always_ask_yes)
            showDialog(14);
        else
            placeCall(s, i);
    }

    /**
     * Dials with mode 1, the same mode the call button uses.
     */
    static void dialNumber(ITelMobileDialerGUI gui, String s) {
        gui.dial(s, 1);
    }

    /**
     * getParent() must be a RootActivity, or the cast throws ClassCastException.
     */
    static void forwardToRoot(ITelMobileDialerGUI gui, String s) {
        ((RootActivity) gui.getParent()).handleNumber(s);
    }

    /**
     * setContactName posts contactNameTask before hideTask is posted, so the name update runs
     * first on the handler.
     */
    static void refreshContactName(ITelMobileDialerGUI gui) {
        gui.setContactName(((RootActivity) gui.getParent()).getContactName());
        gui.scheduleHide();
    }

    /**
     * Sets the flag that onResume reads to re-register once; the result is always true.
     */
    static boolean markReconnectPending(ITelMobileDialerGUI gui) {
        gui.reconnectPending = true;
        return true;
    }

    /**
     * finishing is set before the parent is told to exit, so it is already true while the exit
     * runs.
     */
    final void exitApp() {
        finishing = true;
        ((RootActivity) getParent()).exitApplication();
        finish();
    }

    public final void notifyRoot(String s) {
        ((RootActivity) getParent()).updateStatus(s);
    }

    /**
     * handler is null until onCreate runs, so calling this earlier throws NullPointerException.
     */
    public final void scheduleHide() {
        handler.post(hideTask);
    }

    public final void scheduleUpdate() {
        handler.post(updateTask);
    }

    /**
     * The message is stored, but the parent receives the shared static currentStatus, not s.
     */
    public final void setStatusMessage(String s) {
        statusMessage = s;
        notifyRoot(currentStatus);
    }

    public final void setCallState(boolean flag) {
        ((RootActivity) getParent()).setRegistered(flag);
    }

    /**
     * All calls share one task object. If it is posted twice before running, both runs see the
     * flag from the latest call.
     */
    public final void setRegistrationStatus(boolean flag) {
        registrationTask.registered = flag;
        handler.post(registrationTask);
    }

    /**
     * The text is kept even when statusView is not yet bound, so it can be applied later.
     */
    public final void setStatusText(String s) {
        statusText = s;
        if (statusView != null)
            statusView.setText(statusText);
    }

    public final void setContactName(String s) {
        contactName = s;
        handler.post(contactNameTask);
    }

    private void playTone(int i) {
        dtmfPlayer.play(i);
    }

    /**
     * Clears the field only when the whole text is selected. For example, "123" selected 0..3 is
     * cleared so the next digit replaces it, but a selection of 0..2 or a bare cursor leaves the
     * text alone.
     */
    private void clearSelectedText() {
        int i = numberView.getText().length();
        int j = numberView.getSelectionStart();
        int k = numberView.getSelectionEnd();
        if (j == 0 && k == i && j != k)
            numberView.setText("");
    }

    /**
     * Inserts at the cursor and moves the cursor past the new digit. For example, "1234" with the
     * cursor at 2 plus "9" gives "12934" with the cursor at 3. A cursor at the end appends, a
     * negative selection drops the digit, and a field already 22 long ignores the key.
     */
    private synchronized void insertDigit(String s) {
        String s1 = numberView.getText().toString();
        int i = s1.length();
        int j = numberView.getSelectionStart();
        if (22 > i) {
            if (0 <= j && j < i) {
                StringBuffer stringbuffer = new StringBuffer(s1);
                stringbuffer.insert(j, s);
                numberView.setText(stringbuffer);
                numberView.setSelection(j + 1);
            } else if (j == i)
                numberView.append(s);
        }
    }

    private synchronized void deleteDigit() {
        numberView.backspace();
    }

    public final synchronized String getNumber() {
        return numberView.getText().toString();
    }

    /**
     * For any value other than the "undefined" string, the balance is divided by the rate and
     * rounded to two places. For example, balance "10" and rate "3" give 3.333, then round(333.3)
     * = 333, then "3.33". A parse failure leaves f at 0, which gives "0.0".
     */
    public final void updateRate(String s) {
        String s1;
        if (s.equalsIgnoreCase(getString(
                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.undefined))) {
            rateView.setText("");
            costView.setText("");
        } else {
            float f = 0.0F;
            try {
                f = Float.parseFloat(SIPProvider.balance) / Float.parseFloat(s);
            } catch (NumberFormatException _ex) {
            }
            s1 = Float.toString((float) Math.round(f * 100F) / 100);
            // The rate task is posted only while the number field has text; with an empty field
            // the views keep their old values.
            if (numberView.getText().length() != 0)
                handler.post(new RateTask(this, s, s1));
        }
    }

    /**
     * Puts the cursor at the end, so the next digit appends instead of inserting at position 0.
     */
    public final synchronized void setNumber(String s) {
        numberView.setText(s);
        numberView.setSelection(s.length());
    }

    final synchronized void reRegister() {
        ((RootActivity) getParent()).register();
    }

    /**
     * The field is cleared right after the call is handed to the parent.
     */
    final void placeCall(String s, int i) {
        ((RootActivity) getParent()).makeCall(s, i);
        setNumber("");
    }

    /**
     * On RESULT_OK: request 15 exits the app, 2 takes a "number" extra, and 0 is a contact pick.
     * On RESULT_CANCELED, only request 1 is handled.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
                case 15:
                    exitApp();
                    break;
                case 2:
                    Object obj = intent.getExtras().get("number");
                    if (obj != null)
                        setNumber(obj.toString());
                    break;
                case 0:
                    // The size checks imply that entry 0 is not a number. Dialog 4 removes it and
                    // uses it as the title, so fewer than 2 entries means no numbers were found.
                    contactNumbers = ContactPhoneFinder.getInstance().getNumbers(this, intent.getData());
                    int l = contactNumbers.size();
                    if (l < 2) {
                        Toast.makeText(
                                this,
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.no_number_found,
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    // With exactly one number, non-digits are stripped; for example, "+1 (555)
                    // 123" becomes "1555123".
                    if (l == 2)
                        setNumber(((String) contactNumbers.get(1)).replaceAll(
                                "\\D", ""));
                    else {
                        // Activity caches dialogs by id, and dialog 4 is built from this list, so
                        // the old dialog is removed first to force a rebuild for the new contact.
                        removeDialog(4);
                        showDialog(4);
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    // Dialog 13 opens when either credential is missing after the cancelled
                    // request 1; it does not open when both are present.
                    String s = preferences.getString("username", "");
                    String s1 = preferences.getString("password", "");
                    if (s.length() == 0 || s1.length() == 0)
                        showDialog(13);
                    break;
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            // Each key plays its tone, drops a fully selected text, then inserts its character. *
            // and # use tones 10 and 11.
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_1:
                playTone(1);
                clearSelectedText();
                insertDigit("1");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_2:
                playTone(2);
                clearSelectedText();
                insertDigit("2");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_3:
                playTone(3);
                clearSelectedText();
                insertDigit("3");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_4:
                playTone(4);
                clearSelectedText();
                insertDigit("4");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_5:
                playTone(5);
                clearSelectedText();
                insertDigit("5");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_6:
                playTone(6);
                clearSelectedText();
                insertDigit("6");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_7:
                playTone(7);
                clearSelectedText();
                insertDigit("7");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_8:
                playTone(8);
                clearSelectedText();
                insertDigit("8");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_9:
                playTone(9);
                clearSelectedText();
                insertDigit("9");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_star:
                playTone(10);
                clearSelectedText();
                insertDigit("*");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_0:
                playTone(0);
                clearSelectedText();
                insertDigit("0");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.button_hash:
                playTone(11);
                clearSelectedText();
                insertDigit("#");
                break;
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.call:
                dial(getNumber(), 1);
                break;
            // delete
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.delete:
                deleteDigit();
                break;
            // add contact
            case com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.id.add_contact:
                // With the VIDEO setting on, this button dials with mode 15 instead of adding a
                // contact.
                if (SIPProvider.getSettings().VIDEO) {
                    dial(getNumber(), 15);
                } else {
                    // Above API level ECLAIR_MR1, the ContactsContract-era INSERT_OR_EDIT action
                    // is used; older systems use the legacy People content URI with an INSERT
                    // intent.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                        Intent intent = new Intent(
                                "android.intent.action.INSERT_OR_EDIT");
                        intent.setType("vnd.android.cursor.item/contact");
                        intent.putExtra("phone", getNumber());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent("android.intent.action.INSERT");
                        intent.setData(Contacts.People.CONTENT_URI);
                        intent.putExtra("number", getNumber());
                        startActivity(intent);
                    }
                }
                break;
            }

        // Focus goes back to the number field after every click, so hardware keys keep reaching
        // it.
        numberView.requestFocus();
    }

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tasks posted to this handler run on the UI thread, even when a setter is called from
        // another thread.
        handler = new Handler(getMainLooper());
        dtmfPlayer = new DtmfPlayer();

        DialerViewUtil.setup(this, getSupportFragmentManager());

        getSystemService(KEYGUARD_SERVICE);

        Thread.currentThread().setName("GUI Thread");

        preferences = getApplicationContext().getSharedPreferences(
                "MobileDialer", Context.MODE_PRIVATE);

        // The receiver is unregistered in onDestroy; it is created in the constructor, so it
        // exists here.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        // Every task is created before the first post; setters that post these tasks throw
        // NullPointerException if they are called earlier.
        refreshTask = new RefreshTask(this);
        resetTask = new ResetTask(this);
        contactNameTask = new ContactNameTask(this);
        hideTask = new HideTask(this);
        networkTask = new NetworkTask(this);
        registrationTask = new RegistrationTask(this);
        updateTask = new UpdateTask(this);
        pollTask = new PollTask(this);
        // pollTask is removed again in onDestroy.
        handler.post(pollTask);
    }

    protected Dialog onCreateDialog(int id) {
        AlertDialog alertdialog = null;
        switch (id) {
            // The code field accepts only digits. OKListener gets the field so it can read the
            // text when OK is pressed.
            case 3:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        this);
                builder.setIcon(
                        com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.drawable.icon)
                        .setTitle(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.operator_code);
                final EditText codeField = new EditText(this);
                codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
                codeField.setHint(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.operator_code_hint);
                builder.setPositiveButton(android.R.string.ok,
                        new OKListener(this, codeField));
                builder.setOnCancelListener(new CodeCancelListener(this));
                alertdialog = builder.create();
                alertdialog.setView(codeField, 10, 10, 10, 10);
                return alertdialog;
            case 4:
                // This removes the title entry from the shared list itself. That is why
                // onActivityResult calls removeDialog(4) before showing it again.
                String name = (String) contactNumbers.remove(0);
                String names[] = (String[]) contactNumbers
                        .toArray(new String[0]);
                alertdialog = (new android.app.AlertDialog.Builder(this))
                        .setTitle(name)
                        .setIcon(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.drawable.icon)
                        .setItems(names, new NumberPickListener(this)).create();
                return alertdialog;
            case 7:
                alertdialog = (new android.app.AlertDialog.Builder(this))
                        .setIcon(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.drawable.icon)
                        .setMessage(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.exit_confirmation)
                        .setTitle(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.exit_title)
                        .setPositiveButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.yes_button,
                                new ExitConfirmListener(this))
                        .setNegativeButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.no_button,
                                null).create();
                return alertdialog;
            // Not cancelable, so the user must choose connect or exit.
            case 12:
                alertdialog = (new android.app.AlertDialog.Builder(this))
                        .setIcon(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.drawable.icon)
                        .setMessage(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.no_network_alert)
                        .setTitle(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.no_network_title)
                        .setCancelable(false)
                        .setPositiveButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.connect_button,
                                new ConnectListener(this))
                        .setNegativeButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.exit_button,
                                new ExitListener(this)).create();

                return alertdialog;
            case 13:
                alertdialog = new AlertDialog.Builder(this)
                        .setTitle(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.empty_credential_title)
                        .setIcon(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.drawable.icon)
                        .setMessage(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.empty_credential_alert)
                        .setPositiveButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.yes_button,
                                new CredentialYesListener(this))
                        .setNegativeButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.no_button,
                                new CredentialNoListener(this))
                        .setOnCancelListener(new CredentialCancelListener(this))
                        .create();

                return alertdialog;
            case 14:
                alertdialog = new AlertDialog.Builder(this)
                        .setTitle(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.call_routing_title)
                        .setIcon(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.drawable.icon)
                        .setMessage(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.call_routing_message)
                        .setPositiveButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.call_routing_voip,
                                new VoipRoutingListener(this))
                        .setNegativeButton(
                                com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.call_routing_callthrough,
                                new CallthroughRoutingListener(this))
                        .setOnCancelListener(new RoutingCancelListener(this))
                        .create();
                return alertdialog;
        }
        // Any id not listed yields null, so no dialog is built.
        return alertdialog;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Only pending posts of pollTask are removed; other tasks already queued may still run.
        handler.removeCallbacks(pollTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The device key map turns the key code into a dial character. '0' to '9' use tone number
        // - 48; for example, '7' (55) plays tone 7. Unlike onClick, a selected text is not cleared
        // first.
        char number = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
        if (number >= '0' && number <= '9') {
            playTone(number - 48);
            insertDigit(Character.toString(number));
            return true;
        }
        if (number == '*') {
            playTone(10);
            insertDigit(Character.toString(number));
            return true;
        }
        if (number == '#') {
            playTone(11);
            insertDigit(Character.toString(number));
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back opens exit confirmation dialog 7 instead of closing the screen.
                showDialog(7);
                break;
            case KeyEvent.KEYCODE_DEL:
                deleteDigit();
                break;

            case KeyEvent.KEYCODE_CALL:
                dial(getNumber(), 1);
                break;

            case KeyEvent.KEYCODE_ENDCALL:
                ((RootActivity) getParent()).endCall();
                break;

            default:
                // Keys not handled return false so the system can process them.
                return false;
        }

        return true;
    }

    /**
     * A long click on any view that has this listener clears the number.
     */
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            default:
                setNumber("");
                return true;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();

        ActivityUtil.onActivityResumed();
        // The pending reconnect runs at most once per flag set.
        if (reconnectPending) {
            reRegister();
            reconnectPending = false;
        }

        // Registration state comes from the static SIPProvider.registered at each resume.
        setCallState(SIPProvider.registered);
        setStatusText(SIPProvider.registered ? getString(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.registered)
                : getString(com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R.string.registering));
    }

    protected void onStop() {
        super.onStop();
    }

    boolean finishing;
    String pendingNumber;
    StringBuilder textBuilder;
    public Handler handler;
    public DynamicTextView displayView;
    public DynamicTextView statusView;
    public DynamicTextView hintView;
    public NumberView numberView;
    public Button clearButton;
    public Button addContactButton;
    public Button dialButton;
    public TextView rateView;
    public TextView costView;
    public SharedPreferences preferences;
    String statusText;
    String contactName;
    DtmfPlayer dtmfPlayer;
    /**
     * Static and read by other screens, such as InviteFriendsActivity in its onCreate.
     */
    public static String currentStatus;
    String statusMessage;
    PopupWindow popupWindow;

    private RefreshTask refreshTask;
    private ResetTask resetTask;
    private ContactNameTask contactNameTask;
    private HideTask hideTask;
    private NetworkTask networkTask;
    private RegistrationTask registrationTask;
    private UpdateTask updateTask;
    private PollTask pollTask;

    private BroadcastReceiver dialpadReceiver;
    public static boolean enabled = true;

    /**
     * The receiver and uiTask are created here, so the receiver already exists when onCreate
     * registers it.
     */
    public ITelMobileDialerGUI() {
        reconnectPending = false;
        dialpadReceiver = new DialpadReceiver(this);
        uiTask = new UiTask(this);
    }

    Runnable uiTask;
    boolean reconnectPending;
    View dialpadView;
    /**
     * Filled from a contact pick. Entry 0 becomes the dialog title, and the remaining entries are
     * numbers.
     */
    List contactNumbers;

}
