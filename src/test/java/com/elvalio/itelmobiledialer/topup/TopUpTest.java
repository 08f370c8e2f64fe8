/*
 * Robolectric tests that drive the mobile top-up screens against a local TopUpServer. setUp seeds
 * one user with balance 30 and two countries with their operators, points the static TopUpClient
 * at the server and empties the topuplog table. open starts MobileTopUpActivity and waits for the
 * country list. quote walks the country and operator steps, choosing first an amount the balance
 * refuses and then one that opens the confirm screen, and confirm presses confirm and waits for
 * that screen to finish. The tests then check the balance and results, the log report's rows and
 * icons, login and input failures, a lost connection and cancelling the first wait.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.TopUpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    TopUpServer server;
    ActivityController<MobileTopUpActivity> controller;
    MobileTopUpActivity main;

    @Before
    public void setUp() throws Exception {
        server = new TopUpServer();
        server.addUser("alice", "secret", 30);
        server.addCountry("Bangladesh", "880", "10,20,50");
        server.addCountry("Nepal", "977", "10,100");
        server.addOperator("gp", "Bangladesh", "Grameenphone");
        server.addOperator("rb", "Bangladesh", "Robi");
        server.addOperator("nt", "Nepal", "Nepal Telecom");
        // TopUpClient keeps a static instance and progress dialog; clearing both keeps one test's
        // connection and dialog out of the next.
        TopUpClient.instance = null;
        TopUpClient.progressDialog = null;
        TopUpClient.start("alice", "secret", "127.0.0.1", server.getPort());
        // Log rows from earlier tests are removed, so the log report's row count starts from this
        // test's own top-ups.
        MessageDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("topuplog", null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The screen is destroyed before the server stops, so it does not outlive the
            // connection it was using.
            controller.destroy();
        }
        server.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, running posted main-looper tasks each time, so
        // results from network threads get delivered. That gives about ten seconds before the
        // final assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    void open() throws InterruptedException {
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(MobileTopUpActivity.class).setup();
        main = controller.get();
        // Two countries are seeded, so a count of 2 means the list has arrived from the server.
        await(() -> main.countrySpinner.getCount() == 2);
    }

    /** A refused amount first, then the confirm screen. */
    ConfirmTopUpActivity quote() throws InterruptedException {
        open();
        main.findViewById(R.id.country_next_button).performClick();
        assertEquals(View.VISIBLE, main.operatorLayout.getVisibility());
        // The first country stays selected; Bangladesh has two seeded operators and Nepal one, so
        // a count of 2 shows Bangladesh's list arrived.
        await(() -> main.operatorSpinner.getCount() == 2);
        assertEquals("Robi", main.operatorSpinner.getItemAtPosition(1));
        main.operatorSpinner.setSelection(1);
        // Index 2 picks 50 from Bangladesh's "10,20,50", more than alice's 30, so the server
        // refuses it.
        main.serviceSpinner.setSelection(2);
        main.mobileNumberEdit.setText("8801711000000");
        main.findViewById(R.id.operator_next_button).performClick();
        await(() -> toasted("Insufficient balance: 30"));
        // Index 1 is 20, within the balance of 30.
        main.serviceSpinner.setSelection(1);
        main.findViewById(R.id.operator_next_button).performClick();
        ShadowActivity shadow = shadowOf(main);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(12322, started.requestCode);
        // The extra key is spelled "opeartor_index" here; 1 is the Robi selection made above.
        assertEquals(1, started.intent.getIntExtra("opeartor_index", -1));
        // Robolectric records the started activity instead of launching it, so the confirm screen
        // is built from the recorded intent.
        return Robolectric.buildActivity(ConfirmTopUpActivity.class, started.intent).setup().get();
    }

    ConfirmTopUpActivity confirm() throws InterruptedException {
        ConfirmTopUpActivity confirm = quote();
        confirm.findViewById(R.id.confirm_button).performClick();
        // Finishing is the sign that the server has answered the confirmation.
        await(confirm::isFinishing);
        return confirm;
    }

    @Test
    public void topUpIsQuotedConfirmedAndLogged() throws Exception {
        ConfirmTopUpActivity confirm = confirm();
        assertEquals("Top up 20 on 8801711000000\nRobi, Bangladesh\nYou pay 20",
                ((TextView) confirm.findViewById(R.id.confirm_summary)).getText().toString());
        assertTrue(toasted("Top-up of 20 to 8801711000000 is being processed"));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // 30 minus the 20 paid leaves 10.
        assertEquals(10, server.getBalance("alice"));
        // Feeding RESULT_OK back to the main screen must reset it to the first step and hide the
        // operator step.
        shadowOf(main).receiveResult(new Intent(main, ConfirmTopUpActivity.class), Activity.RESULT_OK, null);
        assertEquals(0, main.currentStep);
        assertEquals(View.GONE, main.operatorLayout.getVisibility());
    }

    @Test
    public void logShowsDaysAndIconsAndRefreshSettlesPending() throws Exception {
        confirm();
        server.addUser("alice", "secret", 30);
        // With the client's static password wrong, the second confirm fails, its screen returns
        // RESULT_CANCELED and a failed log row is written.
        TopUpClient.password = "wrong";
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm()).getResultCode());
        ContentValues old = new ContentValues();
        old.put("number", "9771000000");
        old.put("amount", "100");
        old.put("status", 1);
        // The row is dated 3 × 24 × 3600 × 1000 ms earlier, three days back, so the report lists
        // it under a second day header. Its status 1 shows as the success icon at row 4.
        old.put("date", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        MessageDatabase.getInstance(main).getWritableDatabase().insert("topuplog", null, old);

        main.findViewById(R.id.top_up_log_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        TopUpLogReportActivity log = Robolectric.buildActivity(TopUpLogReportActivity.class, intent).setup().get();
        ListView list = log.findViewById(R.id.log_list);
        // header, wrong password (failed), pending, header, older day
        assertEquals(5, list.getAdapter().getCount());
        // Position 3 is the second day header, and header rows use view type 1.
        assertEquals(1, list.getAdapter().getItemViewType(3));
        View failed = row(list, 1);
        assertEquals("8801711000000", ((TextView) failed.findViewById(R.id.pcl_name)).getText().toString());
        // The number fills the name field and "Unknown" the number field.
        assertEquals("Unknown", ((TextView) failed.findViewById(R.id.pcl_number)).getText().toString());
        assertEquals("Amount: 20", ((TextView) failed.findViewById(R.id.pcl_duration)).getText().toString());
        assertEquals(R.drawable.ic_mtu_failure, icon(failed));
        assertEquals(R.drawable.ic_mtu_pending, icon(row(list, 2)));
        assertEquals(R.drawable.ic_mtu_success, icon(row(list, 4)));
        // Only the first top-up, still being processed, is pending.
        assertEquals(1, log.pendingLogIds.length);

        log.findViewById(R.id.refresh_button).performClick();
        // Refresh asks the server about pending rows. The wait ends when none is left: row 2 then
        // shows success, and the failed row stays failed.
        await(() -> log.pendingLogIds.length == 0);
        assertEquals(R.drawable.ic_mtu_success, icon(row(list, 2)));
        assertEquals(R.drawable.ic_mtu_failure, icon(row(list, 1)));
    }

    static View row(ListView list, int position) {
        // A new row view is built for the position with no recycled view, so it reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    static int icon(View row) {
        // The icon is identified by the drawable resource its background was created from.
        return shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId();
    }

    @Test
    public void unknownUserInvalidNumberAndLostConnections() throws Exception {
        // An unknown user makes login fail, which must toast and finish the screen.
        TopUpClient.start("mallory", "x", "127.0.0.1", server.getPort());
        controller = Robolectric.buildActivity(MobileTopUpActivity.class).setup();
        await(() -> toasted(controller.get().getString(R.string.login_failed)) && controller.get().isFinishing());

        TopUpClient.start("alice", "secret", "127.0.0.1", server.getPort());
        open();
        main.findViewById(R.id.country_next_button).performClick();
        await(() -> main.operatorSpinner.getCount() == 2);
        // A number with letters is rejected on the device: the field gets an error and the
        // progress dialog is not showing.
        main.mobileNumberEdit.setText("12ab");
        main.findViewById(R.id.operator_next_button).performClick();
        assertNotNull(main.mobileNumberEdit.getError());
        assertFalse(TopUpClient.progressDialog.isShowing());

        // Coming back to the screen finds the connection closed.
        server.stop();
        // Waits until the client sees the server's close before the screen goes through pause,
        // stop, restart and resume.
        await(() -> !main.topUpClient.isConnected());
        controller.pause().stop().restart().resume();
        await(() -> toasted(main.getString(R.string.connection_closed_alert)));
        // Opening the screen without a server closes it.
        controller.destroy();
        controller = Robolectric.buildActivity(MobileTopUpActivity.class).setup();
        await(() -> toasted(main.getString(R.string.not_connected_to_server)) && controller.get().isFinishing());
    }

    @Test
    public void cancellingTheFirstWaitClosesTheScreen() throws Exception {
        controller = Robolectric.buildActivity(MobileTopUpActivity.class).setup();
        // The progress dialog shown during the first contact with the server is cancelled right
        // after setup.
        TopUpClient.progressDialog.cancel();
        await(() -> toasted(controller.get().getString(R.string.request_cancelled)));
        assertTrue(controller.get().isFinishing());
    }
}
