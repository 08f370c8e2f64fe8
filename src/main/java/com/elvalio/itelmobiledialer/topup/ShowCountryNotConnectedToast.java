/*
 * Shows the long not-connected toast for a CountryLoadTask, reaching the activity through the
 * task's listener. The task posts it when it cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ShowCountryNotConnectedToast
  implements Runnable
{
  final CountryLoadTask task;

  ShowCountryNotConnectedToast(CountryLoadTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    Toast.makeText(this.task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
  }
}
