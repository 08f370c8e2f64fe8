package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;

public final class MoneyTransferSession {

	public static String serverAddress;
	public static int serverPort;
	public static ProgressDialog progressDialog;

	public static MoneyTransferSession getInstance(final Context p_context) {
		return new MoneyTransferSession();
	}

	/** Closes the connection, so that a late answer cannot pass for the next one's. */
	public final void clear() {
		MoneyTransferActivity.connection.close();
	}
}
