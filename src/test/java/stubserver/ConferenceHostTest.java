package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.signal.SignalManager;
import com.calviren.modules.signal.SignalManagerBuilder;
import com.calviren.modules.signal.data.JoinData;
import com.calviren.modules.signal.data.MsgArrivedData;
import com.calviren.modules.signal.data.PostMsgData;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.error.CoreException;
import com.calviren.tccore.modules.imclient.IMClient;
import com.calviren.tccore.modules.imclient.IMClientBuilder;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.promise.ResultHandler;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.HttpUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The conference host of the server replacement through the app's own signalling classes: alice
 * joins through SignalManager (verify, IM login, wss room socket), bob through a plain IM client;
 * each sees the other, a postMsg reaches its target, and a closed socket shows as disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceHostTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File(System.getProperty("stubserver.dir", "stubs/server"), "users.properties"));
        server.start(0);
    }

    @After
    public void tearDown() {
        EventManager.getInstance().unregisterEventListener(this);
        server.stop();
    }

    private static String code(String classUrl) {
        return classUrl.substring(classUrl.lastIndexOf('/') + 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }

    private String members(SignalManager manager) {
        List<String> ids = new ArrayList<>();
        for (MediaUser u : manager.getMediaUsers()) {
            ids.add(u.getId() + "/" + u.getName() + "/" + u.getTerminal() + (u.getConnected() ? "+" : "-"));
        }
        Collections.sort(ids);
        return ids.toString();
    }

    @Test
    public void membersOfARoomSeeEachOtherAndRelayMessages() throws Exception {
        StubServer.User alice = server.user("alice");
        StubServer.User bob = server.user("bob");
        String aliceCode = code(server.signal.classUrl("call1", alice));
        String bobCode = code(server.signal.classUrl("call1", bob));

        // bob: verify and IM login over plain http, joined once connected
        JSONObject request = new JSONObject();
        request.put("enterCode", bobCode);
        request.put("needTurnserver", "true");
        JSONObject verified = (JSONObject) HttpUtils.post(server.signal.host() + "/rest/tcclass/verify", request, null);
        assertEquals(bob.id, verified.getString("userId"));
        IMClient bobIm = new IMClientBuilder().withUserId(verified.getString("roomId")).withToken(bobCode)
                .withTerminal(verified.getInteger("terminal")).withService(verified.getString("service"))
                .withPrefix("bob").withLoginUrl(server.signal.host() + "/rest/tcclass/imlogin/proxy").build();
        bobIm.registerDataContentType("msgArrived", MsgArrivedData.class);
        LinkedBlockingQueue<MsgArrivedData> bobsMessages = new LinkedBlockingQueue<>();
        EventManager events = EventManager.getInstance();
        events.registerEventListener(this, "bob.status", (String e, ChannelStatus status) -> {
            if (ChannelStatus.CONNECTED.equals(status.getType())) {
                JoinData join = IMData.buildSendingData("join", JoinData.class);
                join.setEnterCode(bobCode);
                bobIm.sendData(join);
            }
        });
        events.registerEventListener(this, "bob.imdata.msgArrived", (String e, MsgArrivedData m) -> bobsMessages.add(m));
        bobIm.start();

        // alice: the app's signal manager against the TLS host (https verify, wss socket)
        SignalManager aliceSignal = new SignalManagerBuilder().withHost(server.signal.tlsHost())
                .withClassToken(aliceCode).build();
        aliceSignal.start();
        String both = "[u1/Alice Liu/1+, u2/Bob Chen/2+]";
        await(() -> both.equals(members(aliceSignal)));
        assertEquals(both, members(aliceSignal));

        PostMsgData post = IMData.buildSendingData("postMsg", PostMsgData.class);
        post.setMsg("{\"action\":\"sdpOffer\"}");
        post.setTargets(Collections.singletonList(bob.id));
        aliceSignal.sendData(post);
        MsgArrivedData arrived = bobsMessages.poll(5, TimeUnit.SECONDS);
        assertEquals(alice.id, arrived.getFrom());
        assertEquals("{\"action\":\"sdpOffer\"}", arrived.getMsg());

        bobIm.stop();
        String bobGone = "[u1/Alice Liu/1+, u2/Bob Chen/2-]";
        await(() -> bobGone.equals(members(aliceSignal)));
        assertEquals(bobGone, members(aliceSignal));
        aliceSignal.stop();
    }

    @Test
    public void anIMClientStartedAgainAfterStopConnectsAndSendsAgain() throws Exception {
        String code = code(server.signal.classUrl("call3", server.user("bob")));
        IMClient im = new IMClientBuilder().withUserId(server.user("bob").id).withToken(code).withPrefix("again")
                .withLoginUrl(server.signal.host() + "/rest/tcclass/imlogin/proxy").build();
        LinkedBlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        EventManager.getInstance().registerEventListener(this, "again.status", (String e, ChannelStatus s) -> statuses.add(s.getType()));
        for (int i = 0; i < 2; i++) {
            im.start();
            assertEquals(ChannelStatus.CONNECTING, statuses.poll(5, TimeUnit.SECONDS));
            assertEquals(ChannelStatus.CONNECTED, statuses.poll(5, TimeUnit.SECONDS));
            JoinData join = IMData.buildSendingData("join", JoinData.class);
            join.setEnterCode(code);
            LinkedBlockingQueue<Object> joined = new LinkedBlockingQueue<>();
            im.sendData(join).then(joined::add).error(joined::add);
            assertTrue(joined.poll(5, TimeUnit.SECONDS) instanceof IMResult);
            im.stop();
            assertEquals(ChannelStatus.CLOSED, statuses.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void aRoomSocketThatCannotBeReachedShowsAsDisconnected() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        server.route("POST /rest/tcclass/imlogin/proxy", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("host", "127.0.0.1");
            data.addProperty("wsport", closedPort);
            data.addProperty("sid", "sid1");
            return StubServer.ok(data);
        });
        IMClient im = new IMClientBuilder().withUserId("u2").withPrefix("lost")
                .withLoginUrl("https://" + server.host() + "/rest/tcclass/imlogin/proxy").build();
        LinkedBlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        EventManager.getInstance().registerEventListener(this, "lost.status", (String e, ChannelStatus s) -> statuses.add(s.getType()));
        im.start();
        assertEquals(ChannelStatus.CONNECTING, statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(ChannelStatus.DISCONNECTED, statuses.poll(5, TimeUnit.SECONDS));
        im.stop();
    }

    @Test
    public void aSendFailingBeforeItsErrorHandlerIsAttachedStillReachesIt() throws Exception {
        // the send fails (as on a closed channel) after its then-step is attached, before .error(...)
        CountDownLatch attached = new CountDownLatch(1), failed = new CountDownLatch(1);
        Promise<String> send = Promise.asyncHandle((ResultHandler<String> handler) -> {
            attached.await();
            handler.reject(new IllegalStateException("IM channel is not connected"));
            failed.countDown();
        });
        Promise<String> joined = send.then(result -> result);
        attached.countDown();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        LinkedBlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        joined.error(errors::add);
        Throwable error = errors.poll(1, TimeUnit.SECONDS);
        assertEquals("IM channel is not connected", error == null ? null : error.getMessage());
    }

    @Test
    public void unknownOrEndedEnterCodesAreRefused() throws Exception {
        String code = code(server.signal.classUrl("call2", server.user("carol")));
        server.signal.end("call2");
        for (String enterCode : new String[] {code, "nosuchcode"}) {
            JSONObject request = new JSONObject();
            request.put("enterCode", enterCode);
            try {
                HttpUtils.post(server.signal.host() + "/rest/tcclass/verify", request, null);
                fail("verified " + enterCode);
            } catch (CoreException e) {
                assertEquals(404, e.getCode());
            }
        }
    }
}
