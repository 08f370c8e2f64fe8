/*
 * Long-running Android service that ties the SIP signalling provider, the message database and the
 * app's screens together. onCreate builds the shared objects, registers the receivers and content
 * observers, takes CPU and Wi-Fi locks and starts registration; onDestroy undoes the registrations
 * and releases the locks. Slow or blocking work is posted to serviceHandler, whose looper runs on
 * one background HandlerThread, while results reach the screens as local broadcasts keyed by extra
 * names. Credentials, operator code and routing choices live in the "MobileDialer" shared
 * preferences. Static fields such as instance, signupShown and the call flags are read and written
 * by other classes. processStunResult must run before the methods that read stunInfo.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.database.NativeCall;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.MediaController;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpClient;
import com.elvalio.itelmobiledialer.util.CallThroughUtil;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.Notifier;
import com.elvalio.itelmobiledialer.util.SipConfig;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound clients get the LocalBinder from onBind. Most public methods here are either a single
 * local broadcast to a screen or a post to serviceHandler, so callers on any thread can use them
 * without touching the UI directly.
 */
public class DialerService extends Service {

    public static String appVersion;
    /**
     * Cleared in onDestroy. startRegistration reads it: while it is false and there is no network,
     * registration is refused and the splash screen is told instead.
     */
    public static volatile boolean serviceStarted = false;
    public static volatile SipConfig sipConfig;
    /**
     * Set true by dialCallThrough before the native call is launched.
     */
    public static boolean callThroughActive = false;
    public static volatile boolean autoRegister = true;
    public static volatile boolean pendingRegistration = false;
    public static Object sharedLock = new Object();
    public static Object monitorLock = new Object();
    public static volatile List messageQueue = new ArrayList<>();
    public static boolean callEnded = false;
    /**
     * Set false by dialCallThrough at the same moment callThroughActive is set true.
     */
    public static boolean directDialAllowed = true;
    /**
     * Reset to false by every onCreate and set true by processStunResult the first time it finds
     * empty credentials, so the signup screen opens at most once per service lifetime.
     */
    public static boolean signupShown = false;
    /**
     * Assigned in onCreate before the message database is opened with it, and set to null in
     * onDestroy; finishCall calls stopSelf through it.
     */
    static DialerService instance = null;
    static boolean isPaused = false;
    /**
     * Null until onCreate creates it. Every post*, sendMessage and obtainMessage call goes through
     * it, so they may only be used after onCreate.
     */
    ServiceHandler serviceHandler;
    SharedPreferences prefs;
    MessageDatabase messageDatabase;
    /**
     * Assigned only in processStunResult. dialCallThrough, startTopUp and openMessageScreen read
     * its flags and ports, so they need a processed STUN result first.
     */
    StunInfo stunInfo;
    /**
     * Many callers check it for null, but startTopUp, saveIncomingMessage (for new groups) and
     * processStunResult (when signup is triggered) dereference it directly and need it set.
     */
    SIPProvider sipProvider;
    /**
     * One instance is reused: saveIncomingMessage sets its sender, text and group, then posts it
     * to serviceHandler.
     */
    NotificationTask notificationTask;
    private final IBinder binder;
    private CallStateListener phoneStateListener;
    public MediaController mediaController;
    private CallLogObserver callLogObserver;
    private ContentResolver contentResolver;
    private RegistrationTask registrationTask;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock cpuWakeLock;
    private ArrayList pendingList;
    AlarmManager alarmManager;
    /**
     * Built in onCreate. It restarts this service with the "stop_registration_and_unpublish"
     * extra, which onStartCommand turns into a registration pause.
     */
    PendingIntent pauseIntent;
    Runnable delayWake;
    Runnable delayResume;
    Runnable delayPause;
    Runnable delayAlarm;
    BroadcastReceiver outgoingCallReceiver;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver dialerGuiReceiver;
    /**
     * The same object is handed to callLogObserver in onCreate and filled in by dialCallThrough.
     */
    private NativeCall nativeCall;
    long lastRegisterTime;
    long lastPauseTime;
    long retryDelay;
    private final ContentObserver observer;
    private BroadcastReceiver newCall;
    private BroadcastReceiver shutdownReceiver;
    private String operatorName;
    private String operatorWebsite;
    private Notifier notifier;
    /**
     * Becomes true only at the very end of processStunResult, after both broadcasts have been
     * sent.
     */
    boolean stunProcessed;

