/*
 * Shows the dial pad and talks to the dialer service only through local broadcasts. It listens on
 * the dial-pad filter for title, registration, own-number, balance and reset updates, and sends
 * each button tap as a dialer GUI intent. The receiver is registered in onCreate and removed in
 * onDestroy, so updates arrive only while the screen exists.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** The dial pad: call, video, chat and SMS for the number; the title, status and balance the service sends. */
public class ITelMobileDialerGUI extends Activity implements View.OnClickListener {
    /**
     * Static, so it outlives any one dial-pad screen and onCreate can show the last title
     * received. It stays null until the first update_info arrives.
     */
    public static String titleText;

    private final BroadcastReceiver dialpadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String prefix = "com.elvalio.itelmobiledialer.message.";
            // Only the first matching extra in this chain is applied, so each intent carries one
            // update.
            if (intent.hasExtra(prefix + "update_info")) {
                titleText = intent.getStringExtra(prefix + "update_info");
                text(R.id.dialpad_title).setText(titleText);
            } else if (intent.hasExtra(prefix + "update_display_status")) {
                text(R.id.registration_status).setText(intent.getStringExtra(prefix + "update_display_status"));
            } else if (intent.hasExtra(prefix + "update_registration_image")) {
                ((ImageView) findViewById(R.id.registration_image)).setImageResource(
                        intent.getBooleanExtra(prefix + "update_registration_image", false)
                        ? R.drawable.active : R.drawable.inactive);
            } else if (intent.hasExtra(prefix + "update_number")) {
                text(R.id.own_number).setText(intent.getStringExtra(prefix + "update_number"));
            } else if (intent.hasExtra(prefix + "update_balance")) {
                text(R.id.balance).setText(intent.getStringExtra(prefix + "update_balance"));
            } else if (intent.hasExtra(prefix + "reset_text")) {
                text(R.id.number_field).setText("");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialpad);
        text(R.id.dialpad_title).setText(titleText);
        findViewById(R.id.balance).setOnClickListener(this);
        findViewById(R.id.call_button).setOnClickListener(this);
        findViewById(R.id.video_call_button).setOnClickListener(this);
        findViewById(R.id.chat_button).setOnClickListener(this);
        findViewById(R.id.sms_button).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    }

    TextView text(int id) {
        return (TextView) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    /** Tapping the balance refreshes it. */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any view other than the four buttons maps to refreshbalance, which is how clicks on the
        // balance view are handled.
        String key = id == R.id.call_button ? "startcall" : id == R.id.video_call_button ? "startvideocall"
                : id == R.id.chat_button ? "startims" : id == R.id.sms_button ? "startsms" : "refreshbalance";
        String number = text(R.id.number_field).getText().toString().trim();
        // An empty or blank number sends nothing, except for a balance refresh, which goes out
        // with an empty number.
        if (number.length() == 0 && !key.equals("refreshbalance")) {
            return;
        }
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The extra's key names the action and its value is the trimmed number. For example,
        // tapping call with " 12345 " sends startcall=12345.
        intent.putExtra(key, number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
