/*
 * Turns Android location updates into an RxJava Observable of Location. create wraps a new
 * instance in defer, so each subscription gets its own listener and disposal flag. On subscribe,
 * the fused provider's last known location is emitted first if there is one. Then a listener that
 * forwards each update is built and registered through startLocation. Disposing the subscription
 * runs dispose, which unregisters that listener. The listener must exist before startLocation
 * runs, because it is the object that gets registered.
 */
package com.lornevo.view.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.orhanobut.logger.Logger;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

public class ShareLocationManager implements ObservableOnSubscribe<Location> {

    private static final String TAG = "ShareLocationManager";
    private final Context mContext;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private boolean isDispose;
    private final FusedLocationProviderClient mProviderClient;


    private ShareLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mContext = context;
        isDispose = false;
        mProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void dispose() {
        if (mLocationManager == null) return;
        isDispose = true;
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Picks a provider and requests updates at most every 5000 ms or every 100 m of movement,
     * delivered on the main looper. If neither fine nor coarse permission is held, it returns
     * without registering anything, and the Observable then emits only the last known location, if
     * any.
     */
    private void startLocation() {

        String locationType = LocationManager.GPS_PROVIDER;
        // Only enabled providers are listed. GPS is preferred, and network is used when GPS is not
        // enabled or fine permission is not held.
        List<String> providers = mLocationManager.getProviders(true);
        // 如果是Gps
        if (!providers.contains(LocationManager.GPS_PROVIDER)
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 如果是Network
            locationType = LocationManager.NETWORK_PROVIDER;
        }

        // Example: with only coarse permission granted, the provider is NETWORK_PROVIDER and this
        // check passes. With no location permission at all, the method stops here.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        mLocationManager.requestLocationUpdates(locationType, 5000L, 100f, mLocationListener, Looper.getMainLooper());
    }

    @Override
    public void subscribe(final ObservableEmitter<Location> emitter) throws Exception {

        // Runs asynchronously; a failed task or a null result emits nothing.
        mProviderClient.getLastLocation().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                final Location location = task.getResult();
                if (location != null) {
                    Logger.t(TAG).d("location change:" + location);
                    emitter.onNext(location);
                }
            }
        });

        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.t(TAG).d("location change:" + location);
                emitter.onNext(location);
            }


            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

        };

        // Set before startLocation so that disposal removes the listener startLocation is about to
        // register.
        emitter.setDisposable(Disposables.fromRunnable(this::dispose));
        startLocation();
    }


    /**
     * defer builds a new ShareLocationManager for each subscriber, so two subscribers never share
     * one listener field.
     */
    public static Observable<Location> create(Context context) {
        return Observable.defer(() -> Observable.create(new ShareLocationManager(context)));
    }

}
