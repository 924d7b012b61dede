/*
 * Drives an Activity's requested screen orientation from the accelerometer through one shared
 * instance. One sensor listener turns each reading into an angle from 0 to 359, or -1 when the
 * device lies too flat, and posts it to mHandler. mHandler requests a landscape or portrait
 * orientation when the angle enters a new quarter and records the choice in isPortrait. start
 * binds an Activity and begins listening, and toggleScreen forces the opposite orientation and
 * swaps to a second listener that restores automatic switching only once the device is tilted to
 * match. stop can set a final orientation, then unbinds the Activity and unregisters both
 * listeners.
 */
package com.lornevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornevo.ChatApplication;

/**
 * 用于切换横竖屏的工具类
 */
public class ScreenSwitchUtils {

    private static final String TAG = "ScreenSwitchUtils";

    /**
     * Held in a volatile field so that the double-checked locking in getInstance hands other
     * threads a fully constructed instance.
     */
    private volatile static ScreenSwitchUtils mInstance;

    /**
     * Activity whose orientation is requested. It is set by start or reBindActivity and cleared by
     * stop, and while it is null the handler ignores every message.
     */
    private Activity mActivity;

    /**
     * Last orientation this class requested, not the physical one; true covers both portrait and
     * reverse portrait. It starts true, so the first reading in a landscape band triggers a
     * switch.
     */
    private boolean isPortrait = true;

    /**
     * 监听器是否在运行
     */
    private boolean isListenerRunning = false;

    private SensorManager sensorManager;//方向传感器管理器

    private Sensor sensor;//方向传感器

    /**
     * Listener used during automatic rotation; it forwards every angle to mHandler.
     */
    private OrientationSensorListener listener;

    private SensorManager sensorManager1;//方向传感器管理器

    private Sensor sensor1;//方向传感器

    /**
     * Listener used only after toggleScreen. It posts nothing and only waits for the tilt to agree
     * with the forced orientation.
     */
    private OrientationSensorListener1 listener1;

    /**
     * Message code posted by OrientationSensorListener; the handler acts on no other code.
     */
    private static final int RECIVED_BACK = 0;

    /**
     * Last angle the handler received: 0 before the first message and -1 after a reading with no
     * usable angle. stop reads it to choose between portrait and reverse portrait.
     */
    int orientation;

    /**
     * A Handler created with no arguments binds to the looper of the thread that builds the
     * instance, so every orientation request runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECIVED_BACK:
                    if (mActivity == null) {
                        break;
                    }
                    // 用于启动屏幕方向判断机制
                    orientation = msg.arg1;
                    Log.d(TAG, "handleMessage: orientation == "+orientation);
                    // Each quarter of the circle maps to one orientation, and a request is made
                    // only when the choice moves between portrait and landscape. Moving between
                    // the two landscapes or the two portraits leaves isPortrait unchanged and
                    // requests nothing. Exact boundaries (0, 45, 135, 225, 315) and -1 match no
                    // branch and keep the current orientation. Example: an angle of 90 while
                    // portrait requests REVERSE_LANDSCAPE and sets isPortrait to false.
                    if (orientation > 45 && orientation < 135) {
                        if (isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            isPortrait = false;
                        }
                    } else if (orientation > 135 && orientation < 225) {
                        if (!isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            isPortrait = true;
                        }
                    } else if (orientation > 225 && orientation < 315) {
                        if (isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            isPortrait = false;
                        }
                    } else if (orientation > 315 && orientation < 360
                            || orientation > 0 && orientation < 45) {
                        if (!isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            isPortrait = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static ScreenSwitchUtils getInstance() {
        Log.d(TAG, "getInstance: ");
        // The context is fetched on every call but is used only by the first construction.
        Context context = ChatApplication.getContext();

        // The unsynchronized test skips the lock once the instance exists, and the second test
        // inside the lock stops two threads from both constructing it.
        if (mInstance == null) {
            synchronized (ScreenSwitchUtils.class) {
                if (mInstance == null) {
                    mInstance = new ScreenSwitchUtils(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 确保使用单例
     */
    private ScreenSwitchUtils(Context context) {
        Log.d(TAG, "ScreenSwitchUtils: ");
        // Both managers come from the same system service and both sensors are the default
        // accelerometer; only the listeners differ.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // mHandler is already set here because field initialisers run before the constructor body.
        listener = new OrientationSensorListener(mHandler);


        sensorManager1 = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor1 = sensorManager1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener1 = new OrientationSensorListener1();
    }

    /**
     * 判断监听器是否在运行
     */
    public boolean isListenerRunning() {
        Log.d(TAG, "isListenerRunning: isListenerRunning == "+isListenerRunning);
        return isListenerRunning;
    }

    /**
     * 开始使用
     */
    public void start(Activity activity) {
        Log.d(TAG, "start: ");
        if (activity == null) {
            return;
        }

        // Only the automatic listener is registered; listener1 is registered later by
        // toggleScreen. A null Activity returns before anything changes.
        mActivity = activity;

        // 注册传感器(Register the listener)
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        // Set true only here and false only in stop; toggleScreen leaves it as it is.
        isListenerRunning = true;
    }

    /**
     * 重新绑定Activity
     */
    public void reBindActivity(Activity activity) {
        Log.d(TAG, "reBindActivity: ");
        if (activity == null) {
            return;
        }

        // Replaces the bound Activity without touching sensor registration, so readings keep
        // flowing and are applied to the new Activity.
        mActivity = activity;
    }

