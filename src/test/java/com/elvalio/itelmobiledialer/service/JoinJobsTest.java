/*
 * Runs whole user journeys. Either a screen action goes through the service and the switch to a
 * SipPeer registered as 1002, or the peer's request comes back into a screen. register gives each
 * test a fresh message database, a FileServer for uploads and pictures, the root activity with a
 * registered dial pad, the peer, and a UDP socket whose port the peer offers in its SDP. Most
 * tests register the peer first, act on a screen, and then wait with peer.await for the SIP method
 * they expect. Lists are read with row and rowText, which lay out a ListView before reading a
 * child.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.hardware.Camera;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.*;
import com.elvalio.itelmobiledialer.ims.*;
import com.elvalio.itelmobiledialer.signalling.*;
import com.elvalio.itelmobiledialer.video.*;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.*;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Jobs from the screens through the service and the switch stand-in to the other user (a SipPeer). */
public class JoinJobsTest extends ServiceTestSupport {
    /**
     * The other user, number 1002, which every dial from the pad goes to.
     */
    SipPeer peer;
    FileServer files;
    ITelMobileDialerGUI pad;
    RootActivity root;
    /**
     * Its port goes into the SDP the peer sends, so the app's audio and RTP are exchanged with
     * this socket.
     */
    DatagramSocket rtp;

    @Before
    public void register() throws Exception {
        // Cleared so that the database is opened fresh for each test.
        ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
        SendMessageActivity.resumed = false;
        files = new FileServer();
        // Turns file transfer on and builds the file and picture URLs from the FileServer's base
        // URL, so uploads, downloads and the profile picture stay on loopback.
        sw.set("file_transfer", "1");
        sw.set("file_url", files.baseUrl() + "/files");
        sw.set("picture_url", files.baseUrl() + "/pictures");
        root = openRoot();
        pad = registeredPad(root);
        peer = new SipPeer(sw.port(), "1002");
        rtp = udp();
    }

    @After
    public void stopFiles() {
        files.stop();
    }

    static DatagramSocket udp() throws SocketException {
        // Binds an ephemeral loopback port. The 3 s timeout makes a missing packet fail the test
        // instead of hanging it.
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(3000);
        return socket;
    }

    void dial(int button) {
        // Dials 1002, the peer, with the given pad button: call, video or chat.
        dial(pad, "1002", button);
    }

