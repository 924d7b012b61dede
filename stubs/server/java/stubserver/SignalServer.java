package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.ssl.SslHandler;

/**
 * The conference host of the WebRTC calls (com.calviren signalling, tccore WebSocketIMClient), a
 * stand-in on this machine: POST /rest/tcclass/verify and /rest/tcclass/imlogin/proxy, and the
 * room websocket with JSON text frames (identity, then data frames "join", "postMsg",
 * "updateExtra"; the server pushes "peers" to the room on every change and "msgArrived" to the
 * targets of a postMsg, and "bye" when a call is ended). A closed socket is a disconnected member.
 * <p>
 * The chat server hands out the enter codes: {@link #classUrl} mints one per member of a room
 * (the last path segment of the classUrl is the enter code). Members of a room get terminals
 * 1, 2, ... in the order their codes were minted. The host listens on two loopback ports: plain
 * HTTP + ws, and HTTPS + wss (key stubs/server/server.p12); the chat server's HTTPS port also
 * answers verify and imlogin (pointing at the wss port).
 */
public class SignalServer {

    /** One member's entry to a room, named by its enter code. */
    static class Ticket {
        final String code;
        final String room;
        final String userId;
        final String name;
        final int terminal;

        Ticket(String code, String room, String userId, String name, int terminal) {
            this.code = code;
            this.room = room;
            this.userId = userId;
            this.name = name;
            this.terminal = terminal;
        }
    }

    /** A member on the room websocket. */
    static class Member {
        final Ticket ticket;
        final Channel channel;
        boolean joined;
        boolean connected;
        JsonObject extra = new JsonObject();

        Member(Ticket ticket, Channel channel) {
            this.ticket = ticket;
            this.channel = channel;
        }
    }

    private final StubServer server;
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    /** IM login sid -> ticket */
    private final Map<String, Ticket> sids = new ConcurrentHashMap<>();
    /** room -> userId -> member */
    private final Map<String, Map<String, Member>> rooms = new ConcurrentHashMap<>();
    private EventLoopGroup group;
    private int port;
    private int tlsPort;

    public SignalServer(StubServer server) {
        this.server = server;
        server.route("POST /rest/tcclass/verify", req -> verify(req.json()));
        server.route("POST /rest/tcclass/imlogin/proxy",
                req -> imLogin(req.exchange.getRequestHeaders().getFirst("imapitoken"), req.json(), true));
    }

    /** Starts the plain and the TLS port of the host on 127.0.0.1 (free ports). */
    public void start(SSLContext ssl) throws InterruptedException {
        group = new NioEventLoopGroup(2);
        port = bind(null);
        tlsPort = bind(ssl);
    }

