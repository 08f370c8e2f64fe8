/*
 * Runs a small SIP user agent over one UDP socket to the switch. A receive thread parses each
 * datagram, hands responses to waiting transactions by key and requests to onRequest, and after
 * every pass, about every 250 ms when idle, expires transactions and refreshes the call timer.
 * Outgoing work is queued on a single worker thread or blocks the caller through await, and
 * answers come back as Answer callbacks on the receive thread. provision fills stunInfo and
 * smsServerAddress, which register, sendSms and the URL builders read; static flags such as
 * registered and callState are shared with the service classes.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.video.controller.VideoController;

/** SIP/2.0 over UDP to the operator's switch; arrivals go to DialerService's callbacks, requests out via a worker. */
public class SIPProvider {
    /**
     * Volatile because the receive thread, the worker and callers' threads all write and read
     * these flags.
     */
    public static volatile boolean registered;
    public static volatile boolean published;
    public static volatile boolean presenceEnabled;
    public static volatile boolean callInProgress;
    public static volatile CallState callState = CallState.READY;
    /**
     * The socket most recently opened by any provider, kept statically.
     */
    public static DatagramSocket sipSocket;
    /**
     * Filled in place by provision; until then it holds whatever a fresh StunInfo starts with.
     */
    private static StunInfo stunInfo = new StunInfo();
    /**
     * Video codec number from provisioning, 264 until a codec line says otherwise; sdp maps 264 to
     * H264, 263 to H263 and anything else to H263-1998.
     */
    private static int codecType = 264;

    static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * TIMEOUT bounds a transaction that gets no provisional answer; RING_TIMEOUT replaces it after
     * each 1xx, so a ringing INVITE can wait up to a minute.
     */
    private static final int TIMEOUT = 4000;
    private static final int RING_TIMEOUT = 60000;

    /**
     * Zero for audio and non-zero for video; invited sets it from the offer, and call uses
     * whatever value it holds.
     */
    public int callType;
    /**
     * Set each time a socket opens, from the service's switch IP and port.
     */
    public InetSocketAddress serverAddress;
    /**
     * Same host as the switch with the provisioned SMS port; null before provisioning and port 0
     * when none was given, both of which make sendSms fail at once.
     */
    public InetSocketAddress smsServerAddress;
    public final MessageSender messageSender;

    final DialerService service;
    private final SharedPreferences prefs;
    /**
     * Core size 0, maximum 1 and an unbounded queue: tasks run one at a time in submission order
     * on one thread that ends after 60 idle seconds.
     */
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Pending client transactions keyed by SipMessage.key; each entry leaves once, by a final
     * answer or by expiry, and whoever removes it calls the callback.
     */
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<String, Transaction>();
    private final Random random = new Random();
    /**
     * One From tag for every request of this provider.
     */
    private final String tag = hex();
    /**
     * Shared by all requests and advanced only through nextCseq.
     */
    private int cseq = 0;
    private String localIp = "127.0.0.1";
    /**
     * The single call in progress, or null; volatile because the receive thread and the worker
     * both read it.
     */
    private volatile Call call;
    private DatagramSocket socket;
    /**
     * Chosen by reservePorts for the current call; remoteAudioAddress is set by remoteMedia from
     * the peer's SDP.
     */
    private int localAudioPort;
    private InetSocketAddress remoteAudioAddress;

