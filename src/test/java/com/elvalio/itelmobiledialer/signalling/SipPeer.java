package com.elvalio.itelmobiledialer.signalling;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The other user of a test: a plain SIP client over UDP on the same switch, registered by digest. */
public class SipPeer {
    private final DatagramSocket socket;
    private final InetSocketAddress switchAddress;
    private final String user;
    private int cseq;
    private SipMessage last;

    public SipPeer(int switchPort, String user) throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(5000);
        switchAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), switchPort);
        this.user = user;
    }

    /** REGISTER with digest, then PUBLISH of "available", which the switch NOTIFYs to the others. */
    public void register(String password) throws IOException {
        SipMessage register = request("REGISTER", user, "reg-" + user, "");
        write(register);
        await("401");
        String nonce = last.param("WWW-Authenticate", "nonce");
        String response = SIPProvider.md5(SIPProvider.md5(user + ":switch:" + password) + ":" + nonce + ":1:c:auth:"
                + SIPProvider.md5("REGISTER:" + register.uri));
        write(register.header("CSeq", ++cseq + " REGISTER").header("Authorization", "Digest username=\"" + user
                + "\", realm=\"switch\", nonce=\"" + nonce + "\", uri=\"" + register.uri + "\", response=\"" + response
                + "\", qop=auth, nc=1, cnonce=\"c\""));
        await("200");
        send("PUBLISH", user, "pub-" + user, "status=available\r\nnote=\r\n");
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
        socket.send(new DatagramPacket(data, data.length, switchAddress));
    }

    /** A request to another user (or to the switch: to = ""), with "Name: value" headers. */
    public void send(String method, String to, String callId, String body, String... headers) throws IOException {
        SipMessage request = request(method, to, callId, body);
        for (String header : headers) {
            request.header(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 1).trim());
        }
        write(request);
    }

    /** Waits for a request with this method or a response with this code; other requests get 200. The body. */
    public String await(String methodOrCode) throws IOException {
        byte[] buffer = new byte[65535];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            last = SipMessage.parse(new String(buffer, 0, packet.getLength(), SIPProvider.UTF8));
            if (methodOrCode.equals(last.method) || methodOrCode.equals(String.valueOf(last.code))) {
                return last.body;
            }
            if (last.method != null && !last.method.equals("ACK")) {
                reply(200, "");
            }
        }
    }

    public String header(String name) {
        return last.value(name);
    }

    /** Answers the last request. */
    public void reply(int code, String body) throws IOException {
        SipMessage response = last.response(code, "Reason");
        response.body = body;
        write(response);
    }

    /** An SDP offering these local ports (video 0: none). */
    public static String sdp(int audioPort, int videoPort) {
        return "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio " + audioPort + " RTP/AVP 0\r\n"
                + (videoPort == 0 ? "" : "m=video " + videoPort + " RTP/AVP 96\r\n");
    }

    /** The port of the last message's SDP for "audio" or "video". */
    public int port(String media) {
        String line = last.body.substring(last.body.indexOf("m=" + media + " ") + media.length() + 3);
        return Integer.parseInt(line.substring(0, line.indexOf(' ')));
    }

    public void close() {
        socket.close();
    }
}
