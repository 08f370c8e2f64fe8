/*
 * Drives the money transfer screen against a local MoneyTransferServer stub. startServer points
 * MoneyTransferSession at the stub and stores the password that the confirm dialog checks. Each
 * test opens the activity and fills the form with next, then reads the confirmation fragment, its
 * password dialog and the result alerts through small helpers. Waits go through until, which runs
 * the main looper between polls so that the activity's posted work and the server's replies get
 * handled. stopServer clears the shared session singleton so that one test's connection does not
 * carry into the next.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.MoneyTransferServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferActivityTest {
	private MoneyTransferServer server;
	private MoneyTransferActivity activity;

	@Before
	public void startServer() throws Exception {
		// The test's figures follow from the 500 balance. A 100 transfer to Uganda with a
		// notification totals 104 (100, plus Uganda's 3, plus the 1.00 SMS cost), which leaves
		// 396. Without a notification the total is 103.
		server = new MoneyTransferServer("KES", 500, 1);
		server.addCountry("254", "Kenya", 2);
		server.addCountry("256", "Uganda", 3);
		// These static fields are set before open builds the activity, which then connects to
		// them.
		MoneyTransferSession.serverAddress = "127.0.0.1";
		MoneyTransferSession.serverPort = server.getPort();
		// commit writes synchronously, so the value is stored before any test runs. The password
		// dialog accepts only this value: "wrong" is rejected and "secret" goes through.
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("password", "secret").commit();
	}

	@After
	public void stopServer() throws Exception {
		MoneyTransferSession.getInstance(activity).clear();
		server.stop();
	}

	private static void until(final BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times, 10 ms apart, for about ten seconds in all. Each poll idles the
		// main looper so that callbacks posted from network threads run. The final assert fails
		// the test if the condition never became true.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns null while the container holds no fragment, as after back or once a result alert is
	 * dismissed.
	 */
	private MoneyTransferConfirmationFragment page() {
		return (MoneyTransferConfirmationFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.money_transfer_container);
	}

	private void open() throws Exception {
		activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
		// The next button stays disabled until the session is ready.
		until(() -> activity.findViewById(R.id.next_button).isEnabled());
	}

	/** A transfer to Uganda. */
	private void next(final String amount, final String notificationNumber) {
		// Position 1 is Uganda because the countries were added with Kenya first.
		activity.<android.widget.Spinner>findViewById(R.id.country_spinner).setSelection(1);
		activity.<EditText>findViewById(R.id.transaction_type_edit).setText("Send money");
		activity.<EditText>findViewById(R.id.account_type_edit).setText("Wallet");
		activity.<EditText>findViewById(R.id.transaction_number_edit).setText("256700111");
		activity.<EditText>findViewById(R.id.amount_edit).setText(amount);
		activity.<EditText>findViewById(R.id.notification_number_edit).setText(notificationNumber);
		activity.findViewById(R.id.next_button).performClick();
	}

	private String text(final int id) {
		return ((TextView) page().getView().findViewById(id)).getText().toString();
	}

	private void password(final String password) {
		// Confirm opens the password dialog, and its field and OK button are then reached through
		// the fragment's public members.
		page().getView().findViewById(R.id.confirm_button).performClick();
		page().passwordField.setText(password);
		page().passwordDialog.findViewById(R.id.ok_button).performClick();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void alertOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler finish before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void transferWithNotificationAsksThePasswordAndShowsTheResult() throws Exception {
		open();
		// An amount of 0 is refused with a toast, and no confirmation page opens.
		next("0", "256700222");
		until(() -> "Invalid amount".equals(ShadowToast.getTextOfLatestToast()));
		next("100", "256700222");
		until(() -> page() != null);
		assertEquals("Send 100 KES to Wallet account 256700111 in Uganda (Send money)?",
				text(R.id.money_transfer_confirmation_message_holder));
		assertEquals("Uganda", text(R.id.country_name));
		assertEquals("Amount (KES)", text(R.id.amount_label));
		assertEquals("104.00", text(R.id.total_cost));
		assertEquals("1.00", text(R.id.sms_cost));
		assertEquals("256700222", text(R.id.notification_number));

		// Back removes the page, and the same form can then be sent again.
		page().getView().findViewById(R.id.back_button).performClick();
		until(() -> page() == null);
		next("100", "256700222");
		until(() -> page() != null);

		password("wrong");
		assertEquals(activity.getString(R.string.password_is_not_correct), page().errorMessageView.getText().toString());
		// A wrong password starts no transfer, so processing stays false.
		assertFalse(MoneyTransferActivity.processing);
		password("secret");
		until(() -> !MoneyTransferActivity.processing);
		assertEquals("Transaction 1 done, balance 396.00 KES", alert());
		assertEquals(396, server.getBalance(), 0.001);
		alertOk();
		until(() -> page() == null);
		// the answered transfer's timer is gone: a slow second transfer keeps its progress for its own 60 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		next("100", "256700222");
		until(() -> page() != null);
		// While transfers are held the stub does not answer, so the progress dialog can only close
		// through a timeout.
		server.holdTransfers = true;
		password("secret");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(MoneyTransferConfirmationFragment.progressDialog.isShowing());
	}

	@Test
	public void withoutNotificationLostConnectionAndTimeout() throws Exception {
		open();
		next("100", "");
		until(() -> page() != null);
		assertEquals("103.00", text(R.id.total_cost));
		assertEquals(View.GONE, page().getView().findViewById(R.id.sms_cost_holder).getVisibility());
		assertEquals(View.GONE, page().getView().findViewById(R.id.notification_number_holder).getVisibility());

		// Clearing the session drops its connection, so confirm shows the not-connected alert
		// instead of the password dialog.
		MoneyTransferSession.getInstance(activity).clear();
		page().getView().findViewById(R.id.confirm_button).performClick();
		assertEquals(activity.getString(R.string.not_connected_to_server), alert());
		alertOk();
		// Confirming the alert reconnects. The wait ends once the connection is up and the connect
		// progress dialog is gone.
		until(() -> MoneyTransferActivity.connection.isConnected() && !MoneyTransferSession.progressDialog.isShowing());

		server.holdTransfers = true;
		password("secret");
		assertTrue(MoneyTransferActivity.processing);
		// The held transfer gets no answer, so 60 s of looper time fires its timeout. The
		// processing notice shows, the connection closes, and the balance stays at 500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(activity.getString(R.string.your_transaction_is_processing_check_status_later), alert());
		assertFalse(MoneyTransferActivity.processing);
		assertFalse(MoneyTransferActivity.connection.isConnected());
		assertEquals(500, server.getBalance(), 0.001);
		alertOk();
		assertNull(page());
	}

	@Test
	public void droppedAndMissingServerShowTheirNotices() throws Exception {
		open();
		// Stopping the stub after the form is ready makes next fail with the connection-closed
		// toast and no page.
		server.stop();
		next("100", "");
		until(() -> activity.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(page());

		// A fresh activity built with no server shows the same message in the session's progress
		// dialog and keeps next disabled.
		activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
		until(() -> activity.getString(R.string.connection_closed_alert)
				.equals(shadowOf(MoneyTransferSession.progressDialog).getMessage().toString()));
		assertFalse(activity.findViewById(R.id.next_button).isEnabled());
	}
}
