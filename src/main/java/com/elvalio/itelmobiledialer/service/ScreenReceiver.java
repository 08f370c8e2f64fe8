package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Screen off arms the 3-minute pause; screen on cancels it, and ends a pause that has happened. */
class ScreenReceiver extends BroadcastReceiver {
    private final DialerService service;

    ScreenReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.serviceHandler.post(service.delayAlarm);
        } else {
            service.alarmManager.cancel(service.pauseIntent);
            if (DialerService.isPaused) {
                service.serviceHandler.post(service.delayResume);
            }
        }
    }
}
