// Stands in for the operator's switch: SIP/2.0 over UDP (provisioning, registrar, relay, groups, presence, balance, signup) and its SMS port.
package com.elvalio.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One request or response per datagram. OPTIONS with X-Op-Code provisions (the settings as key=value
 * lines; 404 for another code), with X-Request: balance or signup answers those. REGISTER is checked
 * by digest (RFC 2617, MD5, qop auth) against the users; Expires: 0 unregisters. MESSAGE, INVITE, BYE,
 * CANCEL, INFO and ACK go on to the registered user of To (404 when there is none), and their answers
 * back. MESSAGE with X-Group goes to the group's other members; with X-Group-Action it creates or
 * changes a group and every member is told. PUBLISH stores a presence and NOTIFYs the others.
 * Requests other than OPTIONS and REGISTER come only from a registered user at its address (403).
 * The SMS port takes MESSAGE from registered users and keeps "to:text".
 */
public class SwitchServer {
    private static final String HOST = "127.0.0.1";

    private final DatagramSocket sip;
    private final DatagramSocket smsSocket;
    private final String operatorCode;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, String> pictureHashes = new HashMap<>();
    private final Map<String, InetSocketAddress> relays = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final List<String> sms = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private int count;

    private static final class User {
        String password;
        String balance;
        InetSocketAddress address;
        String status = "closed";
        String note = "";
    }

    private static final class Group {
        String name;
        final Set<String> members = new LinkedHashSet<>();
    }

