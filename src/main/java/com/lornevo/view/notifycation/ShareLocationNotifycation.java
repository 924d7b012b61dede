/*
 * Payload for the SHARE_LOCATION event, carrying one location report: event time, user id,
 * distance in meters, the two coordinates la and lo, a location type and teid. toLocationEntity
 * copies these into the app's LocationEntity model for use outside the notification layer.
 */
package com.lornevo.view.notifycation;

import androidx.annotation.NonNull;

import com.lornevo.data.LocationEntity;

public class ShareLocationNotifycation extends BaseNotifycation {

    private long eventTime;
    private String eventUid;
    private int distanceMeters;
    private double la;
    private int locationType;
    private double lo;
    private String teid;

    public ShareLocationNotifycation() {
        setEventType(NotifycationEvent.SHARE_LOCATION);

    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Unlike the null-safe getters in the other payload classes, this one returns eventUid
     * unchanged, so it can be null. The same holds for getTeid.
     */
    public String getEventUid() {
        return eventUid;
    }

    public void setEventUid(String eventUid) {
        this.eventUid = eventUid;
    }

    public int getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(int distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public double getLa() {
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }

    public String getTeid() {
        return teid;
    }

    @NonNull
    @Override
    public String toString() {
        return "ShareLocationNotifycation{" +
                "eventTime=" + eventTime +
                ", eventUid='" + eventUid + '\'' +
                ", distanceMeters=" + distanceMeters +
                ", la=" + la +
                ", locationType=" + locationType +
                ", lo=" + lo +
                ", teid='" + teid + '\'' +
                '}';
    }

    public void setTeid(String teid) {
        this.teid = teid;
    }

    /**
     * Builds a new LocationEntity on each call and copies every field into it. Later changes to
     * this notification therefore do not reach an entity that was already returned.
     */
    public LocationEntity toLocationEntity() {
        LocationEntity entity = new LocationEntity();
        // The field names differ between the two types: eventTime goes to time, eventUid goes to
        // userId and teid goes to teId.
        entity.setTime(eventTime);
        entity.setUserId(eventUid);
        entity.setDistanceMeters(distanceMeters);
        entity.setLa(la);
        // locationType is stored as the entity's reportType, so code that reads the entity must
        // look for it under that name.
        entity.setReportType(locationType);
        entity.setLo(lo);
        entity.setTeId(teid);
        return entity;
    }
}
