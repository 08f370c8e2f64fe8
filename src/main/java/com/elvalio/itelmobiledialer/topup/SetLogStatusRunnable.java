/*
 * When run, sets the background of the registration_status ImageView in a TopUpLogReportActivity
 * to a drawable resource, packaged as a Runnable for posting.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class SetLogStatusRunnable
  implements Runnable
{
  final TopUpLogReportActivity activity;
  final int resId;

  SetLogStatusRunnable(TopUpLogReportActivity activity, int resId)
  {
    this.activity = activity;
    this.resId = resId;
  }

  public final void run()
  {
    ((ImageView)activity.findViewById(R.id.registration_status)).setBackgroundResource(resId);
  }
}