    /**
     * Only plain objects are built here, each inner helper holding a reference back to this
     * service. System services, preferences and the handler are fetched in onCreate, because a
     * Service has no usable Context until then.
     */
    public DialerService() {
        this.serviceHandler = null;
        this.binder = new LocalBinder(this);
        this.phoneStateListener = new CallStateListener(this);
        this.registrationTask = new RegistrationTask(this);
        this.pendingList = null;
        this.alarmManager = null;
        this.pauseIntent = null;
        this.outgoingCallReceiver = new OutgoingCallReceiver(this);
        this.connectivityReceiver = new ConnectivityReceiver(this);
        this.delayWake = new DelayWakeRunnable(this);
        this.delayAlarm = new DelayAlarmRunnable(this);
        this.delayPause = new DelayPauseRunnable(this);
        this.delayResume = new DelayResumeRunnable(this);
        this.screenReceiver = new ScreenReceiver(this);
        this.dialerGuiReceiver = new DialerGuiReceiver(this);
        this.nativeCall = new NativeCall();
        this.lastRegisterTime = 0L;
        this.lastPauseTime = 0L;
        this.retryDelay = 2000L;
        this.observer = new ContactsObserver(this);
        this.newCall = new NewOutgoingCallReceiver(this);
        this.shutdownReceiver = new ShutdownReceiver(this);
        this.notificationTask = new NotificationTask(this);
        this.stunProcessed = false;
    }

    @Override
    public void onCreate() {
        // Created first so the rest of setup and any early callback can use mediaController.
        mediaController = new MediaController(
                this);
        signupShown = false;
        notifier = Notifier.getInstance(this);
        notifier.setService(this);
        // Must come before the MessageDatabase lookup below, which passes instance as its Context.
        instance = this;
        new ServiceSetup(this).apply();
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // If the package lookup fails, appVersion stays null and setup continues.
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        this.messageDatabase = MessageDatabase
                .getInstance(instance);
        // Runs at background priority. serviceHandler is bound to this thread's looper, so every
        // runnable posted to it runs one at a time off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.serviceHandler = new ServiceHandler(thread.getLooper());
        // Must be set before startRegistration (getOpCode reads it) and before
        // VideoSupport.loadSettings further down.
        this.prefs = getSharedPreferences("MobileDialer",
                Context.MODE_PRIVATE);

        new InitTask(this).execute();
        this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, DialerService.class);
        intent.putExtra("stop_registration_and_unpublish", "");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // this field always names the intent that schedulePauseRegistration cancels and re-arms.
        this.pauseIntent = PendingIntent.getService(this, 9478,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state updates go to phoneStateListener until onDestroy switches them off with
        // LISTEN_NONE.
        tm.listen(this.phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        // Local broadcasts from the app's own screens reach dialerGuiReceiver. This is
        // unregistered through LocalBroadcastManager, not unregisterReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dialerGuiReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_NEW_OUTGOING_CALL);
        this.registerReceiver(this.newCall, intentFilter);
        // The app's own outgoing-call action, which dialCallThrough broadcasts just before it
        // launches a native call.
        this.registerReceiver(this.outgoingCallReceiver, new IntentFilter(
                "com.elvalio.itelmobiledialer.outgoingcall"));
        this.registerReceiver(this.shutdownReceiver, new IntentFilter(
                Intent.ACTION_SHUTDOWN));
        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why they are registered here and not in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(this.screenReceiver, filter);
        // true also notifies for changes under descendant URIs of the contacts table.
        this.getApplicationContext().getContentResolver()
                .registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.observer);
        // Runs after prefs is set, because the operator-code check inside reads it.
        this.startRegistration();
        this.contentResolver = this.getContentResolver();
        // new Handler() is bound to the main looper here because onCreate runs on the main thread,
        // so call-log changes are handled there. The observer shares nativeCall with
        // dialCallThrough.
        this.callLogObserver = new CallLogObserver(new Handler(), this,
                this.nativeCall);
        this.contentResolver.registerContentObserver(
                Uri.parse("content://call_log/calls"), true,
                this.callLogObserver);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Network changes are delivered to connectivityReceiver until onDestroy.
        this.registerReceiver(this.connectivityReceiver, connectivityFilter);

        //Cpu Lock
        PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It has no timeout and
        // is released only in onDestroy; if acquiring fails, the error is logged and onDestroy's
        // null and isHeld checks skip the release.
        try {
            cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MobileDialer");

            cpuWakeLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "CpuLock: ", e);
        }

