/*
 * Shows the not-connected message as a long toast on the top-up screen behind the operator load
 * task.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ShowOperatorNotConnectedToast
  implements Runnable
{
  final OperatorLoadTask task;

  ShowOperatorNotConnectedToast(OperatorLoadTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    Toast.makeText(this.task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
  }
}
