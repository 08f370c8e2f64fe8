/*
 * When run, writes a fixed text into the info TextView of a MobileTopUpActivity, so the update can
 * be posted as a Runnable.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class SetMainInfoRunnable
  implements Runnable
{
  final MobileTopUpActivity activity;
  final CharSequence text;

  SetMainInfoRunnable(MobileTopUpActivity activity, CharSequence text)
  {
    this.activity = activity;
    this.text = text;
  }

  public final void run()
  {
    ((TextView)activity.findViewById(R.id.info)).setText(text);
  }
}
