/*
 * Runs the full-screen video call screen. It reads the codec type and remote number from the
 * launching intent and sizes the remote video view from the screen and the bitrate-chosen frame
 * size. It hands the camera and video surfaces to CameraSurfaceCallback and VideoSurfaceCallback;
 * the camera callback calls back into createEncoder, while startPlaying builds the player and
 * controller for codecType. Call actions such as mute, speaker and reject reach the dialer as
 * local broadcasts. Receivers for kill, open-decoder and dialer broadcasts are registered in
 * onCreate and unregistered in onDestroy. Several fields are static, so they are shared with other
 * classes.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.PreviewTouchListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityUtils;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.VideoBitrates;
import com.elvalio.itelmobiledialer.video.controller.H263Controller;
import com.elvalio.itelmobiledialer.video.controller.H263PlusController;
import com.elvalio.itelmobiledialer.video.controller.H264Controller;
import com.elvalio.itelmobiledialer.video.controller.VideoController;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.player.BufferedVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.DirectVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoCallFrameActivity extends Activity implements
		SensorEventListener {

	private String remoteNumber;
	/**
	 * Frame size in pixels for encoder and player, set in onCreate from the saved bitrate.
	 */
	int frameWidth;
	int frameHeight;

	public static SurfaceView cameraPreview;

	/**
	 * Static so CameraSurfaceCallback can pick the camera to open; it switches to the back camera
	 * when no front camera exists.
	 */
	public static int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
	public static int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Set true by createEncoder once its codec branch runs without throwing.
	 */
	public static boolean encoderReady = false;

	/**
	 * Defaults to the third bitrate name, the same index onCreate uses when no preference is
	 * saved.
	 */
	String bitrateName = VideoBitrates.NAMES[2];

	private int savedVolumeStream;

	private BroadcastReceiver killReceiver = new KillVideoReceiver(this);
	private BroadcastReceiver openDecoderReceiver = new OpenDecoderReceiver(
			this);

	private WifiManager.WifiLock wifiLock;

	LinearLayout controlsLayout = null;
	LinearLayout durationLayout = null;
	TextView nameText;
	TextView timerText;
	CallTimerTask callTimer = new CallTimerTask(this);

	/**
	 * Records the last size chosen: MEDIUM after enlargePreview, SMALL after shrinkPreview.
	 */
	public String previewSize = "MEDIUM";

	float density;

	private ImageView muteButton;
	ImageView keypadButton;

	/**
	 * muted and speakerOn mirror the last command sent to the dialer, so each button press sends
	 * the opposite command.
	 */
	private boolean muted = false;
	private boolean speakerOn = false;
	private ImageView speakerButton;
	private ImageView holdButton;
	/**
	 * Static and only flipped by the hold button in this class.
	 */
	public static boolean onHold = false;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView drawerHandle;

	SurfaceHolder.Callback videoSurfaceCallback;
	SurfaceHolder.Callback cameraSurfaceCallback;

	SurfaceView videoView;

	CameraManager cameraManager;
	PreviewTouchListener previewTouchListener;

	/**
	 * Screen size and remote video view size in pixels, overwritten in onCreate.
	 */
	public static double screenWidth = 1.0;
	public static double screenHeight = 1.0;
	public static double viewWidth = 240.0;
	public static double viewHeight = 320.0;

	GestureDetectorCompat gestureDetector;

	Animation buttonsSlideUp;
	Animation buttonsSlideDown;

	Animation durationSlideUp;
	Animation durationSlideDown;

	Animation.AnimationListener showAnimationListener;
	Animation.AnimationListener hideAnimationListener;

	/**
	 * Daemon timer and its task that hide the controls; resetHideTimer replaces both.
	 */
	Timer hideTimer;
	TimerTask hideTask;

	long lastTouchTime;

	SharedPreferences prefs;

	VideoPlayer videoPlayer = null;

	private H264ParameterSets parameterSets = null;

	VideoController videoController;

	static String TAG = "VideoCallFrameActivity";

	Encoder encoder = null;

	volatile boolean playing = false;

	int codecType = 264; // video codec type (H263, H263+, H264).

	/**
	 * Bound to the main looper, so the HangupRunnable posted by postUiTask runs on the UI thread.
	 */
	Handler handler = null;

	BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("VideoCallFrameActivity", "onCreate");
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_main);
		handler = new Handler(getMainLooper());
		// These flags let the call screen show over the lock screen, wake the display and keep it
		// on during the call.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A failed Wi-Fi lock is only logged, so the call goes on without it; releaseWifiLock
		// frees it later.
		try {
			wifiLock = ((WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).createWifiLock(
					WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}
		// The kill action matches sendKillVideoBroadcast and the decoder action matches
		// sendOpenDecoderBroadcast; onDestroy unregisters both.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				killReceiver,
				new IntentFilter("kill_video_activity"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				openDecoderReceiver,
				new IntentFilter("open_ffmpeg_decoder"));
		prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		// The saved index picks a bitrate name, default 2. The first two names both give 640x480,
		// and any other gives 320x240.
		bitrateName = VideoBitrates.NAMES[prefs.getInt("video_bitrate", 2)];
		if (bitrateName.equalsIgnoreCase(VideoBitrates.NAMES[0])) {
			frameWidth = 640;
			frameHeight = 480;
		} else if (bitrateName.equalsIgnoreCase(VideoBitrates.NAMES[1])) {
			frameWidth = 640;
			frameHeight = 480;
		} else {
			frameWidth = 320;
			frameHeight = 240;
		}

		WindowManager wm = getWindowManager();
		// getSize needs API 13; older releases use the deprecated Display getters.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display d = wm.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
		}
		orientation = getResources().getConfiguration().orientation;

		density = getResources().getDisplayMetrics().density;

		videoView = (SurfaceView) findViewById(R.id.videoPlayer);
		cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		controlsLayout = (LinearLayout) findViewById(R.id.view);
		durationLayout = (LinearLayout) findViewById(R.id.durationView);
		nameText = (TextView) findViewById(R.id.nametview);
		timerText = (TextView) findViewById(R.id.timertview);

		speakerButton = (ImageView) findViewById(R.id.speaker_button);
		keypadButton = (ImageView) findViewById(R.id.keypad_button);
		muteButton = (ImageView) findViewById(R.id.mute_button);
		holdButton = (ImageView) findViewById(R.id.hold_button);

		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		drawerHandle = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerOpenListener(new KeypadDrawerListener(
				this));
		dialpadDrawer.setOnDrawerCloseListener(new KeypadDrawerCloseListener(this));

		final ViewGroup.LayoutParams viewParams = videoView.getLayoutParams();

		// Fits the view to the screen using the frame's aspect with width and height swapped.
		// Example: a 1080x1920 screen with a 320x240 frame gives 1920/1080 = 1.78 > 320/240 =
		// 1.33. The view is then 1080 wide and 1080*320/240 = 1440 tall; otherwise the height is
		// filled instead.
		if (screenHeight / screenWidth > (double) frameWidth / frameHeight) {
			viewWidth = screenWidth;
			viewHeight = screenWidth * (float) frameWidth / frameHeight;
		} else {
			viewHeight = screenHeight;
			viewWidth = screenHeight * (float) frameHeight / frameWidth;
		}

		viewParams.width = (int) viewWidth;
		viewParams.height = (int) viewHeight;
		videoView.setLayoutParams(viewParams);
		// The preview is placed at the video view's X and half its Y; failures here are only
		// logged.
		try {
			final float videoViewX = videoView.getX();
			final float videoViewY = videoView.getY();
			cameraPreview.setY(videoViewY / 2);
			cameraPreview.setX(videoViewX);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both extras are read as strings. A codec_type that is not an integer string throws
		// NumberFormatException out of onCreate.
		codecType = Integer.parseInt(getIntent().getExtras().getString(
				"codec_type"));
		remoteNumber = getIntent().getExtras()
				.getString("number");
		nameText.setText(remoteNumber);
		// A contact name replaces the number when one is found; otherwise the number stays shown.
		final String name = ContactUtil.getContactName(this,
				remoteNumber);
		final String displayName = (name == null ? remoteNumber : name);
		nameText.setText(displayName);
		callTimer.start();
		// Surface callbacks are added after frame size, orientation and codecType are set, because
		// CameraSurfaceCallback reads them when the surface is created.
		cameraSurfaceCallback = new CameraSurfaceCallback(this);
		videoSurfaceCallback = new VideoSurfaceCallback(this);
		cameraPreview.getHolder().addCallback(cameraSurfaceCallback);
		videoView.getHolder().addCallback(videoSurfaceCallback);
		showAnimationListener = new ControlsShowListener(this);
		hideAnimationListener = new ControlsHideListener(this);
		// buttonsSlideDown and durationSlideUp report to the show listener; buttonsSlideUp and
		// durationSlideDown report to the hide listener.
		buttonsSlideDown = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.buttons_slide_down);
		buttonsSlideUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.buttons_slide_up);
		buttonsSlideDown.setAnimationListener(showAnimationListener);
		buttonsSlideUp.setAnimationListener(hideAnimationListener);
		durationSlideUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.duration_slide_up);
		durationSlideDown = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.duration_slide_down);
		durationSlideUp.setAnimationListener(showAnimationListener);
		durationSlideDown.setAnimationListener(hideAnimationListener);
		lastTouchTime = 0;
		// Controls hide 5000 ms after start unless toggleControls resets the countdown.
		hideTimer = new Timer(true);
		hideTask = new HideControlsTask(this);
		hideTimer.schedule(hideTask, 5000);

		LocalBroadcastManager
				.getInstance(this).registerReceiver(
						dialerReceiver,
						new IntentFilter(
								"com.elvalio.dialer.broadcastfromdialer"));

		final RelativeLayout main_window = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		// Touches on the preview go to PreviewTouchListener; touches the activity receives go to
		// onTouchEvent and the gesture detector.
		previewTouchListener = new PreviewTouchListener(this, this,
				cameraPreview, main_window);

		cameraPreview.setOnTouchListener(previewTouchListener);
		gestureDetector = new GestureDetectorCompat(this,
				new PreviewGestureListener(this));
		// The previous volume stream is saved so onDestroy can restore it after the call switches
		// to the voice-call stream.
		savedVolumeStream = getVolumeControlStream();
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		// Speaker starts on; onDestroy turns it off.
		setSpeakerOn(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every touch, but the result is still the default handling's.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		Log.i("VideoCallFrameActivity", "onResume");
		super.onResume();
		ActivityUtils.activityResumed();
		// When SIPProvider reports the READY call state on resume, the activity finishes instead
		// of staying shown.
		if (SIPProvider.callState == CallState.READY)
			finish();
	}

	/**
	 * if user change orientation, update its screen orientation
	 * 
	 * @param newConfig
	 *            Current Configuration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Hands the current display rotation and the frame size to the camera manager before the
		// default handling runs.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		cameraManager.updateRotation(rotation, frameWidth,
				frameHeight);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		Log.i("VideoCallFrameActivity", "onPause");

		ActivityUtils.activityPaused();
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		Log.i("VideoCallFrameActivity", "onDestroy");
		// Both timers are cancelled and every receiver registered in onCreate is unregistered, so
		// none fires into a destroyed activity.
		callTimer.cancel();
		hideTimer.cancel();
		LocalBroadcastManager
				.getInstance(this).unregisterReceiver(
						killReceiver);
		LocalBroadcastManager
				.getInstance(this).unregisterReceiver(
						dialerReceiver);
		LocalBroadcastManager
				.getInstance(this).unregisterReceiver(
						openDecoderReceiver);

		// Turning the speaker off and restoring the saved stream undo what onCreate set.
		setSpeakerOn(false);

		setVolumeControlStream(savedVolumeStream);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Builds and starts the encoder for codecType: 264 gives H264Encoder, 2631998 gives
	 * H263Encoder, and any other value returns null. Start time is System.nanoTime()/1000, in
	 * microseconds, and ColorFormatAndRotationHandler receives height before width. An exception
	 * finishes the activity, and the returned encoder may still be the one built before the
	 * failure.
	 */
	protected final Encoder createEncoder() {
		Encoder encoder = null;
		try {
			if (codecType == 264) {

				Log.i(TAG,
						"VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : "
								+ prefs
										.getString(
												"video_selected_codec_for_next_run_for_h264",
												"video_codec_library_undefined"));
				encoder = new H264Encoder(frameWidth, frameHeight,
						VideoCallFrameActivity.this);
				ColorFormatAndRotationHandler.setDimensions(frameHeight, frameWidth);
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.startEncoding();
			} else if (codecType == 2631998) {
				encoder = new H263Encoder(frameWidth, frameHeight,
						VideoCallFrameActivity.this);
				ColorFormatAndRotationHandler.setDimensions(frameHeight, frameWidth);
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.startEncoding();
			}
			encoderReady = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		return encoder;
	}

	/**
	 * Sends start_speaker or stop_speaker to the dialer. The button shows the pressed drawable
	 * when on and a transparent background when off.
	 */
	private void setSpeakerOn(boolean speakerToggle) {
		if (speakerToggle) {
			sendDialerIntent("from_call", "start_speaker");
			speakerOn = true;
			speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
		} else {
			sendDialerIntent("from_call", "stop_speaker");
			speakerOn = false;
			speakerButton.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}
	}

	/**
	 * Stops the camera and finishes the activity on the main thread. A failed camera stop is
	 * broadcast as a kill message carrying the exception text, but finish still runs.
	 */
	private class HangupRunnable implements Runnable {
		@Override
		public void run() {
			Log.i(TAG, "initiatevideoclose");
			try {
				if (cameraManager != null)
					cameraManager.stopCamera();
			} catch (Exception e) {
				e.printStackTrace();
				sendKillVideoBroadcast(VideoCallFrameActivity.this, e.toString());
			}
			finish();

		}

	}

	final void postUiTask() {
		// Posting queues the hangup behind the message being handled, so it runs after the caller
		// returns on the main thread.
		handler.post(new HangupRunnable());
	}

	/**
	 * Each dialer command is a local broadcast. The extra key names the sender and the value names
	 * the action, for example from_call set to reject.
	 */
	private void sendDialerIntent(final String actor, final String toDo) {

		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(actor, toDo);
		LocalBroadcastManager.getInstance(
				this).sendBroadcast(intent);
	}

	/**
	 * Dispatches call buttons by view id. Mute and keypad toggle and show their state on the
	 * button background. Hold only flips the static onHold. Camera switch reuses the current frame
	 * size and orientation.
	 */
	public void onClick(final View button) {
		switch (button.getId()) {
		case R.id.endcall_button:
			rejectCall();
			break;
		case R.id.mute_button:
			if (!muted) {
				Toast.makeText(this, getString(R.string.mute_on),
						Toast.LENGTH_SHORT).show();
				sendDialerIntent("from_call", "start_mute");
				muted = true;
				muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else {
				Toast.makeText(this, getString(R.string.mute_off),
						Toast.LENGTH_SHORT).show();
				sendDialerIntent("from_call", "stop_mute");
				muted = false;
				muteButton.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
			break;
		case R.id.speaker_button:

			setSpeakerOn(!speakerOn);
			break;
		case R.id.keypad_button:
			if (!dialpadDrawer.isOpened()) {
				dialpadDrawer.open();
				keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);

			} else {
				dialpadDrawer.close();
				keypadButton.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
			break;
		case R.id.hold_button:
			onHold = !onHold;
			break;
		case R.id.cameraSwitchButton:
			Toast.makeText(getApplicationContext(), "Switching Camera",
					Toast.LENGTH_SHORT).show();
			cameraManager.switchCamera(
					frameWidth, frameHeight,
					orientation);
			break;
		default:
			break;
		}

	}

	/**
	 * Resizes the preview to 120x160 dp, rounding with +0.5f; at density 2 that is 240x320 px. A
	 * preview at or left of its parent's X is pushed 45 dp right, and one at or above its parent's
	 * Y is pushed 60 dp down.
	 */
	public final void enlargePreview() {

		final View videoViewParent = (View) cameraPreview.getParent();
		final ViewGroup.LayoutParams cameraPreviewParams = cameraPreview
				.getLayoutParams();
		cameraPreviewParams.width = (int) (120 * density + 0.5f);
		cameraPreviewParams.height = (int) (160 * density + 0.5f);
		cameraPreview.setLayoutParams(cameraPreviewParams);
		try {
			final float videoViewX = videoViewParent.getX();
			final float videoViewY = videoViewParent.getY();
			final float cameraX = cameraPreview.getX();
			final float cameraY = cameraPreview.getY();
			if (cameraX <= videoViewX) {
				cameraPreview.setX(videoViewX + (45 * density + 0.5f));
			}
			if (cameraY <= videoViewY) {
				cameraPreview.setY(videoViewY + (60 * density + 0.5f));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		previewSize = "MEDIUM";
	}

	/**
	 * Shrinks the preview to 75x100 dp without moving it. At density 1.5 that is (int)113.0 = 113
	 * by (int)150.5 = 150 px.
	 */
	public final void shrinkPreview() {
		final ViewGroup.LayoutParams cameraPreviewParams = cameraPreview
				.getLayoutParams();
		cameraPreviewParams.width = (int) (75 * density + 0.5f);
		cameraPreviewParams.height = (int) (100 * density + 0.5f);
		cameraPreview.setLayoutParams(cameraPreviewParams);

		previewSize = "SMALL";
	}

	/**
	 * Returns true for keys whose number character is a digit, # or *, and for delete. Every other
	 * key returns false without calling super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		final char pressedKey = KeyCharacterMap.load(event.getDeviceId())
				.getNumber(keyCode);
		boolean ret = false;

		if ((pressedKey >= '0') && (pressedKey <= '9') || pressedKey == '#'
				|| pressedKey == '*') {
			ret = true;

		}
		if (keyCode == android.view.KeyEvent.KEYCODE_DEL) {

			ret = true;

		}
		return ret;
	}

	/**
	 * Tells the dialer to reject, queues the hangup, then closes the video controller. When called
	 * on the main thread, the camera stop and finish run after this method returns.
	 */
	final void rejectCall() {

		sendDialerIntent("from_call", "reject");
		postUiTask();
		videoController.close();
	}

	public final void releaseWifiLock() {
		// The isHeld check skips releasing a lock that was never acquired or is already released,
		// which WifiLock would reject.
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}

	/**
	 * A first sensor value above zero shows the content and clears fullscreen. Zero or less hides
	 * the content view and sets fullscreen. The flag change takes effect only through
	 * setAttributes at the end.
	 */
	@Override
	public void onSensorChanged(final SensorEvent event) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		View rootView = ((ViewGroup) mWindow.getDecorView().findViewById(
				android.R.id.content)).getChildAt(0);

		if (event.values[0] > 0.0) {
			mParams.flags = mParams.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			rootView.setVisibility(View.VISIBLE);
		} else {
			mParams.flags = mParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			rootView.setVisibility(View.INVISIBLE);
		}
		mWindow.setAttributes(mParams);
	}

	/**
	 * A cancelled Timer cannot schedule again, so a new daemon Timer replaces hideTimer and a new
	 * ResetHideTask replaces hideTask, run after 5000 ms. The parameters are the old pair to
	 * cancel.
	 */
	public final void resetHideTimer(Timer timer, TimerTask task) {
		if (timer != null) {
			timer.cancel();
		}
		timer = hideTimer = new Timer(true);
		if (task != null)
			task.cancel();
		timer.schedule(hideTask = new ResetHideTask(this),
				5000);
	}

	/**
	 * Shows hidden controls with their slide animations, or restarts the hide countdown when they
	 * are visible. A GONE layout is left alone. Each call records the touch time.
	 */
	public final void toggleControls() {
		lastTouchTime = System.currentTimeMillis();
		Log.w("SingleTap", "visilibility : " + controlsLayout.getVisibility());
		if (controlsLayout.getVisibility() == View.INVISIBLE) {
			controlsLayout.setVisibility(View.VISIBLE);
			controlsLayout.startAnimation(buttonsSlideUp);

			durationLayout.setVisibility(View.VISIBLE);
			durationLayout.startAnimation(durationSlideDown);

		} else if (controlsLayout.getVisibility() == View.VISIBLE) {
			resetHideTimer(hideTimer, hideTask);
		}
	}

	/**
	 * Stops and releases any earlier player first, so a new surface does not leave two players
	 * running. codecType 264 builds an H.264 player with H264Controller; any other value builds a
	 * 263 player, using H263Controller for 263 and H263PlusController for 2631998. buffered picks
	 * BufferedVideoPlayer or DirectVideoPlayer. Only NumberFormatException and SocketException are
	 * caught and logged.
	 */
	void startPlaying(RenderingSurface surface, boolean buffered) {
		Log.d("VideoCallFrameActivity", "startPlaying() function called");
		try {
			try {
				if (videoPlayer != null) {
					videoPlayer.stopPlaying();
					videoPlayer.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (codecType == 264) {
				Log.d(TAG, "H.264");
				if (buffered) {
					videoPlayer = new BufferedVideoPlayer(264, this);
				} else {
					videoPlayer = new DirectVideoPlayer(264, this);
				}
				videoPlayer.setFrameSize(frameWidth, frameHeight);
				videoPlayer.setSurface(surface);
				videoController = new H264Controller(videoPlayer);
			} else {
				Log.d(TAG, "H.263");
				if (buffered) {
					videoPlayer = new BufferedVideoPlayer(263, this);
				} else {
					videoPlayer = new DirectVideoPlayer(263, this);
				}
				videoPlayer.setFrameSize(frameWidth, frameHeight);
				videoPlayer.setSurface(surface);
				if (codecType == 263) {
					videoController = new H263Controller(videoPlayer);
				} else if (codecType == 2631998) {
					videoController = new H263PlusController(videoPlayer);
				}
			}
			videoController.start();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The action matches the kill receiver registered in onCreate. msg travels as the
	 * video_crashed extra and is empty when there is no crash text.
	 */
	public static void sendKillVideoBroadcast(Context context, String msg) {
		Intent intent = new Intent("kill_video_activity");
		intent.putExtra("video_crashed", msg);
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				intent);
	}

	/**
	 * Sends the action the open-decoder receiver listens for, with no extras.
	 */
	public static void sendOpenDecoderBroadcast(Context context) {
		Intent intent = new Intent("open_ffmpeg_decoder");
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				intent);
	}
}
