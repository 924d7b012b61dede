/*
 * Notification payload for the ADD_URL_ENTITY event. The constructor fixes the event type, and the
 * object carries a title and an entity type on top of the inherited topic id and event type.
 */
package com.lornevo.view.notifycation;

import androidx.annotation.NonNull;

public class AddUrlEntityNotifycation extends BaseNotifycation {

    private String title;
    private String entityType;

    public AddUrlEntityNotifycation() {
        setEventType(NotifycationEvent.ADD_URL_ENTITY);
    }

    /**
     * Both getters turn a missing value into "", so callers never see null. toString prints the
     * raw fields, so an unset title shows there as null.
     */
    public String getTitle() {
        return (title == null) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEntityType() {
        return (entityType == null) ? "" : entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    @NonNull
    @Override
    public String toString() {
        return "AddUrlEntityNotifycation{" +
                "title='" + title + '\'' +
                ", entityType='" + entityType + '\'' +
                '}';
    }
}
