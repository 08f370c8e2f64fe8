/*
 * Handles the operator Next button. Once validateInput passes, it starts an OperatorLoadTask, or
 * shows a toast while the operator list is null.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class OperatorButtonClickListener
  implements View.OnClickListener
{
  final MobileTopUpActivity activity;

  OperatorButtonClickListener(MobileTopUpActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    // Failed validation does nothing here, and an empty but non-null list still starts the task.
    if (activity.validateInput())
      if (activity.topUpClient.operatorList == null)
        Toast.makeText(activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT).show();
      else
        new OperatorLoadTask(this).execute(new String[] { "" });
  }
}
