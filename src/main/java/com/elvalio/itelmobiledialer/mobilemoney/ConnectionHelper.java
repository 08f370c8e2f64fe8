package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class ConnectionHelper {

	private static final int TIMEOUT = 10000;

	/**
	 * Connects the socket to the server at the address and port unless it is connected already. A
	 * failed attempt, also one with no address provisioned yet, closes the socket, so that the
	 * connection reads as down.
	 */
	static void connect(final Socket socket, final String address, final int port) {
		if (socket.isConnected()) {
			return;
		}
		try {
			socket.connect(new InetSocketAddress(address, port), TIMEOUT);
		} catch (IOException | IllegalArgumentException e) {
			try {
				socket.close();
			} catch (IOException closeFailure) {
				// Closed anyway.
			}
		}
	}
}
