/*
 * Creates a group from the activity's selected numbers and group name, which are read when the
 * task runs rather than when it is built.
 */
package com.elvalio.itelmobiledialer.ims;


final class CreateGroupRunnable implements Runnable
{
    final SendMessageActivity activity;

    CreateGroupRunnable(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SendMessageActivity.createGroup(activity, activity.selectedNumbers, activity.groupName);
    }
}
