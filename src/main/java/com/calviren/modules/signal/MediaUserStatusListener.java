/*
 * Callbacks that receive media users in batches, one list each for added, changed or departed
 * users.
 */
package com.calviren.modules.signal;

import com.calviren.modules.signal.models.MediaUser;

import java.util.List;

public interface MediaUserStatusListener {
    void userAdded(List<MediaUser> mediaUsers);
    void userChanged(List<MediaUser> mediaUsers);
    void userLeft(List<MediaUser> mediaUsers);
}
