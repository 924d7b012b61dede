package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;
import com.lornevo.ProgramStart;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.data.PushMessage;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.RxHelper;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginResponce;
import com.lornevo.http.login.LoginService;
import com.lornevo.http.NetClient;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.util.TopicSendUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The server replacement's chat side, through the app's own login service and push channel. */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {
    private ServiceController<HailStormService> controller;
    private WebSocket sender;

    @After
    public void tearDown() {
        if (sender != null) sender.abort();
        if (controller != null) controller.destroy();
        Runtime.getInstance().setTcpHost(null);
        Runtime.getInstance().setTcpChanelId(null);
    }

    private static LoginResponce login(String account, String password) throws Exception {
        ProgramStart.pointAtServer();
        LoginRequestBody body = new LoginRequestBody();
        body.setAccount(account);
        body.setPwd(Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
        body.setClientId("lornevo");
        body.setTerminal("android");
        body.setDomain("");
        Runtime.getInstance().setAcldomain(""); // as the login screen does
        return NetClient.create(LoginService.class).login(body).compose(RxHelper.<LoginResponce>handleResult()).blockingFirst();
    }

    @Test
    public void aSeededUserLogsInAndAWrongPasswordIsRefused() throws Exception {
        LoginResponce ok = login("bob", "bob123");
        assertEquals("bob", ok.getUser().getAccount());
        assertNotNull(ProgramStart.server().sessions().get(ok.getAclsid()));
        assertTrue(ok.getWss().getHost(), ok.getWss().getHost().startsWith("ws://127.0.0.1:"));
        try {
            login("bob", "alice123");
            fail("a wrong password logged in");
        } catch (HttpRuntimeException e) {
            assertEquals("Wrong account or password", e.getMessage());
        }
    }

    @Test
    public void aTopicSentByOneUserReachesTheOthersPushService() throws Exception {
        ProgramStart.freshInstall(); // bob's device knows none of his sessions yet
        LoginResponce alice = login("alice", "alice123");
        LoginResponce bob = login("bob", "bob123");

        // bob: the app's push service, on the channel that login names
        Runtime runtime = Runtime.getInstance();
        runtime.setCurrentUser(bob.getUser());
        runtime.setSid(bob.getAclsid());
        runtime.setLastEventTime(0L);
        runtime.setTcpHost(bob.getWss().getHost());
        runtime.setTcpChanelId(null);
        SharePreferenceStorage.getSharedPreferences().edit()
                .putLong("last_login_time", System.currentTimeMillis()).commit();
        controller = Robolectric.buildService(HailStormService.class).create();
        HailStormService service = controller.get();
        BlockingQueue<List<Event>> received = new LinkedBlockingQueue<>();
        ((HailStormService.ReceiveEventBinder) service.onBind(null)).setEventListener(received::add);
        controller.startCommand(0, 1);
        for (int i = 0; i < 100 && runtime.getTcpChanelId() == null; i++) {
            Thread.sleep(50);
        }

        // alice: the topic the app sends, on a channel of her own session
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        sender = HttpClient.newHttpClient().newWebSocketBuilder().header("Cookie", "aclsid=" + alice.getAclsid())
                .buildAsync(URI.create(alice.getWss().getHost()), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        acks.add(data.toString());
                        ws.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        TextTopic topic = new TextTopic();
        topic.setContentType(Topic.CONTENTTYPE_TEXT);
        topic.setCid("cid-1");
        topic.setTopicEntityId("p2p-" + alice.getUser().getId() + "-" + bob.getUser().getId()); // the seeded one-to-one chat
        topic.setText("hello bob");
        sender.sendText(TopicSendUtil.getSendTopicJson(topic), true).get(10, TimeUnit.SECONDS);

        PushMessage ack = null;
        for (String frame = acks.poll(10, TimeUnit.SECONDS); frame != null && ack == null; frame = acks.poll(10, TimeUnit.SECONDS)) {
            PushMessage m = new PushMessage();
            m.fromJsonObject(JsonParser.parseString(frame).getAsJsonObject());
            ack = m.getBackT() != null ? m : null;
        }
        assertNotNull("no acknowledgement", ack);
        assertEquals("cid-1", ack.getBackT().getCid());
        assertTrue("no sequence", ack.getBackT().getSeq() >= 1); // the chat may hold topics of other tests

        // bob's sync brings his sessions (the main screen's chat list), the push brings the topic
        AddTopicEvent got = null;
        boolean synced = false;
        String chat = topic.getTopicEntityId();
        for (List<Event> events = received.poll(10, TimeUnit.SECONDS); events != null; events = received.poll(10, TimeUnit.SECONDS)) {
            for (Event e : events) {
                if (e instanceof AddTopicEvent) got = (AddTopicEvent) e;
                if (e instanceof AddTopicEntityEvent) synced |= chat.equals(((AddTopicEntityEvent) e).getTopicEntity().getId());
            }
            if (got != null && synced) break;
        }
        assertTrue("bob's sessions did not sync", synced);
        assertNotNull("bob received no topic", got);
        assertEquals("hello bob", ((TextTopic) got.getTopic()).getText());
        assertEquals(alice.getUser().getId(), got.getTopic().getUserId());
    }
}
