/*
 * Sends the top-up request off the UI thread, using the choices held by the activity of its
 * ConfirmClickListener. onPreExecute shows a fresh shared progress dialog. doInBackground connects
 * if needed, then either sends the request or closes the dialog and posts a not-connected toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ConfirmTopUpTask extends AsyncTask<Object, Void, Object>
{
  final ConfirmClickListener listener;

  ConfirmTopUpTask(ConfirmClickListener listener)
  {
    this.listener = listener;
  }

  protected final Object doInBackground(Object[] params)
  {
    if (!listener.activity.topUpClient.isConnected())
      this.listener.activity.topUpClient.connect();
    // The operator comes from operatorList at operatorIndex and the amount from amountResponse.
    // The last argument joins nonce, user name and password in that order.
    if (listener.activity.topUpClient.isConnected())
      TopUpRequestSender.sendTopUpRequest(listener.activity.topUpClient.getConnection(), ((Operator)listener.activity.topUpClient.operatorList.items.get(listener.activity.operatorIndex)).getId(), listener.activity.mobileNumber, this.listener.activity.topUpClient.amountResponse.amount, TopUpClient.userName, this.listener.activity.topUpClient.countryList.nonce + TopUpClient.userName + TopUpClient.password);
    else
    {
      TopUpClient.progressDialog.dismiss();
      listener.activity.handler.post(new ShowConfirmNotConnectedToast(this));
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
