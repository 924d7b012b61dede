/*
 * Runs location reporting for queued tasks: addTask wakes a worker thread, which sends
 * REQUESTLOCATIONUPDATES through the handler and then decides when to report. GPS and network
 * listeners store the newest fix and its arrival time under lockLocating and wake the worker early
 * from its one-second wait. doReport filters the tasks, picks the best fix and passes both to
 * LocationUtil.reportLocationByDistance. If reporting is disallowed, no fix qualifies or no task
 * was added for limitTime, the worker sends REMOVELOCATIONUPDATES and waits for the next task.
 * setHandler has to run before the first addTask, because the worker uses handler as soon as it
 * wakes.
 */
package com.lornevo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.lornevo.data.LocationEntity;
import com.lornevo.runtime.Runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报位置帮助类
 */
public class ReportLocationHelper {
    public static final String TAG = "ReportLocationHelper";
    /**
     * Message codes sent through handler; the worker here sends only REQUESTLOCATIONUPDATES and
     * REMOVELOCATIONUPDATES.
     */
    public static final int REQUESTLOCATIONUPDATES = 0;                //开启定位请求
    public static final int REMOVELOCATIONUPDATES = 1;                //移除定位请求
    public static final int GET_GPSLOCATION_CALLBACK = 2;            //获取到了gps定位结果的回调
    public static final int GET_NETWORKLOCATION_CALLBACK = 3;        //获取到了network定位结果的回调

    /**
     * Created lazily by getInstance; creating it also starts the worker thread.
     */
    private static ReportLocationHelper instance;

    private Handler handler;                        //用于线程间通信，跟UI线程通信

    /**
     * Set by doReport to the arrival time of the fix it reported; the worker compares newer fix
     * times with it so the same fix is not reported twice on the time-driven path.
     */
    private long latesReportTime=0;                    //最近一次有效的上报定位位置信息的时间
    /**
     * 5 * 1000 * 60 = 300000 ms, five minutes; used both to expire a task from its own time and to
     * stop updates when no task has been added for that long.
     */
    private int limitTime = 5 * 1000 * 60;            //(注意：在上报位置回调的时候已经去掉超时的任务)
    /**
     * Minimum movement in meters, passed to requestLocationUpdates together with a 5000 ms minimum
     * interval.
     */
    private float minDistance=10;                    //最小请求数据更新距离
    /**
     * 10 * 1000 * 60 = 600000 ms; a GPS fix that arrived longer ago than this no longer counts as
     * working GPS.
     */
    private int GPS_LOCATION_OUTTIME=10*1000*60;    //gps数据在10分钟内是由效数据，超过该时间之后gps数据不再有效

    /**
     * Makes requestLocationUpdates return early until removeLocationUpdates clears it.
     */
    private boolean isRequestLocationUpdates=false;    //是否开启位置请求

    private LocationManager locationMgr;
    private GpsLocationListener gpsLocationListener;        //gps定位数据结果监听
    private NetWrokLocalListener netWrokLocalListener;        //基站定位数据结果监听
    private Location curGpsLocation;            //当前gps定位获取到的数据
    private Long curGpsLocationTime;
    /**
     * Arrival times are System.currentTimeMillis() taken in the listener, not the fix's own
     * Location time.
     */
    private Long latestGpsLocationTime;            //最新gps定位时间
    private Location curNetworkLocation;        //当前基站定位获取到的数据
    /**
     * Network time the worker loop last consumed; a smaller value than latestNetworkLocationTime
     * means a network-only fix has arrived and is not yet handled.
     */
    private Long curNetworkLocationTime;
    private Long latestNetworkLocationTime;        //最新基站定位时间