    public void stop() {
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /** The plain host, "http://127.0.0.1:port". */
    public String host() {
        return "http://127.0.0.1:" + port;
    }

    /** The TLS host, "https://127.0.0.1:port". */
    public String tlsHost() {
        return "https://127.0.0.1:" + tlsPort;
    }

    /**
     * Mints the enter code of one user for a conference room (the same user keeps his code) and
     * returns the class URL whose last segment it is.
     */
    public synchronized String classUrl(String room, StubServer.User user) {
        for (Ticket t : tickets.values()) {
            if (t.room.equals(room) && t.userId.equals(user.id)) {
                return host() + "/room/" + t.code;
            }
        }
        int terminal = 1;
        for (Ticket t : tickets.values()) {
            if (t.room.equals(room)) {
                terminal++;
            }
        }
        Ticket ticket = new Ticket(UUID.randomUUID().toString().replace("-", ""), room, user.id, user.name, terminal);
        tickets.put(ticket.code, ticket);
        return host() + "/room/" + ticket.code;
    }

    /** Ends a room: every member gets "bye" and is closed; its enter codes no longer verify. */
    public synchronized void end(String room) {
        tickets.values().removeIf(t -> t.room.equals(room));
        Map<String, Member> members = rooms.remove(room);
        if (members != null) {
            JsonObject bye = new JsonObject();
            bye.addProperty("type", "bye");
            for (Member m : members.values()) {
                m.channel.writeAndFlush(new TextWebSocketFrame(bye.toString())).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    JsonObject verify(JsonObject body) {
        Ticket t = tickets.get(string(body, "enterCode"));
        if (t == null) {
            return StubServer.error(404, "Unknown enter code");
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", t.userId);
        data.addProperty("roomId", t.userId);
        data.addProperty("terminal", t.terminal);
        data.addProperty("service", "conference");
        // no TURN server runs here: members reach each other on loopback
        data.add("turnServers", new JsonArray());
        return StubServer.ok(data);
    }

    JsonObject imLogin(String token, JsonObject body, boolean tls) {
        Ticket t = token == null ? null : tickets.get(token);
        if (t == null || !t.userId.equals(string(body, "userId"))) {
            return StubServer.error(401, "Bad IM login");
        }
        String sid = UUID.randomUUID().toString();
        sids.put(sid, t);
        JsonObject data = new JsonObject();
        data.addProperty("host", "127.0.0.1");
        data.addProperty("wsport", tls ? tlsPort : port);
        data.addProperty("sid", sid);
        data.addProperty("server", "stubserver");
        return StubServer.ok(data);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private int bind(SSLContext ssl) throws InterruptedException {
        ServerBootstrap b = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        if (ssl != null) {
                            SSLEngine engine = ssl.createSSLEngine();
                            engine.setUseClientMode(false);
                            ch.pipeline().addLast(new SslHandler(engine));
                        }
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20),
                                new Connection(ssl != null));
                    }
                });
        Channel ch = b.bind(new InetSocketAddress("127.0.0.1", 0)).sync().channel();
        return ((InetSocketAddress) ch.localAddress()).getPort();
    }

    /** One connection: HTTP calls, or a websocket after the upgrade. */
    private class Connection extends SimpleChannelInboundHandler<Object> {
        private final boolean tls;
        private WebSocketServerHandshaker handshaker;
        private Member member;

        Connection(boolean tls) {
            this.tls = tls;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof FullHttpRequest) {
                http(ctx, (FullHttpRequest) msg);
            } else if (msg instanceof CloseWebSocketFrame) {
                handshaker.close(ctx.channel(), ((CloseWebSocketFrame) msg).retain());
            } else if (msg instanceof PingWebSocketFrame) {
                ctx.writeAndFlush(new PongWebSocketFrame(((WebSocketFrame) msg).content().retain()));
            } else if (msg instanceof TextWebSocketFrame) {
                frame(ctx.channel(), JsonParser.parseString(((TextWebSocketFrame) msg).text()).getAsJsonObject());
            }
        }

        private void http(ChannelHandlerContext ctx, FullHttpRequest req) {
            if ("websocket".equalsIgnoreCase(req.headers().get(HttpHeaderNames.UPGRADE))) {
                String url = (tls ? "wss://" : "ws://") + req.headers().get(HttpHeaderNames.HOST) + "/";
                handshaker = new WebSocketServerHandshakerFactory(url, null, true).newHandshaker(req);
                if (handshaker == null) {
                    WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                } else {
                    handshaker.handshake(ctx.channel(), req);
                }
                return;
            }
            String path = req.uri().split("\\?")[0];
            String text = req.content().toString(StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer;
            HttpResponseStatus status = HttpResponseStatus.OK;
            if (path.equals("/rest/tcclass/verify")) {
                answer = verify(body);
            } else if (path.equals("/rest/tcclass/imlogin/proxy")) {
                answer = imLogin(req.headers().get("imapitoken"), body, tls);
            } else {
                status = HttpResponseStatus.NOT_FOUND;
                answer = StubServer.error(404, "No such API: " + path);
            }
            FullHttpResponse resp = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                    Unpooled.copiedBuffer(answer.toString(), StandardCharsets.UTF_8));
            resp.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
            resp.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, resp.content().readableBytes());
            ctx.writeAndFlush(resp);
        }

