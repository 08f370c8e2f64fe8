package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/**
 * Sends the confirmed top-up request.
 */
final class ConfirmTopUpTask extends AsyncTask<Object, Void, Object>
{
  final ConfirmClickListener task;

  ConfirmTopUpTask(ConfirmClickListener listener)
  {
    task = listener;
  }

  protected final Object doInBackground(Object[] params)
  {
    if (!task.activity.topUpClient.isConnected())
      this.task.activity.topUpClient.connect();
    // Requires operatorList, amountResponse and countryList to be loaded, and operatorIndex to be
    // within the operator list.
    if (task.activity.topUpClient.isConnected())
      TopUpRequestSender.sendTopUpRequest(task.activity.topUpClient.getConnection(), ((Operator)task.activity.topUpClient.operatorList.items.get(task.activity.operatorIndex)).getId(), task.activity.mobileNumber, this.task.activity.topUpClient.amountResponse.amount, TopUpClient.userName, this.task.activity.topUpClient.countryList.nonce + TopUpClient.userName + TopUpClient.password);
    else
    {
      // Connecting failed, so the dialog is closed and a toast is posted.
      TopUpClient.progressDialog.dismiss();
      task.activity.handler.post(new ShowConfirmNotConnectedToast(this));
    }
    return null;
  }

  protected final void onPreExecute()
  {
    TopUpClient.progressDialog.dismiss();
    // Replaces the shared static dialog after closing the previous one.
    TopUpClient.progressDialog = ProgressDialog.show(task.activity, "", task.activity.getString(R.string.please_wait));
    TopUpClient.progressDialog.setCancelable(true);
  }
}
