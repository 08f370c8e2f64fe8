/*
 * Reads the stored top-up reply after the TOP_UP_RESULT broadcast and logs it under the server's
 * id: status 2 for code "0", otherwise 0. It then toasts the server's message and finishes the
 * confirm screen with RESULT_OK or RESULT_CANCELED.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * Logs the top-up (pending when accepted, else failed), shows the server's message and returns.
 */
final class TopUpResultReceiver extends BroadcastReceiver
{
  final ConfirmTopUpActivity activity;

  TopUpResultReceiver(ConfirmTopUpActivity activity)
  {
    this.activity = activity;
  }

  public final void onReceive(Context context, Intent intent)
  {
    TopUpClient.progressDialog.dismiss();
    TopUpClient.Response response = activity.topUpClient.topUpResponse;
    boolean accepted = response.statusCode.equals("0");
    // The reply's id must parse as a long. The logged amount is the one from the top-up reply.
    MessageDatabase.getInstance(activity).addTopUpLog(Long.parseLong(response.id), activity.mobileNumber, response.amount, accepted ? 2 : 0);
    Toast.makeText(activity.getApplicationContext(), response.message, Toast.LENGTH_LONG).show();
    activity.setResult(accepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    activity.finish();
  }
}
