/*
 * Collects the transfer details and starts the server exchanges for them. On creation it binds an
 * empty item list to the country spinner and queues ConnectionCheckTask and then CountryListTask,
 * which share the static connection and fill that list. AsyncTask's default serial executor runs
 * the two tasks one after the other, in that order. The Next button copies the form into the
 * static details and starts SummaryTask. The static fields outlive the activity and are read by
 * the tasks, and processing tells a late transfer answer whether it is still wanted.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;
import java.util.List;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** The transfer details page; MoneyTransferConfirmationFragment goes over it with the summary. */
public class MoneyTransferActivity extends FragmentActivity implements View.OnClickListener {

	static final MoneyTransferConnection connection = new MoneyTransferConnection();
	static Details details;
	static Summary summary;
	static volatile boolean processing;

	Handler handler;
	final List<Item> items = new ArrayList<Item>();
	ArrayAdapter<Item> countryAdapter;
	private Spinner countrySpinner;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.money_transfer_layout);
		this.handler = new Handler();
		this.countrySpinner = (Spinner) this.findViewById(R.id.country_spinner);
		this.countryAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, this.items);
		this.countrySpinner.setAdapter(this.countryAdapter);
		this.findViewById(R.id.next_button).setOnClickListener(this);
		this.checkConnection();
	}

	final void checkConnection() {
		new ConnectionCheckTask(this).execute();
		new CountryListTask(this).execute();
	}

	@Override
	public final void onClick(final View v) {
		details = new Details();
		// Next is enabled only after CountryListTask loads at least one country, so a selected
		// item is expected here.
		details.country = ((Item) this.countrySpinner.getSelectedItem()).getCode();
		details.transactionType = this.text(R.id.transaction_type_edit);
		details.accountType = this.text(R.id.account_type_edit);
		details.transactionNumber = this.text(R.id.transaction_number_edit);
		details.amount = this.text(R.id.amount_edit);
		details.notificationNumber = this.text(R.id.notification_number_edit);
		new SummaryTask(this).execute();
	}

	private String text(final int id) {
		// Each field is trimmed, so a field left blank gives an empty string.
		return ((EditText) this.findViewById(id)).getText().toString().trim();
	}

	static void showProgressDialog(final Context context, final String message) {
		// The dialog is indeterminate and cancelable. It is kept in
		// MoneyTransferSession.progressDialog so the tasks can dismiss it.
		MoneyTransferSession.progressDialog = ProgressDialog.show(context, "", message, true, true);
	}

	static final class Details {
		String country;
		String transactionType;
		String accountType;
		String transactionNumber;
		String amount;
		String notificationNumber;

		/**
		 * Joins the command and the six fields with tabs: line("TRANSFER") gives TRANSFER,
		 * country, transaction type, account type, transaction number, amount and notification
		 * number. A null field appears as the text null.
		 */
		final String line(final String command) {
			return command + "\t" + this.country + "\t" + this.transactionType + "\t" + this.accountType + "\t"
					+ this.transactionNumber + "\t" + this.amount + "\t" + this.notificationNumber;
		}
	}

	static final class Summary {
		final String totalCost;
		final String smsCost;
		final String confirmationMessage;

		Summary(final String p_totalCost, final String p_smsCost, final String p_confirmationMessage) {
			this.totalCost = p_totalCost;
			this.smsCost = p_smsCost;
			this.confirmationMessage = p_confirmationMessage;
		}
	}

	static final class Item {
		private final String code;
		private final String description;

		Item(final String p_code, final String p_description) {
			this.code = p_code;
			this.description = p_description;
		}

		final String getCode() {
			return this.code;
		}

		final String getDescription() {
			return this.description;
		}

		/**
		 * The spinner's ArrayAdapter shows this text, so each row lists the description, while
		 * getCode gives the value that is sent.
		 */
		@Override
		public final String toString() {
			return this.description;
		}
	}
}
