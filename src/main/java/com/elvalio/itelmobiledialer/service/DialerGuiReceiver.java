/*
 * Turns each GUI broadcast into one service action. onReceive checks the extra keys in a fixed
 * order and acts on the first one present, so an intent carrying several keys runs only the
 * earliest in that order. Call controls go to onCallAction, which drives the AudioManager or the
 * SIP provider. The remaining SIP commands go to the two onSipAction overloads, and only when the
 * service already holds a SIPProvider; otherwise the intent is dropped. The second overload reads
 * its two arguments from a String[] extra.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** What the screens send on "dialerguiintent": one key per intent, a String or a String[] {number, text}. */
class DialerGuiReceiver extends BroadcastReceiver {
    private final DialerService service;

    DialerGuiReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("startcall")) {
            DialerService.placeCall(service, intent.getStringExtra("startcall"), 0);
        } else if (intent.hasExtra("startvideocall")) {
            DialerService.placeCall(service, intent.getStringExtra("startvideocall"), 1);
        } else if (intent.hasExtra("startsms")) {
            DialerService.openSmsScreen(service, intent.getStringExtra("startsms"));
        } else if (intent.hasExtra("startims")) {
            DialerService.openMessageScreen(service, intent.getStringExtra("startims"));
        } else if (intent.hasExtra("refreshbalance")) {
            DialerService.refreshBalance(service);
        } else if (intent.hasExtra("opcode")) {
            // commit writes the new operator code synchronously, so it is stored before
            // registration is started again on the next line.
            service.prefs.edit().putString("op_code", intent.getStringExtra("opcode")).commit();
            service.startRegistration();
        } else if (intent.hasExtra("from_call")) {
            onCallAction(intent.getStringExtra("from_call"));
        } else if (intent.hasExtra("in_control")) {
            // The gain arrives as decimal text; a missing or non-numeric value makes parseInt
            // throw out of onReceive.
            service.mediaController.setInputGain(Integer.parseInt(intent.getStringExtra("in_control")));
        } else if (intent.hasExtra("out_control")) {
            service.mediaController.setOutputGain(Integer.parseInt(intent.getStringExtra("out_control")));
        } else if (intent.hasExtra("changestatus")) {
            // Posts the stored presence status again, with "available" when none is stored.
            service.postPresence(service.prefs.getString("presence_status", "available"));
        } else if (service.sipProvider != null) {
            onSipAction(intent);
        }
    }

    /**
     * Paired start/stop actions share one branch, where the "start" prefix selects true or unmute;
     * accept and reject are skipped when there is no provider.
     */
    private void onCallAction(String action) {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        if (action.equals("start_mute") || action.equals("stop_mute")) {
            service.setMediaMuted(action.startsWith("start"));
        } else if (action.equals("start_speaker") || action.equals("stop_speaker")) {
            audio.setSpeakerphoneOn(action.startsWith("start"));
        } else if (action.equals("start_bluetooth")) {
            // SCO audio is started before routing is switched to it, and on stop routing is
            // switched off before the link is stopped.
            audio.startBluetoothSco();
            audio.setBluetoothScoOn(true);
        } else if (action.equals("stop_bluetooth")) {
            audio.setBluetoothScoOn(false);
            audio.stopBluetoothSco();
        } else if (action.equals("start_sound") || action.equals("stop_sound")) {
            // Flags 0 mute or unmute the voice-call stream without showing any volume UI.
            audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    action.startsWith("start") ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
        } else if (service.sipProvider != null && action.equals("accept")) {
            service.sipProvider.acceptCall();
        } else if (service.sipProvider != null && action.equals("reject")) {
            service.sipProvider.endCall();
        }
    }

    /**
     * Handles the single-string SIP commands; any other key is taken as a two-argument command.
     */
    private void onSipAction(Intent intent) {
        SIPProvider sip = service.sipProvider;
        if (intent.hasExtra("send_dtmf")) {
            sip.sendDtmf(intent.getStringExtra("send_dtmf"));
        } else if (intent.hasExtra("signup")) {
            sip.signup(intent.getStringExtra("signup"));
        } else if (intent.hasExtra("signupsms")) {
            sip.signupWithSms(intent.getStringExtra("signupsms"));
        } else if (intent.hasExtra("leavegroup")) {
            sip.leaveGroup(intent.getStringExtra("leavegroup"));
        } else {
            // With one key per intent, the extras' first key is the command's own, and its value
            // is read as the String[] {number, text}.
            onSipAction(intent, intent.getStringArrayExtra(intent.getExtras().keySet().iterator().next()));
        }
    }

    /**
     * Every branch reads args[0] and args[1]; an intent with none of these keys does nothing.
     */
    private void onSipAction(Intent intent, String[] args) {
        SIPProvider sip = service.sipProvider;
        if (intent.hasExtra("outgoingmessage")) {
            sip.sendMessage(args[0], args[1]);
        } else if (intent.hasExtra("outgoinggroupmessage")) {
            sip.sendGroupMessage(args[0], args[1]);
        } else if (intent.hasExtra("outgoingfile")) {
            sip.sendFile(args[0], args[1]);
        } else if (intent.hasExtra("creategroup")) {
            sip.createGroup(args[0], args[1]);
        } else if (intent.hasExtra("addgroupmember")) {
            sip.addGroupMembers(args[0], args[1]);
        } else if (intent.hasExtra("removegroupmember")) {
            sip.removeGroupMembers(args[0], args[1]);
        } else if (intent.hasExtra("changegroupname")) {
            sip.renameGroup(args[0], args[1]);
        } else if (intent.hasExtra("sendsms")) {
            // sendSms waits for the answer: on the service's Looper thread, which can show the Toast
            service.serviceHandler.post(() -> {
                // sendSms returns false at once when provisioning gave no SMS server port.
                boolean sent = sip.sendSms(args[0], args[1]);
                Toast.makeText(service, sent ? R.string.sms_sent : R.string.sms_not_sent, Toast.LENGTH_LONG).show();
            });
        }
    }
}
