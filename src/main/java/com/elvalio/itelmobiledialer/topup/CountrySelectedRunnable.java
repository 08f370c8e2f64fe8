package com.elvalio.itelmobiledialer.topup;

/**
 * Posted by CountryLoadTask once connected. It asks for the operators of the chosen country; the
 * TOP_UP_OPERATOR_LIST reply closes the dialog.
 */
final class CountrySelectedRunnable
  implements Runnable
{
  final CountryLoadTask task;

  CountrySelectedRunnable(CountryLoadTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    MobileTopUpActivity activity = task.listener.activity;
    TopUpRequestSender.sendOperatorListRequest(activity.topUpClient.getConnection(), (String)activity.topUpClient.countryList.items.get(activity.countrySpinner.getSelectedItemPosition()));
  }
}
