/*
 * Checks the connection for the operator step off the UI thread, reconnecting once if needed. When
 * connected it resets the service choice and posts OperatorSelectedRunnable to the activity's
 * handler; otherwise it closes the shared progress dialog and posts a not-connected toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class OperatorLoadTask extends AsyncTask<String, Void, Object>
{
  final OperatorButtonClickListener listener;

  OperatorLoadTask(OperatorButtonClickListener listener)
  {
    this.listener = listener;
  }

  protected final Object doInBackground(String[] params)
  {
    if (!listener.activity.topUpClient.isConnected())
      this.listener.activity.topUpClient.connect();
    if (listener.activity.topUpClient.isConnected())
    {
      // This is set before the post, so it already holds 0 when the runnable runs.
      this.listener.activity.serviceIndex = 0;
      listener.activity.handler.post(new OperatorSelectedRunnable(this));
    }
    else
    {
      TopUpClient.progressDialog.dismiss();
      listener.activity.handler.post(new ShowOperatorNotConnectedToast(this));
    }
    return null;
  }

  protected final void onPreExecute()
  {
    TopUpClient.progressDialog.dismiss();
    TopUpClient.progressDialog = ProgressDialog.show(listener.activity, "", listener.activity.getString(R.string.please_wait));
    TopUpClient.progressDialog.setCancelable(true);
  }
}
