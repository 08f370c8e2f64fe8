/*
 * Asks the server for the status of pending top-up log entries off the UI thread, reconnecting
 * once if needed. Only a non-empty pendingLogIds array sends the request. With none, the progress
 * dialog is just closed; with no connection, it is closed and an update-failed toast is posted.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class TopUpLogLoadTask extends AsyncTask<Object, Void, Object>
{
  final TopUpLogReportActivity activity;

  TopUpLogLoadTask(TopUpLogReportActivity activity)
  {
    this.activity = activity;
  }

  protected final Object doInBackground(Object[] params)
  {
    if (!activity.topUpClient.isConnected())
      activity.topUpClient.connect();
    if (activity.topUpClient.isConnected())
    {
      if (activity.pendingLogIds.length > 0)
        TopUpRequestSender.sendLogStatusRequest(activity.topUpClient.getConnection(), activity.pendingLogIds, TopUpClient.userName);
      else
        TopUpClient.progressDialog.dismiss();
    }
    else
    {
      TopUpClient.progressDialog.dismiss();
      activity.handler.post(new ShowUpdateFailedToast(this));
    }
    return null;
  }

  protected final void onPreExecute()
  {
    TopUpClient.progressDialog.dismiss();
    // Unlike the other tasks, this dialog has a getting-data title.
    TopUpClient.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
    TopUpClient.progressDialog.setCancelable(true);
  }
}