    /**
     * Keyed by teId, so adding a task with an existing teId replaces the earlier one; every access
     * to the map synchronizes on the map itself.
     */
    private HashMap<String, LocationEntity> taskMap = new HashMap<>();
    /**
     * Null until the first addTask; the worker only reads it after a task has woken it, and
     * addTask sets it before the notify.
     */
    private Long lastTaskAddTime;                //记录最后s一次添加定位任务的时间，当定位开启后，如果定位任务如果超过一定时间（limitTime）没有添加，定位服务将停止
    /**
     * Set by addTask for report type 1 and cleared by the worker just before it calls doReport, so
     * a distance task is reported without waiting for a fresh fix.
     */
    private Boolean isContainsDistanceType=false;            //定位任务中是否包含位置变化上报，在addTask中检验新增的任务是否是按位置变化上报的任务

    /**
     * Monitor only for the hasNewTask handoff between addTask and the worker.
     */
    private final int[] lock = new int[0];
    private boolean hasNewTask = false;        //guarded by lock
    /**
     * Monitor the listeners notify on each new fix; the worker waits on it for at most one second.
     */
    private int[] lockLocating = new int[0];

    private ReportLocationHelper() {
        // Needs the Runtime context to be available when the first getInstance call happens.
        locationMgr = (LocationManager) Runtime.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        new MyLocationThread().start();
    }

    /**
     * Returns the single instance, creating it and its worker thread on the first call.
     */
    public static ReportLocationHelper getInstance() {
        if (instance == null) {
            instance = new ReportLocationHelper();
            return instance;
        }
        return instance;
    }

