/*
 * Lets the user write an SMS to a number prefilled from the "to1" extra, and hands it off by local
 * broadcast instead of sending it. On send, the trimmed number and the text travel as a
 * two-element array under "sendsms" on the "dialerguiintent" action. If either is empty, nothing
 * is sent and the screen stays open.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** An SMS to the number in "to1", sent by the service through the operator's SMS server. */
public class NewSMSActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sms);
        ((EditText) findViewById(R.id.sms_to)).setText(getIntent().getStringExtra("to1"));
        findViewById(R.id.sms_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String to = ((EditText) findViewById(R.id.sms_to)).getText().toString().trim();
        String text = ((EditText) findViewById(R.id.sms_text)).getText().toString();
        // Only the number is trimmed, so a text made only of spaces still counts as non-empty.
        if (to.length() == 0 || text.length() == 0) {
            return;
        }
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", new String[] { to, text });
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
