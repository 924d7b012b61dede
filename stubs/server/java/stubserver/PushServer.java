package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * Part of the server replacement (a stand-in, not the real service): the push/IM channel that
 * com.lornevo.hailstorm.WebSocketTcpPushChannel opens to the login answer's wss.host. A Netty
 * websocket server on its own loopback port; the handshake's Cookie aclsid names the logged-in
 * user, and a moment after the upgrade the server asks the app to sync. JSON text frames: a sync ({"entities":..}) is answered with {"synced":true, heartbeat,
 * events} holding the user's sessions and the topics queued while it was away; {"ping":n} is
 * echoed; a topic send ({"topic":{cid,teid,type,content}}) is stored in its session, acknowledged
 * to the sender as {"topic":{id,cid,seq,time}} and pushed to the other members as an add-topic
 * event (eventType 11).
 */
public class PushServer {

    private static final AttributeKey<StubServer.User> USER = AttributeKey.valueOf("stubUser");

    private final StubServer server;
    private final ChatApi chat;
    private final Map<String, Set<Channel>> online = new ConcurrentHashMap<>();
    private EventLoopGroup group;
    private Channel bound;

    public PushServer(StubServer server, ChatApi chat) {
        this.server = server;
        this.chat = chat;
        chat.setPush(this);
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public int start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(2);
        bound = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new LoginHandler(), new WebSocketServerProtocolHandler("/wss", null, false, 6020000),
                                new FrameHandler());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        return ((InetSocketAddress) bound.localAddress()).getPort();
    }

    public void stop() {
        if (bound != null) {
            bound.close();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /** Sends a frame to every open channel of the user; false when the user has none. */
    boolean push(String userId, JsonObject frame) {
        Set<Channel> chs = online.get(userId);
        boolean sent = false;
        if (chs != null) {
            for (Channel ch : chs) {
                if (ch.isActive()) {
                    ch.writeAndFlush(new TextWebSocketFrame(frame.toString()));
                    sent = true;
                }
            }
        }
        return sent;
    }

    private static JsonObject heartbeat() {
        JsonObject hb = new JsonObject();
        hb.addProperty("time", 30000);
        return hb;
    }

    /** Takes the handshake's session cookie; a request without a known aclsid is refused. */
    private class LoginHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        LoginHandler() {
            super(false);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            String cookie = req.headers().get("Cookie", "");
            StubServer.User user = null;
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("aclsid")) {
                    user = server.sessions().get(kv[1]);
                }
            }
            if (user == null) {
                req.release();
                ctx.close();
                return;
            }
            ctx.channel().attr(USER).set(user);
            online.computeIfAbsent(user.id, k -> new CopyOnWriteArraySet<>()).add(ctx.channel());
            ctx.fireChannelRead(req);
        }
    }

    private class FrameHandler extends SimpleChannelInboundHandler<TextWebSocketFrame> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) {
            StubServer.User user = ctx.channel().attr(USER).get();
            JsonElement parsed = JsonParser.parseString(frame.text());
            if (!parsed.isJsonObject()) {
                return;
            }
            JsonObject in = parsed.getAsJsonObject();
            JsonObject out = null;
            if (in.has("ping")) {
                out = new JsonObject();
                out.add("ping", in.get("ping"));
            } else if (in.has("entities")) {
                // the sessions and queued events first, then "synced" in a frame of its own: the
                // app handles the synced flag (token upload and all) before a frame's events
                List<JsonObject> events = chat.syncEvents(user);
                if (!events.isEmpty()) {
                    JsonObject data = StubServer.ok(null);
                    data.add("heartbeat", heartbeat());
                    data.addProperty("noteTime", System.currentTimeMillis());
                    data.add("perm", new JsonObject());
                    com.google.gson.JsonArray ja = new com.google.gson.JsonArray();
                    events.forEach(ja::add);
                    data.add("events", ja);
                    ctx.write(new TextWebSocketFrame(data.toString()));
                }
                out = StubServer.ok(null);
                out.addProperty("synced", true);
                out.add("heartbeat", heartbeat());
            } else if (in.has("topic") && in.get("topic").isJsonObject()) {
                out = chat.send(user, in.getAsJsonObject("topic"));
            }
            if (out != null) {
                ctx.writeAndFlush(new TextWebSocketFrame(out.toString()));
            }
        }

        /**
         * Once the upgrade is done, asks the app to sync (a command event, type 61 "sync"), a
         * moment later: the app takes frames only after it has registered its new channel.
         */
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                JsonObject cmd = new JsonObject();
                cmd.addProperty("eventType", 61);
                cmd.addProperty("commandType", "sync");
                cmd.addProperty("eventTime", System.currentTimeMillis());
                com.google.gson.JsonArray events = new com.google.gson.JsonArray();
                events.add(cmd);
                JsonObject frame = StubServer.ok(null);
                frame.add("heartbeat", heartbeat());
                frame.add("events", events);
                ctx.executor().schedule(() -> ctx.writeAndFlush(new TextWebSocketFrame(frame.toString())),
                        500, TimeUnit.MILLISECONDS);
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            StubServer.User user = ctx.channel().attr(USER).get();
            if (user != null && online.containsKey(user.id)) {
                online.get(user.id).remove(ctx.channel());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
