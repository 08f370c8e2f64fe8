/*
 * Runs DialerService's background jobs through the real activities: start errors, the screen-off
 * pause and push wake-up, signup, call-through dialling and SMS sending. Each test writes
 * preferences with settings, opens the root activity or a tab, and starts the service that the app
 * asked for. The tests then poll with await while the main looper runs. Static flags on
 * SIPProvider and DialerService are the signals they wait on, and the base class resets these
 * flags before every test.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.*;
import android.view.Display;
import android.widget.*;

import com.elvalio.itelmobiledialer.dialer.*;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.CallLogProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class ServiceJobsTest extends ServiceTestSupport {

    /**
     * With null network info the app sees no connection, so the next service start or dial takes
     * the offline branch.
     */
    void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Start errors: no code asks for one, an unknown code says so and asks again, a wrong password, no network. */
    @Test
    public void operatorCodePromptInvalidCodeWrongPasswordAndNoNetwork() throws Exception {
        // An empty operator code makes the service prompt for one, and "wrong" does not match the
        // switch's password "secret" for 1001.
        settings("", "1001", "wrong");
        Activity pad = openTab(openRoot(), "dialpad");
        startService();
        // "99" is an unknown code, so the status shows "Invalid operator code" and the prompt
        // returns. "4711" matches the switch, so registration goes ahead and then fails on the
        // password.
        for (String code : new String[] { "99", "4711" }) {
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(prompt).getView()).setText(code);
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The dialog is dismissed so that the next round's isShowing check waits for a new
            // prompt instead of seeing this one.
            prompt.dismiss();
            String expected = code.equals("99") ? "Invalid operator code" : "Invalid user name or password";
            await(() -> text(pad, R.id.registration_status).equals(expected));
        }
        assertFalse(SIPProvider.registered);
        stopService();
        // The service is restarted with no network, and the start should end with the toast.
        noNetwork();
        startService();
        await(() -> "Network unavailable".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A screen-off start arms the 3-minute pause; its alarm unregisters (not during a call); a push wakes. */
    @Test
    public void screenOffStartPausesAfterAlarmAndPushRegistersAgain() throws Exception {
        settings("4711", "1001", "secret");
        RootActivity root = openRoot();
        // The display is off before the service starts, so the start itself sees the screen off.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        // The alarm should be 180000 ms (3 minutes) after the start. Reading the clock before and
        // after startService brackets it; for example, a clock of 1000 gives a lower bound of
        // 181000.
        long start = SystemClock.elapsedRealtime() + 180000;
        DialerService dialer = startService();
        long end = SystemClock.elapsedRealtime() + 180000;
        registered();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= start && alarm.triggerAtTime <= end);
        // Replaying the alarm's saved intent through startCommand stands in for the alarm firing.
        Intent pause = shadowOf(alarm.operation).getSavedIntent();
        // While a call is in progress, the pause must leave the registration alone. Idling the
        // service handler's looper processes the pause before the check.
        SIPProvider.callInProgress = true;
        service.withIntent(pause).startCommand(0, 2);
        shadowOf(dialer.serviceHandler.getLooper()).idle();
        assertTrue(sw.registered("1001"));
        SIPProvider.callInProgress = false;
        service.withIntent(pause).startCommand(0, 3);
        // Once the pause runs, the switch drops 1001, the root activity finishes and the service
        // stops itself.
        await(() -> !sw.registered("1001") && root.isFinishing() && shadowOf(dialer).isStoppedBySelf());
        stopService();
        // A GCM receive intent sets startedByPush and queues a service start whose intent carries
        // got_push.
        new GCMMessageReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE"));
        assertTrue(GCMMessageReceiver.startedByPush);
        Intent push = shadowOf(app).getNextStartedService();
        assertTrue(push.hasExtra("got_push"));
        // onCreate registers, then the push's start after a pause
        service = Robolectric.buildService(DialerService.class, push).create();
        registered();
        // published is cleared so the next registered() waits for a second PUBLISH, caused by the
        // push's start command.
        SIPProvider.published = false;
        service.startCommand(0, 1);
        registered();
        assertTrue(sw.registered("1001"));
    }

    /** Empty credentials and auto-provision open signup (SMS variant with signup numbers); the PIN registers. */
    @Test
    public void signupStoresPinAsPasswordAddsAccountAndRegisters() throws Exception {
        // Auto-provision together with signup numbers makes empty credentials open the SMS variant
        // of signup.
        sw.set("auto_provision", "1");
        sw.set("signup_numbers", "+15550100");
        settings("4711", "", "");
        Activity pad = openTab(openRoot(), "dialpad");
        startService();
        SignupActivity signup = screen(SignupActivityWithSMS.class);
        ((TextView) signup.findViewById(R.id.signup_phone)).setText("555 1234");
        signup.findViewById(R.id.signup_button).performClick();
        await(() -> signup.isFinishing() && SIPProvider.published);
        // The signup SMS is sent to the switch's signup number.
        assertEquals("+15550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        SharedPreferences prefs = app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        String username = prefs.getString("username", "");
        // The two defaults differ, so the assertion fails if both keys are missing and only passes
        // when the stored password equals the PIN.
        assertEquals(prefs.getString("TEMP_PIN", "-"), prefs.getString("password", ""));
        assertTrue(sw.registered(username));
        await(() -> text(pad, R.id.own_number).equals(username));
        assertEquals(username, AccountManager.get(app).getAccounts()[0].name);
        // without signup numbers the plain screen opens
        stopService();
        // With no signup numbers and empty credentials again, the plain SignupActivity is
        // expected.
        sw.set("signup_numbers", "");
        settings("4711", "", "");
        startService();
        screen(SignupActivity.class);
    }

    /** Call-through when the settings say so, or without network: the access number is dialled natively. */
    @Test
    public void callThroughDialsAccessNumberAndMatchesCallLog() throws Exception {
        // CallLogProvider is registered under the call_log authority so the inserts and queries
        // below reach it.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        sw.set("callthrough", "1");
        sw.set("access_number", "5550000");
        ITelMobileDialerGUI pad = registeredPad(openRoot());
        // Putting the call-through option into "gon" chooses call-through for this dial.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putInt("gon", R.id.g_on_call_through).commit();
        dial(pad, "1002", R.id.call_button);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The access number comes first, and after the comma the callee's digits are dialled.
        assertEquals("tel:5550000,1002", call.getDataString());
        assertFalse(DialerService.directDialAllowed);
        // the phone logs its call to the access number; the observer labels it with the callee
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, "5550000,1002");
        row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        row.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        // Idling the main looper delivers the change to the call-log observer, which rewrites the
        // logged number to the callee, 1002.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Cursor logged = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "number" }, null, null,
                null);
        logged.moveToFirst();
        assertEquals("1002", logged.getString(0));
        logged.close();
        // An idle call state ends call-through, so callThroughActive drops back to false.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(DialerService.callThroughActive);
        // without network VoIP is not chosen even with the default settings
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().remove("gon").commit();
        noNetwork();
        dial(pad, "1003", R.id.call_button);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("tel:5550000,1003", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Not registered shows the notice; the text goes through the SMS server; port 0 shows the prompt. */
    @Test
    public void smsNeedsRegistrationAndGoesThroughTheSmsServer() throws Exception {
        // The wrong password keeps the service unregistered, so the SMS button only shows the
        // notice.
        settings("4711", "1001", "wrong");
        Activity pad = openTab(openRoot(), "dialpad");
        startService();
        await(() -> text(pad, R.id.registration_status).equals("Invalid user name or password"));
        dial(pad, "1002", R.id.sms_button);
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
        settings("4711", "1001", "secret");
        // This local broadcast with the op code makes the service register again with the
        // corrected password.
        Intent retry = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("opcode", "4711");
        LocalBroadcastManager.getInstance(app).sendBroadcast(retry);
        registered();
        // The number is normalised by dropping the plus, the space and the dash: "+880
        // 1712-345678" becomes "8801712345678".
        dial(pad, "+880 1712-345678", R.id.sms_button);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("8801712345678", intent.getStringExtra("to1"));
        NewSMSActivity sms = Robolectric.buildActivity(NewSMSActivity.class, intent).setup().get();
        ((TextView) sms.findViewById(R.id.sms_text)).setText("hello");
        sms.findViewById(R.id.sms_send).performClick();
        await(() -> "SMS sent".equals(ShadowToast.getTextOfLatestToast()));
        // The switch records each SMS as destination, colon, text.
        assertEquals("8801712345678:hello", sw.sms().get(0));
        // An SMS port of 0 applies only after a new registration. published is cleared so that
        // registered() waits for that registration.
        sw.set("sms_port", "0");
        SIPProvider.published = false;
        LocalBroadcastManager.getInstance(app).sendBroadcast(retry);
        registered();
        dial(pad, "1002", R.id.sms_button);
        assertEquals("No SMS server is set up for your operator", ShadowToast.getTextOfLatestToast());
        // With no SMS server, the composer must not open.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
