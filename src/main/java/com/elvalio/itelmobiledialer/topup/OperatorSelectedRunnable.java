/*
 * Asks the server for the amount for the chosen operator, service and mobile number under the
 * current user. The operator spinner position indexes operatorList.items, and the service text is
 * sent exactly as the spinner shows it.
 */
package com.elvalio.itelmobiledialer.topup;

final class OperatorSelectedRunnable
  implements Runnable
{
  final OperatorLoadTask task;

  OperatorSelectedRunnable(OperatorLoadTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    MobileTopUpActivity activity = task.listener.activity;
    Operator operator = (Operator)activity.topUpClient.operatorList.items.get(activity.operatorSpinner.getSelectedItemPosition());
    TopUpRequestSender.sendAmountRequest(activity.topUpClient.getConnection(), operator.getId(), activity.serviceSpinner.getSelectedItem().toString(), activity.mobileNumberEdit.getText().toString(), TopUpClient.userName);
  }
}