    /**
     * 停止使用
     */
    public void stop() {
        // -1 matches no case in stop(int), so the screen keeps its current orientation.
        stop(-1);
    }

    /**
     * 停止使用
     *
     * @param orientation 停止后要设置的屏幕方向, -1 表示不改变
     */
    public void stop(int orientation) {
        Log.d(TAG, "stop: ");
        // Only PORTRAIT and REVERSE_LANDSCAPE have a case. Any other value goes straight to
        // unbinding and unregistering.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                Log.d(TAG, "stop: orientation == "+this.orientation);
                // Nothing is requested when the screen is already portrait and the last angle lies
                // outside the upside-down band from 135 to 225. Example: with isPortrait true, a
                // last angle of 10 breaks here, while 180 goes on to the two requests below.
                if (isPortrait
                        && (this.orientation <= 135 || this.orientation >= 225)) {
                    break;
                }
                // For an upside-down last angle, REVERSE_PORTRAIT is requested and PORTRAIT
                // straight after it, so PORTRAIT is the request left in force.
                if (this.orientation > 135 && this.orientation < 225) {
                    Log.d(TAG, "stop: call SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                    if (mActivity != null) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }

                    if (mActivity != null) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    Log.d(TAG, "stop: call SCREEN_ORIENTATION_PORTRAIT");
                    if (mActivity != null) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                // Recorded as portrait whichever branch ran.
                isPortrait = true;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                // REVERSE_LANDSCAPE is requested only from portrait; if either landscape is
                // already in force, nothing changes.
                if (isPortrait) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    isPortrait = false;
                }
                break;
        }

        // The Activity is unbound first, so any handler message still queued does nothing. Each
        // unregister has its own try block, so a failure in the first still lets the second run.
        mActivity = null;
        try {
            sensorManager.unregisterListener(listener);
        } catch (Exception e) {
            Log.d(TAG, "stop: sm.unregisterListener(listener) e == "+e.getMessage());
        }
        try {
            sensorManager1.unregisterListener(listener1);
        } catch (Exception e) {
            Log.d(TAG, "stop: sm1.unregisterListener(listener1) e == "+e.getMessage());
        }
        isListenerRunning = false;
    }

    /**
     * Forces the opposite orientation. The automatic listener is removed first so the current tilt
     * cannot switch the screen straight back, and listener1 then watches until the device is
     * turned to match.
     */
    public void toggleScreen() {
        Log.d(TAG, "toggleScreen: ");
        sensorManager.unregisterListener(listener);
        sensorManager1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);

        if (isPortrait) {
            isPortrait = false;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isPortrait = true;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isPortrait() {
        Log.d(TAG, "isPortrait: ");
        return isPortrait;
    }

    /**
     * Computes the same angle as OrientationSensorListener but never posts it. When the tilt
     * reaches the landscape band 225–315 while landscape is forced, or the portrait band around 0
     * while portrait is forced, it re-registers the automatic listener and unregisters itself. The
     * 45–135 and 135–225 bands are not checked here.
     */
    public class OrientationSensorListener1 implements SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;

        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float X = -event.values[_DATA_X];
            float Y = -event.values[_DATA_Y];
            float Z = -event.values[_DATA_Z];
            // Compared with Z squared below, this sum decides whether the angle is usable.
            // Example: lying on a table the values (0, 0, 9.8) give a sum of 0, and 0 >= 96.04
            // fails, so no angle is taken.
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;
                int orientation = 90 - (int) Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }

                // 判断是否需要切换到方向传感器中
                if (orientation > 225 && orientation < 315) {
                    if (!isPortrait) {
                        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
                        sensorManager1.unregisterListener(listener1);
                    }
                } else if (orientation > 315 && orientation < 360
                        || orientation > 0 && orientation < 45) {
                    if (isPortrait) {
                        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
                        sensorManager1.unregisterListener(listener1);
                    }
                }
            }
        }
    }

    /**
     * Turns each accelerometer event into an angle from 0 to 359, or ORIENTATION_UNKNOWN (-1) when
     * the device is too flat, and posts it as arg1 of a RECIVED_BACK message. The handler makes
     * every orientation decision.
     */
    public class OrientationSensorListener implements SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;

        private Handler rotateHandler;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float X = -event.values[_DATA_X];
            float Y = -event.values[_DATA_Y];
            float Z = -event.values[_DATA_Z];
            // Same flatness test as listener1; a failing reading is still posted, as -1.
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to the z value
            int orientation;
            if (magnitude * 4 >= Z * Z) {
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;
                // Worked example: values (9.8, 0, 0) give X = -9.8 and Y = -0, atan2(0, -9.8)
                // converts to 180 degrees, and 90 - 180 = -90, which the loop below turns into
                // 270, the LANDSCAPE band.
                orientation = 90 - (int) Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }

            } else {
                orientation = ORIENTATION_UNKNOWN;
            }

            // With a null handler, angles are computed and then dropped.
            if (rotateHandler != null) {
                // sendToTarget queues the message on mHandler, so the orientation decision runs
                // later on the handler's thread and not inside the sensor callback.
                rotateHandler.obtainMessage(RECIVED_BACK, orientation, 0).sendToTarget();
            }
        }
    }
}
