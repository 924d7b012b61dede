package com.lornevo.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calviren.views.ConferenceActivity;
import com.calviren.views.webrtc.TCRuntime;
import com.lornevo.ProgramStart;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.fragment.AcuMain1Activity;

import com.calviren.modules.signal.data.JoinData;
import com.calviren.tccore.modules.imclient.IMClient;
import com.calviren.tccore.modules.imclient.IMClientBuilder;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.HttpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Calls from the app's own screens against the server replacement: the app is one user's device,
 * the other member a plain client of the server (its REST calls and the conference host's room).
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private final List<IMClient> rooms = new ArrayList<>();
    private ConferenceActivity call;

    @After
    public void tearDown() {
        if (call != null) { // the call ends, as the next test's call starts anew
            call.hangUp(true);
        }
        rooms.forEach(IMClient::stop);
        EventManager.getInstance().unregisterEventListener(this);
        com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
        TCRuntime.roomMembers.clear();
        TCRuntime.isOpenSuccess = false;
        endThePushService();
    }

    /** The app's push service ends, as with the app's process, so that no later test shares its channel. */
    static void endThePushService() {
        com.lornevo.hailstorm.HailStormService service = (com.lornevo.hailstorm.HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
        if (service != null) {
            service.onDestroy();
        }
    }

    private static Activity loggedIn(String account, String password) throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, account, password);
        Activity main = ProgramStart.follow(login, 4000);
        assertTrue(main.getClass().getName(), main instanceof AcuMain1Activity);
        return main;
    }

    /** The other member's REST call to the server replacement, logged in as account. */
    static JsonObject rest(String account, String method, String path, String body) {
        try {
            return send(account, method, path, body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject send(String account, String method, String path, String body) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        String base = "https://" + ProgramStart.server().host();
        String pwd = Base64.getEncoder().encodeToString(ProgramStart.server().user(account).password.getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> login = http.send(HttpRequest.newBuilder(URI.create(base + "/rest/oauth/login/chat"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"account\":\"" + account + "\",\"pwd\":\"" + pwd + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        String sid = JsonParser.parseString(login.body()).getAsJsonObject().getAsJsonObject("data").get("aclsid").getAsString();
        HttpResponse<String> res = http.send(HttpRequest.newBuilder(URI.create(base + path)).header("aclsid", sid)
                .header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(res.body()).getAsJsonObject();
    }

    /** The other member in the conference host's room of its classUrl, as its own device's IM client. */
    private IMClient joinRoom(String name, String classUrl) throws Exception {
        String code = classUrl.substring(classUrl.lastIndexOf('/') + 1);
        com.alibaba.fastjson.JSONObject request = new com.alibaba.fastjson.JSONObject();
        request.put("enterCode", code);
        String host = classUrl.substring(0, classUrl.indexOf("/room/"));
        com.alibaba.fastjson.JSONObject verified = (com.alibaba.fastjson.JSONObject) HttpUtils.post(host + "/rest/tcclass/verify", request, null);
        IMClient im = new IMClientBuilder().withUserId(verified.getString("roomId")).withToken(code)
                .withTerminal(verified.getInteger("terminal")).withService(verified.getString("service"))
                .withPrefix(name).withLoginUrl(host + "/rest/tcclass/imlogin/proxy").build();
        EventManager.getInstance().registerEventListener(this, name + ".status", (String e, ChannelStatus status) -> {
            if (ChannelStatus.CONNECTED.equals(status.getType())) {
                JoinData join = IMData.buildSendingData("join", JoinData.class);
                join.setEnterCode(code);
                im.sendData(join);
            }
        });
        im.start();
        rooms.add(im);
        return im;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String members() {
        List<String> ids = new ArrayList<>();
        TCRuntime.roomMembers.forEach(m -> ids.add(m.getId() + (m.isConnected() ? "+" : "")));
        return ids.toString();
    }

    /** alice, logged in, calls bob from his profile (video), and bob's device enters the call. */
    private ConferenceActivity aliceCallsBob(boolean bobEnters) throws Exception {
        Activity main = loggedIn("alice", "alice123");
        // a contact row opens the profile so (AddressListAdapter)
        Intent profile = new Intent(main, UserProfileActivity.class).putExtra("userId", "u2").putExtra("chatInChat", true);
        Activity screen = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        ProgramStart.find(screen, "userprofile_vediocall_layout").performClick();
        call = (ConferenceActivity) ProgramStart.follow(screen, 2000);
        assertTrue(ProgramStart.describe(call).contains("Bob Chen"));
        if (bobEnters) {
            JsonObject entered = rest("bob", "POST", "/rest/apis/chat/p2p/enter", "{\"conferenceId\":\"" + conference() + "\"}");
            joinRoom("bob", entered.get("classUrl").getAsString());
            await(call::isConnected);
        }
        return call;
    }

    private static String conference() {
        return com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference().getIdX();
    }

    @Test
    public void aliceCallsBobFromHisProfile() throws Exception {
        aliceCallsBob(true);
        assertTrue(call.isConnected());
        assertEquals("[u1, u2+]", members());
    }

    @Test
    public void bobSeesTheIncomingCallAnswersItAndHangsUp() throws Exception {
        Activity main = loggedIn("bob", "bob123");
        JsonObject started = rest("alice", "POST", "/rest/apis/chat/p2p/start", "{\"callType\":2,\"pIds\":[\"u2\"]}");
        String id = started.getAsJsonObject("conference").get("id").getAsString();
        Activity alert = ProgramStart.follow(main, 2000);
        assertTrue(alert.getClass().getName(), alert instanceof ConferenceActivity);
        assertTrue(ProgramStart.describe(alert).contains("Alice Liu"));
        joinRoom("alice", started.get("classUrl").getAsString());

        ProgramStart.find(alert, "video_call_yes_tv").performClick();
        call = (ConferenceActivity) alert;
        await(call::isConnected);
        assertEquals("[u2, u1+]", members());

        ProgramStart.find(call, "wr_switch_hang_up").performClick();
        await(() -> rest("alice", "POST", "/rest/apis/chat/p2p/enter", "{\"conferenceId\":\"" + id + "\"}").get("code").getAsInt() != 1);
        assertTrue(call.isFinishing());
        assertEquals(20404, rest("alice", "POST", "/rest/apis/chat/p2p/enter", "{\"conferenceId\":\"" + id + "\"}").get("code").getAsInt());
    }

    @Test
    public void bobsIncomingCallClosesWhenAliceCancelsIt() throws Exception {
        Activity main = loggedIn("bob", "bob123");
        JsonObject started = rest("alice", "POST", "/rest/apis/chat/p2p/start", "{\"callType\":2,\"pIds\":[\"u2\"]}");
        call = (ConferenceActivity) ProgramStart.follow(main, 2000);
        assertTrue(ProgramStart.describe(call).contains("Alice Liu"));

        String id = started.getAsJsonObject("conference").get("id").getAsString();
        assertEquals(1, rest("alice", "POST", "/rest/apis/chat/p2p/cancel", "{\"conferenceId\":\"" + id + "\"}").get("code").getAsInt());
        await(call::isFinishing);
        assertTrue(call.isFinishing());
    }

    @Test
    public void aliceAddsCarolToTheCall() throws Exception {
        aliceCallsBob(true);
        ProgramStart.find(call, "iv_add_mem").performClick();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent choose = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.lornevo.activities.MemberChooseActivity.class.getName(), choose.getComponent().getClassName());
        // alice finds carol on the member screen, picks her and confirms
        Activity members = Robolectric.buildActivity(com.lornevo.activities.MemberChooseActivity.class, choose).setup().get();
        ((android.widget.EditText) ProgramStart.find(members, "member_choose_search_edit")).setText("Carol");
        ProgramStart.find(members, "member_choose_search_btn").performClick();
        android.view.ViewGroup results = (android.view.ViewGroup) ProgramStart.find(members, "member_choose_list");
        await(() -> results.getChildCount() > 0);
        assertTrue(ProgramStart.describe(members).contains("Carol Wang"));
        results.getChildAt(0).performClick();
        ProgramStart.find(members, "member_choose_confirm").performClick();
        assertTrue(members.isFinishing());
        String id = conference();
        await(() -> rest("carol", "POST", "/rest/apis/chat/p2p/enter", "{\"conferenceId\":\"" + id + "\"}").get("code").getAsInt() == 1);
        JsonObject entered = rest("carol", "POST", "/rest/apis/chat/p2p/enter", "{\"conferenceId\":\"" + id + "\"}");
        assertEquals("Carol Wang", entered.getAsJsonObject("conference").getAsJsonObject("userMap").getAsJsonObject("u3").get("name").getAsString());
        joinRoom("carol", entered.get("classUrl").getAsString());
        await(() -> members().contains("u3+"));
        assertEquals("[u1, u2+, u3+]", members());
    }

    @Test
    public void aRefusedCallTellsTheCaller() throws Exception {
        aliceCallsBob(false);
        // bob refuses on his incoming-call alert (ConferenceAlertActivity.doRejectLogical)
        assertEquals(1, rest("bob", "PUT", "/rest/apis/chat/p2p-u1-u2/tc/" + conference() + "/answered?t=3", "").get("code").getAsInt());
        await(call::isFinishing);
        assertTrue(call.isFinishing());
        assertEquals(call.getString(com.lornevo.R.string.conference_end), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCallNotificationOpensTheCallThatBobAnswers() throws Exception {
        Activity main = loggedIn("bob", "bob123");
        JsonObject started = rest("alice", "POST", "/rest/apis/chat/p2p/start", "{\"callType\":2,\"pIds\":[\"u2\"]}");
        Activity opened = ProgramStart.follow(main, 2000);
        opened.finish();
        android.app.NotificationManager notifications = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().get(0);
        Intent tapped = org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        call = Robolectric.buildActivity(ConferenceActivity.class, tapped).setup().get();
        assertTrue(ProgramStart.describe(call).contains("Alice Liu"));
        joinRoom("alice", started.get("classUrl").getAsString());

        ProgramStart.find(call, "video_call_yes_tv").performClick();
        await(call::isConnected);
        assertEquals("[u2, u1+]", members());
    }

    @Test
    public void theIncomingAlertRefusesTheConferenceOfItsSession() throws Exception {
        Activity main = loggedIn("bob", "bob123");
        JsonObject started = rest("alice", "POST", "/rest/apis/chat/p2p/start", "{\"callType\":1,\"pIds\":[\"u2\"]}");
        String id = started.getAsJsonObject("conference").get("id").getAsString();
        call = (ConferenceActivity) ProgramStart.follow(main, 2000);
        // the push service opens the alert as TCUtil asks it to; the alert wakes a locked screen
        org.robolectric.Shadows.shadowOf((android.app.KeyguardManager) main.getSystemService(android.content.Context.KEYGUARD_SERVICE))
                .setKeyguardLocked(true);
        com.lornevo.data.SimpleUser alice = new com.lornevo.data.SimpleUser();
        alice.setId("u1");
        alice.setName("Alice Liu");
        ((com.lornevo.hailstorm.HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext())
                .showConference(id, 60000, "p2p-u1-u2", alice);
        Activity alert = ProgramStart.follow(call, 1000);
        assertTrue(alert.getClass().getName(), alert instanceof ConferenceAlertActivity);
        assertTrue(ProgramStart.describe(alert).contains("Alice Liu"));

        ProgramStart.find(alert, "video_call_no_iv").performClick();
        await(() -> rest("alice", "POST", "/rest/apis/chat/p2p/enter", "{\"conferenceId\":\"" + id + "\"}").get("code").getAsInt() != 1);
        assertTrue(alert.isFinishing());
        assertEquals(20404, rest("alice", "POST", "/rest/apis/chat/p2p/enter", "{\"conferenceId\":\"" + id + "\"}").get("code").getAsInt());
    }
}
