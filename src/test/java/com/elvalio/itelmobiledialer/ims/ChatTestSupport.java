package com.elvalio.itelmobiledialer.ims;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Opens chat screens as the app does and records what they send to DialerService. */
abstract class ChatTestSupport {
    final List<Intent> sent = new ArrayList<>();
    final List<ActivityController<SendMessageActivity>> opened = new ArrayList<>();
    Context app;
    MessageDatabase db;
    SendMessageActivity activity;
    final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };

    @Before
    public void setUpChat() {
        app = RuntimeEnvironment.getApplication();
        db = MessageDatabase.getInstance(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        SIPProvider.registered = true;
        SIPProvider.getConfiguration().FILE_TRANSFER = false;
        SendMessageActivity.groupId = null;
        SendMessageActivity.isGroup = false;
    }

    // LocalBroadcastManager outlives a test: screens and recorder leave it.
    @After
    public void tearDownChat() {
        closeChats();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        db.close();
    }

    void closeChats() {
        for (ActivityController<SendMessageActivity> chat : opened) {
            if (!chat.get().isDestroyed()) {
                chat.pause().stop().destroy();
            }
        }
    }

    void open(Intent intent) {
        if (activity != null && activity.isFinishing()) {
            closeChats();
        }
        opened.add(Robolectric.buildActivity(SendMessageActivity.class, intent).setup());
        activity = opened.get(opened.size() - 1).get();
        settle();
    }

    Intent chat(String number) {
        return new Intent(app, SendMessageActivity.class).putExtra("number", number);
    }

    void settle() {
        waitFor(null, 150);
    }

    boolean waitFor(Callable<Boolean> condition, int millis) {
        try {
            for (int i = 0; i < millis / 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition != null && condition.call()) {
                    return true;
                }
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return condition == null || condition.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    String[] sentArray(String key) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra(key)) {
                return sent.get(i).getStringArrayExtra(key);
            }
        }
        return null;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    // As DialerService stores an arrival (direction 1) or a send (0).
    void store(String number, String groupId, String text, int direction, int status, String callId) {
        ChatMessage message = new ChatMessage();
        message.number = number;
        message.groupId = groupId;
        message.content = text;
        message.direction = direction;
        message.status = status;
        message.callId = callId;
        message.timestamp = System.currentTimeMillis();
        if (groupId.length() == 0) {
            db.insertMessage(message);
        } else {
            db.insertGroupMessage(message);
        }
        if (activity != null) {
            settle();
        }
    }

    View row(int position) {
        int size = View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY);
        activity.messageList.measure(size, size);
        activity.messageList.layout(0, 0, 1500, 1500);
        return activity.messageList.getChildAt(position - activity.messageList.getFirstVisiblePosition());
    }

    String rowText(int position) {
        View row = row(position);
        return ((TextView) row.findViewById(R.id.message_text)).getText() + "|"
                + ((TextView) row.findViewById(R.id.message_info)).getText();
    }
}
