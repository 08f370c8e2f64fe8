/*
 * Reusable runnable: setMessage stores the sender and group, and run looks up the sender's contact
 * name and passes it to notifyMessage, falling back to the raw number when there is no contact.
 * setMessage must be called before run.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ContactUtil;

class NotificationTask implements Runnable {
    private final DialerService service;
    private String number;
    private String groupId;

    NotificationTask(DialerService service) {
        this.service = service;
    }

    final void setMessage(String number, String content, String groupId) {
        this.number = number;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        String name = ContactUtil.getContactName(service, number);
        service.notifyMessage(number, name == null ? number : name, groupId);
    }
}