        private void frame(Channel ch, JsonObject frame) {
            String type = string(frame, "type");
            if ("identity".equals(type)) {
                Ticket t = sids.get(String.valueOf(string(frame, "sid")));
                boolean ok = t != null && t.userId.equals(string(frame, "userId"));
                if (ok) {
                    member = new Member(t, ch);
                }
                result(ch, "identity", ok ? 1 : 401);
                return;
            }
            if (!"data".equals(type)) {
                return;
            }
            String id = string(frame, "id");
            if (member == null) {
                result(ch, id, 401);
                return;
            }
            JsonObject content = JsonParser.parseString(string(frame, "content")).getAsJsonObject();
            switch (String.valueOf(string(frame, "contentType"))) {
                case "join":
                    Ticket t = tickets.get(String.valueOf(string(content, "enterCode")));
                    if (t == null || !t.room.equals(member.ticket.room)) {
                        result(ch, id, 404);
                        return;
                    }
                    result(ch, id, 1);
                    synchronized (SignalServer.this) {
                        member.joined = true;
                        member.connected = true;
                        Map<String, Member> room = rooms.computeIfAbsent(t.room, r -> new ConcurrentHashMap<>());
                        Member before = room.put(t.userId, member);
                        if (before != null && before != member) {
                            member.extra = before.extra;
                        }
                        pushPeers(t.room);
                    }
                    break;
                case "postMsg":
                    if (!member.joined) {
                        result(ch, id, 403);
                        return;
                    }
                    result(ch, id, 1);
                    JsonObject arrived = new JsonObject();
                    arrived.addProperty("from", member.ticket.userId);
                    arrived.add("msg", content.get("msg"));
                    Map<String, Member> room = rooms.getOrDefault(member.ticket.room, Map.of());
                    for (JsonElement target : content.getAsJsonArray("targets")) {
                        Member to = room.get(target.getAsString());
                        if (to != null && to.connected) {
                            push(to.channel, "msgArrived", arrived);
                        }
                    }
                    break;
                case "updateExtra":
                    result(ch, id, 1);
                    synchronized (SignalServer.this) {
                        JsonObject extra = content.has("extra") ? content.getAsJsonObject("extra") : new JsonObject();
                        if (content.has("toReplace") && content.get("toReplace").getAsBoolean()) {
                            member.extra = new JsonObject();
                        }
                        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
                            member.extra.add(e.getKey(), e.getValue());
                        }
                        if (member.joined) {
                            pushPeers(member.ticket.room);
                        }
                    }
                    break;
                default:
                    result(ch, id, 400);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (SignalServer.this) {
                if (member != null && member.connected) {
                    member.connected = false;
                    Map<String, Member> room = rooms.get(member.ticket.room);
                    if (room != null && room.get(member.ticket.userId) == member) {
                        pushPeers(member.ticket.room);
                    }
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private static void result(Channel ch, String forId, int code) {
        JsonObject result = new JsonObject();
        result.addProperty("type", "result");
        result.addProperty("forId", forId);
        result.addProperty("code", code);
        result.addProperty("time", System.currentTimeMillis());
        ch.writeAndFlush(new TextWebSocketFrame(result.toString()));
    }

    private static void push(Channel ch, String contentType, JsonObject content) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "data");
        frame.addProperty("id", UUID.randomUUID().toString());
        frame.addProperty("time", System.currentTimeMillis());
        frame.addProperty("contentType", contentType);
        frame.addProperty("content", content.toString());
        ch.writeAndFlush(new TextWebSocketFrame(frame.toString()));
    }

    /** Sends the room's members, with their state and extra, to every connected member. */
    private void pushPeers(String roomId) {
        Map<String, Member> room = rooms.getOrDefault(roomId, Map.of());
        JsonArray peers = new JsonArray();
        JsonObject infos = new JsonObject();
        for (Member m : room.values()) {
            JsonObject info = new JsonObject();
            info.addProperty("userId", m.ticket.userId);
            info.addProperty("terminal", m.ticket.terminal);
            info.addProperty("connectState", m.connected ? 1 : 0);
            JsonObject extra = m.extra.deepCopy();
            if (!extra.has("name")) {
                extra.addProperty("name", m.ticket.name);
            }
            info.add("extra", extra);
            infos.add(m.ticket.userId, info);
            peers.add(m.ticket.userId);
        }
        JsonObject content = new JsonObject();
        content.add("peers", peers);
        content.add("infos", infos);
        for (Member m : room.values()) {
            if (m.connected) {
                push(m.channel, "peers", content);
            }
        }
    }
}
