/*
 * Checks the server connection for the country step off the UI thread, reconnecting once if
 * needed. When connected it posts CountrySelectedRunnable to the activity's handler; otherwise it
 * closes the shared progress dialog and posts a not-connected toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class CountryLoadTask extends AsyncTask<String, Void, Object>
{
  final CountryButtonClickListener listener;

  CountryLoadTask(CountryButtonClickListener listener)
  {
    this.listener = listener;
  }

  protected final Object doInBackground(String[] params)
  {
    if (!listener.activity.topUpClient.isConnected())
      this.listener.activity.topUpClient.connect();
    if (listener.activity.topUpClient.isConnected())
    {
      // The progress dialog stays open on this path, because this task does not close it.
      listener.activity.handler.post(new CountrySelectedRunnable(this));
    }
    else
    {
      TopUpClient.progressDialog.dismiss();
      listener.activity.handler.post(new ShowCountryNotConnectedToast(this));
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
