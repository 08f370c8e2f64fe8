// Shared part of the line-based TCP stand-ins: a server socket on 127.0.0.1 and one thread per client.
package com.elvalio.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class LineServer {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    LineServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    clients.add(client);
                    daemon(() -> serve(client));
                }
            } catch (IOException closed) {
            }
        });
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    abstract void serve(Socket client);

    public int getPort() {
        return server.getLocalPort();
    }

    void closeAll() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
