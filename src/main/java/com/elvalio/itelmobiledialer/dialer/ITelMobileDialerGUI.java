package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/**
 * The dial pad: a number with call, video call, chat and SMS actions for the service, and the title,
 * registration state, own number and balance that the service broadcasts.
 */
public class ITelMobileDialerGUI extends Activity implements View.OnClickListener {
    /** The operator's title, shown on the dial pad and the chat screens. */
    public static String titleText;

    TextView titleView;
    TextView statusView;
    ImageView registrationImage;
    TextView ownNumberView;
    TextView balanceView;
    EditText numberField;

    private final BroadcastReceiver dialpadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String prefix = "com.elvalio.itelmobiledialer.message.";
            if (intent.hasExtra(prefix + "update_info")) {
                titleText = intent.getStringExtra(prefix + "update_info");
                titleView.setText(titleText);
            } else if (intent.hasExtra(prefix + "update_display_status")) {
                statusView.setText(intent.getStringExtra(prefix + "update_display_status"));
            } else if (intent.hasExtra(prefix + "update_registration_image")) {
                registrationImage.setImageResource(intent.getBooleanExtra(prefix + "update_registration_image", false)
                        ? R.drawable.active : R.drawable.inactive);
            } else if (intent.hasExtra(prefix + "update_number")) {
                ownNumberView.setText(intent.getStringExtra(prefix + "update_number"));
            } else if (intent.hasExtra(prefix + "update_balance")) {
                balanceView.setText(intent.getStringExtra(prefix + "update_balance"));
            } else if (intent.hasExtra(prefix + "reset_text")) {
                numberField.setText("");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialpad);
        titleView = (TextView) findViewById(R.id.dialpad_title);
        statusView = (TextView) findViewById(R.id.registration_status);
        registrationImage = (ImageView) findViewById(R.id.registration_image);
        ownNumberView = (TextView) findViewById(R.id.own_number);
        balanceView = (TextView) findViewById(R.id.balance);
        numberField = (EditText) findViewById(R.id.number_field);
        titleView.setText(titleText);
        balanceView.setOnClickListener(this);
        findViewById(R.id.call_button).setOnClickListener(this);
        findViewById(R.id.video_call_button).setOnClickListener(this);
        findViewById(R.id.chat_button).setOnClickListener(this);
        findViewById(R.id.sms_button).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    /** Each action goes to the service on "dialerguiintent" with the number; tapping the balance refreshes it. */
    @Override
    public void onClick(View view) {
        String key;
        if (view.getId() == R.id.call_button) {
            key = "startcall";
        } else if (view.getId() == R.id.video_call_button) {
            key = "startvideocall";
        } else if (view.getId() == R.id.chat_button) {
            key = "startims";
        } else if (view.getId() == R.id.sms_button) {
            key = "startsms";
        } else {
            key = "refreshbalance";
        }
        String number = numberField.getText().toString().trim();
        if (number.length() == 0 && !key.equals("refreshbalance")) {
            return;
        }
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
