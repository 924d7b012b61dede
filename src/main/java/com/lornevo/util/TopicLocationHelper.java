/*
 * Wraps Android's LocationManager so that position fixes reach a single TopicLocationCallBack. The
 * constructor gets the service through the Runtime context. start registers a network listener
 * whenever that provider is enabled, and also a GPS listener, but only for the "all" type. Both
 * listeners drop null fixes and fixes whose latitude and longitude exactly match the last
 * delivered one. They store the new fix in curLocation and pass it on. stop unregisters whichever
 * listeners start created; without a prior start it only logs.
 */
package com.lornevo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class TopicLocationHelper
{
    private static final String TAG = "TopicLocationHelper";
    /**
     * Only "all" adds GPS. Any other value, including LSTENER_TYPE_DEFAULT or null, gives network
     * updates only.
     */
    public static String LSTENER_TYPE_ALL = "all";
    public static String LSTENER_TYPE_DEFAULT = "default";

    public interface TopicLocationCallBack
    {
        public void locationResult(Location location);
    }

    private LocationManager locationMgr = null;
    private GpsLocationListener gpsLocationListener = null;
    private NetWrokLocalListener netWrokLocalListener = null;

    private TopicLocationCallBack callBack;

    /**
     * The last fix handed to the callback is shared by both listeners, so a GPS fix equal to an
     * earlier network fix is also suppressed.
     */
    private Location curLocation;


    @SuppressWarnings("ResourceType")
	public TopicLocationHelper(TopicLocationCallBack call)
    {
        Context context = com.lornevo.runtime.Runtime.getInstance().getContext();

        this.callBack = call;
        // getSystemService returns Object, hence the cast.
        locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start(String lscType)
    {

        // 网络定位
        if (locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            // The field is assigned before the request, so it stays set even if the request below
            // throws.
            netWrokLocalListener = new NetWrokLocalListener();
            
            try
            {
                // Asks for network updates spaced at least 10 × 1000 = 10000 ms apart and 10 m of
                // movement.
                locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 10,
                        netWrokLocalListener);

            } catch (SecurityException e)
            {
                // A denied permission is logged and swallowed, so start returns normally without
                // network updates.
                e.printStackTrace();
                LogEx.d(TAG, "start: error == " + e.getMessage());
            }
        }

        // gps定位
        if (lscType != null && lscType.equals(LSTENER_TYPE_ALL))
        {

            // GPS is requested only when that provider is enabled.
            if (locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                gpsLocationListener = new GpsLocationListener();

                try {
                    // Uses a 2000 ms interval and 0 m, so movement is no filter for GPS updates.
                    locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            2000, 0, gpsLocationListener);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    LogEx.d(TAG, "start: error == " + e.getMessage());
                }
            }


        }
    }

    /**
     * Each listener is removed only if start created it; a SecurityException here is logged and
     * swallowed.
     */
    public void stop(){
        try
        {
            if(gpsLocationListener != null)
            {
                locationMgr.removeUpdates(gpsLocationListener);
            }

            if(netWrokLocalListener != null)
            {
                locationMgr.removeUpdates(netWrokLocalListener);
            }
        } catch (SecurityException e)
        {
            e.printStackTrace();
            LogEx.d(TAG, "start: error == " + e.getMessage());
        }

        LogEx.d(TAG, "called Stop method");
    }

    /**
     * Feeds GPS fixes through the shared duplicate check into the callback; the other
     * LocationListener methods are empty.
     */
    private class GpsLocationListener implements LocationListener {
        // Called when the location has changed.
        @Override
        public void onLocationChanged(Location location) {
            LogEx.d(TAG, "get location from gps!!!");

            if (location != null && isSameLocation(location) == false) {
                // 经纬度相同时不重复回调
                curLocation = location;
                callBack.locationResult(curLocation);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
            // Called when the provider is enabled by the user.

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Does the same as GpsLocationListener for network fixes, sharing curLocation with it.
     */
    private class NetWrokLocalListener implements LocationListener {
        // Called when the location has changed.

        @Override
        public void onLocationChanged(Location location) {
            LogEx.d(TAG, "get location from network!!!");

            if (location != null && isSameLocation(location) == false) {
                // 经纬度相同时不重复回调
                curLocation = location;
                callBack.locationResult(curLocation);

            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
            // Called when the provider is enabled by the user.

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Uses exact double equality: a fix of 30.0, 120.0 after a delivered 30.0, 120.0 returns true,
     * while 30.00001, 120.0 returns false. Before any delivery, curLocation is null, so the first
     * fix is always accepted.
     */
    private boolean isSameLocation(Location location)
    {
        if (curLocation == null)
        {
            return false;
        } else
        {
            if (location.getLatitude() == curLocation.getLatitude() &&
                    location.getLongitude() == curLocation.getLongitude())
            {
                return true;
            } else
            {
                return false;
            }
        }
    }


}
