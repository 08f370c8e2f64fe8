/*
 * Opens a top-up session off the UI thread: it connects, clears any cached server responses and
 * sends the login request. If no connection results, it closes the progress dialog, posts a
 * not-connected toast and finishes the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class TopUpInitTask extends AsyncTask<Object, Void, Object>
{
  final MobileTopUpActivity activity;

  TopUpInitTask(MobileTopUpActivity activity)
  {
    this.activity = activity;
  }

  protected final Object doInBackground(Object[] params)
  {
    // Unlike the other tasks, this connects even if a connection already exists.
    activity.topUpClient.connect();
    // drop responses cached from an earlier session
    this.activity.topUpClient.countryList = null;
    this.activity.topUpClient.operatorList = null;
    this.activity.topUpClient.amountResponse = null;
    this.activity.topUpClient.topUpResponse = null;
    if (this.activity.topUpClient.isConnected())
    {
      TopUpRequestSender.sendLoginRequest(this.activity.topUpClient.getConnection(), TopUpClient.userName);
    }
    else
    {
      TopUpClient.progressDialog.dismiss();
      activity.handler.post(new ShowNotConnectedToast(this));
      activity.finish();
    }
    return null;
  }

  protected final void onPreExecute()
  {
    TopUpClient.progressDialog.dismiss();
    // The dialog is cancelable, and TopUpCancelListener ends the activity when it is cancelled.
    TopUpClient.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), false, true, new TopUpCancelListener(this));
    TopUpClient.progressDialog.setCancelable(true);
  }
}