    /**
     * 设置handler对象，用于线程和UI线程之间的通信
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开启定位请求
     */
    public void requestLocationUpdates() {
        LogEx.d(TAG, "requestLocationUpdates() called start method  isRequestLocationUpdates= " + isRequestLocationUpdates);
        // Returns without registering when updates were already requested or neither fine nor
        // coarse location permission is granted.
        if (isRequestLocationUpdates) {
            return;
        }
        Context context = Runtime.getInstance().getContext();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Set before registering, so even when neither provider is enabled later calls still
        // return early until removeLocationUpdates.
        isRequestLocationUpdates = true;

        // The network listener object is created on every request, but registered only if the
        // network provider is enabled.
        netWrokLocalListener = new NetWrokLocalListener();
        //注册network监听
        boolean isNetworkProvider = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isNetworkProvider) {
            locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, minDistance, netWrokLocalListener);
        }

        //注册GPS监听
        boolean isGpsProvider = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGpsProvider && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The GPS listener exists only if GPS was enabled and fine permission held at request
            // time, so removal checks it for null.
            gpsLocationListener = new GpsLocationListener();
            locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, minDistance, gpsLocationListener);
        }
    }

    /**
     * 移除定位请求，置空业务对象
     */
    public void removeLocationUpdates() {
        Context context = Runtime.getInstance().getContext();
        // Without either location permission the listeners stay registered and all stored fixes
        // and tasks are kept.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LogEx.d(TAG, "removeLocationUpdates() isRequestLocationUpdates= "+isRequestLocationUpdates);

        //移除业务表示
        isRequestLocationUpdates=false;

        //停止监听
        if (gpsLocationListener != null) {
            locationMgr.removeUpdates(gpsLocationListener);
        }
        if (netWrokLocalListener != null) {
            locationMgr.removeUpdates(netWrokLocalListener);
        }

        //清空数据
        curGpsLocationTime = null;
        curGpsLocation = null;
        curNetworkLocation = null;
        curNetworkLocationTime = null;
        latestGpsLocationTime = null;
        latestNetworkLocationTime = null;
        removeAllTask();

        LogEx.d(TAG, "called Stop method");
    }


    /**
     * 添加位置上报任务
     */
    public void addTask(LocationEntity locationEntity) {
        synchronized (taskMap) {
            // Storing the task first means doReport can see it once the worker wakes.
            taskMap.put(locationEntity.getTeId(), locationEntity);
        }
        // Report type 1 is the distance task, type 2 reports on every qualifying fix; the log
        // marks them "in" and "now".
        if (1 == locationEntity.getReportType()) {
            LogEx.d(TAG, "Add Location task teId=" + locationEntity.getTeId() + "  type= in");
        } else {
            LogEx.d(TAG, "Add Location task teId=" + locationEntity.getTeId() + "  type= now");
        }

        // Restarts the five-minute idle window the worker checks before it stops location updates.
        lastTaskAddTime = System.currentTimeMillis();

        synchronized (lock) {
            if (1 == locationEntity.getReportType()) {
                isContainsDistanceType = true;
            }
            // Setting the flag under lock keeps a notify from being lost while the worker is busy
            // in its inner loop.
            hasNewTask = true;
            lock.notify();
        }
    }

    /**
     * 标注任务为删除状态，在下次监测到定位的时候会将该任务移除
     *
     * @param teId
     */
    public void removeTask(String teId) {
        synchronized (taskMap) {
        if (taskMap.containsKey(teId)) {
            LogEx.d(TAG, "Tag deleted Task teId=" + teId);
            // Only marks the task; doReport removes it on its next pass, and an unknown teId is
            // ignored.
            taskMap.get(teId).setDeleted(true);
        }
        }
    }

    /**
     * 移除所有定位任务
     */
    private void removeAllTask() {
        synchronized (taskMap) {
            taskMap.clear();
        }
    }


    /**
     * 开启监听之后，定位服务获取到定位坐标信息后进行的操作
     */
    private boolean doReport() {

        // Returns false only here, which makes the worker leave its report loop and wait for a new
        // task; every other path returns true.
        boolean isAllow=DataUtil.isSpTimeAllowReport();

        if(!isAllow){
            LogEx.d(TAG, "doReport() Location setting not allow report locaton! and we will remove location listener!!!");
            handler.sendEmptyMessage(REMOVELOCATIONUPDATES);
            return false;
        }

        //没有任何有效的定位数据，不做处理继续等待定位数据
        if (curGpsLocation == null && curNetworkLocation == null) {
            LogEx.d(TAG, "doReport() curGpsLocation is null and curNetworkLocation is null");
            return true;
        }
        LogEx.d(TAG, "doReport() curNetworkLocation != null is " + (curNetworkLocation != null) + " curGpsLocation 1= null is " + (curGpsLocation != null));

        ArrayList<LocationEntity> locationEntityList = new ArrayList<>();
        boolean gpsIsWork;    //gps是否有效
        boolean isContainsInstanceTask = false;        //true:按位置变化上报的任务在需要执行上报操作    false:按位置变化上报的任务不需要执行上报操作
        ArrayList<String> instanceReportTask = new ArrayList<>();
        ArrayList<String> outTimeTask = new ArrayList<>();            //超时任务
        ArrayList<String> deletedTask = new ArrayList<>();        //标注删除的任务

        // One timestamp is used for expiry of every task in this pass.
        Long curTime = System.currentTimeMillis();
        synchronized (taskMap) {
        for (Map.Entry<String, LocationEntity> entry : taskMap.entrySet()) {
            LocationEntity locationEntity = entry.getValue();
            // Expiry is checked before the deleted mark; for example a task with time 0 checked at
            // 300001 ms is 300001 > 300000 and is dropped as expired.
            if (curTime - locationEntity.getTime() > limitTime) {
                outTimeTask.add(locationEntity.getTeId());
                continue;
            }
            if (locationEntity.getDeleted() != null && locationEntity.getDeleted()) {
                deletedTask.add(locationEntity.getTeId());
                continue;
            }
            // Type 1 tasks are listed for removal whether or not they are in range, so after any
            // report an out-of-range distance task is dropped.
            if (1 == locationEntity.getReportType()) {
                instanceReportTask.add(locationEntity.getTeId());
                // Distance is measured against GPS when any GPS fix is stored, even a stale one,
                // and against network otherwise.
                Location effctiveLocation = curGpsLocation != null ? curGpsLocation : curNetworkLocation;
                if (effctiveLocation == null) {
                    LogEx.d(TAG, "LOCATIONTYPE_IN_DISTANCE_OF_LOCATION curGpsLocation is null!! and curNetworkLocation is null !!!");
                } else {

                    //有效的gsp数据
                    double distance = LocationUtil.getDistance(Double.valueOf(locationEntity.getLa()), Double.valueOf(locationEntity.getLo()), Double.valueOf(effctiveLocation.getLatitude()), Double.valueOf(effctiveLocation.getLongitude()));
                    // Included only within the task's radius, for example 80 m away with a 100 m
                    // radius.
                    if (distance <= locationEntity.getDistanceMeters()) {
                        locationEntityList.add(locationEntity);
                        isContainsInstanceTask = true;
                    }
                }
            } else if (2 == locationEntity.getReportType()) {
                // Type 2 tasks are always reported and stay in the map until they expire or are
                // marked deleted, so they repeat on each qualifying fix; other types are never
                // reported.
                locationEntityList.add(locationEntity);
            }
        }
        }

        // Used here only for the log line.
        gpsIsWork = isGpsLocationInWorkTime();
        LogEx.d(TAG, "doReport() gpsIsWork= " + gpsIsWork + " isContainsInstanceTask= " + isContainsInstanceTask);

        HashMap<String, Object> effctiveLocationAndTime = getBesteffectiveLocationAndTime();

        Location targetLocation = (Location) effctiveLocationAndTime.get("targetLocation");
        // Never null, because getBesteffectiveLocationAndTime stores 0 when no time was chosen.
        Long targetTime = (Long) effctiveLocationAndTime.get("targetTime");

        //开始上报
        if (targetLocation != null) {

            //上报按照位置变化上报的任务
            int size = locationEntityList.size();
            // The array copy is what reportLocationByDistance takes; it may be empty when no task
            // qualified.
            LocationEntity[] locationEntities = new LocationEntity[size];
            locationEntityList.toArray(locationEntities);
            locationEntityList.clear();
            // Any provider other than GPS is reported as "network".
            String locationType = (LocationManager.GPS_PROVIDER.equals(targetLocation.getProvider()) ? "gps" : "network");

            LogEx.d(TAG, "doReport() befor reportLocationByDistance array size = " + size + " locationType=" + locationType);
            // Recording the arrival time of the reported fix stops the worker from reporting this
            // same fix again.
            latesReportTime = targetTime != null ? targetTime : 0;
            LocationUtil.reportLocationByDistance(locationEntities, locationType, targetLocation.getLongitude(), targetLocation.getLatitude(), targetTime);
            LogEx.d(TAG, "doReport() after reportLocationByDistance");

            //移除已执行的按距离上报的任务
            synchronized (taskMap) {
            // Only distance tasks are removed after a report; type 2 tasks remain.
            for (String teId : instanceReportTask) {
                if (taskMap.containsKey(teId)) {
                    taskMap.remove(teId);
                }
            }
            }
        } else {                            //数据不符合上报要求
            // No usable fix: updates are asked to stop while the tasks stay queued, and true is
            // still returned so the worker keeps looping.
            synchronized (taskMap) {
                handler.sendEmptyMessage(REMOVELOCATIONUPDATES);
                LogEx.d(TAG, "doReport() targetLocation is null, we don't send the location info and will REMOVELOCATIONUPDATES");
            }
        }
        synchronized (taskMap) {
        // Expired and deleted tasks are removed whether or not a report was sent.
        for (String teId : outTimeTask) {
            if (taskMap.containsKey(teId)) {
                taskMap.remove(teId);
            }
        }
        //移除标注删除的任务
        for (String teId : deletedTask) {
            if (taskMap.containsKey(teId)) {
                taskMap.remove(teId);
            }
        }
        }
        return true;

    }

    /**
     * 判断当前有效的gps定位数据是否满足上报条件
     *
     * @return
     */
    private boolean isGpsLocationInWorkTime() {
        // True only for a stored GPS fix that arrived within 600000 ms; for example one from 9
        // minutes ago counts, one from 11 minutes ago does not.
        if (curGpsLocation == null) {
            return false;
        }
        long curTime = System.currentTimeMillis();

        if (latestGpsLocationTime != null) {
            return curTime - latestGpsLocationTime <= GPS_LOCATION_OUTTIME;
        }else{
            return false;
        }
    }

    /**
     * 获取合适的定位数据
     *
     * @return
     */
    private HashMap<String, Object> getBesteffectiveLocationAndTime() {
        Location targetLocation = null;
        Long targetTime = null;
        // A working GPS fix wins; otherwise, if any network fix exists, the newer of the two wins,
        // so a stale GPS fix newer than the network fix is still used; with neither, no location
        // is returned.
        boolean gpsIsWork = isGpsLocationInWorkTime();
        if (gpsIsWork) {
            targetLocation = curGpsLocation;
            targetTime = latestGpsLocationTime != null ? latestGpsLocationTime : 0;
        } else if (latestNetworkLocationTime != null) {
            if (latestGpsLocationTime != null && latestNetworkLocationTime != null && latestGpsLocationTime > latestNetworkLocationTime) {
                targetLocation = curGpsLocation;
            } else {
                targetLocation = curNetworkLocation;
            }
            if (latestGpsLocationTime != null && latestNetworkLocationTime != null && latestGpsLocationTime > latestNetworkLocationTime) {
                targetTime = latestGpsLocationTime;
            } else {
                targetTime = latestNetworkLocationTime;
            }
        }

        HashMap<String, Object> effctiveLocationAndTime = new HashMap<>();
        effctiveLocationAndTime.put("targetLocation", targetLocation);
        // An absent time is stored as 0, so callers can unbox it without a null check.
        effctiveLocationAndTime.put("targetTime", targetTime != null ? targetTime:0);

        return effctiveLocationAndTime;
    }

    /**
     * 从gps和网络定位获取的位置数据中，返回数值最大的时间为准
     *
     * @return
     */
    private long getLatesLocationTime() {
        // Returns the larger of the two arrival times, the only one present, or 0 when neither
        // exists.
        long latesLocationTime = 0;
        if (latestNetworkLocationTime == null && latestGpsLocationTime == null) {
            return latesLocationTime;
        } else if (latestNetworkLocationTime != null && latestGpsLocationTime == null) {
            return latestNetworkLocationTime;
        } else if (latestNetworkLocationTime == null) {
            return latestGpsLocationTime;
        } else if (latestNetworkLocationTime > latestGpsLocationTime) {
            return latestNetworkLocationTime;
        } else {
            return latestGpsLocationTime;
        }
    }

    /**
     * 判断是否与上次获取的位置信息相同，目前始终视为不同位置
     *
     * @param location
     * @return
     */
    private boolean isSameLocation(Location location) {
        // Always returns false, so the listeners store every non-null fix.
        boolean isSame = false;
        return isSame;
    }

    /**
     * The outer loop waits for a new task and requests updates; the inner loop repeats until
     * doReport returns false or no task was added within limitTime.
     */
    class MyLocationThread extends Thread {
        @Override
        public void run() {

            boolean isCanReportNow;

            while (true) {

                //休眠等待新的定位上报任务
                synchronized (lock) {
                    try {
                        // A task added while the worker is not waiting here is kept in hasNewTask.
                        while (!hasNewTask) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared so the next wait blocks until another addTask.
                    hasNewTask = false;
                    handler.sendEmptyMessage(REQUESTLOCATIONUPDATES);
                }
                while (true) {
                    // Reset on every pass so a stale true does not carry over into the next
                    // decision.
                    isCanReportNow = false;

                    //如果是有位置变化上报的任务则position控制执行， 以达到位置更新后(指的是更新到获取到位置结果)立即上报的目的
                    if (!isContainsDistanceType) {

                        // Network-only case: the new network time is consumed, then reported only
                        // if newer than the last report, for example 5000 ms after a report at
                        // 2000 ms.
                        if (latestNetworkLocationTime != null && (curNetworkLocationTime == null || (curNetworkLocationTime != null && curNetworkLocationTime < latestNetworkLocationTime)) && latestGpsLocationTime == null) {        //只有基站定位数据 且有新的数据
                            curNetworkLocationTime = latestNetworkLocationTime;
                            if (latestNetworkLocationTime > latesReportTime) {
                                isCanReportNow = true;
                            }
                        } else if (latestNetworkLocationTime != null && latestGpsLocationTime != null) {        //既有基站定位数据也有gps定位数据

                            // With working GPS only a newer GPS time counts; otherwise either timestamp newer than the last report is enough.
                            if (isGpsLocationInWorkTime() ? (latestGpsLocationTime != null && latestGpsLocationTime > latesReportTime) : (getLatesLocationTime() > latesReportTime)) {
                                //gps有效时gps时间晚于上次上报时间，否则基站定位和gps定位时间中选取时间大的数据 大于上次上报时间，可上报
                                isCanReportNow = true;
                            }
                        } else if (latestNetworkLocationTime == null && latestGpsLocationTime != null) {            //只有gps定位数据
                            // GPS-only fixes are reported only while GPS is working and newer than
                            // the last report.
                            if (isGpsLocationInWorkTime() && latestGpsLocationTime > latesReportTime) {
                                isCanReportNow = true;
                            }
                        }
                        LogEx.d(TAG, "run() isCanReportNow= " + isCanReportNow);
                        // Rechecks the flag because addTask may have set it meanwhile; the wait
                        // ends after one second or when a listener notifies.
                        if (!isCanReportNow && !isContainsDistanceType) {
                            synchronized (lockLocating) {
                                try {
                                    lockLocating.wait(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    Long curTime = System.currentTimeMillis();

                    // A distance task triggers doReport at once, without the freshness checks
                    // above.
                    if (isContainsDistanceType) {
                        isContainsDistanceType = false;
                        if (!doReport()) {
                            break;
                        }
                    } else if (isCanReportNow && taskMap.size() > 0) {
                        if (!doReport()) {
                            break;
                        }
                    } else {
                        // Idle stop: for example, a last add 300001 ms ago exceeds limitTime, so
                        // updates are asked to stop and the worker returns to waiting.
                        if (curTime - lastTaskAddTime > limitTime) {
                            handler.sendEmptyMessage(REMOVELOCATIONUPDATES);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores each non-null GPS fix with its arrival time under lockLocating and wakes the worker
     * early.
     */
    private class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            LogEx.d(TAG, "GpsLocationListener get location from gps!!!");
            if (location != null && isSameLocation(location)) {
                return;
            }
            synchronized (lockLocating) {
                if (location != null) {
                    curGpsLocation = location;
                    latestGpsLocationTime = System.currentTimeMillis();
                    lockLocating.notify();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogEx.d(TAG, "gps onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogEx.d(TAG, "gps onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogEx.d(TAG, "gps onProviderDisabled");
        }
    }

    /**
     * Stores each non-null network fix with its arrival time under lockLocating and wakes the
     * worker early.
     */
    private class NetWrokLocalListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            LogEx.d(TAG, "NetWrokLocalListener get location from network!!!");
            if (location != null && isSameLocation(location)) {
                return;
            }
            synchronized (lockLocating) {
                if (location != null) {
                    curNetworkLocation = location;
                    latestNetworkLocationTime = System.currentTimeMillis();
                    lockLocating.notify();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogEx.d(TAG, "network onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogEx.d(TAG, "network onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogEx.d(TAG, "network onProviderDisabled");
        }
    }

}
