package com.lornevo.new_im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lornevo.http.webrtc_conference.LoginResponseData;
import com.lornevo.new_im.transport.tcp.data.Acknowledge;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.DataVersioning;
import com.lornevo.new_im.transport.tcp.data.Identity;
import com.lornevo.new_im.transport.tcp.data.IncomingMessage;
import com.lornevo.new_im.transport.tcp.data.OutgoingMessage;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.lornevo.new_im.transport.tcp.pack.HailPack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM channel (OkWebSocketClient and OkWebSocketListener) against a WebSocket server on
 * 127.0.0.1 that speaks the HailPack framing.
 */
@RunWith(RobolectricTestRunner.class)
public class OkWebSocketChannelTest {
    private final BlockingQueue<Data> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> connected = new LinkedBlockingQueue<>();
    private LoopbackWsServer server;
    private OkWebSocketClient client;

    @Before
    public void setUp() throws Exception {
        LoginResponseData login = new LoginResponseData();
        login.setServer("im-1");
        login.setSid("sid-7");
        Config.imLoginData = login;
        Config.userID = "u-42";
        server = new LoopbackWsServer();
        client = new OkWebSocketClient.Builder(RuntimeEnvironment.getApplication())
                .wsUrl(server.url())
                .connectListener(new ConnectListener() {
                    @Override public void connectSuccess() { connected.add("ok"); }
                    @Override public void connectFailed(Throwable error) { connected.add("failed " + error); }
                    @Override public void doClose() { connected.add("closed"); }
                })
                .receiveMessageListener(new OnReceiveMessageListener() {
                    @Override public void onReceiveNewMessage(Data data) { received.add(data); }
                    @Override public void onReceiveOutlineMessage(Data data) { received.add(data); }
                    @Override public void onReceiveResult(Data data) { }
                })
                .build();
        client.connect();
        server.accept();
    }

    @After
    public void tearDown() throws Exception {
        client.disconnect();
        server.close();
        Config.imLoginData = null;
        Config.userID = "";
    }

    /** Type byte, length and content, as the channel frames a Data. */
    private static byte[] frame(Data data) throws Exception {
        HailPack pack = new HailPack(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(pack.getType());
        out.writeInt(pack.getLength());
        out.write(pack.getContent());
        return bytes.toByteArray();
    }

    private static Data read(byte[] frame, boolean login) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        HailPack pack = new HailPack();
        if (login) {
            pack.setVersion(in.readByte());
            pack.setEncodeVersion(in.readShort());
        }
        pack.setType(in.readByte());
        pack.setEncode(login ? in.readByte() : (byte) 1);
        byte[] content = new byte[in.readInt()];
        in.readFully(content);
        pack.setContent(content);
        return DataVersioning.get(pack);
    }

    /** Reads the server name and the login frame, and answers the login with code 11. */
    private Identity login() throws Exception {
        assertEquals("im-1", new String(server.readFrame(), StandardCharsets.UTF_8));
        Identity identity = (Identity) read(server.readFrame(), true);
        Result result = new Result();
        result.setCode(11);
        server.sendBinary(frame(result));
        assertEquals("ok", connected.poll(10, TimeUnit.SECONDS));
        received.poll(10, TimeUnit.SECONDS); // the Result itself
        return identity;
    }

    @Test
    public void logsInReceivesAMessageAndAcknowledgesIt() throws Exception {
        Identity identity = login();
        assertEquals("u-42", identity.getUserId());
        assertEquals("sid-7", identity.getSessionId());
        assertEquals("gwchat", identity.getService());

        OutgoingMessage message = new OutgoingMessage();
        message.setId("m-1");
        message.setUserId("u-9");
        message.setContent("hello".getBytes(StandardCharsets.UTF_8));
        server.sendBinary(frame(message));

        Acknowledge ack = (Acknowledge) read(server.readFrame(), false);
        assertArrayEquals(new String[]{"m-1"}, ack.getMsgIds());
        OutgoingMessage got = (OutgoingMessage) received.poll(10, TimeUnit.SECONDS);
        assertEquals("m-1", got.getId());
        assertEquals("u-9", got.getUserId());
        assertEquals("hello", new String(got.getContent(), StandardCharsets.UTF_8));
    }

    @Test
    public void aFrameTheClientSendsIsReadBackIntoTheSameMessage() throws Exception {
        login();
        IncomingMessage sent = new IncomingMessage();
        sent.setId("c-3");
        sent.setUserIds(new String[]{"a", "b"});
        sent.setContentType("text");
        sent.setContentEncode(1);
        sent.setContent(new byte[]{1, 2, 3});
        client.send(sent);

        byte[] frame = server.readFrame();
        server.sendBinary(frame);
        IncomingMessage back = (IncomingMessage) received.poll(10, TimeUnit.SECONDS);
        assertEquals(sent.toString(), back.toString());
    }
}
