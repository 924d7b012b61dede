/*
 * Exposes the proximity sensor as an RxJava Observable<Boolean>. Each subscription registers its
 * own listener at the fastest rate and emits true when the distance reading is exactly 0, false
 * otherwise. Disposing the subscription unregisters that listener.
 */
package com.calviren.manager;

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
        SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Logger.t(TAG).d(event);
                // Events without values, or from another sensor type, emit nothing.
                if (event.values == null) {
                    return;
                }
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    float[] values = event.values;
                    // Example: a reading of 0.0 emits true; a reading of 5.0 emits false.
                    if (values[0] == 0.0) {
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
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_FASTEST);
        // Tied to the emitter, so disposal or termination removes this subscription's listener.
        emitter.setDisposable(Disposables.fromRunnable(() -> {
            Logger.t(TAG).d("unregisterListener sensorEventListener");
            sensorManager.unregisterListener(sensorEventListener);
        }));
    }

    public static Observable<Boolean> create(Context context) {
        // defer builds a fresh ProximitySensorManager, with its own sensor-service lookup, for
        // each subscriber rather than at create time.
        return Observable.defer(() -> Observable.defer(() -> Observable.create(new ProximitySensorManager(context))));
    }
}
