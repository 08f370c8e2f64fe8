/*
 * Runnable that fetches a group's picture from the provisioned picture base URL into that group's
 * profile image file. Only after a successful download, that is an HTTP 200 whose body was copied,
 * is the given hash stored for the group, so a failed fetch leaves the stored hash unchanged.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.ContactImageLoader;
import com.elvalio.itelmobiledialer.signalling.MessageSender;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Downloads a group's picture ("<base url>/<groupId>.jpg") and then stores its hash. */
class GroupPicDownloader implements Runnable {
    private final DialerService service;
    private final String groupId;
    private final String hash;

    GroupPicDownloader(DialerService service, String groupId, String hash) {
        this.service = service;
        this.groupId = groupId;
        this.hash = hash;
    }

    @Override
    public void run() {
        if (MessageSender.download(SIPProvider.getStunInfo().profilePictureBaseUrl + "/" + groupId + ".jpg",
                ContactImageLoader.getProfileImageFile(service, groupId))) {
            service.messageDatabase.setGroupPicHash(groupId, hash);
        }
    }
}
