/*
 * Robolectric tests drive the call screen through launch extras, clicks and local broadcasts in
 * the form the dialer service sends them, then check the views and the intents the screen sends
 * back. A receiver registered before each test records every sent intent as key=value from its
 * first extra, so the sent list follows the order of user actions. Each helper idles the main
 * looper for 200 ms after acting, so that posted work and broadcasts land before the assertions.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Application;
import android.bluetooth.*;
import android.content.*;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.media.MediaStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> sent = new ArrayList<>();
	private CallFrameGUIActivity screen;

	@Before
	public void setUp() {
		// Each test starts in CALLING; a state such as READY left over from another test would
		// close the screen at once, as incomingCall shows.
		SIPProvider.callState = CallState.CALLING;
		// The support library's singleton outlives a test.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the first extra is read, so each broadcast from the screen must carry
				// exactly one.
				String key = intent.getExtras().keySet().iterator().next();
				sent.add(key + "=" + intent.getStringExtra(key));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	private void start(String fromDialer, boolean fromDialogue) {
		screen = Robolectric.buildActivity(CallFrameGUIActivity.class, new Intent().putExtra("from_dialer", fromDialer)
				.putExtra("number", "5551234").putExtra("fromDialogue", fromDialogue)).setup().get();
	}

	private void click(int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
		}
		// Advances the main looper's clock by 200 ms, running tasks posted with delays up to that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private void fromService(String key, String value) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return screen.findViewById(id).getVisibility();
	}

	/**
	 * Looks the view up by resource name because the level labels are numbered, e.g. in_control_3.
	 */
	private int color(String label) {
		return ((TextView) screen.findViewById(screen.getResources().getIdentifier(label, "id",
				screen.getPackageName()))).getCurrentTextColor();
	}

	/** Every control reaches the call. */
	@Test
	public void outgoingCall() {
		// Grants the permission and gives the adapter a headset proxy with one connected device,
		// so the bluetooth button has a connected headset to use.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		// Clears tones recorded in earlier tests, so get(2) below is the third key pressed here.
		ShadowToneGenerator.reset();

		start("outgoing", false);
		assertEquals(View.VISIBLE, shown(R.id.endcall_button_space));
		assertEquals(View.INVISIBLE, shown(R.id.accept_decline_button_space));

		click(R.id.mute_button, R.id.speaker_button, R.id.sound_button, R.id.bluetooth_button);
		assertEquals("Bluetooth on", ShadowToast.getTextOfLatestToast());
		assertTrue(CallFrameGUIActivity.speakerOn);

		click(R.id.sound_control_button);
		assertEquals(View.VISIBLE, shown(R.id.sound_control_panel));
		((SeekBar) screen.findViewById(R.id.in_control)).setProgress(2);
		((SeekBar) screen.findViewById(R.id.out_control)).setProgress(4);
		// Progress 2 shows as level 3: the label in_control_3 turns green and the sent value is
		// in_control=3, while in_control_1 stays white. Likewise, out progress 4 gives
		// out_control_5.
		assertEquals(Color.GREEN, color("in_control_3"));
		assertEquals(Color.WHITE, color("in_control_1"));
		assertEquals(Color.GREEN, color("out_control_5"));
		click(R.id.close_button);
		assertEquals(View.GONE, shown(R.id.sound_control_panel));

		click(R.id.cp_five, R.id.cp_star, R.id.cp_hash);
		assertEquals("5*#", text(R.id.enternumber));
		// The third tone played is the one for the # key.
		assertEquals(11, ShadowToneGenerator.getPlayedTones().get(2).type());

		click(R.id.endcall_button);
		// The full sent list in order: one entry per control, the two levels, one send_dtmf per
		// keypad key, and reject when the outgoing call is ended.
		assertEquals("[from_call=start_mute, from_call=start_speaker, from_call=stop_sound, from_call=start_bluetooth, "
				+ "in_control=3, out_control=5, send_dtmf=5, send_dtmf=*, send_dtmf=#, from_call=reject]", sent.toString());
		assertTrue(screen.isFinishing());
	}

	/** Accept and decline until the call is up; fromDialogue accepts at once; a call over (READY) closes. */
	@Test
	public void incomingCall() {
		// With fromDialogue set, the only thing sent by the time the duration arrives is the
		// accept.
		start("incoming", true);
		assertEquals(View.VISIBLE, shown(R.id.accept_decline_button_space));
		assertEquals(View.INVISIBLE, shown(R.id.endcall_button_space));
		fromService("display_duration", "00:01");
		assertEquals(View.VISIBLE, shown(R.id.endcall_button_space));
		assertEquals(View.INVISIBLE, shown(R.id.accept_decline_button_space));
		assertEquals("[from_call=accept]", sent.toString());
		// With the call over, a new screen finishes during its own setup.
		SIPProvider.callState = CallState.READY;
		start("incoming", false);
		assertTrue(screen.isFinishing());
	}

	/** Every 10 s, the missing packets give the quality band. */
	@Test
	public void linkQuality() {
		start("outgoing", false);
		// Band i is the expected label when missing[i] packets go unseen; the fourth round
		// receives nothing at all.
		String[] bands = { "Good", "Medium", "Poor", "Network error" };
		int[] missing = { 100, 150, 250 };
		for (int band = 0; band < bands.length; band++) {
			MediaStats.reset();
			if (band < 3) {
				// Packets numbered 0 and missing+1 leave a gap of exactly missing, e.g. 150
				// between 0 and 151.
				MediaStats.packetReceived(0);
				MediaStats.packetReceived(missing[band] + 1);
			}
			// Ten duration ticks, 00:00 to 00:09, fill the 10 s window after which the band is
			// shown.
			for (int second = 0; second < 10; second++) {
				fromService("display_duration", "00:0" + second);
			}
			assertEquals(bands[band], text(R.id.link_quality));
			assertEquals(View.VISIBLE, shown(R.id.link_quality_image));
		}
	}
}
