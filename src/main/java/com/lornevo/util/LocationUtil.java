/*
 * Distance helpers that return meters, plus a location report sent as a command through
 * CommandCenter.
 */
package com.lornevo.util;

import android.location.Location;

import com.lornevo.data.LocationEntity;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class LocationUtil {

    private static final String TAG = "LocationUtil";

    /**
     * Uses the spherical law of cosines with a 6371 km Earth radius and returns meters, or -1 when
     * any coordinate is null. Example: two points one degree of latitude apart on one meridian
     * give 0.017453 rad × 6371 = 111.19 km, so about 111195 m.
     */
    public static double getDistance(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return -1;
        }

        double radLat1 = lat1 * (Math.PI / 180);
        double radLat2 = lat2 * (Math.PI / 180);
        double radLng1 = lng1 * (Math.PI / 180);
        double radLng2 = lng2 * (Math.PI / 180);

        double s = 0d;
        // 限制在 [-1, 1] 内，避免浮点误差使 acos 返回 NaN
        s = Math.acos(Math.min(1.0, Math.max(-1.0, Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)))) * 6371;
        return s * 1000;
    }

    public static double getDistanceEx(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // Location.distanceBetween measures on the WGS84 ellipsoid and writes meters into
        // results[0], so its value can differ slightly from getDistance.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static double getDistance(Location location01, Location location02) {
        if (location01 == null || location02 == null) {
            return -1;
        }
        // Returns -1 when either location is null, matching the coordinate overload.
        return getDistance(location01.getLatitude(), location01.getLongitude(), location02.getLatitude(), location02.getLongitude());
    }

    public static void reportLocationByDistance(LocationEntity[] entitys, String locationType, double logitude, double latitude, Long locationTime) {
        try {
            // Longitude comes before latitude in this argument list; a failed execution is only
            // printed.
            CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/reportLocationByDistance", entitys, locationType, logitude, latitude, locationTime);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

}