    public SwitchServer(String operatorCode) throws IOException {
        this.operatorCode = operatorCode;
        sip = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 0));
        smsSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 0));
        settings.put("sms_port", String.valueOf(smsSocket.getLocalPort()));
        serve(sip, false);
        serve(smsSocket, true);
    }

    public int port() {
        return sip.getLocalPort();
    }

    public int smsPort() {
        return smsSocket.getLocalPort();
    }

    /** A provisioning setting, e.g. voip=1, signup_numbers=+1555;+1666, sms_port=0, file_url=... */
    public synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    public synchronized void addUser(String name, String password, String balance) {
        User user = new User();
        user.password = password;
        user.balance = balance;
        users.put(name, user);
    }

    /** The picture hash of a user (sent with its registration) or of a group (sent with its notices). */
    public synchronized void setPictureHash(String userOrGroup, String hash) {
        pictureHashes.put(userOrGroup, hash);
    }

    /** Every text the SMS port took, as "to:text". */
    public List<String> sms() {
        return sms;
    }

    public synchronized boolean registered(String name) {
        return users.containsKey(name) && users.get(name).address != null;
    }

    public void stop() {
        sip.close();
        smsSocket.close();
    }

    private void serve(DatagramSocket socket, boolean smsPort) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65535];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (!socket.isClosed()) {
                try {
                    packet.setLength(buffer.length);
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                String text = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                Map<String, String> message = parse(text);
                if (message != null) {
                    synchronized (this) {
                        handle(text, message, (InetSocketAddress) packet.getSocketAddress(), smsPort);
                    }
                }
            }
        }, "SwitchServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(String text, Map<String, String> m, InetSocketAddress address, boolean smsPort) {
        String first = m.get(" first");
        if (first.startsWith("SIP/2.0")) {
            InetSocketAddress origin = relays.get(key(m));
            if (origin != null) {
                send(text, origin);
            }
            return;
        }
        String method = first.split(" ")[0];
        String from = user(m.get("from"));
        User sender = users.get(from);
        boolean known = sender != null && address.equals(sender.address);
        if (method.equals("REGISTER")) {
            register(m, address);
        } else if (method.equals("OPTIONS") && m.containsKey("x-op-code")) {
            respond(m, operatorCode.equals(m.get("x-op-code")) ? 200 : 404, "", lines(settings), address);
        } else if (method.equals("OPTIONS") && "signup".equals(m.get("x-request"))) {
            signup(m, address);
        } else if (!known) {
            respond(m, 403, "", "", address);
        } else if (smsPort && method.equals("MESSAGE")) {
            sms.add(user(m.get("to")) + ":" + m.get(" body"));
            respond(m, 200, "", "", address);
        } else if (method.equals("OPTIONS") && "balance".equals(m.get("x-request"))) {
            respond(m, 200, "", "balance=" + sender.balance + "\r\n", address);
        } else if (method.equals("PUBLISH")) {
            Map<String, String> values = values(m.get(" body"));
            sender.status = values.getOrDefault("status", "available");
            sender.note = values.getOrDefault("note", "");
            respond(m, 200, "", "", address);
            for (Map.Entry<String, User> other : users.entrySet()) {
                if (!other.getKey().equals(from)) {
                    notify(from, sender, other.getKey());
                    notify(other.getKey(), other.getValue(), from);
                }
            }
        } else if (method.equals("SUBSCRIBE")) {
            Group group = groups.get(m.get("x-group"));
            respond(m, group == null ? 404 : 200, group == null ? "" : groupHeaders(m.get("x-group"), group), "", address);
        } else if (method.equals("MESSAGE") && m.containsKey("x-group-action")) {
            groupAction(m, from, address);
        } else if (method.equals("MESSAGE") && m.containsKey("x-group")) {
            Group group = groups.get(m.get("x-group"));
            int code = group == null ? 404 : group.members.contains(from) ? 200 : 403;
            respond(m, code, "", "", address);
            if (code == 200) {
                int line = text.indexOf("\r\n") + 2;
                String copy = text.substring(0, line) + groupHeaders(m.get("x-group"), group) + text.substring(line);
                for (String member : group.members) {
                    if (!member.equals(from) && registered(member)) {
                        send(copy, users.get(member).address);
                    }
                }
            }
        } else {
            User target = users.get(user(m.get("to")));
            if (target == null || target.address == null) {
                if (!method.equals("ACK")) {
                    respond(m, 404, "", "", address);
                }
                return;
            }
            relays.put(key(m), address);
            send(text, target.address);
        }
    }

    private void register(Map<String, String> m, InetSocketAddress address) {
        String authorization = m.get("authorization");
        if (authorization == null) {
            String nonce = Long.toHexString(random.nextLong());
            nonces.add(nonce);
            respond(m, 401, "WWW-Authenticate: Digest realm=\"switch\", nonce=\"" + nonce
                    + "\", qop=\"auth\", algorithm=MD5\r\n", "", address);
            return;
        }
        Map<String, String> a = new HashMap<>();
        for (String part : authorization.replaceFirst("^Digest\\s+", "").split(",")) {
            String[] pair = part.trim().split("=", 2);
            a.put(pair[0].trim(), pair.length < 2 ? "" : pair[1].trim().replace("\"", ""));
        }
        String name = a.getOrDefault("username", "");
        User user = users.get(name);
        boolean ok = user != null && nonces.remove(a.get("nonce")) && md5(md5(name + ":" + a.get("realm") + ":"
                + user.password) + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":"
                + a.get("qop") + ":" + md5("REGISTER:" + a.get("uri"))).equals(a.get("response"));
        if (!ok) {
            respond(m, 403, "", "", address);
            return;
        }
        boolean off = "0".equals(m.get("expires"));
        user.address = off ? null : address;
        String hash = pictureHashes.get(name);
        respond(m, 200, "Expires: " + m.getOrDefault("expires", "3600") + "\r\n"
                + (hash == null ? "" : "X-Pic-Hash: " + hash + "\r\n"), "", address);
        if (off) {
            user.status = "closed";
            for (String other : users.keySet()) {
                notify(name, user, other);
            }
        }
    }

    private void signup(Map<String, String> m, InetSocketAddress address) {
        String name = m.getOrDefault("x-phone", "").replaceAll("[^0-9]", "");
        if (name.isEmpty()) {
            respond(m, 400, "", "", address);
            return;
        }
        String pin = String.format("%04d", random.nextInt(10000));
        User user = users.containsKey(name) ? users.get(name) : new User();
        user.password = pin;
        user.balance = user.balance == null ? "0.00" : user.balance;
        users.put(name, user);
        respond(m, 200, "", "username=" + name + "\r\npin=" + pin + "\r\n", address);
    }

    private void groupAction(Map<String, String> m, String from, InetSocketAddress address) {
        String action = m.get("x-group-action");
        List<String> named = new ArrayList<>();
        for (String member : m.getOrDefault("x-group-members", "").split(";")) {
            if (!member.isEmpty()) {
                named.add(member);
            }
        }
        String id = m.get("x-group");
        Group group = groups.get(id);
        if (action.equals("create")) {
            group = new Group();
            group.name = m.getOrDefault("x-group-name", "");
            group.members.add(from);
            group.members.addAll(named);
            id = "g" + (++count);
            groups.put(id, group);
            respond(m, 200, "X-Group: " + id + "\r\n", "", address);
            tell(id, group, "created", from, "", group.members);
            return;
        }
        if (group == null || !group.members.contains(from)) {
            respond(m, group == null ? 404 : 403, "", "", address);
            return;
        }
        respond(m, 200, "", "", address);
        Set<String> before = new LinkedHashSet<>(group.members);
        if (action.equals("add")) {
            named.removeAll(before);
            group.members.addAll(named);
            tell(id, group, "created", from, "", named);
            tell(id, group, "added", from, String.join(";", named), before);
        } else if (action.equals("remove")) {
            group.members.removeAll(named);
            tell(id, group, "removed", from, String.join(";", named), before);
        } else if (action.equals("rename")) {
            group.name = m.getOrDefault("x-group-name", group.name);
            tell(id, group, "renamed", from, "", before);
        } else if (action.equals("leave")) {
            group.members.remove(from);
            tell(id, group, "left", from, from, before);
        }
    }

    /** A MESSAGE from the switch, on behalf of actor, telling each registered recipient of the change. */
    private void tell(String id, Group group, String action, String actor, String changed, Iterable<String> recipients) {
        for (String member : recipients) {
            if (registered(member)) {
                request("MESSAGE", actor, member, "X-Group-Action: " + action + "\r\n" + groupHeaders(id, group)
                        + "X-Group-Changed: " + changed + "\r\n", "", users.get(member).address);
            }
        }
    }

    private String groupHeaders(String id, Group group) {
        String hash = pictureHashes.get(id);
        return "X-Group: " + id + "\r\nX-Group-Name: " + group.name + "\r\nX-Group-Members: "
                + String.join(";", group.members) + "\r\nX-Group-Type: 0\r\n" + (hash == null ? "" : "X-Pic-Hash: " + hash + "\r\n");
    }

    /** Tells target (when registered) the presence of about. */
    private void notify(String about, User aboutUser, String target) {
        if (registered(target) && !target.equals(about)) {
            request("NOTIFY", about, target, "Event: presence\r\n", "status=" + (aboutUser.address == null ? "closed"
                    : aboutUser.status) + "\r\nnote=" + aboutUser.note + "\r\n", users.get(target).address);
        }
    }

    private void request(String method, String fromUser, String toUser, String headers, String body,
                         InetSocketAddress to) {
        count++;
        send(method + " sip:" + toUser + "@" + HOST + " SIP/2.0\r\nVia: SIP/2.0/UDP " + HOST + ":" + port()
                + ";branch=z9hG4bK" + count + "\r\nFrom: <sip:" + fromUser + "@" + HOST + ">;tag=switch\r\nTo: <sip:"
                + toUser + "@" + HOST + ">\r\nCall-ID: " + count + "@switch\r\nCSeq: 1 " + method + "\r\n" + headers
                + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body, to);
    }

    private void respond(Map<String, String> m, int code, String headers, String body, InetSocketAddress to) {
        String reason = code == 200 ? "OK" : code == 401 ? "Unauthorized" : code == 403 ? "Forbidden"
                : code == 404 ? "Not Found" : "Bad Request";
        StringBuilder text = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        for (String name : new String[] { "Via", "From", "To", "Call-ID", "CSeq" }) {
            text.append(name).append(": ").append(m.get(name.toLowerCase())).append("\r\n");
        }
        send(text + headers + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body, to);
    }

    private void send(String text, InetSocketAddress to) {
        try {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            sip.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // a peer that is gone: UDP drops it too
        }
    }

    /** Headers by lower-case name, the first line under " first" and the body under " body". */
    private static Map<String, String> parse(String text) {
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return null;
        }
        Map<String, String> m = new HashMap<>();
        String[] lines = text.substring(0, end).split("\r\n");
        m.put(" first", lines[0]);
        m.put(" body", text.substring(end + 4));
        for (String line : Arrays.asList(lines).subList(1, lines.length)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                m.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return m;
    }

    private static String key(Map<String, String> m) {
        return m.get("call-id") + "/" + m.get("cseq");
    }

    private static String user(String header) {
        int start = header == null ? -1 : header.indexOf("sip:");
        int at = start < 0 ? -1 : header.indexOf('@', start);
        return at < 0 ? "" : header.substring(start + 4, at);
    }

    private static Map<String, String> values(String body) {
        Map<String, String> values = new HashMap<>();
        for (String line : body.split("\r?\n")) {
            String[] pair = line.split("=", 2);
            if (pair.length == 2) {
                values.put(pair[0].trim(), pair[1].trim());
            }
        }
        return values;
    }

    private static String lines(Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        values.forEach((key, value) -> text.append(key).append('=').append(value).append("\r\n"));
        return text.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
