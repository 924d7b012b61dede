/*
 * Uses the proximity sensor during a voice call to turn the screen off while the sensor is covered
 * and back on when it is uncovered. onSensorChanged acts only in voice-call mode. A reading of
 * exactly 0 calls LaunchLockScreen, which asks MainActivity to keep the activity and acquires a
 * proximity screen-off wake lock. Any other reading releases the lock through UnlockScreen, but
 * only if this listener took it. Disable blocks only new acquisitions, and onDestroy releases a
 * lock that is still held.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.View;

public class VoiceCallSensorEventListenerImp implements SensorEventListener{

	private boolean mIsVoiceCallMode = false;
    @SuppressWarnings("unused")
	private int mScreenHeight = 0;
    @SuppressWarnings("unused")
	private int mScreenWidth = 0;    
    private Activity mParent = null;
    @SuppressWarnings("unused")
	private View mContent = null;
    /**
     * Set after this listener acquires the lock; a nonzero reading calls UnlockScreen only while
     * it is true, then clears it.
     */
    private boolean mStarted = false;
    private boolean mDisable = false;
    private PowerManager localPowerManager = null;
    private SensorManager mManager  = null;
    private PowerManager.WakeLock localWakeLock  = null;    
	
	public VoiceCallSensorEventListenerImp(Activity parent, boolean isVoiceCall)
	{
		mParent = parent;
		mIsVoiceCallMode = isVoiceCall;
				
		mManager = (SensorManager)parent.getSystemService(Context.SENSOR_SERVICE);
        localPowerManager = ((PowerManager)parent.getSystemService(Context.POWER_SERVICE));
        localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");  		
	}

	public void Disable()
	{
		mDisable = true;
	}
	
	public void UnlockScreen()
	{
        // Returning early when the lock is not held means repeated uncovered readings do nothing,
        // and KeepActivity(false) only follows a matching acquire.
        if (!localWakeLock.isHeld())
	    {
	      return;
	    }
        localWakeLock.release();	    
        MainActivity.GetInstance().KeepActivity(false);
	}
	
	public void LaunchLockScreen()
	{
		if (mDisable == true)
			return;
		
        if (localWakeLock.isHeld())
	    {
	      return;
	    }
        MainActivity.GetInstance().KeepActivity(true);
        localWakeLock.acquire();
        mStarted = true;
	}
	
	public void onDestroy()
	{
		if (mManager != null)
		{
			if (localWakeLock != null && localWakeLock.isHeld())
			   localWakeLock.release();
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
    	if (mIsVoiceCallMode == false)
    		return;
    	
        if(event.values[0] == 0.0F)
        {     
	       LaunchLockScreen();
        }
		else
		{
			if (mStarted == true)
			{
				UnlockScreen();
				mStarted = false;
			}
		}	
	}
}
