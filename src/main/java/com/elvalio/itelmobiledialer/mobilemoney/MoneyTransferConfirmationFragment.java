/*
 * Shows a read-only summary of a pending money transfer, filled from MoneyTransferActivity's
 * static details, summary and connection data, and owns the password dialog that gates sending.
 * The confirm, back and OK buttons get small listener objects that reach back into the
 * package-visible fields: the password dialog, field, error view, handler and alert builder. The
 * static progressDialog is shared: OkButtonListener sets it when a transfer starts and
 * PasswordTimeoutRunnable dismisses it. onCreateView must run before any listener fires, since it
 * creates the dialog and handler they use.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public final class MoneyTransferConfirmationFragment extends Fragment {

	private Context context;
	private Button confirmButton;

	private Button backButton;

	/**
	 * Created in onCreateView on the UI thread; OkButtonListener posts the one-minute transfer
	 * timeout to it.
	 */
	Handler handler;

	private TextView confirmationMessageView;

	private TextView accountTypeView;

	private TextView countryNameView;

	private TextView transactionTypeView;

	private TextView transactionNumberView;

	private TextView amountView;

	private TextView totalCostView;

	private TextView smsCostView;

	private TextView notificationNumberView;

	private LinearLayout smsCostHolder;
	private LinearLayout notificationNumberHolder;

	private TextView amountLabel;

	/**
	 * Static so it outlives this view; written by OkButtonListener when processing starts and
	 * dismissed by the timeout runnable only if still showing.
	 */
	public static ProgressDialog progressDialog = null;

	/**
	 * Built once per view and reused across attempts; ConfirmButtonListener resets its field and
	 * error text before each use.
	 */
	Dialog passwordDialog;
	EditText passwordField;
	private Button okButton;
	TextView errorMessageView;

	/**
	 * Replaced by whichever listener or runnable next needs an alert; only the latest builder is
	 * kept here.
	 */
	AlertDialog.Builder alertBuilder;

	public MoneyTransferConfirmationFragment() {

	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);
		handler = new Handler();
		this.countryNameView = (TextView) rootView.findViewById(R.id.country_name);
		this.confirmationMessageView = (TextView) rootView.findViewById(R.id.money_transfer_confirmation_message_holder);
		this.transactionTypeView = (TextView) rootView.findViewById(R.id.transaction_type);
		this.accountTypeView = (TextView) rootView.findViewById(R.id.account_type);
		this.transactionNumberView = (TextView) rootView.findViewById(R.id.transaction_number);
		this.amountView = (TextView) rootView.findViewById(R.id.amount);
		this.totalCostView = (TextView) rootView.findViewById(R.id.total_cost);
		this.smsCostView = (TextView) rootView.findViewById(R.id.sms_cost);
		this.smsCostHolder = (LinearLayout) rootView.findViewById(R.id.sms_cost_holder);
		this.notificationNumberView = (TextView) rootView.findViewById(R.id.notification_number);
		this.notificationNumberHolder = (LinearLayout) rootView.findViewById(R.id.notification_number_holder);

		this.confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
		this.confirmButton.setOnClickListener(new ConfirmButtonListener(this));

		this.backButton = (Button) rootView.findViewById(R.id.back_button);
		this.backButton.setOnClickListener(new BackButtonListener(this));
		
		// The dialog's content is inflated with no parent, so its child views below are found
		// through the dialog, not through rootView.
		this.passwordDialog = new Dialog(this.getActivity(), R.style.ThemeTransparent);
		this.passwordDialog.setContentView(this.getActivity().getLayoutInflater()
				.inflate(R.layout.money_transfer_password_verfication_layout, null));
		this.passwordDialog.setCancelable(true);
		this.passwordDialog.setCanceledOnTouchOutside(true);

		this.errorMessageView = (TextView) this.passwordDialog.findViewById(R.id.error_message_holder);
		this.passwordField = (EditText) this.passwordDialog.findViewById(R.id.confirmation_password);
		this.okButton = (Button) this.passwordDialog.findViewById(R.id.ok_button);
		this.okButton.setOnClickListener(new OkButtonListener(this));

		this.amountLabel = (TextView) rootView.findViewById(R.id.amount_label);
		this.transactionTypeView.setText(MoneyTransferActivity.details.transactionType);
		this.accountTypeView.setText(MoneyTransferActivity.details.accountType);
		this.transactionNumberView.setText(MoneyTransferActivity.details.transactionNumber);
		this.amountView.setText(MoneyTransferActivity.details.amount);
		this.totalCostView.setText(MoneyTransferActivity.summary.totalCost);
		// An empty notification number, length 0, hides both the number row and the SMS cost row
		// instead of showing blank values.
		if (MoneyTransferActivity.details.notificationNumber.length() > 0) {
			this.notificationNumberView.setText(MoneyTransferActivity.details.notificationNumber);
			this.smsCostView.setText(MoneyTransferActivity.summary.smsCost);
		} else {
			this.notificationNumberHolder.setVisibility(View.GONE);
			this.smsCostHolder.setVisibility(View.GONE);
		}
		this.confirmationMessageView.setText(MoneyTransferActivity.summary.confirmationMessage);
		this.countryNameView.setText(this.lookupDescription(MoneyTransferActivity.details.country));
		// Produces the amount resource string followed by the connection's currency name in
		// parentheses, in the form "%s (%s)".
		this.amountLabel.setText(String.format("%s (%s)", this.getString(R.string.amount),
				MoneyTransferActivity.connection.currencyInfo.currencyName));
		this.context = getActivity();
		return rootView;
	}

	@Override
	public final void onDestroyView() {
		// The dialog is dismissed along with the view so it is not left attached to the activity
		// once the view is gone.
		this.passwordDialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Linear search over the hosting activity's items for the first whose code equals countryCode;
	 * returns its description, or an empty string when none match. The host must be a
	 * MoneyTransferActivity, or the cast fails.
	 */
	private String lookupDescription(final String countryCode) {
		String description = "";

		for (int idx = 0; idx < ((MoneyTransferActivity) this.getActivity()).items.size(); idx++) {
			if (((MoneyTransferActivity) this.getActivity()).items.get(idx).getCode().equals(countryCode)) {
				description = ((MoneyTransferActivity) this.getActivity()).items.get(idx).getDescription();
				break;
			}
		}

		return description;
	}

}
