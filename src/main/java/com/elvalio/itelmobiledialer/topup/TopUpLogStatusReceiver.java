/*
 * Once the server's log statuses are in the database, closes the shared progress dialog and
 * reloads the log and its pending ids.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
