package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * The TCP connection to the money-transfer server. Each request is one text line of tab-separated
 * fields and the server answers it with one such line.
 */
final class MoneyTransferConnection {

	/** The currency that the server sends with its countries. */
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

	/** Replaces the socket by a new one connected to the session's server. */
	final synchronized void reconnect() {
		this.close();
		this.reader = null;
		this.socket = new Socket();
		ConnectionHelper.connect(this.socket, MoneyTransferSession.serverAddress, MoneyTransferSession.serverPort);
	}

	/**
	 * Sends one request and returns the answer. When the server cannot be reached, the connection is
	 * closed and null is returned.
	 */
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
			// Handled below like the end of the stream.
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
				// Closed anyway.
			}
		}
	}
}