    static View row(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        // 1 << 30 is MeasureSpec.EXACTLY, so the list is measured and laid out at exactly 1080 ×
        // 1920 and creates its row views before they are read.
        view.measure(1080 | 1 << 30, 1920 | 1 << 30);
        view.layout(0, 0, 1080, 1920);
        // Converts the adapter position into a child index. A position outside the laid-out rows
        // gives null.
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    static String rowText(Activity screen, int list, int position, int id) {
        View row = row(screen, list, position);
        // A missing row reads as "", so waits on rowText keep polling until the row exists.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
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

    /** Dial pad → INVITE, ringing, answer, sound, DTMF; ending sends BYE. */
    @Test
    public void outgoingAudioCall() throws Exception {
        peer.register("other");
        dial(R.id.call_button);
        peer.await("INVITE");
        // The port the peer reports for the app's audio. The RTP received later must come from it.
        int appAudio = peer.port("audio");
        CallFrameGUIActivity call = screen(CallFrameGUIActivity.class);
        assertEquals("Calling", text(call, R.id.statustview));
        // The 180 reply changes the status from "Calling" to "Calling…". The 200 reply carries an
        // SDP that points the audio at rtp, and the app's ACK follows.
        peer.reply(180, "");
        await(() -> text(call, R.id.statustview).equals("Calling…"));
        peer.reply(200, SipPeer.sdp(rtp.getLocalPort(), 0));
        peer.await("ACK");
        await(() -> text(call, R.id.statustview).equals("Connected") && !text(call, R.id.timertview).isEmpty());
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        rtp.receive(packet);
        assertEquals(appAudio, packet.getPort());
        // Digit 5 on the call pad goes out as a SIP INFO that contains Signal=5.
        click(call, R.id.cp_five);
        assertTrue(peer.await("INFO").contains("Signal=5"));
        click(call, R.id.endcall_button);
        peer.await("BYE");
        assertTrue(call.isFinishing());
    }

    /** The peer's INVITE rings; accept connects, its BYE closes; decline sends 603. */
    @Test
    public void incomingAudioCall() throws Exception {
        peer.register("other");
        // Call id "in-1". The peer's later BYE reuses it, so the BYE ends this call.
        peer.send("INVITE", "1001", "in-1", SipPeer.sdp(rtp.getLocalPort(), 0), "Content-Type: application/sdp");
        CallFrameGUIActivity call = screen(CallFrameGUIActivity.class);
        click(call, R.id.accept_button);
        peer.await("200");
        peer.send("BYE", "1001", "in-1", "");
        peer.await("200");
        await(call::isFinishing);
        // A second call with its own id is declined, and the app answers it with 603.
        peer.send("INVITE", "1001", "in-2", SipPeer.sdp(rtp.getLocalPort(), 0), "Content-Type: application/sdp");
        click(screen(CallFrameGUIActivity.class), R.id.decline_button);
        peer.await("603");
    }

    /** An incoming call from the peer, answered on its screen. */
    CallFrameGUIActivity answeredCall(String callId) throws Exception {
        peer.register("other");
        peer.send("INVITE", "1001", callId, SipPeer.sdp(rtp.getLocalPort(), 0), "Content-Type: application/sdp");
        CallFrameGUIActivity call = screen(CallFrameGUIActivity.class);
        click(call, R.id.accept_button);
        peer.await("200");
        return call;
    }

    /** RTP from the peer, with a sequence gap, gives the quality band on the call screen. */
    @Test
    public void linkQualityFromReceivedPackets() throws Exception {
        CallFrameGUIActivity call = answeredCall("q-1");
        InetSocketAddress appAudio = new InetSocketAddress(InetAddress.getLoopbackAddress(), peer.port("audio"));
        // Sequence 0 followed by 151 leaves 150 numbers missing between two received packets. A
        // first byte of 0x80 marks RTP version 2, and 172 bytes is a 12-byte header plus 160
        // payload bytes.
        for (int sequence : new int[] { 0, 151 }) {
            byte[] packet = new byte[172];
            packet[0] = (byte) 0x80;
            packet[3] = (byte) sequence;
            rtp.send(new DatagramPacket(packet, packet.length, appAudio));
        }
        await(() -> com.elvalio.itelmobiledialer.media.MediaStats.getReceivedPacketCount() == 2);
        // The label is checked only after ten display_duration broadcasts have reached the call
        // screen.
        for (int second = 0; second < 10; second++) {
            android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("display_duration", "00:01"));
        }
        await(() -> text(call, R.id.link_quality).equals("Medium"));
        click(call, R.id.endcall_button);
        peer.await("BYE");
    }

    /** A message from the peer becomes a history row with its unread badge. */
    @Test
    public void chatHistory() throws Exception {
        peer.register("other");
        peer.send("MESSAGE", "1001", "h-1", "see history");
        Activity chats = openTab(root, "chats");
        // The history row shows the message text in its pcl_duration view, with an unread count of
        // 1.
        await(() -> rowText(chats, R.id.history_list, 0, R.id.pcl_duration).equals("see history"));
        assertEquals("1", rowText(chats, R.id.history_list, 0, R.id.notification));
    }

    /** A contact who is registered on the switch is marked as a free call. */
    @Test
    public void contactsMarkSubscribers() throws Exception {
        ContactsProviderStub.install().addContact("Bob", false, "1002");
        peer.register("other");
        // The wait for status 1 on 1002 comes before the tab is opened, so the row is built after
        // that status is stored.
        await(() -> MessageDatabase.getInstance(app).getStatus("1002") == 1);
        Activity book = openTab(root, "contacts");
        await(() -> ((ListView) book.findViewById(android.R.id.list)).getCount() == 1);
        ImageView mark = (ImageView) row(book, android.R.id.list, 0).findViewById(R.id.callfree);
        assertEquals(R.drawable.ic_phonebook_inaani, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** Choosing a contact's number and call reaches the peer as an INVITE. */
    @Test
    public void contactDetailsCall() throws Exception {
        long bob = ContactsProviderStub.install().addContact("Bob", false, "1002");
        peer.register("other");
        // Built directly with the contact's name, id and lookup key instead of through the phone
        // book. Idling the looper fills its number list.
        com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity details = Robolectric.buildActivity(
                com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity.class,
                new Intent().putExtra("name", "Bob").putExtra("_id", bob).putExtra("lookup", "key" + bob)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ListView) details.findViewById(R.id.phoneno)).getChildAt(0).performClick();
        click(details, R.id.call_button);
        peer.await("INVITE");
    }

    /** Video call from the dial pad; the answer opens the video screen; frames reach the peer. */
    @Test
    public void outgoingVideoCall() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The fake encoder copies its input to its output, so each preview frame produces data to
        // send.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(120000, 120000, (in, out) -> out.put(in)));
        DatagramSocket video = udp();
        peer.register("other");
        dial(R.id.video_call_button);
        peer.await("INVITE");
        screen(OutgoingVideoCallerAcitivity.class);
        peer.reply(200, SipPeer.sdp(rtp.getLocalPort(), video.getLocalPort()));
        VideoCallFrameActivity screen = screen(VideoCallFrameActivity.class);
        // Both surfaces are created by hand. The callbacks are iterated over a copy so that a
        // callback that adds or removes callbacks does not disturb the loop.
        for (View view : new View[] { VideoCallFrameActivity.cameraPreview, screen.findViewById(R.id.videoPlayer) }) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        Camera camera = ReflectionHelpers.getStaticField(CameraManager.class, "camera");
        // 320 × 240 × 3 / 2 = 115200 bytes, one frame at 12 bits per pixel.
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        video.receive(packet);
        // The low 7 bits of byte 1 are the RTP payload type, 96 here. The top bit, the marker, is
        // masked off.
        assertEquals(96, packet.getData()[1] & 0x7F);
        click(screen, R.id.endcall_button);
        peer.await("BYE");
        assertTrue(screen.isFinishing());
    }

    /** A text to an offline user fails, is resent once the user is online; the answer shows, read, copied. */
    @Test
    public void oneToOneChat() throws Exception {
        // With IM off, the chat button shows a toast and starts nothing.
        service.get().stunInfo.IM = false;
        dial(R.id.chat_button);
        assertEquals(app.getString(R.string.im_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        service.get().stunInfo.IM = true;
        dial(R.id.chat_button);
        SendMessageActivity chat = screen(SendMessageActivity.class);
        // The peer is not registered yet, so the message is marked Not delivered. After the peer
        // registers, it receives the same text, and its 200 turns the row to Delivered.
        send(chat, "hello");
        await(() -> rowText(chat, R.id.message_list, 0, R.id.message_info).endsWith("Not delivered"));
        peer.register("other");
        assertEquals("hello", peer.await("MESSAGE"));
        peer.reply(200, "");
        await(() -> rowText(chat, R.id.message_list, 0, R.id.message_info).endsWith("Delivered"));
        peer.send("MESSAGE", "1001", "m-2", "hi back");
        await(() -> rowText(chat, R.id.message_list, 1, R.id.message_text).equals("hi back"));
        // The open chat counts the incoming message as read.
        assertEquals(0, MessageDatabase.getInstance(app).getUnreadCount("1002"));
        row(chat, R.id.message_list, 1).findViewById(R.id.message_bubble).performLongClick();
        ((ImsOptionsPopup) shadowOf(app).getLatestPopupWindow()).copyButton.performClick();
        assertEquals("hi back", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
    }

    /** A chat becomes a group on the switch; messages and the peer's renaming reach both sides. */
    @Test
    public void groupChat() throws Exception {
        SendMessageActivity chat = chat();
        click(chat, R.id.textViewAddPeople);
        // The picker's result adds 1003 and names the group Team. The new group screen then shows
        // 3 participants.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectednumbers", new ArrayList<>(List.of("1003"))).putExtra("groupname", "Team"));
        SendMessageActivity group = screen(SendMessageActivity.class);
        peer.await("MESSAGE");
        assertEquals("created", peer.header("X-Group-Action"));
        await(() -> SendMessageActivity.groupId != null);
        assertEquals("3 participants", text(group, R.id.number));
        click(group, R.id.textViewRemovePeople);
        // The remove picker receives the members 1003 and 1002, in that order.
        assertEquals(List.of("1003", "1002"), Arrays.asList(shadowOf(group).getNextStartedActivityForResult().intent
                .getStringArrayExtra("members")));
        send(group, "hi all");
        assertEquals("hi all", peer.await("MESSAGE"));
        // A MESSAGE with X-Group-Action rename and the group's id renames the group on the open
        // screen.
        peer.send("MESSAGE", "", "r-1", "", "X-Group-Action: rename", "X-Group: " + SendMessageActivity.groupId,
                "X-Group-Name: Friends");
        await(() -> text(group, R.id.name).equals("Friends"));
    }

    /** A file goes up to the file server and as its URL to the peer; the peer's comes down. */
    @Test
    public void fileTransfer() throws Exception {
        SendMessageActivity chat = chat();
        File doc = new File(app.getFilesDir(), "notes.txt");
        Files.write(doc.toPath(), "file body".getBytes());
        click(chat, R.id.button_filetransfer);
        click(chat, R.id.ft_file);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(doc)));
        // substring(7) drops the 7-character "[file]:" prefix, the same prefix the peer uses to
        // send a file back. The URL's path then finds the upload on the FileServer.
        String url = peer.await("MESSAGE").substring(7);
        assertEquals("file body", new String(files.file(new URL(url).getPath())));
        peer.reply(200, "");
        peer.send("MESSAGE", "1001", "f-2", "[file]:" + url);
        await(() -> rowText(chat, R.id.message_list, 1, R.id.message_info).endsWith("File received"));
    }

    /** Busy is published and the peer told; the peer's state and note show in the people picker. */
    @Test
    public void presenceStatus() throws Exception {
        peer.register("other");
        click(openTab(root, "chats"), R.id.ims_status_busy_chek);
        // Earlier NOTIFYs carry the states published before busy, so they are read and skipped
        // until busy arrives.
        while (!peer.await("NOTIFY").contains("status=busy")) {
            // the states published before
        }
        // The note is form-encoded, so "at+work" shows as "at work" in the picker.
        peer.send("PUBLISH", "1002", "p-2", "status=busy\r\nnote=at+work\r\n");
        await(() -> MessageDatabase.getInstance(app).getStatus("1002") == 2);
        Activity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
        await(() -> rowText(picker, R.id.people_list, 0, R.id.status).equals("at work"));
    }

    /** A new picture hash at registration downloads the own picture. */
    @Test
    public void profilePictureHash() throws Exception {
        // Uploads the 4-byte body "JPEG" as 1001's picture before the new hash is set.
        HttpURLConnection put = (HttpURLConnection) new URL(files.baseUrl() + "/pictures/1001.jpg").openConnection();
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        put.getOutputStream().write("JPEG".getBytes());
        put.getResponseCode();
        sw.setPictureHash("1001", "h1");
        // Restarting the service makes it register again and see the new hash. The wait then
        // checks that the downloaded file holds those 4 bytes.
        stopService();
        startService();
        File picture = ContactImageLoader.getProfileImageFile(app, null);
        await(() -> SIPProvider.published && picture.length() == 4);
    }
}
