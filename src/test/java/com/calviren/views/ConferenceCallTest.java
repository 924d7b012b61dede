package com.calviren.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calviren.ConferenceApplication;
import com.calviren.cloud.R;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.modules.forwarding.metas.RemoteMediaUser;
import com.calviren.modules.forwarding.metas.messages.rtc.MediaInsideMessage;
import com.calviren.modules.signal.data.JoinData;
import com.calviren.modules.signal.data.MsgArrivedData;
import com.calviren.modules.signal.data.PostMsgData;
import com.calviren.tccore.modules.imclient.IMClient;
import com.calviren.tccore.modules.imclient.IMClientBuilder;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.utils.EventManager;
import com.calviren.views.webrtc.TCRuntime;
import com.lornevo.activities.module.webrtcconferecne.WebRTCConferenceModule;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The conference call screen against a loopback conference host: a call that the other member
 * answers connects, a callee's reject and an unanswered call end the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConferenceApplication.class)
public class ConferenceCallTest {
    private ConferenceRelay relay;
    private String[] saved;

    @Before
    public void setUp() throws Exception {
        relay = new ConferenceRelay().start();
        // the chat app's side, logged in: its chat server (here the relay) and the module that
        // the call screen reaches through WebRTCConferenceConfig
        Runtime runtime = Runtime.getInstance();
        runtime.setContext(RuntimeEnvironment.getApplication());
        // NetClient keeps the first login server it is made with for the whole process
        com.lornevo.ProgramStart.pointAtServer();
        saved = new String[]{runtime.getLornevoServer(), runtime.getUserId(), runtime.getSid(), runtime.getAcldomain(),
                runtime.getTerminal(), runtime.getDeviceToken(), runtime.getCurLanguage()};
        runtime.setLornevoServer(relay.host());
        runtime.setUserId("alice");
        runtime.setSid("sid1");
        runtime.setAcldomain("lornevo");
        runtime.setTerminal("2");
        runtime.setDeviceToken("token1");
        runtime.setCurLanguage("en");
        WebRTCConferenceModule.getInstance().bindConferenceConfig();
        StartConferenceEvent.ConferenceBean conference = new StartConferenceEvent.ConferenceBean();
        conference.setIdX("conf1");
        conference.setCallerId("alice");
        conference.setCallType(2);
        com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(conference);
    }

    /** The cancels the chat server got, as "callerId/cancelType/conferenceId". */
    private String cancels() {
        List<String> sent = new ArrayList<>();
        for (com.alibaba.fastjson.JSONObject cancel : relay.cancels) {
            sent.add(cancel.getString("callerId") + "/" + cancel.getInteger("cancelType") + "/" + cancel.getString("conferenceId"));
        }
        return sent.toString();
    }

    @After
    public void tearDown() throws Exception {
        relay.stop();
        // the session is left as it was for other tests of this JVM
        Runtime runtime = Runtime.getInstance();
        runtime.setLornevoServer(saved[0]);
        runtime.setUserId(saved[1]);
        runtime.setSid(saved[2]);
        runtime.setAcldomain(saved[3]);
        runtime.setTerminal(saved[4]);
        runtime.setDeviceToken(saved[5]);
        runtime.setCurLanguage(saved[6]);
        com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
    }

