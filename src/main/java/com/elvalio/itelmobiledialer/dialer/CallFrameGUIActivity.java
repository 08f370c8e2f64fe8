/*
 * Runs the on-screen part of one incoming or outgoing call and talks to the dialer only through
 * local broadcasts. onCreate builds the screen from intent extras, registers
 * DialerBroadcastReceiver for the dialer's messages, and takes wake, Wi‑Fi and proximity resources
 * that onDestroy gives back. Buttons, keys and the listener classes built with this activity go
 * through sendToDialer, whose single "from_call" or "send_dtmf" extra names the action. The static
 * helpers let those listener classes change this activity's fields and views.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaControl;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.media.MediaStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityUtils;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements SensorEventListener {
	/**
	 * Static so other classes can read whether the speaker is on; onCreate resets it to false and
	 * setSpeaker keeps it in step with each start or stop message.
	 */
	public static volatile boolean speakerOn = false;
	private LinearLayout muteButtonBack, bluetoothButtonBack, speakerButtonBack, soundButtonBack;
	private ToggleButton muteButton, speakerButton, soundButton;
	ToggleButton bluetoothButton;
	private TextView numberText, nameText, enterNumberText;
	TextView statusText, timerText;
	TextView linkQualityText;
	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;
	private int gainLevel = 1;
	ImageView linkQualityImage, handleImage;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	private WifiManager.WifiLock wifiLock;
	private ImageView contactImage, soundControlButton;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private Handler handler;
	DtmfPlayer dtmfPlayer;
	int inControlLevel, outControlLevel;
	LinearLayout qualityBar;
	private final boolean isInitialized = false;
	private int previousVolumeStream;
	BluetoothAdapter bluetoothAdapter = null;
	boolean bluetoothEnablePending = false;
	private BluetoothProfile.ServiceListener serviceListener;

	private ViewGroup soundControlPanel;
	private SeekBar inControlSeekBar, outControlSeekBar;

	int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	BluetoothHeadset bluetoothHeadset;
	PowerManager.WakeLock wakeLock;
	private BluetoothDevice bluetoothDevice = null;

	private boolean soundControlOpen = false;

	/**
	 * Resource name of the input level label now shown in green, resolved at runtime through
	 * getIdentifier; it starts at level 1 and highlightControlLabel replaces it.
	 */
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";
	int delayCounter = 0;
	private final int maxVolumeLevel = 5;

	/**
	 * Created with the field so it exists before onCreate registers it and onDestroy unregisters
	 * it.
	 */
	private BroadcastReceiver broadcastReceiver = new DialerBroadcastReceiver(this);

	/**
	 * Restores the default color of the label last highlighted for the given seek bar.
	 */
	static void clearControlLabel(CallFrameGUIActivity activity, SeekBar seekBar) {
		// The seek bar's id picks which remembered label to reset; any bar other than in_control
		// is treated as the output bar.
		String labelId;
		if (seekBar.getId() == R.id.in_control) {
			labelId = activity.inControlId;
		} else {
			labelId = activity.outControlId;
		}
		if (labelId != null) {
			((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id",
					activity.getPackageName()))).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Highlights the label of the given level and remembers it for the seek bar.
	 */
	static void highlightControlLabel(CallFrameGUIActivity activity, SeekBar seekBar, int level) {
		// The label name is built from the level: level 3 on the input bar gives "in_control_3". A
		// view with that id name must exist in the layout, otherwise findViewById returns null and
		// the setTextColor call fails.
		String labelId;
		if (seekBar.getId() == R.id.in_control) {
			labelId = "in_control_" + level;
			activity.inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			activity.outControlId = labelId;
		}
		((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id",
				activity.getPackageName()))).setTextColor(Color.GREEN);
	}

	/**
	 * Returns the new value, always 0, after clearing the counter.
	 */
	static int resetDelayCounter(CallFrameGUIActivity activity) {
		activity.delayCounter = 0;
		return 0;
	}

	/**
	 * Returns true after setting the flag; onResume reads and clears it.
	 */
	static boolean markBluetoothEnablePending(CallFrameGUIActivity activity) {
		activity.bluetoothEnablePending = true;
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static and per-call state is reset first, so values left by an earlier call screen do
		// not carry into this one.
		speakerOn = false;
		delayCounter = 0;
		MediaState.packetCount = 0;
		MediaControl.frameCount = 0;
		// Saved before any setVolumeControlStream call so onDestroy can restore the stream that
		// was active before the call screen.
		previousVolumeStream = getVolumeControlStream();

		setContentView(R.layout.callframe);

		{
			handler = new Handler();
			qualityBar = (LinearLayout) findViewById(R.id.quality_bar);

			// The bar keeps its space in the layout.
			qualityBar.setVisibility(View.INVISIBLE);
			linkQualityText = (TextView) findViewById(R.id.link_quality);
			linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);

			soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
			soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
			dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
			handleImage = (ImageView) findViewById(R.id.handle);

			dialpadDrawer.setOnDrawerOpenListener(new DialpadDrawerOpenListener(this));
			dialpadDrawer.setOnDrawerCloseListener(new DialpadDrawerCloseListener(this));

			endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
			acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
			statusText = (TextView) findViewById(R.id.statustview);
			timerText = (TextView) findViewById(R.id.timertview);
			numberText = (TextView) findViewById(R.id.numtview);
			nameText = (TextView) findViewById(R.id.nametview);
			enterNumberText = (TextView) findViewById(R.id.enternumber);
			contactImage = (ImageView) findViewById(R.id.contact_image);

			muteButton = (ToggleButton) findViewById(R.id.mute_button);
			muteButton.setOnCheckedChangeListener(new MuteCheckedChangeListener(this));
			bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
			bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedChangeListener(this));

			speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
			speakerButton.setOnCheckedChangeListener(new SpeakerCheckedChangeListener(this));

			soundButton = (ToggleButton) findViewById(R.id.sound_button);
			soundButton.setOnCheckedChangeListener(new SoundCheckedChangeListener(this));

			muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
			bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
			speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
			soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

			inControlSeekBar = (SeekBar) findViewById(R.id.in_control);
			inControlSeekBar.setOnSeekBarChangeListener(new InControlSeekBarListener(this));

			outControlSeekBar = (SeekBar) findViewById(R.id.out_control);
			outControlSeekBar.setOnSeekBarChangeListener(new OutControlSeekBarListener(this));

			linkQualityText.setVisibility(View.GONE);
			linkQualityImage.setVisibility(View.GONE);

			// Button sets depend on the platform level: below 9, mute and sound; 9 and 10, mute
			// and Bluetooth; 11 and up, mute, speaker and Bluetooth. Each button's background
			// container is shown or hidden with it.
			if (Build.VERSION.SDK_INT < 9) {
				muteButtonBack.setVisibility(View.VISIBLE);

				soundButtonBack.setVisibility(View.VISIBLE);

				speakerButtonBack.setVisibility(View.GONE);
				bluetoothButtonBack.setVisibility(View.GONE);

				muteButton.setVisibility(View.VISIBLE);

				soundButton.setVisibility(View.VISIBLE);

				speakerButton.setVisibility(View.GONE);
				bluetoothButton.setVisibility(View.GONE);

			} else if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11) {

				muteButton.setVisibility(View.VISIBLE);
				speakerButton.setVisibility(View.GONE);
				bluetoothButton.setVisibility(View.VISIBLE);
				soundButton.setVisibility(View.GONE);

				muteButtonBack.setVisibility(View.VISIBLE);
				speakerButtonBack.setVisibility(View.GONE);
				bluetoothButtonBack.setVisibility(View.VISIBLE);
				soundButtonBack.setVisibility(View.GONE);
			} else {
				muteButton.setVisibility(View.VISIBLE);
				speakerButton.setVisibility(View.VISIBLE);
				bluetoothButton.setVisibility(View.VISIBLE);
				soundButton.setVisibility(View.GONE);

				muteButtonBack.setVisibility(View.VISIBLE);
				speakerButtonBack.setVisibility(View.VISIBLE);
				bluetoothButtonBack.setVisibility(View.VISIBLE);
				soundButtonBack.setVisibility(View.GONE);
			}

		}
		dtmfPlayer = new DtmfPlayer();

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Accept and decline are the default; an outgoing call swaps them for the end-call space
		// below, while a missing or unknown "from_dialer" value leaves this default and the status
		// text untouched.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		String callType = getIntent().getStringExtra("from_dialer");
		if (callType != null) {
			if (callType.compareTo("incoming") == 0) {
				statusText.setText(getString(R.string.incoming_call));
				// Ring stream, so the volume keys change the ringer while the call is only
				// ringing; showCallingState moves to the voice-call stream.
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(
						View.VISIBLE);
			} else if (callType.compareTo("outgoing") == 0) {
				statusText.setText(getString(R.string.calling));
				showCallingState();
			}
		}

		String number = getIntent().getStringExtra("number");
		numberText.setText(number);
		String contactName = ContactUtil.getContactName(this, number);
		// A number with no contact match shows the localized "unknown" string instead of a blank
		// name.
		String displayName = contactName == null ? getString(R.string.unknown) : contactName;
		nameText.setText(displayName);

		// The photo bitmap is preferred; only when it is null is a photo URI tried, and if both
		// are missing the image keeps its layout default.
		Bitmap contactPhoto = ContactUtil.getContactPhoto(this, number);
		if (contactPhoto == null) {
			Uri photoUri = ContactUtil.getContactPhotoUri(this, number);
			if (photoUri != null) {
				contactImage.setImageURI(photoUri);
			}
		} else {
			contactImage.setImageBitmap(contactPhoto);
		}

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A failure to create the wake lock is swallowed, leaving wakeLock null; the acquire and
		// release steps check for null.
		try {
			wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
		} catch (Exception e) {
		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// A call already accepted in a dialog sends "accept" straight away, before the sensor and
		// locks below are set up.
		if (getIntent().getBooleanExtra("fromDialogue", false)) {
			acceptCall();
		}

		// The handler was created on the main thread in onCreate, so onSensorChanged runs there
		// and can change views directly.
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// These flags let the screen show over the lock screen, dismiss the keyguard, turn the
		// display on and keep it on for the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A full-mode Wi‑Fi lock keeps Wi‑Fi active while the screen is dimmed; if creating or
		// acquiring it fails the error is only logged, and onDestroy releases it only when held.
		try {
			wifiLock = ((WifiManager) getApplicationContext().getSystemService(
					Context.WIFI_SERVICE)).createWifiLock(
					WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.endcall_button:
			rejectCall();
			break;

		case R.id.decline_button:
			rejectCall();
			break;

		case R.id.accept_button:
			acceptCall();
			break;

		// Both the close and the gain button toggle the same panel, so closing from inside the
		// panel also resets the gain icon and soundControlOpen.
		case R.id.close_button:
		case R.id.sound_control_button:
			if (!soundControlOpen) {
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			} else {
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}
			soundControlOpen = !soundControlOpen;
			break;

		// Each keypad digit does three things: sends the character to the dialer as DTMF, appends
		// it to the shown digits, and plays a local tone. Digits use tones 0 to 9, star uses 10
		// and hash uses 11.
		case R.id.cp_one:
			sendToDialer("send_dtmf", "1");
			enterNumberText.setText(enterNumberText.getText().toString() + "1");
			dtmfPlayer.playTone(1);
			break;

		case R.id.cp_two:
			sendToDialer("send_dtmf", "2");
			enterNumberText.setText(enterNumberText.getText().toString() + "2");
			dtmfPlayer.playTone(2);
			break;

		case R.id.cp_three:
			sendToDialer("send_dtmf", "3");
			enterNumberText.setText(enterNumberText.getText().toString() + "3");
			dtmfPlayer.playTone(3);
			break;

		case R.id.cp_four:
			sendToDialer("send_dtmf", "4");
			enterNumberText.setText(enterNumberText.getText().toString() + "4");
			dtmfPlayer.playTone(4);
			break;

		case R.id.cp_five:
			sendToDialer("send_dtmf", "5");
			enterNumberText.setText(enterNumberText.getText().toString() + "5");
			dtmfPlayer.playTone(5);
			break;

		case R.id.cp_six:
			sendToDialer("send_dtmf", "6");
			enterNumberText.setText(enterNumberText.getText().toString() + "6");
			dtmfPlayer.playTone(6);
			break;

		case R.id.cp_seven:
			sendToDialer("send_dtmf", "7");
			enterNumberText.setText(enterNumberText.getText().toString() + "7");
			dtmfPlayer.playTone(7);
			break;

		case R.id.cp_eight:
			sendToDialer("send_dtmf", "8");
			enterNumberText.setText(enterNumberText.getText().toString() + "8");
			dtmfPlayer.playTone(8);
			break;

		case R.id.cp_nine:
			sendToDialer("send_dtmf", "9");
			enterNumberText.setText(enterNumberText.getText().toString() + "9");
			dtmfPlayer.playTone(9);

			break;

		case R.id.cp_star:
			sendToDialer("send_dtmf", "*");
			enterNumberText.setText(enterNumberText.getText().toString() + "*");
			dtmfPlayer.playTone(10);
			break;

		case R.id.cp_zero:
			sendToDialer("send_dtmf", "0");
			enterNumberText.setText(enterNumberText.getText().toString() + "0");
			dtmfPlayer.playTone(0);
			break;

		case R.id.cp_hash:
			sendToDialer("send_dtmf", "#");
			enterNumberText.setText(enterNumberText.getText().toString() + "#");
			dtmfPlayer.playTone(11);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityUtils.activityResumed();
		// When SIPProvider reports READY on resume the screen closes at once instead of showing a
		// call state.
		if (SIPProvider.callState == CallState.READY) {
			finish();
		} else {
			// A pending Bluetooth request is settled here: on platform 11 and up with the adapter
			// enabled, a headset profile proxy is requested; with the adapter still off, the
			// toggle is unchecked. On older platforms with the adapter on, only the flag is
			// cleared.
			if (bluetoothEnablePending && Build.VERSION.SDK_INT >= 11
					&& bluetoothAdapter.isEnabled()) {
				serviceListener = new ResumeHeadsetServiceListener(this);
				bluetoothAdapter.getProfileProxy(this, serviceListener,
						BluetoothProfile.HEADSET);
			} else if (bluetoothEnablePending
					&& !bluetoothAdapter.isEnabled()) {
				bluetoothButton.setChecked(false);
			}
			// Cleared on every resume that does not finish, so each pending request is handled at
			// most once.
			bluetoothEnablePending = false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The stream saved in onCreate is restored before teardown so the volume keys return to
		// their earlier target.
		setVolumeControlStream(previousVolumeStream);

		LocalBroadcastManager.getInstance(CallFrameGUIActivity.this)
				.unregisterReceiver(broadcastReceiver);

		// Any audio route still switched on by a checked toggle gets a matching stop message, so
		// the dialer is not left with speaker, mute or Bluetooth active after the screen closes.
		if (speakerButton.isChecked()) {
			sendToDialer("from_call", "stop_speaker");
		}
		if (muteButton.isChecked()) {
			sendToDialer("from_call", "stop_mute");
		}
		if (bluetoothButton.isChecked()) {
			sendToDialer("from_call", "stop_bluetooth");
		}

		// Unregisters this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		if (wifiLock != null) {
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		super.onDestroy();
	}

	/**
	 * Hides the bar at once and runs EndCallRunnable 200 ms later on the main-thread handler.
	 */
	final void hideQualityBar() {
		qualityBar.setVisibility(View.INVISIBLE);
		handler.postDelayed(new EndCallRunnable(this), 200);
	}

	/**
	 * Each message carries one extra; the local broadcast reaches only receivers in this app's
	 * process that listen for this action.
	 */
	final void sendToDialer(String key, String value) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getNumber turns the key code into the digit or symbol it carries on that device's
		// keymap, so a hardware 5 key gives '5'.
		int pressedKey = KeyCharacterMap.load(event.getDeviceId()).getNumber(
				keyCode);
		// Digit, star, hash and delete keys are consumed without sending anything; only the
		// on-screen keypad sends DTMF.
		if ((pressedKey >= '0' && pressedKey <= '9') || pressedKey == '#'
				|| pressedKey == '*' || keyCode == KeyEvent.KEYCODE_DEL) {
			/**
			 * DTMF keys are consumed
			 */
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			acceptCall();
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			rejectCall();
		} else {
			// Any other key, such as volume or back, returns false so the system handles it;
			// volume keys then adjust the stream set by setVolumeControlStream.
			return false;
		}
		return true;
	}

	private void acceptCall() {
		// Only sends the request; this method does not change any view.
		sendToDialer("from_call", "accept");
	}

	private void rejectCall() {
		sendToDialer("from_call", "reject");
		// Unlike accept, reject also starts hiding the quality bar and schedules EndCallRunnable.
		hideQualityBar();
	}

	final void showCallingState() {
		// From here the volume keys adjust the call stream, and the end-call space replaces accept
		// and decline.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.accept_decline_button_space).setVisibility(
				View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		View mView = ((android.view.ViewGroup) mWindow.getDecorView()
				.findViewById(android.R.id.content)).getChildAt(0);

		// The first value is the distance. Any value above 0 counts as far: the content shows and
		// fullscreen is cleared. A reading of 0 hides the root view and sets fullscreen while
		// something is at the sensor.
		float distance = event.values[0];
		if (distance > 0.0) {
			mParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mView.setVisibility(View.VISIBLE);
		} else {
			mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mView.setVisibility(View.INVISIBLE);
		}
		// The changed flags take effect only after the attributes are written back to the window.
		mWindow.setAttributes(mParams);

	}

	/**
	 * Turning on with the adapter off asks the user to enable it under request code 100;
	 * onActivityResult calls this method again on success, which then takes the enabled path.
	 */
	final void setBluetoothEnabled(boolean enable) {
		if (enable) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBTIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBTIntent, 100);
			} else {
				// From platform 11 the headset profile proxy is requested and
				// BluetoothHeadsetServiceListener receives it; older platforms show a toast and
				// send start_bluetooth directly.
				if ((Build.VERSION.SDK_INT >= 11)) {
					serviceListener = new BluetoothHeadsetServiceListener(this);
					bluetoothAdapter.getProfileProxy(this, serviceListener,
							BluetoothProfile.HEADSET);
				} else {
					/**
					 * simply send the message
					 */
					Toast.makeText(
							CallFrameGUIActivity.this,
							CallFrameGUIActivity.this
									.getString(R.string.bluetooth_on),
							Toast.LENGTH_LONG).show();
					sendToDialer("from_call", "start_bluetooth");
				}
			}
		} else {
			Toast.makeText(CallFrameGUIActivity.this,
					CallFrameGUIActivity.this.getString(R.string.bluetooth_off),
					Toast.LENGTH_SHORT).show();
			sendToDialer("from_call", "stop_bluetooth");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request code 100, the Bluetooth enable request, is handled; any result other than
		// RESULT_OK, including cancel, unchecks the toggle.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				setBluetoothEnabled(true);
			} else {
				// setChecked notifies the BluetoothCheckedChangeListener registered in onCreate
				// when the checked state changes.
				bluetoothButton.setChecked(false);
			}
		}
	}

	static void setMute(CallFrameGUIActivity activity, boolean mute) {
		if (mute) {
			activity.sendToDialer("from_call", "start_mute");
		} else {
			activity.sendToDialer("from_call", "stop_mute");
		}
	}

	static void setSpeaker(CallFrameGUIActivity activity, boolean speaker) {
		if (speaker) {
			activity.sendToDialer("from_call", "start_speaker");
			speakerOn = true;
		} else {
			activity.sendToDialer("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	/**
	 * The sense is inverted compared with setMute: muted true sends stop_sound and false sends
	 * start_sound.
	 */
	static void setSoundMuted(CallFrameGUIActivity activity, boolean muted) {
		if (muted) {
			activity.sendToDialer("from_call", "stop_sound");
		} else {
			activity.sendToDialer("from_call", "start_sound");
		}
	}

	/**
	 * Shows the link quality derived from the share of missing packets.
	 */
	static void updateLinkQuality(CallFrameGUIActivity activity) {
		// With no packets received, the network error state is shown and the counters are not
		// reset, so the next call checks the same totals again.
		if (MediaStats.getReceivedPacketCount() == 0) {
			activity.linkQualityText.setText(activity.getString(R.string.quality_network_error));
			activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			// The missing count divided by 5 with integer division gives the value compared below:
			// 90 missing gives 18, good; 150 gives 30, medium; 250 gives 50, poor.
			int missingPercent = MediaStats.getMissingPacketCount() / 5;
			// Both counters are reset after being read, so each call measures only the packets
			// since the last reset.
			MediaStats.resetMissingPacketCount();
			MediaStats.resetReceivedPacketCount();
			Log.i("QualityLog", "missing % is " + missingPercent);
			if (missingPercent <= 20) {
				activity.linkQualityText.setText(activity.getString(R.string.quality_good));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			} else if (missingPercent <= 40) {
				activity.linkQualityText.setText(activity.getString(R.string.quality_medium));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			} else {
				activity.linkQualityText.setText(activity.getString(R.string.quality_poor));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
		}
		// Text and icon become visible on every path, including the network error case.
		activity.linkQualityText.setVisibility(View.VISIBLE);
		activity.linkQualityImage.setVisibility(View.VISIBLE);
	}
}
