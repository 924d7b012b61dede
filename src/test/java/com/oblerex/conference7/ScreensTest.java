package com.oblerex.conference7;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.util.ConferenceSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Each screen of the conference client opens with its layout and resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void everyScreenOpens() {
		Class<?>[] screens = {WelcomeActivity.class, LoginActivity.class, LoginTabsActivity.class,
				LoginListActivity.class, LoginNewActivity.class, LoginJoinActivity.class,
				LoginSettingsActivity.class, LoginHelpActivity.class, JoinListActivity.class,
				MainActivity.class, MainPortraitActivity.class};
		// no network: Robolectric's default network has no type name, which a device never gives
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// a phone's two cameras
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		// a locked phone, as when a call comes in (Robolectric fails the keyguard request otherwise)
		KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(km).setKeyguardLocked(true);
		// the chat app's handler, which JoinListActivity.StartConferenceEx hands on
		GrobalParams.GetInstance().msgHanler = new Handler(Looper.getMainLooper());
		// and the session's handler, which ConferenceSession.StartSession attaches to the mediator
		ConferenceSession.m_confMediator.AttachHandler(new Handler(Looper.getMainLooper()));
		for (Class<?> screen : screens) {
			// the extras that WelcomeActivity gives the login screen
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("tab", "login").putExtra("error", "");
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			ViewGroup content = activity.findViewById(android.R.id.content);
			assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
			// leave the room as the exit button does, which ends the audio and video threads
			if (activity instanceof ConfContextInterface) {
				((ConfContextInterface) activity).ExitConference(false);
			}
		}
	}
}
