package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.*;
import com.elvalio.itelmobiledialer.ims.*;
import com.elvalio.itelmobiledialer.media.MediaStats;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.signalling.*;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.*;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.*;

import java.io.File;
import java.net.*;
import java.util.List;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The jobs from one user's screens to the other user (a SipPeer) through the service and the switch stand-in. */
public class JoinJobsTest extends ServiceTestSupport {
    SipPeer peer;
    FileServer files;
    ITelMobileDialerGUI pad;
    RootActivity root;
    DatagramSocket rtp;

    @Before
    public void register() throws Exception {
        ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SIPProvider.callState = CallState.READY;
        // the microphone gives 20 ms of sound per read, as a device does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                android.os.SystemClock.sleep(20);
                return size;
            }
        });
        files = new FileServer();
        sw.set("file_transfer", "1");
        sw.set("file_url", files.baseUrl() + "/files");
        sw.set("picture_url", files.baseUrl() + "/pictures");
        settings("4711", "1001", "secret");
        root = openRoot();
        pad = (ITelMobileDialerGUI) openTab(root, "dialpad");
        startService();
        await(() -> sw.registered("1001"));
        peer = new SipPeer(sw.port(), "1002");
        rtp = udp();
    }

    @After
    public void stopFiles() {
        files.stop();
    }

    static DatagramSocket udp() throws SocketException {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(3000);
        return socket;
    }

    <T extends Activity> T screen(Class<T> type) throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    void dial(int button) {
        ((TextView) pad.findViewById(R.id.number_field)).setText("1002");
        click(pad, button);
    }

    /** The laid-out row of a list. */
    static View row(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        view.measure(1080 | 1 << 30, 1920 | 1 << 30);
        view.layout(0, 0, 1080, 1920);
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    static String rowText(Activity screen, int list, int position, int id) {
        return ((TextView) row(screen, list, position).findViewById(id)).getText().toString();
    }

    SendMessageActivity chat() throws Exception {
        peer.register("other");
        dial(R.id.chat_button);
        return screen(SendMessageActivity.class);
    }

    void send(SendMessageActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.message_out)).setText(text);
        click(chat, R.id.button_send);
    }

    /** An incoming call from the peer, answered on its screen. */
    CallFrameGUIActivity answeredCall(String callId) throws Exception {
        peer.register("other");
        peer.send("INVITE", "1001", callId, SipPeer.sdp(rtp.getLocalPort(), 0), "Content-Type: application/sdp");
        CallFrameGUIActivity call = screen(CallFrameGUIActivity.class);
        assertEquals("Incoming call", text(call, R.id.statustview));
        click(call, R.id.accept_button);
        peer.await("200");
        return call;
    }

    /** J4: dial pad → INVITE; ringing, answer, sound both ways, speaker and DTMF reach the call; end sends BYE. */
    @Test
    public void outgoingAudioCall() throws Exception {
        peer.register("other");
        dial(R.id.call_button);
        peer.await("INVITE");
        int appAudio = peer.port("audio");
        CallFrameGUIActivity call = screen(CallFrameGUIActivity.class);
        assertEquals("Calling", text(call, R.id.statustview));
        peer.reply(180, "");
        await(() -> text(call, R.id.statustview).equals("Calling…"));
        peer.reply(200, SipPeer.sdp(rtp.getLocalPort(), 0));
        peer.await("ACK");
        await(() -> text(call, R.id.statustview).equals("Connected") && text(call, R.id.timertview).startsWith("00:0"));
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        rtp.receive(packet);
        assertEquals(172 + ":" + appAudio, packet.getLength() + ":" + packet.getPort());
        click(call, R.id.speaker_button);
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        click(call, R.id.cp_five);
        assertTrue(peer.await("INFO").contains("Signal=5"));
        click(call, R.id.endcall_button);
        peer.await("BYE");
        assertTrue(call.isFinishing());
        assertEquals(CallState.READY, SIPProvider.callState);
    }

    /** J5: the peer's INVITE rings the call screen; accept connects, its BYE closes it; decline answers 603. */
    @Test
    public void incomingAudioCall() throws Exception {
        CallFrameGUIActivity call = answeredCall("in-1");
        await(() -> call.findViewById(R.id.endcall_button_space).getVisibility() == View.VISIBLE);
        peer.send("BYE", "1001", "in-1", "");
        peer.await("200");
        await(call::isFinishing);
        peer.send("INVITE", "1001", "in-2", SipPeer.sdp(rtp.getLocalPort(), 0), "Content-Type: application/sdp");
        click(screen(CallFrameGUIActivity.class), R.id.decline_button);
        peer.await("603");
    }

    /** J8: the peer's RTP with 150 of 151 packets missing shows a medium link over the quality window. */
    @Test
    public void linkQualityFromReceivedPackets() throws Exception {
        CallFrameGUIActivity call = answeredCall("q-1");
        InetSocketAddress appAudio = new InetSocketAddress(InetAddress.getLoopbackAddress(), peer.port("audio"));
        for (int sequence : new int[] { 0, 151 }) {
            byte[] packet = new byte[172];
            packet[0] = (byte) 0x80;
            packet[3] = (byte) sequence;
            rtp.send(new DatagramPacket(packet, packet.length, appAudio));
        }
        await(() -> MediaStats.getReceivedPacketCount() == 2);
        for (int second = 0; second < 10; second++) {
            // the quality window's ticks, which the call gives once a second
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("display_duration", "00:01"));
        }
        await(() -> text(call, R.id.link_quality).equals("Medium"));
        click(call, R.id.endcall_button);
        peer.await("BYE");
    }

    /** J7: the dial pad's video call; the answer opens the video screen; the camera's frames reach the peer. */
    @Test
    public void outgoingVideoCall() throws Exception {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(120000, 120000, (in, out) -> out.put(in)));
        DatagramSocket video = udp();
        peer.register("other");
        dial(R.id.video_call_button);
        peer.await("INVITE");
        assertTrue(peer.port("video") > 0);
        OutgoingVideoCallerAcitivity calling = screen(OutgoingVideoCallerAcitivity.class);
        peer.reply(200, SipPeer.sdp(rtp.getLocalPort(), video.getLocalPort()));
        VideoCallFrameActivity screen = screen(VideoCallFrameActivity.class);
        assertTrue(calling.isFinishing());
        for (SurfaceView view : new SurfaceView[] { VideoCallFrameActivity.cameraPreview,
                (SurfaceView) screen.findViewById(R.id.videoPlayer) }) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        Camera camera = ReflectionHelpers.getStaticField(com.elvalio.itelmobiledialer.customview.CameraManager.class, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        video.receive(packet);
        assertEquals(96, packet.getData()[1] & 0x7F);
        click(screen, R.id.endcall_button);
        peer.await("BYE");
        assertTrue(screen.isFinishing());
    }

    /** J9: a chat from the dial pad; a text to an offline user fails, is resent when the user is online and
     * delivered; the user's answer shows in the open chat, read. */
    @Test
    public void oneToOneChat() throws Exception {
        dial(R.id.chat_button);
        SendMessageActivity chat = screen(SendMessageActivity.class);
        send(chat, "hello");
        await(() -> rowText(chat, R.id.message_list, 0, R.id.message_info).endsWith("Not delivered"));
        peer.register("other");
        assertEquals("hello", peer.await("MESSAGE"));
        peer.reply(200, "");
        await(() -> rowText(chat, R.id.message_list, 0, R.id.message_info).endsWith("Delivered"));
        peer.send("MESSAGE", "1001", "m-2", "hi back");
        await(() -> rowText(chat, R.id.message_list, 1, R.id.message_text).equals("hi back"));
        assertEquals(0, MessageDatabase.getInstance(app).getUnreadCount("1002"));
    }

    /** J10: a chat becomes a group on the switch; its messages and the peer's renaming reach both sides. */
    @Test
    public void groupChat() throws Exception {
        SendMessageActivity chat = chat();
        click(chat, R.id.textViewAddPeople);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectednumbers", new ArrayList<>(List.of("1003"))).putExtra("groupname", "Team"));
        SendMessageActivity group = screen(SendMessageActivity.class);
        peer.await("MESSAGE");
        assertEquals("created", peer.header("X-Group-Action"));
        await(() -> SendMessageActivity.groupId != null);
        send(group, "hi all");
        assertEquals("hi all", peer.await("MESSAGE"));
        peer.send("MESSAGE", "", "r-1", "", "X-Group-Action: rename", "X-Group: " + SendMessageActivity.groupId,
                "X-Group-Name: Friends");
        await(() -> text(group, R.id.name).equals("Friends"));
    }

    /** J11: a chosen file goes up to the file server and as its URL to the peer; the peer's file comes down. */
    @Test
    public void fileTransfer() throws Exception {
        SendMessageActivity chat = chat();
        File doc = new File(app.getFilesDir(), "notes.txt");
        Files.write(doc.toPath(), "file body".getBytes());
        click(chat, R.id.button_filetransfer);
        click(chat, R.id.ft_file);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(doc)));
        String url = peer.await("MESSAGE").substring(7);
        assertEquals("file body", new String(files.file(new URL(url).getPath())));
        peer.reply(200, "");
        peer.send("MESSAGE", "1001", "f-2", "[file]:" + url);
        await(() -> rowText(chat, R.id.message_list, 1, R.id.message_info).endsWith("File received"));
    }

    /** J12: an arrived message's long press copies it. */
    @Test
    public void messageOptions() throws Exception {
        SendMessageActivity chat = chat();
        peer.send("MESSAGE", "1001", "o-1", "copy me");
        await(() -> ((ListView) chat.findViewById(R.id.message_list)).getCount() == 1);
        row(chat, R.id.message_list, 0).findViewById(R.id.message_bubble).performLongClick();
        ((ImsOptionsPopup) shadowOf(app).getLatestPopupWindow()).copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** J13: a message from the peer is a history row with its text and unread count. */
    @Test
    public void chatHistory() throws Exception {
        peer.register("other");
        peer.send("MESSAGE", "1001", "h-1", "see history");
        Activity chats = openTab(root, "chats");
        await(() -> rowText(chats, R.id.history_list, 0, R.id.pcl_duration).equals("see history"));
        assertEquals("1", rowText(chats, R.id.history_list, 0, R.id.notification));
    }

    /** J14: the peer's published state and note show in the people picker. */
    @Test
    public void peoplePicker() throws Exception {
        peer.register("other");
        peer.send("PUBLISH", "1002", "p-2", "status=busy\r\nnote=at+work\r\n");
        await(() -> MessageDatabase.getInstance(app).getStatus("1002") == 2);
        Activity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
        await(() -> rowText(picker, R.id.people_list, 0, R.id.status).equals("at work"));
    }

    /** J15: choosing busy publishes it; the peer is told. */
    @Test
    public void presenceStatus() throws Exception {
        peer.register("other");
        click(openTab(root, "chats"), R.id.ims_status_busy_chek);
        while (!peer.await("NOTIFY").contains("status=busy")) {
            // the states published before
        }
    }

    /** J16: a new picture hash at registration downloads the own picture from the picture server. */
    @Test
    public void profilePictureHash() throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(files.baseUrl() + "/pictures/1001.jpg").openConnection();
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        put.getOutputStream().write("JPEG".getBytes());
        assertEquals(200, put.getResponseCode());
        sw.setPictureHash("1001", "h1");
        stopService();
        startService();
        File picture = ContactImageLoader.getProfileImageFile(app, null);
        await(() -> picture.length() == 4);
    }

    /** J17: a contact who is a subscriber online gets the free-call mark in the phone book. */
    @Test
    public void contactsMarkSubscribers() throws Exception {
        ContactsProviderStub.install().addContact("Bob", false, "1002");
        peer.register("other");
        await(() -> MessageDatabase.getInstance(app).getStatus("1002") == 1);
        Activity book = openTab(root, "contacts");
        await(() -> ((ListView) book.findViewById(android.R.id.list)).getCount() == 1);
        ImageView mark = (ImageView) row(book, android.R.id.list, 0).findViewById(R.id.callfree);
        assertEquals(R.drawable.ic_phonebook_inaani, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** J18: a contact's number, then the call option: the service calls the peer. */
    @Test
    public void contactDetailsCall() throws Exception {
        long bob = ContactsProviderStub.install().addContact("Bob", false, "1002");
        peer.register("other");
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
                new Intent().putExtra("name", "Bob").putExtra("_id", bob).putExtra("lookup", "key" + bob)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) details.findViewById(R.id.phoneno)).getChildAt(0).performClick();
        click(details, R.id.call_button);
        peer.await("INVITE");
    }
}
