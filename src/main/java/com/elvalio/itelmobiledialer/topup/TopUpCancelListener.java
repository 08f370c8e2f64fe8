/*
 * Handles cancellation of the TopUpInitTask progress dialog: it finishes the top-up activity and
 * shows a short request-cancelled toast through the application context.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class TopUpCancelListener
  implements DialogInterface.OnCancelListener
{
  final TopUpInitTask task;

  TopUpCancelListener(TopUpInitTask task)
  {
    this.task = task;
  }

  public final void onCancel(DialogInterface dialog)
  {
    task.activity.finish();
    Toast.makeText(task.activity.getApplicationContext(), R.string.request_cancelled, Toast.LENGTH_SHORT).show();
  }
}
