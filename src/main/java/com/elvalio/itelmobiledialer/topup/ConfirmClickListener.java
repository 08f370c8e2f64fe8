/*
 * Starts a fresh ConfirmTopUpTask on each tap of the confirm button, handing it this listener and
 * so the activity it holds.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;

final class ConfirmClickListener
  implements View.OnClickListener
{
  final ConfirmTopUpActivity activity;

  ConfirmClickListener(ConfirmTopUpActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    new ConfirmTopUpTask(this).execute(new Object[0]);
  }
}
