/*
 * Collects device location from the network and GPS providers for a limited time and hands each
 * fix to a callback supplied by the caller. start checks runtime permissions, registers one
 * listener per enabled provider, then schedules a timer task that calls stop after delayTime. stop
 * unregisters both listeners and tears down the timer. Both public methods and the timer task lock
 * the helper, so a stop fired by the timer cannot interleave with a start or stop from the caller.
 */
package com.lornevo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {
    private static final String TAG = "LocationHelper";

    private LocationManager locationMgr;

    private LocationCallBack locationCallBack;
    private Location curLocation;
    private GpsLocationListener gpsLocationListener;
    private NetWrokLocalListener netWrokLocalListener;

    private Timer myTimer = null;
    private TimerTask myTimerTask = null;

    private Context cx;
    /**
     * This is the repeat interval, but the first run calls stop, which cancels the timer, so the
     * task runs at most once per start.
     */
    private static int periodTime = 3 * 60 * 1000;
    private int delayTime = 3 * 60 * 1000;  //3分钟后停止定位

    public LocationHelper(Context cx, LocationCallBack callBack) {
        locationCallBack = callBack;
        this.cx = cx;
        locationMgr = (LocationManager) (cx.getSystemService(Context.LOCATION_SERVICE));
        gpsLocationListener = new GpsLocationListener();
        netWrokLocalListener = new NetWrokLocalListener();
    }

    /**
     * Returns false for every input, so every non-null fix from either listener reaches the
     * callback.
     */
    private boolean isSameLocation(Location location) {
        boolean isSame = false;
        return isSame;
    }

    public synchronized void start() {
        LogEx.d(TAG, "called start method");

        // Start is refused only when neither fine nor coarse permission is granted; with a null
        // context both checks are skipped.
        if (cx != null && ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogEx.d(TAG, "start: no location perm for gps or network will return");
            return;
        }

        // The network provider is registered under either permission and is asked for updates
        // every 2000 ms with no minimum distance.
        if (locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, netWrokLocalListener);
        }

        // GPS also needs fine permission, so a grant of coarse permission only yields network
        // fixes alone.
        if (locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && (cx == null || ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsLocationListener);
        }

        // Cancelling the old task, together with the identity check in run, keeps an earlier task
        // from stopping a later session; the Timer itself is reused unless stop has set it to
        // null.
        if (myTimerTask != null) {
            myTimerTask.cancel();
        }
        initTimer();
        initTimerTask();

        // Example: with both values at 180000 ms, fixes arrive for three minutes after start, then
        // the task calls stop.
        myTimer.schedule(myTimerTask, delayTime, periodTime);
    }

    public synchronized void stop() {
        // Removing a listener needs no permission, so both are removed whatever is held now.
        removeFineLocationListener(gpsLocationListener);
        removeCoarseLocationListener(netWrokLocalListener);
        destoryTimerAbout();
        LogEx.d(TAG, "called Stop method");
    }

    private void initTimer() {
        if (myTimer == null) {
            myTimer = new Timer();
        }
    }

    private void initTimerTask() {
        myTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogEx.d("lll", "时间到，回调函数调用 stop 方法停止定位");
                // The lock makes this check and the stop call atomic with start, which replaces
                // myTimerTask under the same lock.
                synchronized (LocationHelper.this) {
                    if (myTimerTask != this) {
                        return;
                    }
                    stop();
                }
            }
        };
    }

    /**
     * Both fields are set to null because a cancelled Timer cannot schedule again, so the next
     * start must create a fresh one.
     */
    private void destoryTimerAbout() {
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (myTimerTask != null) {
            myTimerTask.cancel();
        }

        myTimer = null;
        myTimerTask = null;
    }

    /**
     * Callbacks arrive on the looper of the thread that called start, since requestLocationUpdates
     * is given no Looper.
     */
    private class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            LogEx.d(TAG, "get location from gps!!!");
            if (location == null) {
                return;
            }

            if (isSameLocation(location)) {
                return;
            }

            curLocation = location;
            // curLocation is overwritten by each accepted fix, so it holds whichever provider
            // reported last.
            locationCallBack.locationResult(curLocation);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    private class NetWrokLocalListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            LogEx.d(TAG, "get location from network!!!");
            if (location == null) {
                return;
            }

            if (isSameLocation(location)) {
                return;
            }

            curLocation = location;
            locationCallBack.locationResult(curLocation);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    private void removeFineLocationListener(LocationListener locationListener) {
        if (locationMgr == null || locationListener == null) {
            return;
        }

        locationMgr.removeUpdates(locationListener);
    }

    private void removeCoarseLocationListener(LocationListener locationListener) {
        if (locationMgr == null || locationListener == null) {
            return;
        }

        locationMgr.removeUpdates(locationListener);
    }

    /**
     * Implemented by callers to receive each fix; both provider listeners invoke it.
     */
    public interface LocationCallBack {
        void locationResult(Location location);
    }
}