    private ActivityController<ConferenceActivity> open(String actionFrom, String enterCode, long timeout) {
        ConferenceCaller caller = new ConferenceCaller();
        caller.setConferenceId("conf1");
        caller.setCallerId("alice");
        caller.setNameTitle("bob");
        caller.setCurMemberBean(new MemberBean("alice"));
        ConferenceActivity.openActivity(RuntimeEnvironment.getApplication(), actionFrom, enterCode,
                enterCode == null ? null : relay.host(), 2, timeout, caller);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ConferenceActivity.class, intent).setup();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The other member ("bob", terminal 1) as another device runs it: its own IM client and a
     * RemoteMediaUser that answers the offers of the caller.
     */
    private IMClient joinAsBob(Map<String, RemoteMediaUser> peers) {
        IMClient bob = new IMClientBuilder().withUserId("bob").withToken("room1").withTerminal(1)
                .withService("gwchat").withPrefix("bob").withLoginUrl(relay.host() + "/rest/tcclass/imlogin/proxy").build();
        bob.registerDataContentType("msgArrived", MsgArrivedData.class);
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        Map<String, MediaStreamTrack> bobsTracks = new java.util.HashMap<>();
        bobsTracks.put("video", factory.createVideoTrack("bobv", factory.createVideoSource(false)));
        EventManager.getInstance().registerEventListener(this, "bob.status", (String e, ChannelStatus status) -> {
            if (ChannelStatus.CONNECTED.equals(status.getType())) {
                JoinData join = IMData.buildSendingData("join", JoinData.class);
                join.setEnterCode("room1");
                bob.sendData(join);
            }
        });
        EventManager.getInstance().registerEventListener(this, "bob.imdata.msgArrived", (String e, MsgArrivedData data) -> {
            MediaInsideMessage<Object> message = MediaInsideMessage.from(data.getMsg());
            RemoteMediaUser user = peers.computeIfAbsent(data.getFrom(), from -> {
                RemoteMediaUser created = new RemoteMediaUser.Builder().configUserId(from)
                        .configPeerConnectionFactory(factory)
                        .configAwaitingSendTracks(bobsTracks)
                        .configMessageSender((rtc, listener) -> {
                            PostMsgData post = IMData.buildSendingData("postMsg", PostMsgData.class);
                            post.setMsg(rtc.getContent().getMsg());
                            post.setTargets(rtc.getContent().getTargets());
                            bob.sendData(post).then(r -> {
                                listener.onSuccess();
                                return null;
                            });
                        }).build();
                created.connect();
                return created;
            });
            if ("sdpOffer".equals(message.getAction())) {
                user.handleSdpOffer(MediaInsideMessage.from(data.getMsg(), String.class).getContent());
            } else if ("candidate".equals(message.getAction())) {
                user.addIceCandidate(MediaInsideMessage.from(data.getMsg(), Map.class).getContent());
            }
        });
        bob.start();
        return bob;
    }

    @Test
    public void answeredCallConnectsBothMembers() throws Exception {
        Map<String, RemoteMediaUser> bobsPeers = new java.util.concurrent.ConcurrentHashMap<>();
        IMClient bob = joinAsBob(bobsPeers);
        relay.expectVerify("alice", 2);

        ConferenceActivity activity = open("caller", "room1", 30000).get();
        await(() -> activity.isConnected() && TCRuntime.roomVideoTrack.containsKey("bob"));

        List<String> ids = new ArrayList<>();
        for (MemberBean member : TCRuntime.roomMembers) {
            ids.add(member.getId() + (member.isConnected() ? "+" : "-"));
        }
        assertEquals("[alice-, bob+]", ids.toString());
        assertTrue(TCRuntime.isOpenSuccess);
        assertTrue(activity.isConnected());
        // the media connection ran offer, answer and ICE: the caller holds bob's video track
        assertTrue(TCRuntime.roomVideoTrack.containsKey("bob"));

        activity.hangUp(true);
        await(() -> !relay.cancels.isEmpty());
        assertEquals("[alice/3/conf1]", cancels());
        assertTrue(TCRuntime.roomMembers.isEmpty());
        assertFalse(TCRuntime.isOpenSuccess);
        bob.stop();
        EventManager.getInstance().unregisterEventListener(this);
    }

    @Test
    public void rejectedCallEndsWithoutJoining() throws Exception {
        ConferenceActivity activity = open("Answer", null, 30000).get();

        activity.findViewById(R.id.video_call_no_tv).performClick();
        await(() -> !relay.cancels.isEmpty());

        // the reject goes to the chat server as cancel type 2, and the call screen closes
        assertEquals("[alice/2/conf1]", cancels());
        assertTrue(activity.isFinishing());
        assertFalse(TCRuntime.isOpenSuccess);
        assertTrue(TCRuntime.roomMembers.isEmpty());
        assertEquals(null, com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference());
    }

    @Test
    public void unansweredCallIsCancelledWithTimeOutMessage() throws Exception {
        relay.expectVerify("alice", 2);
        ConferenceActivity activity = open("caller", "room2", 1500).get();

        await(() -> activity.isFinishing() && !relay.cancels.isEmpty());

        assertEquals(activity.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
        assertEquals("[alice/3/conf1]", cancels());
        assertFalse(activity.isConnected());
        assertFalse(TCRuntime.isOpenSuccess);
        assertTrue(TCRuntime.roomMembers.isEmpty());
    }

    @Test
    public void callEndedByTheHostClosesTheScreen() throws Exception {
        relay.expectVerify("alice", 2);
        ConferenceActivity activity = open("caller", "room3", 30000).get();
        await(() -> relay.joined("alice"));

        relay.bye("alice");
        await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("[]", cancels());
        assertFalse(TCRuntime.isOpenSuccess);
        assertTrue(TCRuntime.roomMembers.isEmpty());
    }
}
