/*
 * Carries one ContactUserGroup as an event object, with a getter, a setter, and a toString that
 * includes the group.
 */
package com.lornevo.activities.memchoose.evnet;

import com.lornevo.data.ContactUserGroup;

public class AtMemChooseEvent {

    public ContactUserGroup getContactUserGroup() {
        return mContactUserGroup;
    }

    private ContactUserGroup mContactUserGroup;

    public void setContactUserGroup(ContactUserGroup contactUserGroup) {
        mContactUserGroup = contactUserGroup;
    }

    @Override
    public String toString() {
        return "AtMemChooseEvent{" +
                "mContactUserGroup=" + mContactUserGroup +
                '}';
    }
}
