package com.lornevo.conference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevo.ProgramStart;
import com.lornevo.activities.TopicForwardActivity;
import com.lornevo.fragment.AcuMain1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * VoIP calls through the conference7 engine: the caller's start and the callee's invitation
 * (event 91) both reach the engine's conference screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {

    private static Activity loggedIn(String account, String password) throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, account, password);
        Activity main = ProgramStart.follow(login, 4000);
        assertTrue(main.getClass().getName(), main instanceof AcuMain1Activity);
        // the call screens wake a locked screen (Utils.wakeUpAndUnlockScreen)
        shadowOf((android.app.KeyguardManager) main.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // on Wi-Fi (the engine picks its video size by the network's type name)
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return main;
    }

    /** The clickable row that shows the text. */
    static View row(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity conference;

    @org.junit.After
    public void leaveTheRoom() {
        CallsTest.endThePushService();
        com.lornevo.runtime.Runtime.getInstance().setVoipConfig(null); // as a new process of the app starts
        // as the exit button does, which ends the engine's audio and video threads
        if (conference instanceof com.oblerex.conference7.ConfContextInterface) {
            ((com.oblerex.conference7.ConfContextInterface) conference).ExitConference(false);
            shadowOf(Looper.getMainLooper()).idle(); // the push service hears of the exit
        }
    }

    @Test
    public void aliceStartsAVideoCallOfTheGroupInTheConferenceEngine() throws Exception {
        Activity main = loggedIn("alice", "alice123");
        Intent pick = new Intent(main, TopicForwardActivity.class).putExtra("type", "voipCall").putExtra("voipType", 0);
        Activity screen = Robolectric.buildActivity(TopicForwardActivity.class, pick).setup().get();
        row(screen.getWindow().getDecorView(), "Everyone").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        conference = ProgramStart.follow(screen, 5000);
        assertTrue(conference.getClass().getName(), conference instanceof com.oblerex.conference7.MainActivity);
    }

    @Test
    public void aliceCallsTheGroupAgainFromHerCallRowInTheChat() throws Exception {
        // alice's earlier video call of the group left its row in the chat
        CallsTest.rest("alice", "POST", "/rest/apis/chat/group-1/conference/start?t=0", "");
        Activity main = loggedIn("alice", "alice123");
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        row(main.getWindow().getDecorView(), "Everyone").performClick();
        Activity chat = ProgramStart.follow(main, 3000);
        assertTrue(chat.getClass().getName(), chat instanceof com.lornevo.activities.SessionActivity);
        View call = row(chat.getWindow().getDecorView(), "Video call");
        call.performClick();
        call.performClick(); // a second tap acts (NewChatAdapter's content click)
        conference = ProgramStart.follow(chat, 5000);
        assertTrue(conference.getClass().getName(), conference instanceof com.oblerex.conference7.MainActivity);
    }

    @Test
    public void bobRefusesAlicesVideoCallOfTheirGroupAndSheIsTold() throws Exception {
        String group = CallsTest.rest("bob", "POST", "/rest/apis/chat/create", "{\"title\":\"Two of us\",\"type\":\"2\",\"users\":[{\"targetId\":\"u1\"}]}")
                .getAsJsonObject("data").get("id").getAsString();
        Activity main = loggedIn("alice", "alice123");
        Intent pick = new Intent(main, TopicForwardActivity.class).putExtra("type", "voipCall").putExtra("voipType", 0);
        Activity screen = Robolectric.buildActivity(TopicForwardActivity.class, pick).setup().get();
        row(screen.getWindow().getDecorView(), "Two of us").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        conference = ProgramStart.follow(screen, 5000);
        assertTrue(conference.getClass().getName(), conference instanceof com.oblerex.conference7.MainActivity);

        String call = com.lornevo.runtime.Runtime.getInstance().getVoipConfig().getSessionId();
        CallsTest.rest("bob", "DELETE", "/rest/apis/chat/" + group + "/conference/" + call + "/user/u2/reject?r=0", "");
        ProgramStart.follow(conference, 2000);
        org.junit.Assert.assertEquals("Bob Chen declined the call",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void bobAnswersTheVideoCallInTheConferenceEngine() throws Exception {
        Activity main = loggedIn("bob", "bob123");
        // alice starts a video call of the group (event 91 to its members)
        com.google.gson.JsonObject started = CallsTest.rest("alice", "POST", "/rest/apis/chat/group-1/conference/start?t=0", "");
        String session = started.getAsJsonObject("config").get("SessionID").getAsString();
        Activity alert = ProgramStart.follow(main, 2000);
        assertTrue(alert.getClass().getName(), alert instanceof com.lornevo.activities.VideoCallAlertActivity);

        ProgramStart.find(alert, "video_call_yes_iv").performClick();
        conference = ProgramStart.follow(alert, 3000);
        assertTrue(conference.getClass().getName(), conference instanceof com.oblerex.conference7.MainActivity);
        org.junit.Assert.assertEquals(session, com.oblerex.conference7.data.GrobalParams.GetInstance().session_id);
    }
}
