package com.calviren.views;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Loopback conference host for the tests: verify, IM login and the room websocket (join, postMsg
 * relayed as msgArrived, peers pushed to the room on every change), as WebSocketIMClient speaks it,
 * and the chat server's conference cancel.
 */
class ConferenceRelay extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final ConcurrentLinkedQueue<JSONObject> verifyAnswers = new ConcurrentLinkedQueue<>();
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    /** Bodies of the chat server's conference cancels (POST /rest/apis/chat/p2p/cancel). */
    final List<JSONObject> cancels = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static class Member {
        String userId;
        int terminal;
        String room;
        boolean connected;
        WebSocket socket;
        JSONObject extra = new JSONObject();
    }

    ConferenceRelay start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    String host() {
        return "http://127.0.0.1:" + server.getPort();
    }

    void stop() throws IOException {
        server.shutdown();
    }

    /**
     * The next verify answers with this member; terminals decide who offers (the larger one).
     */
    void expectVerify(String userId, int terminal) {
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("roomId", userId);
        data.put("terminal", terminal);
        data.put("service", "gwchat");
        JSONObject turn = new JSONObject();
        turn.put("ip", "127.0.0.1");
        turn.put("port", 3478);
        turn.put("username", "u");
        turn.put("credential", "p");
        data.put("turnServers", new JSONArray(java.util.Collections.singletonList(turn)));
        verifyAnswers.add(data);
    }

    /**
     * The host ends this member's session (as when the last callee rejects): "bye", then close.
     */
    void bye(String userId) {
        Member member = members.get(userId);
        JSONObject frame = new JSONObject();
        frame.put("type", "bye");
        member.socket.send(frame.toJSONString());
        member.socket.close(1000, "bye");
    }

    boolean joined(String userId) {
        Member member = members.get(userId);
        return member != null && member.connected;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.startsWith("/rest/tcclass/verify")) {
            JSONObject data = verifyAnswers.poll();
            return json(data == null ? result(404, null) : result(1, data));
        }
        if (path.startsWith("/rest/apis/chat/p2p/cancel")) {
            cancels.add(JSON.parseObject(request.getBody().readUtf8()));
            JSONObject resp = new JSONObject();
            resp.put("code", 1);
            return json(resp);
        }
        if (path.startsWith("/rest/tcclass/imlogin/proxy")) {
            JSONObject data = new JSONObject();
            data.put("host", "127.0.0.1");
            data.put("wsport", server.getPort());
            data.put("sid", UUID.randomUUID().toString());
            data.put("server", "relay");
            return json(result(1, data));
        }
        return new MockResponse().withWebSocketUpgrade(new Socket());
    }

    private static JSONObject result(int code, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("data", data);
        return result;
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toJSONString());
    }

    private class Socket extends WebSocketListener {
        private Member member;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
        }

        @Override
        public synchronized void onMessage(WebSocket webSocket, String text) {
            JSONObject frame = JSON.parseObject(text);
            String type = frame.getString("type");
            if ("identity".equals(type)) {
                member = members.computeIfAbsent(frame.getString("userId"), id -> new Member());
                member.userId = frame.getString("userId");
                member.terminal = frame.getIntValue("terminal");
                member.socket = webSocket;
                reply(webSocket, "identity");
                return;
            }
            if (!"data".equals(type) || member == null) {
                return;
            }
            JSONObject content = JSON.parseObject(frame.getString("content"));
            reply(webSocket, frame.getString("id"));
            switch (frame.getString("contentType")) {
                case "join":
                    member.room = content.getString("enterCode");
                    member.connected = true;
                    pushPeers(member.room);
                    break;
                case "postMsg":
                    JSONObject arrived = new JSONObject();
                    arrived.put("from", member.userId);
                    arrived.put("msg", content.getString("msg"));
                    for (Object target : content.getJSONArray("targets")) {
                        Member to = members.get(String.valueOf(target));
                        if (to != null && to.socket != null) {
                            push(to.socket, "msgArrived", arrived);
                        }
                    }
                    break;
                case "updateExtra":
                    member.extra.putAll(content.getJSONObject("extra"));
                    pushPeers(member.room);
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            left();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            left();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            left();
        }

        private synchronized void left() {
            if (member != null && member.connected) {
                member.connected = false;
                pushPeers(member.room);
            }
        }
    }

    private static void reply(WebSocket socket, String forId) {
        JSONObject result = new JSONObject();
        result.put("type", "result");
        result.put("forId", forId);
        result.put("code", 1);
        socket.send(result.toJSONString());
    }

    private static void push(WebSocket socket, String contentType, JSONObject content) {
        JSONObject frame = new JSONObject();
        frame.put("type", "data");
        frame.put("id", UUID.randomUUID().toString());
        frame.put("time", System.currentTimeMillis());
        frame.put("contentType", contentType);
        frame.put("content", content.toJSONString());
        socket.send(frame.toJSONString());
    }

    private synchronized void pushPeers(String room) {
        List<String> peers = new ArrayList<>();
        JSONObject infos = new JSONObject();
        for (Member m : members.values()) {
            if (room != null && room.equals(m.room)) {
                JSONObject info = new JSONObject();
                info.put("userId", m.userId);
                info.put("terminal", m.terminal);
                info.put("connectState", m.connected ? 1 : 0);
                JSONObject extra = new JSONObject(m.extra);
                extra.putIfAbsent("name", m.userId);
                info.put("extra", extra);
                infos.put(m.userId, info);
                peers.add(m.userId);
            }
        }
        JSONObject content = new JSONObject();
        content.put("peers", peers);
        content.put("infos", infos);
        for (Member m : members.values()) {
            if (room != null && room.equals(m.room) && m.connected && m.socket != null) {
                push(m.socket, "peers", content);
            }
        }
    }
}
