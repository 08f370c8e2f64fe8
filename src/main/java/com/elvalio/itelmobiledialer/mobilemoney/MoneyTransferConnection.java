package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/** The connection to the money-transfer server: one line of tab-separated fields each way. */
final class MoneyTransferConnection {

	static final class CurrencyInfo {
		String currencyName = "";
	}

	final CurrencyInfo currencyInfo = new CurrencyInfo();
	private volatile Socket socket;
	private BufferedReader reader;

	final boolean isConnected() {
		final Socket current = this.socket;
		return current != null && current.isConnected() && !current.isClosed();
	}

	final Socket getSocket() {
		return this.socket;
	}

	final synchronized void reconnect() {
		this.close();
		this.reader = null;
		this.socket = new Socket();
		ConnectionHelper.connect(this.socket, MoneyTransferSession.serverAddress, MoneyTransferSession.serverPort);
	}

	/** Returns the answer, or null after closing the connection when the server cannot be reached. */
	final synchronized String request(final String line) {
		try {
			if (this.reader == null) {
				this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "UTF-8"));
			}
			this.socket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
			final String answer = this.reader.readLine();
			if (answer != null) {
				return answer;
			}
		} catch (IOException e) {
		}
		this.close();
		return null;
	}

	/** Not synchronized, so that it also ends a request that is still waiting for its answer. */
	final void close() {
		final Socket current = this.socket;
		if (current != null) {
			try {
				current.close();
			} catch (IOException e) {
			}
		}
	}
}
