/*
 * Shows a long update-failed toast on the activity of a TopUpLogLoadTask, which posts it when it
 * cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ShowUpdateFailedToast
  implements Runnable
{
  final TopUpLogLoadTask task;

  ShowUpdateFailedToast(TopUpLogLoadTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
  }
}
