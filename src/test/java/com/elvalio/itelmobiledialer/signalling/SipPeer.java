/*
 * Plays the far-end SIP user in tests, exchanging UDP datagrams between a loopback socket and the
 * switch's port. register runs the digest handshake (REGISTER, expect 401, resend with
 * authorization, expect 200) and then PUBLISHes presence. await is the only receive path: it
 * stores every parsed message in last, which header, reply and port then read, so those calls
 * answer whatever await saw most recently. cseq is one counter shared by every request built,
 * including the authorized REGISTER.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.*;
import java.time.Duration;

/** The other user of a test: a SIP client over UDP on the switch. */
public class SipPeer {
    private final DatagramSocket socket;
    private final int switchPort;
    private final String user;
    private int cseq;
    private SipMessage last;

    public SipPeer(int switchPort, String user) throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // The 100 ms receive timeout lets await alternate between polling the socket and advancing
        // the Robolectric main looper.
        socket.setSoTimeout(100);
        this.switchPort = switchPort;
        this.user = user;
    }

    /** REGISTER with digest, then PUBLISH "available". */
    public void register(String password) throws IOException {
        SipMessage register = request("REGISTER", user, "reg", "");
        write(register);
        await("401");
        // The retry reuses the first REGISTER with its CSeq rewritten to the next number, and it
        // is signed against the 401 challenge kept in last.
        write(SIPProvider.authorize(register.header("CSeq", ++cseq + " REGISTER"), last, user, password, "c"));
        await("200");
        send("PUBLISH", user, "pub", "status=available\r\nnote=\r\n");
        await("200");
    }

    private SipMessage request(String method, String to, String callId, String body) {
        SipMessage request = SipMessage.request(method, "sip:" + to + "@127.0.0.1")
                .header("Via", "SIP/2.0/UDP 127.0.0.1:" + socket.getLocalPort())
                .header("From", "<sip:" + user + "@127.0.0.1>;tag=peer").header("To", "<sip:" + to + "@127.0.0.1>")
                .header("Call-ID", callId).header("CSeq", ++cseq + " " + method);
        request.body = body;
        return request;
    }

    private void write(SipMessage message) throws IOException {
        byte[] data = message.toString().getBytes(SIPProvider.UTF8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), switchPort));
    }

    /** To a user (or the switch: ""). */
    public void send(String method, String to, String callId, String body, String... headers) throws IOException {
        SipMessage request = request(method, to, callId, body);
        for (String header : headers) {
            // Extra headers are "Name: value" strings split at the first ": "; a string without
            // that separator fails on pair[1].
            String[] pair = header.split(": ", 2);
            request.header(pair[0], pair[1]);
        }
        write(request);
    }

    /** The body of the next request or response with this method or code (other requests get 200). */
    public String await(String methodOrCode) throws IOException {
        // 65535 bytes holds any UDP payload, so a datagram is never cut short.
        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        // i counts every pass, whether a message arrived or not; a timeout after more than 50
        // passes is rethrown. Otherwise 100 ms of main-looper time runs, so app work posted there
        // can send.
        for (int i = 0; ; i++) {
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                if (i > 50) {
                    throw e;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                continue;
            }
            last = SipMessage.parse(new String(packet.getData(), 0, packet.getLength(), SIPProvider.UTF8));
            // Responses carry a code and requests a method, so one call can wait for "INVITE" or
            // for "200" alike.
            if (methodOrCode.equals(last.method) || methodOrCode.equals(String.valueOf(last.code))) {
                return last.body;
            }
            // Other requests are answered 200 so the exchange can go on; ACK is skipped because
            // SIP never answers an ACK.
            if (last.method != null && !last.method.equals("ACK")) {
                reply(200, "");
            }
        }
    }

    public String header(String name) {
        return last.value(name);
    }

    public void reply(int code, String body) throws IOException {
        // Built from last, so it answers the most recently received message, whether await
        // returned it or only acknowledged it.
        SipMessage response = last.response(code, "Reason");
        response.body = body;
        write(response);
    }

    public static String sdp(int audioPort, int videoPort) {
        // The video line is added only for a nonzero port; sdp(4000, 0) gives the audio line at
        // 4000 alone.
        return "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio " + audioPort + " RTP/AVP 0\r\n"
                + (videoPort == 0 ? "" : "m=video " + videoPort + " RTP/AVP 96\r\n");
    }

    public int port(String media) {
        // Takes the token after "m=<media> " in the last body: for "m=video 5000 RTP/AVP 96",
        // port("video") is 5000. A body without that media line throws
        // ArrayIndexOutOfBoundsException.
        return Integer.parseInt(last.body.split("m=" + media + " ")[1].split(" ")[0]);
    }
}
