package com.lornevo.hailstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lornevo.data.SimpleUser;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.TopicReadEvent;
import com.lornevo.new_im.LoopbackWsServer;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.exception.MException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The push service connects its WebSocket channel to the tcp host of the settings (here a server
 * on 127.0.0.1) with the session, and hands the events pushed to it to the bound listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HailStormServiceTest {
    private LoopbackWsServer server;
    private ServiceController<HailStormService> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.destroy();
        if (server != null) server.close();
        Runtime runtime = Runtime.getInstance();
        runtime.reset(true);
        runtime.setTcpHost(null);
        runtime.setTcpChanelId(null);
        runtime.setTcpPort(0);
        runtime.setTcpEndb(null);
    }

    @Test
    public void pushedEventsReachTheBoundListener() throws Exception {
        server = new LoopbackWsServer();
        Runtime runtime = Runtime.getInstance();
        runtime.setCurrentUser(SimpleUser.getDefaultSimpleUser());
        runtime.setSid("sid-5");
        runtime.setLastEventTime(0L);
        runtime.setTcpHost(server.url());
        runtime.setTcpChanelId(null);
        // a recent login: the channel connects without logging in again first
        SharePreferenceStorage.getSharedPreferences().edit()
                .putLong("last_login_time", System.currentTimeMillis()).commit();

        controller = Robolectric.buildService(HailStormService.class).create();
        HailStormService service = controller.get();
        assertEquals(service, runtime.getServiceContext());
        BlockingQueue<List<Event>> received = new LinkedBlockingQueue<>();
        ((HailStormService.ReceiveEventBinder) service.onBind(null)).setEventListener(received::add);
        controller.startCommand(0, 1);

        server.accept();
        assertTrue(server.request(), server.request().contains("aclsid=sid-5"));
        for (int i = 0; i < 100 && runtime.getTcpChanelId() == null; i++) {
            Thread.sleep(50); // the channel takes frames once it has registered itself
        }
        server.sendText("{\"events\":[{\"eventType\":21,\"eventTime\":5}]}");

        List<Event> events = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(events);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof TopicReadEvent);
        assertEquals(5, events.get(0).getTime());
    }

    @Test
    public void theTcpChannelEndsItsSyncFrameWithTheEndFlag() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpPushChannelEx2 channel = connectedTo(listener);
            try (Socket accepted = listener.accept()) {
                channel.dealWithEntitySync(0);
                channel.stop();
                InputStream in = accepted.getInputStream();
                String frame = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(frame, frame.startsWith("{\"entities\":[]") && frame.endsWith("}$_"));
            }
        }
    }

    @Test
    public void theTcpChannelReportsASyncItCouldNotWrite() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpPushChannelEx2 channel = connectedTo(listener);
            try (Socket accepted = listener.accept()) {
                accepted.setSoLinger(true, 0); // the server resets the connection
            }
            MException failed = null;
            for (int i = 0; i < 50 && failed == null; i++) {
                try {
                    channel.dealWithEntitySync(0);
                    Thread.sleep(20); // until the reset has arrived
                } catch (MException e) {
                    failed = e;
                }
            }
            channel.stop();
            assertNotNull(failed);
        }
    }

    /** A TCP push channel connected to the listener, with "$_" as the login's end flag. */
    private static TcpPushChannelEx2 connectedTo(ServerSocket listener) {
        Runtime runtime = Runtime.getInstance();
        runtime.setTcpHost("127.0.0.1");
        runtime.setTcpPort(listener.getLocalPort());
        runtime.setTcpEndb("$_");
        TcpPushChannelEx2 channel = new TcpPushChannelEx2(RuntimeEnvironment.getApplication());
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(channel, "connect"));
        return channel;
    }
}
