package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The server's answer for the pending top-ups has updated the log: close the dialog and show it.
 */
final class TopUpLogStatusReceiver extends BroadcastReceiver
{
  final TopUpLogReportActivity activity;

  TopUpLogStatusReceiver(TopUpLogReportActivity activity)
  {
    this.activity = activity;
  }

  public final void onReceive(Context context, Intent intent)
  {
    TopUpClient.progressDialog.dismiss();
    activity.loadLog();
  }
}
