/*
 * Runs the first top-up screen as a two-step form driven by server replies. onCreate registers for
 * the country list, operator list, amount and login-failed broadcasts, then starts TopUpInitTask.
 * The replies fill the spinners through onCountryListReceived and onOperatorListReceived.
 * currentStep is 0 while the country is chosen and 1 while the operator part is shown. Back during
 * step 1, and an OK return for request 12322, both go back to step 0.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The top-up screen: step 0 the country; step 1 the operator, service and number to quote.
 */
public class MobileTopUpActivity extends Activity
{
  TopUpClient topUpClient;
  Handler handler;
  int currentStep;
  int serviceIndex;
  Spinner countrySpinner;
  Spinner operatorSpinner;
  Spinner serviceSpinner;
  View countryNextButton;
  View operatorLayout;
  View operatorNextButton;
  EditText mobileNumberEdit;
  TopUpActionReceiver receiver;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mobile_top_up);
    handler = new Handler();
    countrySpinner = ((Spinner)findViewById(R.id.country_spinner));
    operatorSpinner = ((Spinner)findViewById(R.id.operator_spinner));
    serviceSpinner = ((Spinner)findViewById(R.id.service_spinner));
    countryNextButton = findViewById(R.id.country_next_button);
    operatorLayout = findViewById(R.id.operator_layout);
    operatorNextButton = findViewById(R.id.operator_next_button);
    mobileNumberEdit = ((EditText)findViewById(R.id.mobile_number_edit));
    countryNextButton.setOnClickListener(new CountryButtonClickListener(this));
    operatorNextButton.setOnClickListener(new OperatorButtonClickListener(this));
    topUpClient = TopUpClient.getInstance(this);
    receiver = new TopUpActionReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
    filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
    filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
    filter.addAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    // The dialog is kept static with this activity's context, so receivers on other screens
    // dismiss this same dialog.
    if (TopUpClient.progressDialog == null)
      TopUpClient.progressDialog = new ProgressDialog(this);
    new TopUpInitTask(this).execute(new Object[0]);
  }

  protected void onResume()
  {
    super.onResume();
    handler.post(new SetMainInfoRunnable(this, ITelMobileDialerGUI.titleText));
    handler.post(new SetMainStatusRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
  }

  protected void onRestart()
  {
    super.onRestart();
    // The socket may have closed while another screen was in front, so it is checked again on
    // return.
    new ConnectionCheckTask(this).execute(new Object[0]);
  }

  protected void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    super.onDestroy();
  }

  final boolean validateInput()
  {
    // Accepts an optional leading '+' followed by 6 to 15 digits and nothing else. For example,
    // "+4915123456" passes, while "12345" (five digits) and "0151 234567" (a space) fail.
    if (mobileNumberEdit.getText().toString().matches("\\+?[0-9]{6,15}"))
      return true;
    mobileNumberEdit.setError(getString(R.string.topup_invalid_number));
    return false;
  }

  final void onCountryListReceived()
  {
    // The spinner keeps the list's order, so a spinner position can index countryList.items
    // directly, as CountrySelectedRunnable does.
    countrySpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, topUpClient.countryList.items));
  }

  final void onOperatorListReceived()
  {
    // Only the names are copied, so the spinner shows names while position i still matches entry i
    // of operatorList.items. OperatorSelectedRunnable reads that entry back as an Operator.
    ArrayList names = new ArrayList();
    Iterator iterator = topUpClient.operatorList.items.iterator();
    while (iterator.hasNext())
      names.add(((Operator)iterator.next()).getName());
    operatorSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, names));
    serviceSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, topUpClient.operatorList.services));
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only RESULT_OK for request 12322 resets the form. Any other return keeps the chosen
    // operator, service and number.
    if ((requestCode == 12322) && (resultCode == RESULT_OK))
      showCountryStep();
  }

  public void onBackPressed()
  {
    if (currentStep == 1)
      showCountryStep();
    else
      super.onBackPressed();
  }

  final void showCountryStep()
  {
    currentStep = 0;
    // Clears the number and re-enables the country spinner so a new country can be picked.
    mobileNumberEdit.setText("");
    countrySpinner.setEnabled(true);
    countryNextButton.setVisibility(View.VISIBLE);
    operatorLayout.setVisibility(View.GONE);
    operatorNextButton.setVisibility(View.GONE);
  }

  public void showLog(View view)
  {
    startActivity(new Intent(this, TopUpLogReportActivity.class));
  }
}