    /**
     * Opens the socket at once, which also starts the receive thread; a failure is only logged and
     * the next request tries again through socket().
     */
    public SIPProvider(DialerService service) {
        this.service = service;
        this.prefs = service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        this.messageSender = new MessageSender(this);
        try {
            socket();
        } catch (IOException e) {
            Log.e("SIPProvider", "socket", e);
        }
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public static int getCodecType() {
        return codecType;
    }

    /** The final answer to a request, or null when none came in time. */
    interface Answer {
        void on(SipMessage answer);
    }

    /**
     * deadline is pushed forward by provisional answers in onResponse and checked by tick.
     */
    private static final class Transaction {
        final Answer answer;
        volatile long deadline;

        Transaction(Answer answer, long deadline) {
            this.answer = answer;
            this.deadline = deadline;
        }
    }

    /**
     * State of one call: invite is the INVITE sent or received, source is where an incoming INVITE
     * came from, connectedAt stays 0 until the call is answered, and shownSeconds keeps the
     * display changing once per second.
     */
    private static final class Call {
        final String number;
        final String callId;
        final boolean incoming;
        SipMessage invite;
        InetSocketAddress source;
        long connectedAt;
        int shownSeconds = -1;

        Call(String number, String callId, boolean incoming) {
            this.number = number;
            this.callId = callId;
            this.incoming = incoming;
        }
    }

    /** This provider's socket, which sipSocket names while it is the latest one opened. */
    private synchronized DatagramSocket socket() throws IOException {
        // A socket closed by closeConnection is replaced here by the next request that needs one.
        if (socket == null || socket.isClosed()) {
            // The switch address is read again whenever a socket opens, so a changed setting takes
            // effect after closeConnection.
            serverAddress = new InetSocketAddress(service.getSwitchIp(), service.getSwitchPort());
            // Connecting a UDP socket sends nothing but makes the system pick a route, whose local
            // address becomes localIp.
            DatagramSocket probe = new DatagramSocket();
            try {
                probe.connect(serverAddress);
                localIp = probe.getLocalAddress().getHostAddress();
            } finally {
                probe.close();
            }
            DatagramSocket opened = new DatagramSocket();
            // A 250 ms receive timeout lets the receive loop wake up for tick even when nothing
            // arrives.
            opened.setSoTimeout(250);
            socket = opened;
            sipSocket = opened;
            // Each socket gets its own receive thread, which ends once that socket is closed.
            new Thread(() -> receive(opened), "SIPProvider").start();
        }
        return socket;
    }

    /** The next request opens them again. */
    public synchronized void closeConnection() {
        if (socket != null) {
            // Closing ends that socket's receive loop; pending transactions stay in the map and
            // are expired by the tick of the next receive thread.
            socket.close();
        }
    }

    /**
     * Runs the task on the single worker after all tasks queued earlier.
     */
    void execute(Runnable task) {
        worker.execute(task);
    }

    void send(SipMessage request, Answer answer) {
        send(request, answer, serverAddress);
    }

    /**
     * The transaction is stored before the datagram goes out so even an immediate answer finds it;
     * a null answer makes the request fire-and-forget.
     */
    private void send(SipMessage request, Answer answer, InetSocketAddress to) {
        if (answer != null) {
            transactions.put(request.key(), new Transaction(answer, System.currentTimeMillis() + TIMEOUT));
        }
        write(request, to);
    }

    /**
     * Serialises as UTF-8 and sends through socket(), opening one if needed; I/O errors are only
     * logged, so a transaction, if any, ends by timeout.
     */
    private void write(SipMessage message, InetSocketAddress to) {
        try {
            byte[] data = message.toString().getBytes(UTF8);
            socket().send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            Log.e("SIPProvider", "send", e);
        }
    }

    /**
     * Blocks the caller until the final answer arrives or the wait ends. The latch waits TIMEOUT +
     * 1000 = 5000 ms, longer than the 4000 ms transaction timeout, so a plain timeout normally
     * arrives first as a null answer from tick; after a 1xx extends the deadline to 60 s, the
     * latch can end the wait earlier, returning null.
     */
    private SipMessage await(SipMessage request, InetSocketAddress to) {
        SipMessage[] answer = new SipMessage[1];
        CountDownLatch done = new CountDownLatch(1);
        send(request, response -> {
            answer[0] = response;
            done.countDown();
        }, to);
        try {
            done.await(TIMEOUT + 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set and returns whatever answer arrived, usually null.
            Thread.currentThread().interrupt();
        }
        return answer[0];
    }

    /**
     * Receive loop for one socket: each datagram of up to 65535 bytes is parsed, and a message
     * without a method is a response.
     */
    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[65535];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!socket.isClosed()) {
            try {
                // receive shrinks the packet length to each datagram's size, so it is reset before
                // every call.
                packet.setLength(buffer.length);
                socket.receive(packet);
                SipMessage message = SipMessage.parse(new String(buffer, 0, packet.getLength(), UTF8));
                if (message != null && message.method == null) {
                    onResponse(message);
                } else if (message != null) {
                    onRequest(message, (InetSocketAddress) packet.getSocketAddress());
                }
            } catch (SocketTimeoutException e) {
                // on to tick()
            } catch (IOException e) {
                // Any other I/O error, including the socket being closed, ends this thread.
                break;
            } catch (RuntimeException e) {
                // A malformed or unhandled message is logged and the loop goes on.
                Log.e("SIPProvider", "receive", e);
            }
            tick();
        }
    }

