package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** Writes an SMS to the number in "to1"; the service sends it through the operator's SMS server. */
public class NewSMSActivity extends Activity implements View.OnClickListener {
    EditText toField;
    EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sms);
        toField = (EditText) findViewById(R.id.sms_to);
        textField = (EditText) findViewById(R.id.sms_text);
        toField.setText(getIntent().getStringExtra("to1"));
        findViewById(R.id.sms_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String to = toField.getText().toString().trim();
        String text = textField.getText().toString();
        if (to.length() == 0 || text.length() == 0) {
            return;
        }
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", new String[] { to, text });
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
