// Stands in for the operator's switch: SIP/2.0 over UDP (provisioning, registrar, relay, groups, presence, balance, signup) and its SMS port.
package com.elvalio.stubs;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
import java.util.function.Function;

/** Requests other than OPTIONS and REGISTER come only from a registered user at its address; the rest is relayed. */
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

    public synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    public synchronized void addUser(String name, String password, String balance) {
        User user = new User();
        user.password = password;
        user.balance = balance;
        users.put(name, user);
    }

    public synchronized void setPictureHash(String userOrGroup, String hash) {
        pictureHashes.put(userOrGroup, hash);
    }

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
                SipMessage message = SipMessage.parse(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                if (message != null) {
                    synchronized (this) {
                        handle(message, (InetSocketAddress) packet.getSocketAddress(), smsPort);
                    }
                }
            }
        }, "SwitchServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(SipMessage m, InetSocketAddress address, boolean smsPort) {
        if (m.method == null) {
            InetSocketAddress origin = relays.get(m.key());
            if (origin != null) {
                send(m, origin);
            }
            return;
        }
        String method = m.method;
        String from = m.user("From");
        User sender = users.get(from);
        boolean known = sender != null && address.equals(sender.address);
        if (method.equals("REGISTER")) {
            register(m, address);
        } else if (method.equals("OPTIONS") && m.get("X-Op-Code") != null) {
            send(answer(m, operatorCode.equals(m.value("X-Op-Code")) ? 200 : 404, lines(settings)), address);
        } else if (method.equals("OPTIONS") && m.value("X-Request").equals("signup")) {
            signup(m, address);
        } else if (!known) {
            send(answer(m, 403, ""), address);
        } else if (smsPort && method.equals("MESSAGE")) {
            sms.add(m.user("To") + ":" + m.body);
            send(answer(m, 200, ""), address);
        } else if (method.equals("OPTIONS") && m.value("X-Request").equals("balance")) {
            send(answer(m, 200, "balance=" + sender.balance + "\r\n"), address);
        } else if (method.equals("PUBLISH")) {
            Map<String, String> values = m.lines();
            sender.status = values.getOrDefault("status", "available");
            sender.note = values.getOrDefault("note", "");
            send(answer(m, 200, ""), address);
            for (Map.Entry<String, User> other : users.entrySet()) {
                notify(from, sender, other.getKey());
                notify(other.getKey(), other.getValue(), from);
            }
        } else if (method.equals("SUBSCRIBE")) {
            Group group = groups.get(m.value("X-Group"));
            SipMessage response = answer(m, group == null ? 404 : 200, "");
            send(group == null ? response : withGroup(response, m.value("X-Group"), group), address);
        } else if (method.equals("MESSAGE") && m.get("X-Group-Action") != null) {
            groupAction(m, from, address);
        } else if (method.equals("MESSAGE") && m.get("X-Group") != null) {
            Group group = groups.get(m.value("X-Group"));
            int code = group == null ? 404 : group.members.contains(from) ? 200 : 403;
            send(answer(m, code, ""), address);
            if (code == 200) {
                withGroup(m, m.value("X-Group"), group);
                for (String member : group.members) {
                    if (!member.equals(from) && registered(member)) {
                        send(m, users.get(member).address);
                    }
                }
            }
        } else {
            User target = users.get(m.user("To"));
            if (target == null || target.address == null) {
                if (!method.equals("ACK")) {
                    send(answer(m, 404, ""), address);
                }
                return;
            }
            relays.put(m.key(), address);
            send(m, target.address);
        }
    }

    private void register(SipMessage m, InetSocketAddress address) {
        if (m.get("Authorization") == null) {
            String nonce = Long.toHexString(random.nextLong());
            nonces.add(nonce);
            send(answer(m, 401, "").header("WWW-Authenticate", "Digest realm=\"switch\", nonce=\"" + nonce
                    + "\", qop=\"auth\", algorithm=MD5"), address);
            return;
        }
        Function<String, String> a = name -> m.param("Authorization", name);
        String name = a.apply("username");
        User user = users.get(name);
        boolean ok = user != null && nonces.remove(a.apply("nonce")) && SIPProvider.digest("REGISTER", a.apply("uri"),
                name, a.apply("realm"), user.password, a.apply("nonce"), a.apply("nc"), a.apply("cnonce"))
                .equals(a.apply("response"));
        if (!ok) {
            send(answer(m, 403, ""), address);
            return;
        }
        boolean off = m.value("Expires").equals("0");
        user.address = off ? null : address;
        send(answer(m, 200, "").header("Expires", m.get("Expires")).header("X-Pic-Hash", pictureHashes.get(name)),
                address);
        if (off) {
            user.status = "closed";
            for (String other : users.keySet()) {
                notify(name, user, other);
            }
        }
    }

    private void signup(SipMessage m, InetSocketAddress address) {
        String name = m.value("X-Phone").replaceAll("[^0-9]", "");
        String pin = String.format("%04d", random.nextInt(10000));
        User user = users.containsKey(name) ? users.get(name) : new User();
        user.password = pin;
        user.balance = user.balance == null ? "0.00" : user.balance;
        users.put(name, user);
        send(answer(m, 200, "username=" + name + "\r\npin=" + pin + "\r\n"), address);
    }

    private void groupAction(SipMessage m, String from, InetSocketAddress address) {
        String action = m.value("X-Group-Action");
        List<String> named = new ArrayList<>(Arrays.asList(m.value("X-Group-Members").split(";")));
        named.removeIf(String::isEmpty);
        String id = m.value("X-Group");
        Group group = groups.get(id);
        if (action.equals("create")) {
            group = new Group();
            group.name = m.value("X-Group-Name");
            group.members.add(from);
            group.members.addAll(named);
            id = "g" + (++count);
            groups.put(id, group);
            send(answer(m, 200, "").header("X-Group", id), address);
            tell(id, group, "created", from, "", group.members);
            return;
        }
        if (group == null || !group.members.contains(from)) {
            send(answer(m, group == null ? 404 : 403, ""), address);
            return;
        }
        send(answer(m, 200, ""), address);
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
            group.name = m.get("X-Group-Name") == null ? group.name : m.value("X-Group-Name");
            tell(id, group, "renamed", from, "", before);
        } else if (action.equals("leave")) {
            group.members.remove(from);
            tell(id, group, "left", from, from, before);
        }
    }

    /** On behalf of actor, to each registered recipient. */
    private void tell(String id, Group group, String action, String actor, String changed, Iterable<String> recipients) {
        for (String member : recipients) {
            if (registered(member)) {
                send(withGroup(request("MESSAGE", actor, member).header("X-Group-Action", action), id, group)
                        .header("X-Group-Changed", changed), users.get(member).address);
            }
        }
    }

    private SipMessage withGroup(SipMessage message, String id, Group group) {
        return message.header("X-Group", id).header("X-Group-Name", group.name)
                .header("X-Group-Members", String.join(";", group.members)).header("X-Group-Type", "0")
                .header("X-Pic-Hash", pictureHashes.get(id));
    }

    /** Tells target (when registered) the presence of about. */
    private void notify(String about, User aboutUser, String target) {
        if (registered(target) && !target.equals(about)) {
            SipMessage notify = request("NOTIFY", about, target).header("Event", "presence");
            notify.body = "status=" + (aboutUser.address == null ? "closed" : aboutUser.status) + "\r\nnote="
                    + aboutUser.note + "\r\n";
            send(notify, users.get(target).address);
        }
    }

    private SipMessage request(String method, String fromUser, String toUser) {
        count++;
        return SipMessage.request(method, "sip:" + toUser + "@" + HOST)
                .header("Via", "SIP/2.0/UDP " + HOST + ":" + port() + ";branch=z9hG4bK" + count)
                .header("From", "<sip:" + fromUser + "@" + HOST + ">;tag=switch")
                .header("To", "<sip:" + toUser + "@" + HOST + ">").header("Call-ID", count + "@switch")
                .header("CSeq", "1 " + method);
    }

    private static SipMessage answer(SipMessage request, int code, String body) {
        SipMessage response = request.response(code, code == 200 ? "OK" : code == 401 ? "Unauthorized"
                : code == 403 ? "Forbidden" : "Not Found");
        response.body = body;
        return response;
    }

    private void send(SipMessage message, InetSocketAddress to) {
        try {
            byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
            sip.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // a peer that is gone: UDP drops it too
        }
    }

    private static String lines(Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        values.forEach((key, value) -> text.append(key).append('=').append(value).append("\r\n"));
        return text.toString();
    }
}
