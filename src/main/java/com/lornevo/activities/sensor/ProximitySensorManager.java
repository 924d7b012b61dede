/*
 * Wraps the proximity sensor as an RxJava Observable of Booleans. Each subscription registers its
 * own sensor listener at the fastest delay. It emits true when the first reading is exactly 0 and
 * false for any other reading, and it unregisters that listener when the subscription is disposed.
 */
package com.lornevo.activities.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

public class ProximitySensorManager implements ObservableOnSubscribe<Boolean> {

    private static final String TAG = "ProximitySensorManager";

    private final SensorManager sensorManager;

    private ProximitySensorManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        // Events with no values array, or from another sensor type, are ignored, and accuracy
        // changes emit nothing.
        SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Logger.t(TAG).d(event);
                if (null != event.values && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    if (event.values[0] == 0.0) {
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(false);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_FASTEST);
        // Ties the listener's lifetime to the subscription, so disposing stops the sensor
        // callbacks.
        emitter.setDisposable(Disposables.fromRunnable(
                () -> sensorManager.unregisterListener(sensorEventListener)));
    }

    public static Observable<Boolean> create(Context context) {
        // defer postpones building the manager until subscribe time, so each subscriber gets its
        // own instance and its own listener.
        return Observable.defer(() -> Observable.create(new ProximitySensorManager(context)));
    }
}
