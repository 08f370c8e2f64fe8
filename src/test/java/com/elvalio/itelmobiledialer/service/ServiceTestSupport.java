package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.*;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.SwitchServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** The switch stand-in, the settings and the host's part (starting what the app asked to start). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestSupport {
    Application app;
    SwitchServer sw;
    ServiceController<DialerService> service;

    @Before
    public void startSwitch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a fresh local broadcast bus, as in a new process
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The microphone gives 20 ms of sound per read, as on a device, so a call's send loop is paced.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        sw = new SwitchServer("4711");
        sw.set("voip", "1");
        sw.set("im", "1");
        sw.set("operator_name", "Asiya Talk");
        sw.addUser("1001", "secret", "12.50");
        sw.addUser("1002", "other", "3.00");
        SIPProvider.registered = false;
        SIPProvider.published = false;
        SIPProvider.callInProgress = false;
        SIPProvider.callState = CallState.READY;
        DialerService.isPaused = false;
        RootActivity.serviceStopped = false;
    }

    @After
    public void stopAll() throws Exception {
        if (service != null) {
            stopService();
        }
        sw.stop();
    }

    /** Destroys the service and waits until it has let go of the SIP socket. */
    void stopService() throws InterruptedException {
        service.destroy();
        service = null;
        await(() -> SIPProvider.sipSocket == null || SIPProvider.sipSocket.isClosed());
        SIPProvider.published = false;
    }

    /** Until a registration's last request, the presence PUBLISH, was answered. */
    static void registered() throws InterruptedException {
        await(() -> SIPProvider.published);
    }

    void settings(String opCode, String username, String password) {
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", opCode)
                .putString("username", username).putString("password", password)
                .putString("switch_ip", "127.0.0.1").putString("switch_port", String.valueOf(sw.port())).commit();
    }

    /** The service the app asked to start (or a plain one), given its start intent. */
    DialerService startService() {
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(DialerService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    RootActivity openRoot() {
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    /** A tab's screen, with the RootActivity as its parent, as the TabActivity would start it. */
    @SuppressWarnings("unchecked")
    static Activity openTab(RootActivity root, String tag) throws Exception {
        Intent intent = shadowOf(shadowOf(root.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<? extends Activity> tab = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        shadowOf(tab.get()).setParent(root);
        return tab.setup().get();
    }

    /** The launcher's dial pad, registered as 1001. */
    ITelMobileDialerGUI registeredPad(RootActivity root) throws Exception {
        settings("4711", "1001", "secret");
        ITelMobileDialerGUI pad = (ITelMobileDialerGUI) openTab(root, "dialpad");
        startService();
        registered();
        return pad;
    }

    /** The screen the app started next, created as Android would. */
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

    static void dial(Activity pad, String number, int button) {
        ((TextView) pad.findViewById(R.id.number_field)).setText(number);
        click(pad, button);
    }

    /** Lets the main looper and the clock run until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }
}
