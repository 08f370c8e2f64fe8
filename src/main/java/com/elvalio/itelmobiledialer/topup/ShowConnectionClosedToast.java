/*
 * Shows a short connection-closed toast on the activity held by a ConnectionCheckTask, reading
 * that activity from the task each time it runs.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ShowConnectionClosedToast
  implements Runnable
{
  final ConnectionCheckTask task;

  ShowConnectionClosedToast(ConnectionCheckTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    Toast.makeText(task.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
  }
}
