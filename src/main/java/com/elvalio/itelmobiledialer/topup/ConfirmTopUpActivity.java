/*
 * Shows a summary of the chosen country, operator, service, number and quoted amount, then waits
 * for the server's top-up result. The intent's indexes pick entries out of the shared
 * TopUpClient's lists, so those lists must still hold what the previous screen showed. Confirm
 * starts a task, and the answer arrives as the TOP_UP_RESULT broadcast. TopUpResultReceiver
 * handles it; it is registered in onCreate and removed in onDestroy.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/**
 * Shows the quoted top-up and sends it on confirm.
 */
public class ConfirmTopUpActivity extends Activity
{
  TopUpClient topUpClient;
  Handler handler;
  String mobileNumber;
  int operatorIndex;
  TopUpResultReceiver receiver;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.confirm_top_up);
    handler = new Handler();
    topUpClient = TopUpClient.getInstance(this);
    mobileNumber = getIntent().getStringExtra("mobile");
    // The extra is read under the key "opeartor_index". A sender using any other spelling silently
    // gets index 0.
    operatorIndex = getIntent().getIntExtra("opeartor_index", 0);
    ((TextView)findViewById(R.id.confirm_summary)).setText(getString(R.string.topup_confirm_summary,
        topUpClient.countryList.items.get(getIntent().getIntExtra("country_index", 0)),
        ((Operator)topUpClient.operatorList.items.get(operatorIndex)).getName(),
        topUpClient.operatorList.services.get(getIntent().getIntExtra("service_index", 0)),
        mobileNumber, topUpClient.amountResponse.amount));
    findViewById(R.id.confirm_button).setOnClickListener(new ConfirmClickListener(this));
    receiver = new TopUpResultReceiver(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.topup.TOP_UP_RESULT"));
  }

  protected void onResume()
  {
    super.onResume();
    handler.post(new SetConfirmInfoRunnable(this, ITelMobileDialerGUI.titleText));
    handler.post(new SetConfirmStatusRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
  }

  protected void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    super.onDestroy();
  }
}
