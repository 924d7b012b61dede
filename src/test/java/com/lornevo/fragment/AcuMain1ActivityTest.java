package com.lornevo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.lornevo.R;
import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.util.AppBuffer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AcuMain1ActivityTest {

    @Before
    public void aDeviceWithWorkManagerAndABackCamera() {
        // the androidx.startup provider of the manifest does not run here
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notInitialized) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        // the main screen logs the high-quality video profile of the back camera on create
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, 2, 2, 10000000, 30, 1920, 1080, 3, 96000, 48000, 2));
    }

    @Test
    public void opensOnTheChatTabAndSwitchesTabs() {
        AcuMain1Activity activity = Robolectric.buildActivity(AcuMain1Activity.class).setup().get();
        // the cat product shows messages, contacts, notes, services and me; settings is hidden
        for (int id : new int[]{R.id.acumain_buttom_messageLl, R.id.acumain_buttom_contactListLl,
                R.id.acumain_buttom_notifyLl, R.id.acumain_buttom_vedioLl, R.id.acumain_buttom_myLl}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.acumain_buttom_settingLl).getVisibility());
        assertTrue(current(activity) instanceof ChatListFragment);

        activity.findViewById(R.id.acumain_buttom_contactListLl).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof ContactsListFragment);

        activity.findViewById(R.id.acumain_buttom_notifyLl).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof NoteListFragment);

        activity.findViewById(R.id.acumain_buttom_vedioLl).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof ServiceFragment);

        activity.findViewById(R.id.acumain_buttom_myLl).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof MyFragment);
    }

    @Test
    public void opensOnADeviceWithoutABackCamera() {
        ShadowCamera.clearCameraInfo();
        AcuMain1Activity activity = Robolectric.buildActivity(AcuMain1Activity.class).setup().get();
        assertTrue(current(activity) instanceof ChatListFragment);
    }

    @Test
    public void aTabBadgeBroadcastOpensTheLoginScreenOnceAfterAPauseAndResume() {
        ActivityController<AcuMain1Activity> controller = Robolectric.buildActivity(AcuMain1Activity.class).setup();
        controller.pause().resume();
        AcuMain1Activity activity = controller.get();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the screen opened on its own start
        }
        Intent badge = new Intent(AppBuffer.TABBADGE);
        badge.putExtra("type", 3);
        badge.putExtra("pakgeName", activity.getPackageName());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(badge);
        ShadowLooper.idleMainLooper();

        int logins = 0;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (CommonLoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                logins++;
            }
        }
        assertEquals(1, logins);
    }

    @Test
    public void aClosedMainScreenLeavesItsChatListListeningToNoEvent() {
        ActivityController<AcuMain1Activity> controller = Robolectric.buildActivity(AcuMain1Activity.class).setup();
        Fragment chats = current(controller.get());
        assertTrue(chats instanceof ChatListFragment);

        controller.pause().stop().destroy();
        for (List<EventListener> listening : EventManager.getInstance().getListenerMap().values()) {
            assertFalse(listening.contains(chats));
        }
    }

    private static Fragment current(AcuMain1Activity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.acumain_fl);
    }
}
