/*
 * Asks the server for the operators of the country selected in the spinner. The spinner position
 * indexes countryList.items, so the spinner must have been filled from that same list.
 */
package com.elvalio.itelmobiledialer.topup;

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
