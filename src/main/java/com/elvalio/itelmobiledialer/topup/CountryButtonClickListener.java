/*
 * Handles the country Next button. With a loaded, non-empty country list it moves the activity to
 * its operator step and starts a CountryLoadTask; otherwise it tells the user to restart.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class CountryButtonClickListener
  implements View.OnClickListener
{
  final MobileTopUpActivity activity;

  CountryButtonClickListener(MobileTopUpActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    // A null list and an empty list both fall through to the toast.
    if ((activity.topUpClient.countryList != null) && (activity.topUpClient.countryList.items.size() != 0))
    {
      // Moves to step 1. The operator section replaces the country Next button.
      activity.currentStep = 1;
      activity.operatorSpinner.requestFocus();
      activity.countryNextButton.setVisibility(View.GONE);
      activity.operatorLayout.setVisibility(View.VISIBLE);
      activity.operatorNextButton.setVisibility(View.VISIBLE);
      // The task does not read the single empty string argument.
      new CountryLoadTask(this).execute(new String[] { "" });
      activity.countrySpinner.setEnabled(false);
    }
    else
    {
      Toast.makeText(activity, R.string.country_not_loaded_please_restart, Toast.LENGTH_SHORT).show();
    }
  }
}
