package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;

/** The session with the money-transfer server: where the server is and the dialog that waits on it. */
public final class MoneyTransferSession {

	public static String serverAddress;
	public static int serverPort;
	/** The session's please-wait dialog. Null until the first connection check. */
	public static ProgressDialog progressDialog;

	private static final MoneyTransferSession INSTANCE = new MoneyTransferSession();

	private MoneyTransferSession() {
	}

	public static MoneyTransferSession getInstance(final Context p_context) {
		return INSTANCE;
	}

	/**
	 * Ends the session by closing the connection, so that a late answer to a request that timed out
	 * cannot be read as the answer to the next one. The next request connects again.
	 */
	public final void clear() {
		MoneyTransferActivity.connection.close();
	}
}
