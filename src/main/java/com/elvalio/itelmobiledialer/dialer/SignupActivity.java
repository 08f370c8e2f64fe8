/*
 * Collects a phone number, sends it to the dialer service under requestKey, and shows the
 * service's progress replies. The button stays disabled while a request is outstanding and is
 * re-enabled only on a "failed" reply. A "success" reply closes the screen. Subclasses change
 * requestKey to send a different kind of request.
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
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** The phone number goes to the service, which reports on "signupintent" (sms_ack, pin_received, success, failed). */
public class SignupActivity extends Activity implements View.OnClickListener {
    /**
     * A subclass constructor may overwrite this field; it is read only when the button is clicked.
     */
    String requestKey = "signup";
    TextView statusView;

    private final BroadcastReceiver signupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unknown or missing request types are ignored, and the button keeps its current
            // state.
            String type = intent.getStringExtra("requesttype");
            if ("sms_ack".equals(type)) {
                statusView.setText(R.string.signup_sms_sent);
            } else if ("pin_received".equals(type)) {
                statusView.setText(R.string.signup_pin_received);
            } else if ("success".equals(type)) {
                Toast.makeText(SignupActivity.this, R.string.signup_success, Toast.LENGTH_LONG).show();
                finish();
            } else if ("failed".equals(type)) {
                statusView.setText(R.string.signup_failed);
                findViewById(R.id.signup_button).setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        statusView = (TextView) findViewById(R.id.signup_status);
        findViewById(R.id.signup_button).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(signupReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signupReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every non-digit is dropped, so "+1 (555) 010" becomes "1555010". Input with no digits
        // sends nothing.
        String phone = ((TextView) findViewById(R.id.signup_phone)).getText().toString().replaceAll("\\D", "");
        if (phone.length() == 0) {
            return;
        }
        // Disabled until a "failed" reply re-enables it, so repeated taps can't send duplicate
        // requests.
        view.setEnabled(false);
        statusView.setText(R.string.signing_up);
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(requestKey, phone);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
