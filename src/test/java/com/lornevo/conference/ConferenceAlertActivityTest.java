package com.lornevo.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.util.AppBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The incoming-conference alert opens with its layout and closes, with the message the code
 * gives, when the caller cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceAlertActivityTest {

    /** Opens the alert for alice's conference, on a locked screen. */
    private static ConferenceAlertActivity alert(StartConferenceEvent.ConferenceBean conference) {
        conference.setCallerId("alice");
        // a ringing alert wakes a locked screen (Utils.wakeUpAndUnlockScreen)
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE))
                .setKeyguardLocked(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceAlertActivity.class)
                .putExtra("conference", conference);
        return Robolectric.buildActivity(ConferenceAlertActivity.class, intent).setup().get();
    }

    @Test
    public void callerCancelClosesTheAlertWithItsMessage() {
        StartConferenceEvent.ConferenceBean conference = new StartConferenceEvent.ConferenceBean();
        conference.setIdX("conf1");
        conference.setCallType(2);
        ConferenceAlertActivity activity = alert(conference);
        assertFalse(activity.isFinishing());

        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent(AppBuffer.WEBRTC_SHOWALERT_ACTION).putExtra("type", 162));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.voip_call_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlertThatShowOpensStaysOpen() {
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE))
                .setKeyguardLocked(true);
        ConferenceAlertActivity.show(RuntimeEnvironment.getApplication(), "conf3", 60000, "p2p-u1-u2", null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConferenceAlertActivity activity = Robolectric.buildActivity(ConferenceAlertActivity.class, shown).setup().get();

        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnansweredAlertClosesWhenItsResponseTimeoutEnds() throws Exception {
        StartConferenceEvent.ConferenceBean conference = new StartConferenceEvent.ConferenceBean();
        conference.setIdX("conf2");
        conference.setResponseTimeout(500);
        ConferenceAlertActivity activity = alert(conference);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the alert gives up after the conference's 500 ms
        assertTrue(activity.isFinishing());
    }
}
