/*
 * One Robolectric test runs an incoming video call from start to finish. setUp marks a call as in
 * progress and resets LocalBroadcastManager's singleton so it can record each from_call value sent
 * to the dialler. It also registers two cameras and fake H.264 codecs: the encoder passes on an
 * eighth of each input and the decoder queues what it gets. The test accepts the ringing screen,
 * opens the call screen from the recorded intent, creates its surfaces and trades real UDP packets
 * with a loopback socket acting as the peer. It then works each control, hides and shows the
 * controls, delivers the peer's hang-up and checks that a destroyed screen leaves no hide-timer
 * thread.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import android.app.*;
import android.content.*;
import android.hardware.Camera;
import android.os.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;

import com.elvalio.itelmobiledialer.customview.*;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.controller.VideoController;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The from_call values of broadcasts the screens send to the dialler, in the order they were
	 * sent.
	 */
	private final List<String> sent = new ArrayList<>();
	/**
	 * Frames the fake decoder got; the test polls this queue to see that echoed RTP reached the
	 * player.
	 */
	private final LinkedBlockingQueue<byte[]> decoded = new LinkedBlockingQueue<>();

	@Before
	public void setUp() {
		SIPProvider.callState = CallState.IN_CALL;
		// With the cached instance cleared, getInstance builds a fresh manager, so receivers from
		// an earlier test are gone.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent.getStringExtra("from_call"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		// Facing 0 and 1 are Camera.CameraInfo's back and front constants, so the device has one
		// camera of each kind.
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		// The device's codecs: the encoder gives out an eighth of its input, the decoder keeps it.
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(120000, 120000, (in, out) -> {
			// Lowering the limit makes put copy only the first eighth; a 115200-byte NV21 frame
			// yields 14400 bytes.
			in.limit(in.position() + in.remaining() / 8);
			out.put(in);
		}));
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(120000, 16, (in, out) -> {
			byte[] frame = new byte[in.remaining()];
			in.get(frame);
			decoded.add(frame);
		}));
	}

	private static void surfaceCreated(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Iterates over a copy, so callbacks that register or remove callbacks during the loop do
		// not disturb it.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private static void touch(View view, float x, int... actions) {
		for (int action : actions) {
			long now = SystemClock.uptimeMillis();
			// DOWN is always at x=10 and later actions at x, so x−10 is the drag distance; x=10
			// makes a tap without movement.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 10 : x, 10, 0));
		}
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// One second of main-looper time lets delayed work started by the click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static long timerThreads() {
		// java.util.Timer names its threads "Timer-" plus a number, so this count shows whether a
		// screen left a timer running.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Accept, preview, encoder, the peer's frames reach the player, every control, the peer's hang-up. */
	@Test
	public void incomingVideoCall() throws Exception {
		long timers = timerThreads();
		DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// A socket bound and closed at once gives a free loopback port for the app's video
		// receiver; its address is kept for sending echoes there.
		DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		SocketAddress videoPort = probe.getLocalSocketAddress();
		VideoController.localPort = probe.getLocalPort();
		probe.close();
		VideoController.remoteAddress = (InetSocketAddress) peer.getLocalSocketAddress();

		Activity ringing = Robolectric.buildActivity(IncomingVideoCallAcitivity.class, new Intent()
				.putExtra("from_dialer", "incoming").putExtra("number", "5551234").putExtra("codec_type", "264")).setup().get();
		click(ringing, R.id.accept_button);
		// The call screen is started from the application context, so its intent is read from the
		// application's shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoCallFrameActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<VideoCallFrameActivity> controller = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup();
		VideoCallFrameActivity screen = controller.get();
		surfaceCreated(VideoCallFrameActivity.cameraPreview);
		surfaceCreated(screen.videoView);
		// CameraManager's static camera field is read directly to reach the shadow camera.
		Camera camera = ReflectionHelpers.getStaticField(CameraManager.class, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// A camera frame goes out as RTP (<= 1400 bytes a packet, marker on the last); sent back, it reaches the decoder.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		new Random(1).nextBytes(nv21);
		shadowOf(camera).invokePreviewCallback(nv21);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		peer.setSoTimeout(2000);
		do {
			peer.receive(packet);
			// 1412 is the 12-byte RTP header plus at most 1400 bytes of payload.
			assertTrue(packet.getLength() <= 1412);
			// The low 7 bits of RTP byte 1 hold the payload type; the top bit, 0x80, is the
			// marker.
			assertEquals(96, packet.getData()[1] & 0x7F);
			// Payloads without their 12-byte headers are joined to rebuild the encoded frame, and
			// each packet is echoed to the app's video port.
			frame.write(packet.getData(), 12, packet.getLength() - 12);
			peer.send(new DatagramPacket(packet.getData(), packet.getLength(), videoPort));
		} while ((packet.getData()[1] & 0x80) == 0);
		// 115200 / 8 = 14400, the encoder's eighth.
		assertEquals(nv21.length / 8, frame.size());
		assertArrayEquals(frame.toByteArray(), decoded.poll(2, TimeUnit.SECONDS));

		click(screen, R.id.speaker_button);
		click(screen, R.id.mute_button);
		click(screen, R.id.keypad_button);
		assertTrue(((MultiDirectionSlidingDrawer) screen.findViewById(R.id.dialpad_drawer)).isOpened());

		// On hold the camera's frames are not sent.
		click(screen, R.id.hold_button);
		shadowOf(camera).invokePreviewCallback(nv21);
		peer.setSoTimeout(300);
		// With no datagram within 300 ms, the frame taken while on hold was not sent.
		assertThrows(SocketTimeoutException.class, () -> peer.receive(packet));
		click(screen, R.id.hold_button);
		assertFalse(VideoCallFrameActivity.onHold);

		click(screen, R.id.cameraSwitchButton);
		// The switch must release the camera in use and open the back one.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isReleased());

		// A tap on the preview shrinks it, another enlarges it; a drag moves it.
		SurfaceView preview = VideoCallFrameActivity.cameraPreview;
		touch(preview, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("SMALL", screen.previewSize);
		touch(preview, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("MEDIUM", screen.previewSize);
		float x = preview.getX();
		touch(preview, 60, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		// Down at 10, then move and up at 60: the preview moves 50 px, within half a pixel.
		assertEquals(x + 50, preview.getX(), 0.5);

		// The controls hide (the 5 s timer's task), and a tap on the screen shows them.
		screen.hideTask.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// VISIBLE is 0, INVISIBLE 4 and GONE 8, so the OR is 4 only when neither layout is GONE
		// and at least one is INVISIBLE.
		assertEquals(View.INVISIBLE, screen.controlsLayout.getVisibility() | screen.durationLayout.getVisibility());
		for (int action = 0; action < 2; action++) {
			// Actions 0 and 1 are ACTION_DOWN and ACTION_UP, 50 ms apart: one tap at (100, 100).
			screen.onTouchEvent(MotionEvent.obtain(0, 50 * action, action, 100, 100, 0));
		}
		assertEquals(View.VISIBLE, screen.controlsLayout.getVisibility());
		// Taps on the shown controls restart the one hide timer.
		for (int action = 0; action < 6; action++) {
			// Three taps, at 1000, 2000 and 3000 ms, each with its up 50 ms after its down; action
			// 3, for example, is an ACTION_UP at 2050 ms.
			screen.onTouchEvent(MotionEvent.obtain(0, 1000 + 1000 * (action / 2) + 50 * (action % 2), action % 2, 100, 100, 0));
		}

		// The other side hangs up.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("call_finish", "Call End"));
		shadowOf(Looper.getMainLooper()).idle();
		// Every from_call value sent to the dialler during the call, in order.
		assertEquals("[accept, start_speaker, stop_speaker, start_mute]", sent.toString());
		assertTrue(screen.isFinishing());
		assertFalse(CameraManager.isCameraOpened());
		screen.videoController.close();

		// A closed screen keeps no hide timer, and a later call's end does not reach it.
		controller.pause().stop().destroy();
		// A second screen from the same intent, destroyed at once, must ignore a later Call End
		// broadcast and leave no timer thread.
		ActivityController<VideoCallFrameActivity> closed = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup();
		closed.pause().stop().destroy();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("call_finish", "Call End"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(closed.get().isFinishing());
		// Timer threads end on their own schedule, so the count gets up to two seconds to fall
		// back.
		for (int i = 0; i < 200 && timerThreads() > timers; i++) {
			Thread.sleep(10);
		}
		assertEquals(timers, timerThreads());
		peer.close();
	}
}
