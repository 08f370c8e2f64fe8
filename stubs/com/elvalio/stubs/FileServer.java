// Stands in for the operator's file and picture server: HTTP upload (PUT or POST) and download (GET) by path.
package com.elvalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An upload's body is stored under its path ("/pictures/1001.jpg") and a GET of that path returns it;
 * a path never uploaded is 404. baseUrl() is "http://127.0.0.1:port".
 */
public class FileServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public FileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What was uploaded under the path, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = null;
        int code = 405;
        if (method.equals("PUT") || method.equals("POST")) {
            files.put(path, exchange.getRequestBody().readAllBytes());
            code = 200;
        } else if (method.equals("GET")) {
            body = files.get(path);
            code = body == null ? 404 : 200;
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
