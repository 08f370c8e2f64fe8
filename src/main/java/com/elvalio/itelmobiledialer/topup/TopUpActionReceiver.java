/*
 * Routes top-up broadcasts for MobileTopUpActivity by action name, and closes the shared progress
 * dialog first for every broadcast. A country or operator list is handed to the activity. An
 * amount response either shows its error message or opens ConfirmTopUpActivity with the current
 * selections. A login failure ends the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.Iterator;

final class TopUpActionReceiver extends BroadcastReceiver
{
  final MobileTopUpActivity activity;

  TopUpActionReceiver(MobileTopUpActivity activity)
  {
    this.activity = activity;
  }

  public final void onReceive(Context context, Intent intent)
  {
    Log.d("MobileTopUpActivity", "BroadcastReceived for action  : " + intent.getAction());
    TopUpClient.progressDialog.dismiss();
    if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST"))
    {
      activity.onCountryListReceived();
    }
    else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST"))
    {
      activity.onOperatorListReceived();
    }
    else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT"))
    {
      // A status code of "0" counts as success. Any other code shows the response's message and
      // stays on this screen.
      if (!activity.topUpClient.amountResponse.statusCode.equals("0"))
      {
        Toast.makeText(activity, activity.topUpClient.amountResponse.message, Toast.LENGTH_LONG).show();
      }
      else
      {
        Intent confirmIntent = new Intent(activity, ConfirmTopUpActivity.class);
        confirmIntent.putExtra("mobile", activity.mobileNumberEdit.getText().toString());
        confirmIntent.putExtra("country_index", activity.countrySpinner.getSelectedItemPosition());
        // index of the selected operator in the loaded operator list
        int operatorIndex = 0;
        // Counts the items before the first one whose name equals the selected spinner text. With
        // A, B, C and B selected the index is 1; with no match it ends at the list size.
        Iterator iterator = activity.topUpClient.operatorList.items.iterator();
        while ((iterator.hasNext()) && (!((Operator)iterator.next()).getName().equals(activity.operatorSpinner.getSelectedItem().toString())))
          operatorIndex++;
        confirmIntent.putExtra("opeartor_index", operatorIndex);
        confirmIntent.putExtra("service_index", activity.serviceSpinner.getSelectedItemPosition());
        activity.startActivityForResult(confirmIntent, 12322);
      }
    }
    else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED"))
    {
      Log.v("MobileTopUpActivity", "Login failed");
      // The toast goes through the application context because the activity is finished on the
      // next line.
      Toast.makeText(context.getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
      activity.finish();
    }
  }
}
