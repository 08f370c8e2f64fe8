/*
 * Builds and posts notifications through one process-wide instance. The constructor registers the
 * channel on Android 8 and later, and builder gives every notification the same icon and app-name
 * title. The foreground service uses id 1. Each message notification uses id 2 tagged with the
 * number, so a new message from the same number replaces that number's notification.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** The app's notifications: the service's ongoing one and one per chat with new messages. */
public class Notifier {
    private static final int SERVICE_ID = 1;
    private static final String CHANNEL = "MobileDialer";
    private static Notifier instance;
    private final Context context;
    private final NotificationManager manager;

    private Notifier(Context context) {
        // Holds the application context, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Synchronized so that two first calls create only one instance; the context passed on any
     * later call is ignored.
     */
    public static synchronized Notifier getInstance(Context context) {
        if (instance == null) {
            instance = new Notifier(context);
        }
        return instance;
    }

    private Notification.Builder builder() {
        // Before Android 8 the builder takes no channel id, so the plain constructor is used
        // there.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        return builder.setSmallIcon(R.drawable.ic_stat_dialer).setContentTitle(context.getString(R.string.app_name));
    }

    /** Keeps the service in the foreground with its ongoing notification. */
    public void setService(Service service) {
        service.startForeground(SERVICE_ID, builder().setOngoing(true).build());
    }

    /** One notification per number; tapping it opens that chat. */
    public void showMessageNotification(String number, String name) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra("number", number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code number.hashCode() gives each number its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its "number" extra. number must not be null.
        PendingIntent pending = PendingIntent.getActivity(context, number.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification when the user taps it.
        manager.notify(number, SERVICE_ID + 1, builder().setContentText(context.getString(R.string.new_message_from, name))
                .setContentIntent(pending).setAutoCancel(true).build());
    }
}