    /**
     * Expires transactions past their deadline with a null answer, then refreshes the shown call
     * duration. Example: connectedAt 75 s ago gives seconds 75 and the text "01:15".
     */
    private void tick() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Transaction> entry : transactions.entrySet()) {
            // The remove check ensures a callback runs only for the entry this pass actually
            // removed.
            if (entry.getValue().deadline < now && transactions.remove(entry.getKey()) != null) {
                entry.getValue().answer.on(null);
            }
        }
        Call current = call;
        if (current != null && current.connectedAt > 0) {
            int seconds = (int) ((now - current.connectedAt) / 1000);
            if (seconds != current.shownSeconds) {
                current.shownSeconds = seconds;
                service.displayDuration(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            }
        }
    }

    /**
     * Responses with no waiting transaction, such as late or duplicate ones or those to
     * fire-and-forget requests, are dropped.
     */
    private void onResponse(SipMessage response) {
        Transaction transaction = transactions.get(response.key());
        if (transaction == null) {
            return;
        }
        if (response.code < 200) {
            // ringing: wait as long as it may ring
            transaction.deadline = System.currentTimeMillis() + RING_TIMEOUT;
            // Every 1xx extends the deadline, but only 180 changes the status text.
            if (response.code == 180) {
                service.displayStatus(service.getStatusText(8));
            }
            return;
        }
        // Removing first means the callback runs at most once per transaction.
        if (transactions.remove(response.key()) != null) {
            transaction.answer.on(response);
        }
    }

    /**
     * Replies to every request except INVITE and ACK before acting on it: MESSAGE, NOTIFY, INFO
     * and anything of the current call get 200, BYE or CANCEL of an unknown call get 481, anything
     * else gets 405.
     */
    private void onRequest(SipMessage request, InetSocketAddress from) {
        String method = request.method;
        // INVITE is answered inside invited, with 180 or 486.
        if (method.equals("INVITE")) {
            invited(request, from);
            return;
        }
        if (method.equals("ACK")) {
            return;
        }
        Call current = call;
        // A request belongs to the call when its Call-ID matches the current call's.
        boolean ofCall = current != null && current.callId.equals(request.value("Call-ID"));
        if (method.equals("MESSAGE") || method.equals("NOTIFY") || method.equals("INFO") || ofCall) {
            write(request.response(200, "OK"), from);
        } else if (method.equals("BYE") || method.equals("CANCEL")) {
            write(request.response(481, "Call Does Not Exist"), from);
        } else {
            write(request.response(405, "Method Not Allowed"), from);
        }
        // Group control messages carry X-Group-Action and go to groupNotice instead of the chat.
        if (method.equals("MESSAGE") && request.get("X-Group-Action") != null) {
            groupNotice(request);
        } else if (method.equals("MESSAGE")) {
            String groupId = request.value("X-Group");
            String fromUser = request.user("From");
            String callId = request.value("Call-ID");
            // Only a prefix followed by http starts a download; the file is saved in the download
            // directory under the URL's last path segment, URL-decoded, so a URL ending in
            // "/42_a+b.jpg" gives the file "42_a b.jpg".
            String url = request.body.substring(request.body.startsWith("[file]:") ? 7 : 0);
            File file = request.body.startsWith("[file]:http") ? new File(downloadDir(),
                    decode(url.substring(url.lastIndexOf('/') + 1))) : null;
            // A downloaded file is stored as "[file]:" plus the local path, not the URL.
            Message message = new Message(callId, fromUser, service.getUsername(), file == null ? request.body
                    : "[file]:" + file.getPath(), groupId, request.value("X-Group-Name"),
                    request.value("X-Group-Members"), System.currentTimeMillis());
            // Senders of one-to-one messages are saved as contacts; group senders are not.
            if (groupId.length() == 0) {
                service.saveContactNumber(fromUser);
            }
            service.saveIncomingMessage(callId, message);
            if (file != null) {
                String destination = groupId.length() == 0 ? fromUser : groupId;
                // Stores status 1000 at once, then the worker downloads and replaces it with 200
                // on success or 404 on failure.
                service.updateMessageStatus(destination, 1000, callId);
                execute(() -> service.updateMessageStatus(destination, MessageSender.download(url, file) ? 200 : 404,
                        callId));
            }
        } else if (method.equals("NOTIFY")) {
            // The body holds key=value lines as publishPresence writes them; the note arrives
            // URL-encoded.
            Map<String, String> values = request.lines();
            int state = presenceState(values.get("status"));
            MessageDatabase.getInstance(service).updatePresence(request.user("From"), state, decode(values.get("note")));
            // For available, busy or away, that is states below 4, messages that failed to this
            // contact are resent.
            if (state < 4) {
                service.resendFailedMessages(request.user("From"));
            }
        } else if (ofCall && method.equals("CANCEL") && current.connectedAt == 0) {
            write(current.invite.response(487, "Request Terminated"), current.source);
            endOfCall(current);
        } else if (ofCall && method.equals("BYE")) {
            // BYE ends the call whether or not it was answered.
            endOfCall(current);
        }
    }

    private File downloadDir() {
        // Falls back to internal storage when external storage is not available.
        File dir = service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir == null ? service.getFilesDir() : dir;
    }

    /** Null when the socket fails. */
    SipMessage newRequest(String method, String user, String callId) {
        int port;
        try {
            port = socket().getLocalPort();
        } catch (IOException e) {
            Log.e("SIPProvider", "socket", e);
            return null;
        }
        // Request URI, From and To use the switch's IP; a null user addresses the switch itself,
        // so user 100 and host H give "sip:100@H", while null gives "sip:H".
        String host = serverAddress.getAddress().getHostAddress();
        String me = service.getUsername();
        SipMessage request = SipMessage.request(method, "sip:" + (user == null ? "" : user + "@") + host);
        // Each request gets a fresh branch starting with the SIP magic cookie z9hG4bK.
        request.header("Via", "SIP/2.0/UDP " + localIp + ":" + port + ";branch=z9hG4bK" + hex());
        request.header("From", "<sip:" + me + "@" + host + ">;tag=" + tag);
        // With no user, To is the user's own address, as REGISTER needs.
        request.header("To", "<sip:" + (user == null ? me : user) + "@" + host + ">");
        // A given Call-ID ties the request to an existing call or stored message; without one a
        // new random id is made.
        request.header("Call-ID", callId == null ? hex() + "@" + localIp : callId);
        request.header("CSeq", nextCseq() + " " + method);
        return request.header("Contact", "<sip:" + me + "@" + localIp + ":" + port + ">");
    }

    /**
     * Synchronized so concurrent callers never get the same number.
     */
    private synchronized int nextCseq() {
        return ++cseq;
    }

    /**
     * Masking the sign bit keeps the hex text free of a minus sign.
     */
    private String hex() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** OPTIONS with the operator code; the 200's key=value lines fill the StunInfo. Blocks. */
    public boolean provision() {
        SipMessage request = newRequest("OPTIONS", null, null);
        SipMessage answer = request == null ? null
                : await(request.header("X-Op-Code", service.getOpCode()), serverAddress);
        // A 404 makes the service ask for a new operator code; any other failure, including a
        // timeout or a socket error, shows status text 2.
        if (answer == null || answer.code != 200) {
            if (answer != null && answer.code == 404) {
                service.updateDisplayStatus(service.getStatusText(5));
                service.requestOperatorCode();
            } else {
                service.updateDisplayStatus(service.getStatusText(2));
            }
            return false;
        }
        Map<String, String> values = answer.lines();
        StunInfo info = stunInfo;
        // Each flag is true only for the exact value "1".
        info.VOIP = "1".equals(values.get("voip"));
        info.IM = "1".equals(values.get("im"));
        info.CALLTHROUGH = "1".equals(values.get("callthrough"));
        info.AUTO_PROVISION = "1".equals(values.get("auto_provision"));
        info.FILE_TRANSFER = "1".equals(values.get("file_transfer"));
        info.signupNumbers.clear();
        // signup_numbers is semicolon-separated and empty pieces are skipped, so "a;;b;" gives two
        // numbers.
        for (String number : text(values, "signup_numbers").split(";")) {
            if (number.length() > 0) {
                info.signupNumbers.add(number);
            }
        }
        info.accessNumber = text(values, "access_number");
        // The leading "0" turns a missing value into port 0 and leaves a present one as it is,
        // "5060" becoming "05060" = 5060; a non-numeric value still makes parseInt throw.
        info.mobileTopUpServerPort = Integer.parseInt("0" + text(values, "topup_port"));
        info.moneyTransferServerPort = Integer.parseInt("0" + text(values, "money_port"));
        int smsPort = Integer.parseInt("0" + text(values, "sms_port"));
        info.fileUrl = text(values, "file_url");
        info.profilePictureBaseUrl = text(values, "picture_url");
        info.operatorName = text(values, "operator_name");
        if (values.containsKey("codec")) {
            codecType = Integer.parseInt(values.get("codec"));
        }
        // The SMS server shares the switch's host; a missing sms_port leaves port 0, which sendSms
        // treats as no SMS server.
        smsServerAddress = new InetSocketAddress(serverAddress.getAddress(), smsPort);
        service.setOperatorName(info.operatorName);
        // Only a non-empty access number is saved.
        if (info.accessNumber.length() > 0) {
            service.saveAccess(info.accessNumber);
        }
        service.processStunResult();
        return true;
    }

    private static String text(Map<String, String> values, String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** REGISTER with digest authentication, with the password or else the signup PIN. Blocks. */
    public boolean register() {
        String user = service.getUsername();
        String password = service.getPassword();
        // An empty password switches to the TEMP_PIN preference, and the outcome is then also
        // reported as a signup result.
        boolean withPin = password.length() == 0;
        if (withPin) {
            password = prefs.getString("TEMP_PIN", "");
        }
        // Without a user name or password nothing is sent and the status is left as it was.
        if (user.length() == 0 || password.length() == 0) {
            return false;
        }
        service.updateDisplayStatus(service.getStatusText(1));
        // Registers for 3600 seconds.
        SipMessage answer = registerRequest(3600, user, password);
        // null is a timeout or socket failure; registered keeps its previous value.
        if (answer == null) {
            service.updateDisplayStatus(service.getStatusText(2));
            return false;
        }
        if (answer.code != 200) {
            registered = false;
            service.updateDisplayStatus(service.getStatusText(7));
            service.updateRegistrationImage(false);
            if (withPin) {
                service.onSignupFailed();
            }
            return false;
        }
        registered = true;
        // Presence is turned on only if provisioning enabled IM.
        presenceEnabled = stunInfo.IM;
        service.updateDisplayStatus(service.getStatusText(3));
        service.updateRegistrationImage(true);
        if (withPin) {
            service.onSignupSuccess();
            service.addAccount();
        }
        // A non-empty X-Pic-Hash in the 200 is handed to the service as the profile picture hash.
        if (answer.value("X-Pic-Hash").length() > 0) {
            service.updateProfilePicHash(answer.value("X-Pic-Hash"));
        }
        // The balance is requested after every successful registration.
        requestBalance();
        if (presenceEnabled) {
            publishPresence(prefs.getString("presence_status", "available"), prefs.getString("presence_note", ""));
        }
        return true;
    }

    /**
     * Sends REGISTER and, on a 401 challenge, sends the same request again with a higher CSeq and
     * an Authorization header; any other answer, a second 401 or null is returned as it is.
     * Expires 0 removes the registration.
     */
    private SipMessage registerRequest(int expires, String user, String password) {
        SipMessage request = newRequest("REGISTER", null, null);
        if (request == null) {
            return null;
        }
        request.header("Expires", String.valueOf(expires));
        SipMessage answer = await(request, serverAddress);
        if (answer != null && answer.code == 401) {
            // The challenged retry must carry a higher CSeq; a fresh cnonce is made for it.
            request.header("CSeq", nextCseq() + " REGISTER");
            answer = await(authorize(request, answer, user, password, hex()), serverAddress);
        }
        return answer;
    }

    /** The Authorization that answers the challenge (RFC 2617, MD5, qop auth). */
    static SipMessage authorize(SipMessage request, SipMessage challenge, String user, String password, String cnonce) {
        // realm and nonce are read from the challenge's WWW-Authenticate parameters.
        String realm = challenge.param("WWW-Authenticate", "realm");
        String nonce = challenge.param("WWW-Authenticate", "nonce");
        // nc is fixed at 00000001 because registerRequest passes a new cnonce for each challenge.
        return request.header("Authorization", "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\""
                + nonce + "\", uri=\"" + request.uri + "\", response=\""
                + digest(request.method, request.uri, user, realm, password, nonce, "00000001", cnonce)
                + "\", algorithm=MD5, qop=auth, nc=00000001, cnonce=\"" + cnonce + "\"");
    }

    /**
     * response = MD5(HA1:nonce:nc:cnonce:auth:HA2), where HA1 = MD5(user:realm:password) and HA2 =
     * MD5(method:uri), each as lowercase hex.
     */
    public static String digest(String method, String uri, String user, String realm, String password, String nonce,
                                String nc, String cnonce) {
        return md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:"
                + md5(method + ":" + uri));
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, always 32 characters; %02x on a negative byte
     * gives its two low digits, so -1 becomes "ff".
     */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears registered before sending, so nothing sees the user as registered while the Expires 0
     * request is in flight; it blocks like register and ignores the answer.
     */
    public void unregister() {
        if (registered) {
            registered = false;
            String password = service.getPassword();
            registerRequest(0, service.getUsername(),
                    password.length() == 0 ? prefs.getString("TEMP_PIN", "") : password);
        }
    }

    /**
     * Only state 0 has an effect, clearing registered; no value sets it.
     */
    public void setRegistrationState(int state) {
        if (state == 0) {
            registered = false;
        }
    }

    /**
     * Sends OPTIONS with X-Request: balance from the worker; a 200's balance line is shown after
     * status text 21, anything else is ignored.
     */
    public void requestBalance() {
        execute(() -> {
            SipMessage request = newRequest("OPTIONS", null, null);
            if (request != null) {
                send(request.header("X-Request", "balance"), answer -> {
                    if (answer != null && answer.code == 200) {
                        service.updateBalance(service.getStatusText(21) + " " + answer.lines().get("balance"));
                    }
                });
            }
        });
    }

    /** The switch hands out a user name and PIN for the phone number; then it registers with them. */
    public void signup(String phone) {
        // Any failure, whether no socket, a timeout or a non-200, reports onSignupFailed; on
        // success the user name and PIN from the answer are stored.
        execute(() -> {
            SipMessage request = newRequest("OPTIONS", null, null);
            if (request == null) {
                service.onSignupFailed();
                return;
            }
            send(request.header("X-Request", "signup").header("X-Phone", phone), answer -> {
                if (answer == null || answer.code != 200) {
                    service.onSignupFailed();
                    return;
                }
                Map<String, String> values = answer.lines();
                service.storeSignupPin(values.get("username"), values.get("pin"));
                // The callback runs on the receive thread, and register blocks waiting for answers
                // that only that thread delivers, so it is queued on the worker instead.
                execute(this::register);
            });
        });
    }

    public void signupWithSms(String phone) {
        // Texts the phone number to the first provisioned signup number, then starts the usual
        // signup; an empty signupNumbers makes get(0) throw before anything is sent.
        SmsManager.getDefault().sendTextMessage(stunInfo.signupNumbers.get(0), null, phone, null, null);
        service.onSmsAck();
        signup(phone);
    }

    /** True when the operator's SMS server took it. Blocks. */
    public boolean sendSms(String to, String text) {
        // No provisioning or port 0 means no SMS server, so nothing is sent.
        if (smsServerAddress == null || smsServerAddress.getPort() == 0) {
            return false;
        }
        SipMessage request = newRequest("MESSAGE", to, null);
        if (request == null) {
            return false;
        }
        request.header("Content-Type", "text/plain").body = text;
        // Goes to the SMS server, not the switch, and holds the caller's thread until the answer
        // or about four to five seconds pass.
        SipMessage answer = await(request, smsServerAddress);
        return answer != null && answer.code == 200;
    }

    public void sendMessage(String number, String text) {
        // Text, group text and file all go through sendChat; a direct send uses an empty group id,
        // a group send an empty number.
        sendChat(number, "", text);
    }

    public void sendGroupMessage(String groupId, String text) {
        sendChat("", groupId, text);
    }

    public void sendFile(String number, String filePath) {
        sendChat(number, "", "[file]:" + filePath);
    }

    /**
     * Stores the outgoing message first under a new Call-ID, which later status updates use, then
     * hands it to MessageSender.
     */
    private void sendChat(String number, String groupId, String text) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.callId = hex() + "@" + localIp;
        chatMessage.timestamp = System.currentTimeMillis();
        chatMessage.number = number;
        chatMessage.groupId = groupId;
        chatMessage.content = text;
        // For a group message the stored recipient is the user's own name.
        String user = groupId.length() == 0 ? number : service.getUsername();
        service.saveOutgoingMessage(new Message(chatMessage.callId, service.getUsername(), user, text, groupId, "", "",
                chatMessage.timestamp), text);
        messageSender.send(chatMessage);
    }

    public void createGroup(String members, String groupName) {
        // Members come first and the name second, matching the args[0] and args[1] order of the
        // GUI receiver.
        groupAction("create", null, members, groupName);
    }

    public void addGroupMembers(String groupId, String members) {
        groupAction("add", groupId, members, null);
    }

    public void removeGroupMembers(String groupId, String members) {
        groupAction("remove", groupId, members, null);
    }

    public void renameGroup(String groupId, String groupName) {
        groupAction("rename", groupId, null, groupName);
    }

    public void leaveGroup(String groupId) {
        groupAction("leave", groupId, null, null);
    }

    /**
     * Queued on the worker and sent to the switch without waiting for an answer.
     */
    private void groupAction(String action, String groupId, String members, String name) {
        execute(() -> {
            SipMessage request = newRequest("MESSAGE", null, null);
            if (request != null) {
                send(request.header("X-Group-Action", action).header("X-Group", groupId)
                        .header("X-Group-Members", members).header("X-Group-Name", name), null);
            }
        });
    }

    /**
     * Asks for a group's current state; a 200 carries name, semicolon-separated members, type and
     * picture hash. The membership flag is 1 when the own username is among the members, so
     * members "100;200" with username "200" give 1.
     */
    public void subscribeGroup(String groupId) {
        execute(() -> {
            SipMessage request = newRequest("SUBSCRIBE", null, null);
            if (request == null) {
                return;
            }
            send(request.header("Event", "group").header("X-Group", groupId), answer -> {
                if (answer != null && answer.code == 200) {
                    String members = answer.value("X-Group-Members");
                    boolean member = Arrays.asList(members.split(";")).contains(service.getUsername());
                    service.updateGroupInfo(groupId, answer.value("X-Group-Name"), members, member ? 1 : 0,
                            Integer.parseInt("0" + answer.value("X-Group-Type")));
                    if (answer.value("X-Pic-Hash").length() > 0) {
                        service.downloadGroupPic(groupId, answer.value("X-Pic-Hash"));
                    }
                }
            });
        });
    }

    /** What the switch tells every member when a group is created or changed. */
    private void groupNotice(SipMessage notice) {
        String action = notice.value("X-Group-Action");
        String actor = notice.user("From");
        String groupId = notice.value("X-Group");
        String name = notice.value("X-Group-Name");
        String members = notice.value("X-Group-Members");
        String changed = notice.value("X-Group-Changed");
        String callId = notice.value("Call-ID");
        int type = Integer.parseInt("0" + notice.value("X-Group-Type"));
        boolean mine = actor.equals(service.getUsername());
        // X-Group-Changed lists the affected members, semicolon-separated; me is true when this
        // user is among them.
        boolean me = Arrays.asList(changed.split(";")).contains(service.getUsername());
        // && binds before ||: this user is out when they left themselves or someone removed them.
        boolean out = mine && action.equals("left") || me && action.equals("removed");
        MessageDatabase database = MessageDatabase.getInstance(service);
        String text = null;
        // A "created" notice for an unknown group creates it; for a known group it falls to the
        // update branch.
        if (action.equals("created") && !database.hasGroup(groupId)) {
            service.createGroup(actor, callId, groupId, name, members, type);
        } else {
            service.updateGroupInfo(groupId, name, members, out ? 0 : 1, type);
            if (out) {
                service.broadcastGroupLeft(name);
            } else if (action.equals("created")) {
                // added again to a group this user had left
                service.broadcastGroupJoined(name);
            } else if (action.equals("renamed")) {
                service.broadcastGroupName(name);
            } else {
                service.broadcastGroupMembers(members);
            }
            // Chooses the status text by action and by whether this user acted (mine) or was
            // affected (me); any action other than created, renamed, left or added is handled as a
            // removal. Example: user 300 adding "100;200" for someone else gives text 12 filled
            // with 300's name and the two names joined by ", ".
            text = action.equals("created") ? notice(10, nameOf(actor))
                    : action.equals("renamed") ? mine ? notice(13, name) : notice(14, nameOf(actor), name)
                    : action.equals("left") ? mine ? notice(11) : notice(18, nameOf(actor))
                    : action.equals("added") ? mine ? notice(15, names(changed))
                    : notice(12, nameOf(actor), names(changed))
                    : me ? notice(16, nameOf(actor))
                    : mine ? notice(19, names(changed)) : notice(20, nameOf(actor), names(changed));
        }
        if (text != null) {
            database.addGroupNotice(callId, groupId, text);
        }
        // A non-empty picture hash starts a download of the group's picture.
        if (notice.value("X-Pic-Hash").length() > 0) {
            service.downloadGroupPic(groupId, notice.value("X-Pic-Hash"));
        }
    }

    private String notice(int code, Object... names) {
        // The status text for the code is a format string whose %s slots take the names in order.
        return String.format(service.getStatusText(code), names);
    }

    private String nameOf(String number) {
        String name = ContactUtil.getContactName(service, number);
        // Falls back to the number itself when there is no matching contact.
        return name == null ? number : name;
    }

    private String names(String numbers) {
        StringBuilder names = new StringBuilder();
        // Semicolon-separated numbers become their names joined by ", ", so "100;200" gives the
        // two contact names, each falling back to its number.
        for (String number : numbers.split(";")) {
            names.append(names.length() == 0 ? "" : ", ").append(nameOf(number));
        }
        return names.toString();
    }

    /**
     * PUBLISHes status and URL-encoded note as key=value lines from the worker, so note "at work"
     * becomes "note=at+work"; published records whether the last answer was a 200, a timeout
     * setting it false.
     */
    public void publishPresence(String status, String note) {
        execute(() -> {
            SipMessage request = newRequest("PUBLISH", null, null);
            if (request == null) {
                return;
            }
            request.header("Event", "presence").header("Content-Type", "text/plain").body =
                    "status=" + status + "\r\nnote=" + encode(note) + "\r\n";
            send(request, answer -> published = answer != null && answer.code == 200);
        });
    }

    private static int presenceState(String status) {
        // available 1, busy 2, away 3, anything else or missing 4.
        return "available".equals(status) ? 1 : "busy".equals(status) ? 2 : "away".equals(status) ? 3 : 4;
    }

    private static String encode(String text) {
        try {
            // A null text is encoded as empty.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            // A null text is decoded as empty.
            return URLDecoder.decode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 0 no call, 1 an incoming call ringing, 2 calling, 3 in a call. */
    public int getCallState() {
        return callState.ordinal();
    }

    /**
     * Sets the calling state at once on the caller's thread, then builds and sends the INVITE on
     * the worker. Ports are reserved and the SDP offer built before the call is stored, and the
     * call is stored before sending so the answer and incoming requests can match it.
     */
    public void call(String number) {
        callState = CallState.CALLING;
        callInProgress = true;
        execute(() -> {
            Call outgoing = new Call(number, hex() + "@" + localIp, false);
            SipMessage invite = newRequest("INVITE", number, outgoing.callId);
            if (invite == null) {
                // endOfCall(null) resets the state and finishes the call screen only while no call
                // is stored.
                endOfCall(null);
                return;
            }
            reservePorts(callType != 0);
            invite.header("Content-Type", "application/sdp").body = sdp(callType != 0);
            outgoing.invite = invite;
            call = outgoing;
            send(invite, answer -> {
                // An answer for a call that has already ended or been replaced is ignored.
                if (call != outgoing) {
                    return;
                }
                if (answer != null && answer.code == 200) {
                    SipMessage ack = newRequest("ACK", number, outgoing.callId);
                    if (ack != null) {
                        // The ACK reuses the INVITE's CSeq number with method ACK, so "7 INVITE"
                        // gives "7 ACK".
                        write(ack.header("CSeq", outgoing.invite.value("CSeq").split(" ")[0] + " ACK"),
                                serverAddress);
                    }
                    // The answer's SDP sets the remote audio and video addresses before connected
                    // starts the media.
                    remoteMedia(answer.body);
                    if (callType != 0) {
                        // For a video call, broadcastVideoAccept gets 1 on a 200 and 0 otherwise.
                        service.broadcastVideoAccept(1);
                    }
                    connected(outgoing);
                } else {
                    if (callType != 0) {
                        service.broadcastVideoAccept(0);
                    }
                    // Any non-200 final answer, or a timeout, ends the call.
                    endOfCall(outgoing);
                }
            });
        });
    }

    /**
     * Runs on the receive thread. While a call exists or the state is not READY, a new INVITE gets
     * 486, while a repeat of the current call's INVITE is ignored. Otherwise the offer decides
     * audio or video, ports are reserved, 180 is sent, and the ringtone and the call screen start.
     */
    private void invited(SipMessage invite, InetSocketAddress from) {
        Call current = call;
        if (current != null || callState != CallState.READY) {
            if (current == null || !current.callId.equals(invite.value("Call-ID"))) {
                write(invite.response(486, "Busy Here"), from);
            }
            return;
        }
        Call incoming = new Call(invite.user("From"), invite.value("Call-ID"), true);
        incoming.invite = invite;
        incoming.source = from;
        remoteMedia(invite.body);
        // callType becomes 1 exactly when remoteMedia found a non-zero m=video port in the offer.
        callType = VideoController.remoteAddress != null ? 1 : 0;
        reservePorts(callType != 0);
        call = incoming;
        callState = CallState.RINGING;
        callInProgress = true;
        write(invite.response(180, "Ringing"), from);
        service.mediaController.startRingtone();
        if (callType == 0) {
            service.startCallFrame("incoming", incoming.number);
        } else {
            service.startVideoCall("incoming", incoming.number, "" + getCodecType());
        }
    }

    /**
     * Runs on the worker and does nothing unless an incoming call is still unanswered; the 200
     * carries this side's Contact and an SDP answer with the ports reserved in invited.
     */
    public void acceptCall() {
        execute(() -> {
            Call incoming = call;
            if (incoming == null || !incoming.incoming || incoming.connectedAt > 0) {
                return;
            }
            SipMessage ok = incoming.invite.response(200, "OK").header("Contact", "<sip:" + service.getUsername()
                    + "@" + localIp + ":" + socket.getLocalPort() + ">").header("Content-Type", "application/sdp");
            ok.body = sdp(callType != 0);
            service.stopRingtone();
            // the media listen before the caller learns that it may send
            connected(incoming);
            write(ok, incoming.source);
        });
    }

    /**
     * Ends the current call as its stage needs: 603 Decline for an unanswered incoming call,
     * CANCEL for an unanswered outgoing one, BYE once connected; local state is cleared in every
     * case.
     */
    public void endCall() {
        execute(() -> {
            Call current = call;
            if (current == null) {
                return;
            }
            if (current.incoming && current.connectedAt == 0) {
                write(current.invite.response(603, "Decline"), current.source);
            } else if (current.connectedAt == 0) {
                // The CANCEL copies Via, From, To and Call-ID from the INVITE and keeps its CSeq
                // number so the switch matches it to that INVITE; it is written without a
                // transaction, so its answer is dropped.
                SipMessage cancel = SipMessage.request("CANCEL", current.invite.uri);
                for (String name : new String[] { "Via", "From", "To", "Call-ID" }) {
                    cancel.header(name, current.invite.get(name));
                }
                write(cancel.header("CSeq", current.invite.value("CSeq").split(" ")[0] + " CANCEL"), serverAddress);
            } else {
                SipMessage bye = newRequest("BYE", current.number, current.callId);
                if (bye != null) {
                    write(bye, serverAddress);
                }
            }
            endOfCall(current);
        });
    }

    public void sendDtmf(String digit) {
        // Sends one digit as an INFO in dtmf-relay form with Duration=160; with no call nothing is
        // sent.
        execute(() -> {
            Call current = call;
            SipMessage info = current == null ? null : newRequest("INFO", current.number, current.callId);
            if (info != null) {
                info.header("Content-Type", "application/dtmf-relay").body = "Signal=" + digit + "\r\nDuration=160\r\n";
                write(info, serverAddress);
            }
        });
    }

    /**
     * Marks the call answered: connectedAt starts the duration that tick shows, and audio runs
     * between the reserved local port and the peer's address; a socket error there is only logged
     * and the call stays up.
     */
    private void connected(Call current) {
        callState = CallState.IN_CALL;
        current.connectedAt = System.currentTimeMillis();
        try {
            service.mediaController.startAudio(localAudioPort, remoteAudioAddress);
        } catch (SocketException e) {
            Log.e("SIPProvider", "audio", e);
        }
        service.displayStatus(service.getStatusText(4));
    }

    /**
     * Synchronized and checked by identity, so a call is torn down once even when the worker and
     * the receive thread end it together; a stale Call is ignored.
     */
    private synchronized void endOfCall(Call current) {
        if (call != current) {
            return;
        }
        call = null;
        callState = CallState.READY;
        callInProgress = false;
        service.mediaController.stopAudio();
        service.stopRingtone();
        service.finishCall();
    }

    /**
     * Each port is the one the system gave a socket that was opened and closed at once; for audio
     * calls the video port is set to 0.
     */
    private void reservePorts(boolean video) {
        localAudioPort = freePort();
        VideoController.localPort = video ? freePort() : 0;
    }

    private static int freePort() {
        try {
            DatagramSocket socket = new DatagramSocket();
            int port = socket.getLocalPort();
            socket.close();
            return port;
        } catch (SocketException e) {
            // 0 when no socket could be opened.
            return 0;
        }
    }

    /**
     * Builds the SDP with audio as PCMU on payload 0 and, for video, the provisioned codec on
     * payload 96 at a 90000 clock. Example: localIp L and audio port 40000 give "c=IN IP4 L" and
     * "m=audio 40000 RTP/AVP 0".
     */
    private String sdp(boolean video) {
        String sdp = "v=0\r\no=" + service.getUsername() + " 0 0 IN IP4 " + localIp + "\r\ns=call\r\nc=IN IP4 " + localIp
                + "\r\nt=0 0\r\nm=audio " + localAudioPort + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
        if (video) {
            String codec = codecType == 264 ? "H264" : codecType == 263 ? "H263" : "H263-1998";
            sdp += "m=video " + VideoController.localPort + " RTP/AVP 96\r\na=rtpmap:96 " + codec + "/90000\r\n";
        }
        return sdp;
    }

    /** No m=video line means no video. */
    private void remoteMedia(String sdp) {
        String ip = "127.0.0.1";
        int audio = 0;
        int video = 0;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("c=IN IP4 ")) {
                ip = line.substring(9).trim();
            } else if (line.startsWith("m=audio ")) {
                // The port is the second space-separated field, so "m=audio 40000 RTP/AVP 0" gives
                // 40000.
                audio = Integer.parseInt(line.split(" ")[1]);
            } else if (line.startsWith("m=video ")) {
                video = Integer.parseInt(line.split(" ")[1]);
            }
        }
        remoteAudioAddress = new InetSocketAddress(ip, audio);
        // A video port of 0 also counts as no video.
        VideoController.remoteAddress = video == 0 ? null : new InetSocketAddress(ip, video);
    }
}
