/*
 * When the top-up screen comes back, reconnects off the UI thread if the shared socket is gone. If
 * it is still not connected afterwards, posts a toast to the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.os.AsyncTask;

final class ConnectionCheckTask extends AsyncTask<Object, Void, Object>
{
  final MobileTopUpActivity activity;

  ConnectionCheckTask(MobileTopUpActivity activity)
  {
    this.activity = activity;
  }

  protected final Object doInBackground(Object[] params)
  {
    if (!activity.topUpClient.isConnected())
      activity.topUpClient.connect();
    if (!activity.topUpClient.isConnected())
      activity.handler.post(new ShowConnectionClosedToast(this));
    return null;
  }
}
