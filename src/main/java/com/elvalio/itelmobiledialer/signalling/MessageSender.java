/*
 * Sends chat messages over SIP and moves files over HTTP. send queues deliver on the provider's
 * single worker, so messages leave in the order they were sent. deliver swaps a local file for its
 * uploaded URL, builds a MESSAGE and reports status 200 or 404 to the service once the answer or
 * the timeout arrives. download and upload are blocking HTTP helpers built on copy.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.util.Log;

import com.elvalio.itelmobiledialer.database.ChatMessage;

/** MESSAGE to a number or, with X-Group, to a group; the answer is the delivery status. Files go by HTTP. */
public class MessageSender {
    private final SIPProvider provider;

    MessageSender(SIPProvider provider) {
        this.provider = provider;
    }

    /** A "[file]:" message whose path is a local file uploads the file first and sends its URL. */
    public void send(ChatMessage message) {
        provider.execute(() -> deliver(message));
    }

    private void deliver(ChatMessage message) {
        // A null or empty groupId means a one-to-one message; the status is keyed by the group id
        // or by the number accordingly.
        boolean group = message.groupId != null && message.groupId.length() != 0;
        String destination = group ? message.groupId : message.number;
        String content = message.content;
        // The path is taken after the prefix, but only a prefixed text naming an existing local
        // file is uploaded; a prefix followed by a URL or a missing file is sent unchanged.
        File file = new File(content.substring(content.startsWith("[file]:") ? 7 : 0));
        if (content.startsWith("[file]:") && file.isFile()) {
            // A failed upload gives null, which makes the next step report 404 instead of sending
            // the local path.
            content = upload(file, message.timestamp);
        }
        // Group messages are addressed to the switch with no user, the group going in X-Group; the
        // message's own callId becomes the Call-ID, so the status update matches the stored
        // message.
        SipMessage request = content == null ? null : provider.newRequest("MESSAGE", group ? null : message.number,
                message.callId);
        if (request == null) {
            provider.service.updateMessageStatus(destination, 404, message.callId);
            return;
        }
        request.header("X-Group", group ? message.groupId : null).header("Content-Type", "text/plain").body = content;
        // Any final answer other than 200, including the null of a timeout, is stored as 404.
        provider.send(request, answer -> provider.service.updateMessageStatus(destination,
                answer != null && answer.code == 200 ? 200 : 404, message.callId));
    }

    /** False when it failed. */
    public static boolean download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            boolean ok = connection.getResponseCode() == 200;
            if (ok) {
                copy(connection.getInputStream(), new FileOutputStream(file));
            }
            connection.disconnect();
            return ok;
        } catch (IOException e) {
            Log.e("MessageSender", "download", e);
            return false;
        }
    }

    /**
     * Copies in 8 KB blocks until read reports no more bytes, and closes both streams in every
     * case, even when a read or write throws.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** "[file]:" and its URL, or null when it failed. */
    private static String upload(File file, long timestamp) {
        try {
            String url = SIPProvider.getStunInfo().fileUrl + "/" + timestamp + "_"
                    + URLEncoder.encode(file.getName(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            copy(new FileInputStream(file), connection.getOutputStream());
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx counts as success: 201 / 100 is 2, while 304 / 100 is 3.
            return code / 100 == 2 ? "[file]:" + url : null;
        } catch (IOException e) {
            Log.e("MessageSender", "upload", e);
            return null;
        }
    }
}
