/*
 * Holds one SIP message as text. parse splits the head from the body at the first blank line. It
 * reads the start line as a status line when it begins with "SIP/" and as a request line
 * otherwise, then keeps the headers in arrival order. toString rebuilds the text. response copies
 * the transaction headers from this message, so the request's headers must be set first.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.util.LinkedHashMap;
import java.util.Map;

/** One SIP/2.0 request or response as text: the first line, the headers in order and the body. */
public class SipMessage {
    public String method;
    public String uri;
    public int code;
    public String reason;
    public String body = "";
    /**
     * put replaces a value only for the exact same name, so repeated headers such as two Via lines
     * keep only the last one, while get scans and ignores case.
     */
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public static SipMessage request(String method, String uri) {
        SipMessage message = new SipMessage();
        message.method = method;
        message.uri = uri;
        return message;
    }

    public SipMessage response(int code, String reason) {
        SipMessage message = new SipMessage();
        message.code = code;
        message.reason = reason;
        for (String name : new String[] { "Via", "From", "To", "Call-ID", "CSeq" }) {
            // header skips null values, so headers missing from the request are left out of the
            // response.
            message.header(name, get(name));
        }
        return message;
    }

    /** Null for text that is not SIP. */
    public static SipMessage parse(String text) {
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return null;
        }
        String[] lines = text.substring(0, end).split("\r\n");
        String[] first = lines[0].split(" ", 3);
        if (first.length < 3) {
            return null;
        }
        SipMessage message = new SipMessage();
        if (first[0].startsWith("SIP/")) {
            // A non-numeric status makes parseInt throw rather than return null.
            message.code = Integer.parseInt(first[1]);
            message.reason = first[2];
        } else {
            message.method = first[0];
            message.uri = first[1];
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Lines with no colon, or with the colon first, are skipped.
            if (colon > 0) {
                message.header(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        // The offset 4 skips the blank line's four characters, and the body is not checked against
        // Content-Length.
        message.body = text.substring(end + 4);
        return message;
    }

    public SipMessage header(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public String get(String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** A request's transaction, which its answers share. */
    public String key() {
        // Call-ID abc with CSeq "1 INVITE" gives "abc/1 INVITE".
        return value("Call-ID") + "/" + value("CSeq");
    }

    /** get(name), or "" when the header is missing. */
    public String value(String name) {
        String value = get(name);
        return value == null ? "" : value;
    }

    /** {@code <sip:user@host>;tag=x} gives user. */
    public String user(String name) {
        String value = value(name);
        // A missing "sip:" makes indexOf return -1 and start 3, which the start < 4 test catches;
        // "<sip:100@host>" gives start 5, at 8, result "100".
        int start = value.indexOf("sip:") + 4;
        int at = value.indexOf('@', start);
        return start < 4 || at < 0 ? "" : value.substring(start, at);
    }

    /** A header parameter's value, unquoted, or "". */
    public String param(String header, String name) {
        for (String part : value(header).split("[;,]")) {
            String[] pair = part.trim().split("=", 2);
            // Stripping "Digest " lets the first parameter of an authorization header match, as in
            // Digest realm="x" giving realm.
            if (pair.length == 2 && pair[0].trim().replaceFirst("^Digest\\s+", "").equalsIgnoreCase(name)) {
                return pair[1].trim().replace("\"", "");
            }
        }
        return "";
    }

    public Map<String, String> lines() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        // Both CRLF and LF line ends are accepted, and a later duplicate key overwrites an earlier
        // one.
        for (String line : body.split("\r?\n")) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return values;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(method != null ? method + " " + uri + " SIP/2.0"
                : "SIP/2.0 " + code + " " + reason).append("\r\n");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Any stored Content-Length is dropped and replaced by the body's UTF-8 byte count.
            if (!entry.getKey().equalsIgnoreCase("Content-Length")) {
                text.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
        }
        return text.append("Content-Length: ").append(body.getBytes(SIPProvider.UTF8).length).append("\r\n\r\n")
                .append(body).toString();
    }
}
