package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class ConnectionHelper {

	/** Connects unless connected; a failure (also with no address yet) closes the socket. */
	static void connect(final Socket socket, final String address, final int port) {
		if (socket.isConnected()) {
			return;
		}
		try {
			socket.connect(new InetSocketAddress(address, port), 10000);
		} catch (IOException | IllegalArgumentException e) {
			try {
				socket.close();
			} catch (IOException closeFailure) {
			}
		}
	}
}
