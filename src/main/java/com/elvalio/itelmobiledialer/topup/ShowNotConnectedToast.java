/*
 * Shows the long not-connected toast on the activity of a TopUpInitTask, which posts it just
 * before finishing that activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ShowNotConnectedToast
  implements Runnable
{
  final TopUpInitTask task;

  ShowNotConnectedToast(TopUpInitTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    Toast.makeText(this.task.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
  }
}