        //Wifi Lock
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            // WIFI_MODE_FULL keeps the Wi-Fi radio associated while the device sleeps. As with the
            // CPU lock, a failure is only logged.
            wifiLock = wifiManager.createWifiLock(
                    WifiManager.WIFI_MODE_FULL, "MobileDialer");
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }

        // StartupRunnable runs on its own plain thread, not on serviceHandler, so it can run at
        // the same time as queued handler work.
        new Thread(
                new StartupRunnable(this)).start();

        // The toast appears on every service creation on a device without video support.
        if (VideoSupport.isSupported()) {
            VideoSupport.enabled = true;
            VideoSupport.loadSettings(prefs);
        } else {
            VideoSupport.enabled = false;
            Toast.makeText(
                    DialerService.this,
                    R.string.video_calling_is_not_supported,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // The two extras are checked independently, so one start intent can both pause
            // registration and handle a push.
            if (intent.hasExtra("stop_registration_and_unpublish")) {
                // Posted rather than run here because pauseRegistration sleeps for about 750 ms,
                // which would otherwise block the main thread.
                this.serviceHandler.post(new PauseRegistrationRunnable(this));
            }
            if (intent.hasExtra("got_push")) {
                // The wake-up runnable is only queued, while handlePush runs at once on this
                // thread, so the push is handled before the runnable starts.
                this.serviceHandler.post(new PushWakeupRunnable(this));
                GCMMessageReceiver.handlePush(intent);
            }
        }
        boolean isScreenOn = false;
        // From API 20 the screen counts as on if any display is in a state other than STATE_OFF;
        // older versions ask PowerManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                    break;
                }
            }
        } else {
            //noinspection deprecation
            isScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
        if (!isScreenOn) {
            Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
            // Each start command that finds the screen off pushes the pause alarm three minutes
            // ahead. This includes the start delivered by the pause alarm itself, which both posts
            // the pause and re-arms the alarm.
            this.schedulePauseRegistration();
        }
        // START_STICKY: if the process is killed, the system recreates the service
        // and calls this method again with a null intent. That is why the extras check above tests
        // for null first.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        // Flags come first so other classes see the service as stopped while teardown runs. Each
        // receiver and observer registered in onCreate is removed here, because leaving one
        // registered would leak this service.
        RootActivity.serviceStopped = true;
        serviceStarted = false;
        stopForeground(true);
        this.contentResolver.unregisterContentObserver(this.callLogObserver);
        instance = null;
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialerGuiReceiver);
        unregisterReceiver(this.connectivityReceiver);
        unregisterReceiver(this.newCall);
        unregisterReceiver(this.shutdownReceiver);
        unregisterReceiver(this.outgoingCallReceiver);
        unregisterReceiver(this.screenReceiver);

        this.getApplicationContext().getContentResolver()
                .unregisterContentObserver(this.observer);

        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }

        if (this.cpuWakeLock != null && this.cpuWakeLock.isHeld()) {
            this.cpuWakeLock.release();
        }
        // The database is flushed and closed after the receivers are gone, so no callback can
        // reach it after it is closed.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the user removes the app's task from recents. The stopSelf call below leads
        // to onDestroy for the rest of the teardown.
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        this.releaseResources();
        this.stopSelf();
    }

    public final Message obtainMessage() {
        // Messages come pre-targeted at serviceHandler, so passing one to sendMessage runs it on
        // the background thread.
        return this.serviceHandler.obtainMessage();
    }

    public final void sendMessage(Message msg) {
        // A null message is silently dropped.
        if (msg != null) {
            this.serviceHandler.sendMessage(msg);
        }
    }

    /**
     * synchronized on the service, so two callers cannot pass the checks at the same moment. Each
     * call that passes starts a fresh Thread running the same registrationTask object.
     */
    final synchronized void startRegistration() {

        // The network check applies only while serviceStarted is false, so once started,
        // registration is attempted even with no network.
        if (!serviceStarted
                && !DialerUtils.isNetworkAvailable(this)) {
            // Splash receivers must match this key exactly as spelled.
            this.broadcastSplash("newtork_unavialble", "");
            return;
        }
        String opCode = this.getOpCode();
        // An operator code shorter than two characters, for example "" or "7", counts as missing,
        // so the splash screen is asked for one instead.
        if (opCode.length() < 2) {
            this.requestOperatorCode();
            return;
        }

        new Thread(this.registrationTask).start();
    }

    /**
     * Cancel-then-set ensures at most one pending pause alarm, always 180000 ms (three minutes)
     * after the latest call.
     */
    public final void schedulePauseRegistration() {
        if (this.alarmManager != null) {
            this.alarmManager.cancel(this.pauseIntent);
            Log.d("AlarmManager", "Registration cancelled");
        }
        if (this.alarmManager != null) {
            long onDelay = 180000L;
            // From KitKat, set() may be delayed by batching, so setExact keeps the three-minute
            // timing there. ELAPSED_REALTIME_WAKEUP wakes the device to deliver the alarm.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + onDelay, this.pauseIntent);
            } else {
                this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + onDelay, this.pauseIntent);
            }
            Log.d("DialerService", "PauseRegistration scheduled");
        }
    }

    /**
     * The signalling thread starts before any screen opens. The screen is chosen by
     * sipProvider.callType, which placeCall sets: 0 opens the voice call frame, anything else
     * opens the outgoing video screen with the codec type. With no sipProvider the thread still
     * starts but no screen opens.
     */
    final void placeVoipCall(String number) {

        Log.i("MobileDialer", number);

        new OutgoingCallThread(this, number).start();

        if (this.sipProvider != null) {
            if (this.sipProvider.callType == 0) {
                this.startCallFrame("outgoing", number.toString());
            } else {
                this.startVideoCall("outgoing", number.toString(),
                        "" + SIPProvider.getCodecType());
            }
        }
    }

    public final void startVideoCall(String fromDialer, String number,
                                     String codecType) {

        // The "incoming" branch alone passes codec_type. Both branches need FLAG_ACTIVITY_NEW_TASK
        // because they start an activity from a Service context.
        if (fromDialer == "incoming") {
            Intent it = new Intent(this,
                    IncomingVideoCallAcitivity.class);
            it.putExtra("from_dialer", fromDialer);
            it.putExtra("number", number);
            it.putExtra("codec_type", codecType);
            it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(it);
        } else {
            Intent it = new Intent(this,
                    OutgoingVideoCallerAcitivity.class);
            it.putExtra("from_dialer", fromDialer);
            it.putExtra("number", number);
            it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // commit writes the flag synchronously, so the activity reads false when it starts.
            this.prefs.edit().putBoolean("homekeyexit", false).commit();

            this.startActivity(it);
        }
    }

    final void dialCallThrough(String calleeNumber) {

        // Does nothing unless the current STUN result enables call-through.
        if (this.stunInfo.CALLTHROUGH) {
            // nativeCall is the same object handed to callLogObserver in onCreate. These fields are
            // what it has to match against when the native call lands in the call log.
            this.nativeCall.number = calleeNumber;
            this.nativeCall.time = System.currentTimeMillis();
            this.nativeCall.type = 3;
            // Both flags are set before the outgoing-call broadcast, so its receivers already see
            // call-through as active.
            callThroughActive = true;
            directDialAllowed = false;
            Intent intent = new Intent("android.intent.action.CALL");
            // The number actually dialed comes from CallThroughUtil.getDialNumber, built from the
            // callee and the saved preferences, not from the callee number alone.
            Uri uri = Uri.parse("tel:" + CallThroughUtil.getDialNumber(calleeNumber, this.prefs));
            sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // the native call is started after a short delay
            this.serviceHandler.postDelayed(new StartCallRunnable(this, intent), 300L);
        }
    }

    public final void startTopUp() {
        // Needs a processed stunInfo for the top-up port and a sipProvider whose server address
        // has been resolved, because its host address is passed as the server.
        TopUpClient.start(this.getUsername(), this.getPassword(),
                this.sipProvider.serverAddress.getAddress().getHostAddress(), this.stunInfo.mobileTopUpServerPort);

    }

    final void releaseResources() {
        // Flushed before closing so buffered writes reach storage. The cleanup thread then runs
        // without blocking the caller.
        MessageDatabase.getInstance(this).flush();
        MessageDatabase.getInstance(this).close();
        new CleanupThread(this).start();
    }

    public final void startCallFrame(String fromDialer, String number) {
        Intent it = new Intent(this, CallFrameGUIActivity.class);
        it.putExtra("from_dialer", fromDialer);
        it.putExtra("number", number);
        it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same synchronous write as in the outgoing video branch, done before the call screen
        // starts.
        this.prefs.edit().putBoolean("homekeyexit", false).commit();
        this.startActivity(it);
    }

    public final void saveIncomingMessage(String callId, com.elvalio.itelmobiledialer.newMessaging.Message message) {

        // An empty group id means a one-to-one message. A group seen for the first time is stored
        // and subscribed to before the message is saved, so the group row exists when
        // insertGroupMessage runs.
        if (message.getGroupId().length() != 0) {

            if (!this.messageDatabase.hasGroup(message.getGroupId())) {
                message.getCallID();
                this.messageDatabase.addGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0);
                this.sipProvider.subscribeGroup(message.getGroupId());
            }

        }
        SendMessageActivity.messageSent = true;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.content = message.getMsgContent().toString();
        chatMessage.number = message.getFromUser().toString();
        // Incoming messages are stored with direction 1 and status 200; saveOutgoingMessage uses
        // direction 0.
        chatMessage.status = 200;
        chatMessage.timestamp = message.getTimeStamp();
        chatMessage.direction = 1;
        chatMessage.groupId = message.getGroupId();
        // A message counts as read only if the chat screen is resumed and showing that
        // conversation. For example, with the chat open on remote number "1001", a one-to-one
        // message from "1001" gets read = 1, while one from "1002" gets 0.
        if (SendMessageActivity.resumed) {
            if ((chatMessage.groupId.length() == 0 && chatMessage.number.equalsIgnoreCase(SendMessageActivity.remoteNumber))
                    || chatMessage.groupId.equalsIgnoreCase(SendMessageActivity.groupId) ) {
                chatMessage.read = 1;
            } else {
                chatMessage.read = 0;
            }
        } else {
            chatMessage.read = 0;
        }

        chatMessage.callId = callId;
        // Group and one-to-one messages go to separate insert methods, chosen by the same
        // empty-group-id test as above.
        if (message.getGroupId().length() == 0) {
            this.messageDatabase.insertMessage(chatMessage);
        } else {
            this.messageDatabase.insertGroupMessage(chatMessage);
        }

        this.broadcastSplash("show_tab_notification", "");

        // The reused notification task is filled in here and then run later on the handler thread.
        this.notificationTask.setMessage(chatMessage.number, chatMessage.content, chatMessage.groupId);
        this.serviceHandler.post(this.notificationTask);
    }

    public final void saveOutgoingMessage(com.elvalio.itelmobiledialer.newMessaging.Message message, String content) {
        // Stored as outgoing, already read, with status -1. resendFailedMessages rebuilds rows
        // with the same direction, read and status before sending them again.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.content = content;
        chatMessage.number = message.getUser();
        chatMessage.timestamp = message.getTimeStamp();
        chatMessage.direction = 0;
        chatMessage.read = 1;
        chatMessage.status = -1;
        chatMessage.callId = message.getCallID();
        chatMessage.groupId = message.getGroupId();
        if (message.getGroupId().length() != 0) {
            this.messageDatabase.insertGroupMessage(chatMessage);
        } else {
            this.messageDatabase.insertMessage(chatMessage);
        }
    }

    public final void postStatus(String status) {
        // Status updates run on serviceHandler, in the order they were posted.
        this.serviceHandler.post(new StatusRunnable(this, status));
    }

    public final void updateInfo(String info) {

        this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_info", info);
    }

    public final void updateDisplayStatus(String status) {

        this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_display_status", status);
    }

    /**
     * Unlike broadcastDialpad, the extra is a boolean, so receivers must read it with
     * getBooleanExtra.
     */
    public final void updateRegistrationImage(boolean isFull) {
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        intent.putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", isFull);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Same extra key as updateNumberBroadcast, but always with an empty value.
     */
    public final void updateNumber() {

        this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_number", "");
    }

    public final void stopRingtone() {

        this.mediaController.stopRingtone();
    }

    public final void setMediaMuted(boolean mute) {


        this.mediaController.setMuted(mute);
    }

    /**
     * pauseRegistration and refreshBalance pass "" to clear the shown balance.
     */
    public final void updateBalance(String balance) {

        this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_balance", balance);
        Log.d("DialerService", "called update blance: " + balance);

    }

    public final void updateNumberBroadcast(String intentContent) {

        this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_number", intentContent);
    }

    public final void setOperatorName(String operatorName) {

        this.operatorName = operatorName;
    }

    public final void updateOperatorWebsite() {

        this.broadcastDialpad("com.elvalio.itelmobiledialer.message.update_operator_website", "");
    }

    public final void resetText() {

        this.broadcastDialpad("com.elvalio.itelmobiledialer.message.reset_text", "");
    }

    public final void requestOperatorCode() {
        this.broadcastSplash("get_operator", "");
    }

    /**
     * Each dialpad update is a single string extra whose key is the action name, all sent on one
     * shared dialpad action, so receivers tell updates apart by the extra key they find.
     */
    private void broadcastDialpad(String action, String content) {
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        intent.putExtra(action, content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Same one-extra pattern as broadcastDialpad, but on the action listened to by the call
     * screens.
     */
    private void broadcastFromDialer(String action, String content) {
        Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
        intent.putExtra(action, content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void saveContactNumber(String contact) {

        // Empty numbers and the user's own username are not added as contacts.
        if (contact.length() > 0 && !contact.equals(this.getUsername())) {
            this.messageDatabase.addContact(contact);
        }

    }

    /**
     * The database is updated before either broadcast, so receivers that re-query see the new
     * status.
     */
    public final void updateMessageStatus(String destination, int status, String callID) {
        this.messageDatabase.updateMessageStatus(destination,
                status, callID);
        // The status_changed broadcast goes out only when the open chat's remote number equals the
        // destination; the changestatus broadcast below is always sent.
        if (destination.equals(SendMessageActivity.remoteNumber)) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            intent.putExtra("status_changed", status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastMessage(String action, String content) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra(action, content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void onSignupSuccess() {
        // Promotes the PIN that storeSignupPin saved under TEMP_PIN to the real password. If no
        // PIN was stored, the password becomes "".
        this.prefs.edit().putString("password", this.prefs.getString("TEMP_PIN", "")).commit();
        this.broadcastSignup("requesttype", "success");
        this.updateNumberBroadcast(this.getUsername());
    }

    public final void onSignupFailed() {
        this.broadcastSignup("requesttype", "failed");
    }

    public final void onSmsAck() {
        this.broadcastSignup("requesttype", "sms_ack");
    }

    private void broadcastSignup(String action, String content) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
        intent.putExtra(action, content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastSplash(String action, String content) {
        Intent intent = new Intent("splash_intent");
        intent.putExtra(action, content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void stopDialogue() {

        this.broadcastFromDialer("stop_dialogue", "");

    }

    public final void finishCall() {

        this.broadcastFromDialer("call_finish", "Call End");
        // A service started by a push stops itself when the call ends, and the push flag is
        // cleared first so this happens once.
        if (GCMMessageReceiver.startedByPush) {
            GCMMessageReceiver.startedByPush = false;
            instance.stopSelf();
        }
    }

    public final void displayDuration(String duration) {

        this.broadcastFromDialer("display_duration", duration);
    }

    public final void displayStatus(String status) {

        this.broadcastFromDialer("display_status", status);
    }

    public final String getSwitchIp() {
        return this.prefs.getString("switch_ip", "0.0.0.0");
    }

    public final byte[] getIvr() {
        return this.prefs.getString("ivr", "").getBytes();
    }

    public final int getSwitchPort() {
        // Parsed on each call. A stored value that is not a number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(this.prefs.getString("switch_port", "0"));
    }

    public final String getUsername() {
        return this.prefs.getString("username", "");

    }

    public final String getPassword() {
        return this.prefs.getString("password", "");
    }

    public final String getPhone() {
        return this.prefs.getString("phone", "");
    }

    private String getAccess() {
        return this.prefs.getString("access", "");
    }

    public final String getOpCode() {
        return this.prefs.getString("op_code", "");
    }

    public final void processStunResult() {
        // stunInfo is refreshed from the provider first because both the signup decision and later
        // call routing read it.
        boolean started = false;
        String userName = this.getUsername();
        String pwd = this.getPassword();
        this.getAccess();
        this.stunInfo = SIPProvider.getStunInfo();

        // Signup is handled only once per service lifetime and only when the username or the
        // password is null or empty.
        if (!signupShown & ((userName == null || userName.length() == 0)
                || (pwd == null || pwd.length() == 0))) {

            // A signup screen opens only when the server allows auto-provisioning and VoIP. For
            // example, with empty preferences and two signup numbers it opens
            // SignupActivityWithSMS; with none it opens SignupActivity. signupShown is set either
            // way.
            if (stunInfo.AUTO_PROVISION && stunInfo.VOIP) {
                Intent intent;
                if (stunInfo.signupNumbers.size() > 0) {
                    intent = new Intent(this, SignupActivityWithSMS.class);
                } else {
                    intent = new Intent(this, SignupActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            signupShown = true;
            started = true;
        }
        // Whenever signup was handled, the provider is unregistered, since there are no usable
        // credentials to stay registered with.
        if (started) {
            this.sipProvider.unregister();
        }

        // The splash screen gets the operator name and website first, then the dialer screens get
        // the stun-processed notice, and stunProcessed is set last.
        Intent intent = new Intent("splash_intent");
        intent.putExtra("operator_name", operatorName);
        intent.putExtra("operator_website", operatorWebsite);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        this.broadcastFromDialer(
                "broadcast_message_stun_processed", "");

        this.stunProcessed = true;
    }

    public final void notifyMessage(String number, String name, String groupId) {

        // This visibility test matches the read-flag test in saveIncomingMessage: no notification
        // is shown for the conversation the user is looking at.
        if (!(SendMessageActivity.resumed &&
                ((groupId.length() == 0 && number.equalsIgnoreCase(SendMessageActivity.remoteNumber)
                )
                        || groupId.equalsIgnoreCase(SendMessageActivity.groupId)))) {
            this.notifier = Notifier.getInstance(this);
            this.notifier.showMessageNotification(number, name);
        }
    }

    public final void postPresence(String cmd) {
        // Presence commands are dropped while presence is disabled.
        if (SIPProvider.presenceEnabled) {
            this.serviceHandler.post(new PresenceRunnable(this, cmd));
        }
    }

    public final void broadcastRateDuration(String rateDuration) {

        this.broadcastDialpad("rate_duration", rateDuration);
    }

    public final String getGcmRegistrationId() {
        return this.prefs.getString("gcm_registration_id", "");
    }

    public final String getStoredUsername() {
        return prefs.getString("username", "");
    }

    public final void saveAccess(String access) {
        // Write-once: a stored access value is never replaced by a later one.
        if (getAccess().length() == 0) {
            this.prefs.edit().putString("access", access).commit();
        }
    }

    public final void updateProfilePicHash(String hash) {

        // The new hash is stored as soon as the download is posted, so the same hash does not post
        // a second download.
        if (!hash.equals(this.prefs.getString("mypichash", ""))) {
            Log.i("MobileDialer", "in downloaing pro pic");
            this.serviceHandler.post(new ProfilePicDownloader(this));
            this.prefs.edit().putString("mypichash", hash).commit();
        }

    }

    public final void downloadGroupPic(String groupId, String hash) {

        // The stored hash is compared but not written here; the new hash goes to
        // GroupPicDownloader.
        if (!hash.equals(this.messageDatabase.getGroupPicHash(groupId))) {
            Log.i("MobileDialer", "in downloaing pro pic");
            this.serviceHandler.post(new GroupPicDownloader(this, groupId, hash));

        }
    }

    public final void createGroup(String creator, String callId,
                                  String groupId, String groupName, String groupMembers, int groupType) {
        // The group row is written before the broadcast, so screens that react to it can read the
        // new group.
        this.messageDatabase.addGroup(groupId,
                groupName, groupMembers, groupType);
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("com.elvalio.itelmobiledialer.message.group_created", groupId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The notice depends on the creator. The user's own groups read "Group has been created";
        // otherwise the contact name is used, or the raw number if none is found, for example
        // "1001 has added you to the group".
        if (creator.equals(this.getUsername())) {
            this.messageDatabase.addGroupNotice(callId, groupId,
                    "Group has been created");
        } else {

            String name = ContactUtil.getContactName(this, creator);

            if (name == null) {
                name = creator;
            }
            this.messageDatabase.addGroupNotice(callId, groupId, name
                    + " has added you to the group");

        }

    }

    public final void updateGroupInfo(String groupId,
                                      String groupName, String groupMembers, int status, int groupType) {

        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("update_group_info", groupId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The stored group is overwritten with the new name, members, status and type.
        this.messageDatabase.updateGroup(groupId,
                groupName, groupMembers, status, groupType);
    }


    public final void broadcastGroupMembers(String groupNumbers) {
        this.broadcastMessage("update_group_members", groupNumbers);
    }

    public final void broadcastGroupLeft(String groupNameType) {
        this.broadcastMessage("group_left", groupNameType);

    }

    public final void broadcastGroupJoined(String groupNameType) {
        this.broadcastMessage("group_joined", groupNameType);

    }

    public final void broadcastGroupName(String groupName) {
        this.broadcastMessage("update_group_name", groupName);
    }

    public final void addAccount() {
        // An account is added only when both username and password are stored, with the package
        // name as the account type.
        if (!this.getUsername().equals("") && !this.getPassword().equals("")) {
            Account account = new Account(this.getUsername(), this.getPackageName());
            AccountManager accountManager = AccountManager.get(this);
            accountManager.addAccountExplicitly(account, this.getPassword(), null);
        }
    }

    public final void storeSignupPin(String username, String pin) {
        // A null or empty username keeps the stored one, while the PIN is always written, waiting
        // for onSignupSuccess to promote it.
        if (username != null && username.length() != 0) {
            this.prefs.edit().putString("username", username).commit();
        }
        this.prefs.edit().putString("TEMP_PIN", pin).commit();
        this.broadcastSignup("requesttype", "pin_received");
    }

    public final void postRegister() {
        // Registration, balance refresh and call-state work run on serviceHandler in the order
        // they were posted.
        this.serviceHandler.post(new RegisterRunnable(this));
    }

    public final void postBalanceRefresh() {
        this.serviceHandler.post(new BalanceRefreshRunnable(this));
    }

    public final void postCallState(String action) {
        this.serviceHandler.post(new CallStateRunnable(this, action));
    }

    public final void broadcastVideoAccept(int state) {
        this.broadcastFromDialer("video_accept", String.valueOf(state));
    }

    public final void resendFailedMessages(String callTo) {
        // Each failed row is rebuilt as a one-to-one outgoing message for callTo and handed to the
        // sender again.
        Cursor cur = this.messageDatabase.getFailedMessages(callTo);
        if (cur != null) {
            Log.d("DialerService", "Failed File Count for " + callTo + " is : " + cur.getCount());
            if (cur.moveToFirst()) {

                do {
                    try {

                        ChatMessage chatMessage = new ChatMessage();

                        chatMessage.timestamp = cur.getLong(cur
                                .getColumnIndex("date"));
                        chatMessage.number = callTo;
                        chatMessage.groupId = "";
                        chatMessage.read = 1;
                        chatMessage.content = cur.getString(cur
                                .getColumnIndex("messagecontent"));
                        chatMessage.direction = 0;
                        chatMessage.callId = cur.getString(cur
                                .getColumnIndex("callerid"));
                        chatMessage.status = -1;

                        // With no provider the rows are still read, but nothing is sent.
                        if (this.sipProvider != null) {
                            this.sipProvider.messageSender.send(chatMessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cur.moveToNext());
            }

            // The cursor is closed whether or not any rows were found.
            cur.close();
        }
    }

    /**
     * Maps codes 1 to 22 to localized strings and returns "" for any other code. pauseRegistration
     * uses code 2 for its status text.
     */
    public final String getStatusText(int code) {
        String text = "";
        switch (code) {
            case 1: {
                text = this.getString(R.string.registering);
                break;
            }
            case 2: {
                text = this.getString(R.string.unregistered);
                break;
            }
            case 3: {
                text = this.getString(R.string.registered);
                break;
            }
            case 4: {
                text = this.getString(R.string.connected);
                break;
            }
            case 5: {
                text = this.getString(R.string.invalid_code);
                break;
            }
            case 6: {
                text = this.getString(R.string.incoming_call);
                break;
            }
            case 7: {
                text = this.getString(R.string.invalid_login);
                break;
            }
            case 8: {
                text = this.getString(R.string.call_progressing);
                break;
            }
            case 9: {
                text = this.getString(R.string.group_has_been_created);
                break;
            }
            case 10: {
                text = this.getString(R.string.someone_has_added_you_to_this_group);
                break;
            }
            case 11: {
                text = this.getString(R.string.you_have_left_the_group);
                break;
            }
            case 12: {
                text = this.getString(R.string.someone_has_added_someone_to_group);
                break;
            }
            case 13: {
                text = this.getString(R.string.you_have_changed_group_name);
                break;
            }
            case 14: {
                text = this.getString(R.string.someone_has_changed_group_name);
                break;
            }
            case 15: {
                text = this.getString(R.string.you_have_added_someone_to_this_group);
                break;
            }
            case 16: {
                text = this.getString(R.string.someone_has_removed_you_from_the_group);
                break;
            }
            case 17: {
                text = this.getString(R.string.you_left_the_group);
                break;
            }
            case 18: {
                text = this.getString(R.string.someone_left_group);
                break;
            }
            case 19: {
                text = this.getString(R.string.you_have_removed_someone_from_group);
                break;
            }
            case 20: {
                text = this.getString(R.string.someone_has_removed_someone_from_the_group);
                break;
            }
            case 21: {
                text = this.getString(R.string.balance_colon);
                break;
            }
            case 22: {
                text = this.getString(R.string.opcode);
                break;
            }
            default: {
                text = "";
                break;
            }
        }
        return text;
    }

    static void pauseRegistration(DialerService service) {
        // Nothing is paused while a call is in progress or before a provider exists.
        if (service.sipProvider != null && !SIPProvider.callInProgress) {
            Log.d("DialerService", "Pausing registration...");
            // The order is unregister, reset the registration state to 0, then close the
            // connection, so the server hears the unregister before the connection closes.
            service.sipProvider.unregister();
            service.sipProvider.setRegistrationState(0);
            service.sipProvider.closeConnection();
            service.updateRegistrationImage(false);
            service.updateDisplayStatus(service.getStatusText(2));
            service.updateBalance("");
            // This pause and the one below block the calling thread for at least 750 ms in total;
            // posting through serviceHandler keeps them off the main thread.
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The static flags are cleared only after the UI shows the unregistered state.
            SIPProvider.registered = false;
            SIPProvider.published = false;
            // tell the open screens to close before the service stops
            Intent intent = new Intent("splash_intent");
            intent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
            Intent messageIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            messageIntent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(service).sendBroadcast(messageIntent);
            try {
                Thread.sleep(250L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both exit broadcasts go out before stopSelf, so open screens close before onDestroy
            // tears the service down.
            service.stopSelf();
        }
    }

    static void openMessageScreen(DialerService service, String number) {
        // The IM feature flag is checked before the registration check, so a server without IM
        // always shows that message.
        if (!service.stunInfo.IM) {
            Toast.makeText(service, R.string.im_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG)
                    .show();
        } else {
            Intent intent = new Intent(service, SendMessageActivity.class);
            intent.putExtra("number", DialerUtils.formatNumber(number, service.getUsername()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    static void republishPresence(DialerService service) {
        // Republishing runs on its own thread and does not block the caller.
        new PresenceRepublishThread(service).start();
    }

    static void refreshBalance(DialerService service) {
        // The shown balance is cleared before the request, so an old value is not left on screen
        // while the new one is fetched.
        service.updateBalance("");
        if (service.sipProvider != null) {
            service.sipProvider.requestBalance();
        }
    }

    /**
     * State 0 routes a new call, state 1 starts ActiveCallThread, and other states do nothing. Any
     * exception is logged and swallowed, so a failed call attempt never reaches the caller.
     */
    static void placeCall(DialerService service, String number, int callType) {
        int state = 0;
        try {
            if (service.sipProvider != null) {
                state = service.sipProvider.getCallState();
                service.sipProvider.callType = callType;
            }
            switch (state) {
                case 0:
                    // VoIP is used directly when the network is up, call-through is off and VoIP
                    // is on. With call-through off and no network, nothing is placed.
                    if (DialerUtils.isNetworkAvailable(service) && !SIPProvider.getStunInfo().CALLTHROUGH
                            && SIPProvider.getStunInfo().VOIP) {
                        service.placeVoipCall(number);
                        break;
                    }
                    if (SIPProvider.getStunInfo().CALLTHROUGH) {
                        // choose VoIP or call-through from the network type and the user's settings
                        if ((service.sipProvider != null && !SIPProvider.registered)
                                || !DialerUtils.isNetworkAvailable(service)) {
                            service.dialCallThrough(number);
                            break;
                        }
                        // The remaining checks follow the user's choice for the current network.
                        // For example, on Wi-Fi with "wifion" set to wifi_on_call_through, the
                        // call goes through dialCallThrough; an unset preference defaults to VoIP
                        // on both Wi-Fi and mobile data.
                        if (DialerUtils.isWifiConnected(service)
                                && service.prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_voip) {
                            service.placeVoipCall(number);
                            break;
                        }
                        if (DialerUtils.isWifiConnected(service)
                                && service.prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
                            service.dialCallThrough(number);
                            break;
                        }
                        if (DialerUtils.isMobileDataConnected(service)
                                && service.prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_voip) {
                            service.placeVoipCall(number);
                            break;
                        }
                        if (DialerUtils.isMobileDataConnected(service)
                                && service.prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_call_through) {
                            // If neither Wi-Fi nor mobile data matches, for example on another
                            // network type, no call is placed.
                            service.dialCallThrough(number);
                        }
                    }
                    break;
                case 1:
                    new ActiveCallThread(service).start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void openSmsScreen(DialerService service, String number) {
        // An unregistered dialer gets a toast. A missing SMS server address does nothing, and a
        // port of 0 shows the missing-SMS prompt instead of the screen.
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG)
                    .show();
        } else if (service.sipProvider != null && service.sipProvider.smsServerAddress != null) {
            if (service.sipProvider.smsServerAddress.getPort() == 0) {
                Toast.makeText(service,
                        service.getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent intent = new Intent(service, NewSMSActivity.class);
                intent.putExtra("to1", DialerUtils.formatNumber(number, service.getUsername()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
        }
    }

}
