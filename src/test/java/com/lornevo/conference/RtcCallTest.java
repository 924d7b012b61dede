package com.lornevo.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.ProgramStart;
import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.runtime.Runtime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The WebRTC small video call of a single chat, from the callee's side: alice starts it (rtc/start),
 * bob's app shows the incoming call and he refuses or answers it; alice's device hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcCallTest {
    private static final String CHAT = "p2p-u1-u2";
    private WebSocket alice;
    private final List<JsonObject> aliceHears = new CopyOnWriteArrayList<>();

    @After
    public void end() {
        CallsTest.endThePushService();
        Runtime.getInstance().setWebRTCConfig(null);
        // as the app's next process: the alert of this test is gone (Robolectric does not destroy a finished one)
        org.robolectric.util.ReflectionHelpers.setStaticField(WebRTCAlertActivity.class, "isAlive", false);
        org.robolectric.util.ReflectionHelpers.setStaticField(WebRTCAlertActivity.class, "isDoAction", false);
        if (alice != null) {
            alice.abort();
        }
    }

    /** Bob on his main screen, and alice's device on the push channel of a session of her own. */
    private Activity bobWithAliceOnline() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "bob", "bob123");
        Activity main = ProgramStart.follow(login, 4000);
        assertTrue(main.getClass().getName(), main instanceof AcuMain1Activity);
        // the call screen wakes a locked screen (Utils.wakeUpAndUnlockScreen)
        shadowOf((android.app.KeyguardManager) main.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        String sid = "alice-" + UUID.randomUUID();
        ProgramStart.server().sessions().put(sid, ProgramStart.server().user("alice"));
        alice = HttpClient.newHttpClient().newWebSocketBuilder().header("Cookie", "aclsid=" + sid)
                .buildAsync(URI.create(Runtime.getInstance().getTcpHost()), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        JsonObject frame = JsonParser.parseString(data.toString()).getAsJsonObject();
                        if (frame.has("events")) {
                            frame.getAsJsonArray("events").forEach(e -> aliceHears.add(e.getAsJsonObject()));
                        }
                        ws.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        return main;
    }

    /** alice calls bob (video); bob's app shows the call with her name; the call's session id. */
    private String aliceCalls(Activity main, Activity[] alert) throws Exception {
        JsonObject started = CallsTest.rest("alice", "POST", "/rest/apis/chat/" + CHAT + "/rtc/start?t=0&ct=1", "");
        alert[0] = ProgramStart.follow(main, 3000);
        assertTrue(alert[0].getClass().getName(), alert[0] instanceof WebRTCAlertActivity);
        assertTrue(ProgramStart.describe(alert[0]), ProgramStart.describe(alert[0]).contains("Alice Liu"));
        return started.getAsJsonObject("config").get("SessionID").getAsString();
    }

    /** The event of the type alice's device got for the call (waits up to 5 s). */
    private JsonObject aliceGets(int type, String session) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject ev : aliceHears) {
                if (ev.get("eventType").getAsInt() == type && ev.has("csid") && session.equals(ev.get("csid").getAsString())) {
                    return ev;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + type + " in " + aliceHears);
    }

    private static int answer(String account, String session) {
        return CallsTest.rest(account, "PUT", "/rest/apis/chat/" + CHAT + "/rtc/" + session + "/answered?t=1&ct=1", "").get("code").getAsInt();
    }

    @Test
    public void bobRefusesAliceSCallAndSheIsTold() throws Exception {
        Activity[] alert = new Activity[1];
        String session = aliceCalls(bobWithAliceOnline(), alert);
        ProgramStart.find(alert[0], "video_call_no_iv").performClick();
        JsonObject refused = aliceGets(202, session);
        assertEquals("u2", refused.getAsJsonObject("user").get("id").getAsString());
        assertTrue(alert[0].isFinishing());
        assertEquals(20410, answer("bob", session)); // a refused call can't be answered after
        // the chat shows the call row, posted from alice
        JsonElement topics = CallsTest.rest("bob", "GET", "/rest/apis/chat/" + CHAT + "/topics?l=1", "");
        assertTrue(topics.toString(), topics.toString().contains("\"contentType\":\"videochat\""));
    }

    @Test
    public void aliceCallsBobAgainFromTheCallRowOfTheirChatAndHeRefuses() throws Exception {
        // alice's earlier call, cancelled, left its row in the chat
        String rtc = "/rest/apis/chat/" + CHAT + "/rtc/";
        String earlier = CallsTest.rest("alice", "POST", rtc + "start?t=0&ct=1", "").getAsJsonObject("config").get("SessionID").getAsString();
        CallsTest.rest("alice", "DELETE", rtc + earlier + "/cancel?t=0", "");
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        Activity main = ProgramStart.follow(login, 4000);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        VoipCallTest.row(main.getWindow().getDecorView(), "Bob Chen").performClick();
        Activity chat = ProgramStart.follow(main, 3000);
        android.view.View row = VoipCallTest.row(chat.getWindow().getDecorView(), "Video call");
        row.performClick();
        row.performClick(); // a second tap acts (NewChatAdapter's content click)
        ProgramStart.follow(chat, 2000);
        String session = Runtime.getInstance().getWebRTCConfig().getSessionId();
        assertTrue(session, !session.equals(earlier)); // the ended call's row starts a new one

        assertEquals(1, CallsTest.rest("bob", "DELETE", rtc + session + "/user/u1/reject?r=1", "").get("code").getAsInt());
        ProgramStart.follow(chat, 2000);
        assertEquals("Bob Chen declined the call", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, Runtime.getInstance().getWebRTCConfig());

        // she calls again and closes the chat while she waits: the waiting pop-up goes, and she is no longer calling
        row = VoipCallTest.row(chat.getWindow().getDecorView(), "Video call");
        row.performClick();
        row.performClick();
        ProgramStart.follow(chat, 2000);
        android.widget.PopupWindow waiting = shadowOf(chat.getApplication()).getLatestPopupWindow();
        assertTrue(waiting.isShowing() && Runtime.getInstance().isWebRtcConnetting());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        assertTrue(!waiting.isShowing() && !Runtime.getInstance().isWebRtcConnetting());
    }

    @Test
    public void bobAnswersAliceSCall() throws Exception {
        Activity[] alert = new Activity[1];
        String session = aliceCalls(bobWithAliceOnline(), alert);
        ProgramStart.find(alert[0], "video_call_yes_iv").performClick();
        JsonObject answered = aliceGets(204, session);
        assertEquals("u2", answered.get("eventUid").getAsString());
        assertEquals(1, answered.get("atype").getAsInt());
        assertTrue(alert[0].isFinishing());
        // alice hangs up, and the call is over
        String hangUp = "/rest/apis/chat/" + CHAT + "/rtc/" + session + "/cancel?t=1";
        assertEquals(1, CallsTest.rest("alice", "DELETE", hangUp, "").get("code").getAsInt());
        assertEquals(20410, CallsTest.rest("bob", "DELETE", hangUp, "").get("code").getAsInt());
    }

    @Test
    public void aliceCancelsAndBobSIncomingCallCloses() throws Exception {
        Activity[] alert = new Activity[1];
        String session = aliceCalls(bobWithAliceOnline(), alert);
        assertEquals(1, CallsTest.rest("alice", "DELETE", "/rest/apis/chat/" + CHAT + "/rtc/" + session + "/cancel?t=0", "").get("code").getAsInt());
        for (int i = 0; i < 100 && !alert[0].isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(alert[0].isFinishing());
        assertEquals(20410, answer("bob", session)); // a cancelled call can't be answered after
    }
}
