package com.calviren.tccore.modules.imclient.impls.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.signal.SignalErrors;
import com.calviren.tccore.error.CoreException;
import com.calviren.tccore.modules.imclient.IMClient;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMMessage;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.modules.imclient.impls.data.OutgoingData;
import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.promise.ResultHandler;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.HttpUtils;
import com.calviren.tccore.utils.LoggerEx;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * IM client over a websocket with JSON text frames.
 * <p>
 * start() logs in with POST loginUrl (header imapitoken, body {userId, terminal, service}); the
 * answer's data {host, wsport, sid, server} names the socket, ws://host:wsport/ (wss for an https
 * login url). The first frame is {"type":"identity", sid, userId, terminal, service}; the server
 * answers {"type":"result","forId":"identity","code":1} and the channel is connected.
 * sendData sends {"type":"data", id, time, service, contentType, content} and resolves with the
 * server's {"type":"result", forId: id, code, description}; a code other than 1 rejects.
 * The server pushes {"type":"data", id, time, contentType, content} (content is a JSON text),
 * and {"type":"kicked"} or {"type":"bye"} before it closes the session.
 * <p>
 * Events (prefix from the builder): "<prefix>.status" with a ChannelStatus;
 * "<prefix>.imdata.<contentType>" with the registered IMData class, else
 * "<prefix>.data.<contentType>" with an OutgoingData.
 */
public class WebSocketIMClient implements IMClient {
    private static final String TAG = WebSocketIMClient.class.getSimpleName();
    private static final long RESULT_TIMEOUT_SECONDS = 15;
    private static final String IDENTITY_ID = "identity";

    private final String userId;
    private final String token;
    private final Integer terminal;
    private final String service;
    private final String prefix;
    private final String loginUrl;

    private final EventManager eventManager = EventManager.getInstance();
    private final Map<String, Class<? extends IMData>> contentTypes = new ConcurrentHashMap<>();
    private final Map<String, ResultHandler<IMResult>> pendingResults = new ConcurrentHashMap<>();
    private volatile ScheduledExecutorService timeouts = Executors.newSingleThreadScheduledExecutor();
    private volatile OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(20, TimeUnit.SECONDS)
            .build();

    private volatile WebSocket webSocket;
    private volatile Listener listener;
    private volatile boolean connected;
    private volatile boolean stopped;
    private volatile String status;

    public WebSocketIMClient(String userId, String token, Integer terminal, String service, String prefix, String loginUrl) {
        this.userId = userId;
        this.token = token;
        this.terminal = terminal;
        this.service = service;
        this.prefix = prefix;
        this.loginUrl = loginUrl;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void registerDataContentType(String contentType, Class<? extends IMData> clz) {
        contentTypes.put(contentType, clz);
    }

    @Override
    public void start() {
        stopped = false;
        if (timeouts.isShutdown()) {
            timeouts = Executors.newSingleThreadScheduledExecutor();
            client = client.newBuilder().dispatcher(new Dispatcher()).build();
        }
        sendStatus(ChannelStatus.CONNECTING, null);
        Promise.asyncHandle((ResultHandler<JSONObject> handler) -> {
            JSONObject body = new JSONObject();
            body.put("userId", userId);
            body.put("terminal", terminal);
            body.put("service", service);
            Map<String, String> headers = token == null ? null : Collections.singletonMap("imapitoken", token);
            handler.resolve((JSONObject) HttpUtils.post(loginUrl, body, headers));
        }).then((JSONObject login) -> {
            String scheme = loginUrl.startsWith("https") ? "wss://" : "ws://";
            String url = scheme + login.getString("host") + ":" + login.getInteger("wsport") + "/";
            LoggerEx.info(TAG, "IM login done, connecting to " + url);
            if (!stopped) {
                listener = new Listener(login.getString("sid"));
                webSocket = client.newWebSocket(new Request.Builder().url(url).build(), listener);
            }
            return null;
        }).error(e -> {
            LoggerEx.error(TAG, "IM login failed, " + e.getMessage());
            sendStatus(ChannelStatus.DISCONNECTED, e.getMessage());
        });
    }

    @Override
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        connected = false;
        WebSocket socket = webSocket;
        webSocket = null;
        listener = null;
        if (socket != null) {
            socket.close(1000, "stop");
        }
        failPending("IM client stopped");
        timeouts.shutdownNow();
        client.dispatcher().executorService().shutdown();
        sendStatus(ChannelStatus.CLOSED, null);
    }

    @Override
    public Promise<IMResult> sendMessage(IMMessage message) {
        JSONObject frame = new JSONObject();
        frame.put("type", "message");
        frame.put("id", message.getId());
        frame.put("targetIds", message.getTargetIds());
        frame.put("contentType", message.getContentType());
        frame.put("content", message.getContent());
        return send(message.getId(), frame);
    }

    @Override
    public Promise<IMResult> sendData(IMData data) {
        JSONObject frame = new JSONObject();
        frame.put("type", "data");
        frame.put("id", data.getId());
        frame.put("time", data.getTime());
        frame.put("service", service);
        frame.put("contentType", data.getContentType());
        frame.put("content", data.toContent());
        return send(data.getId(), frame);
    }

    private Promise<IMResult> send(String id, JSONObject frame) {
        return Promise.asyncHandle((ResultHandler<IMResult> handler) -> {
            WebSocket socket = webSocket;
            if (!connected || socket == null) {
                handler.reject(new CoreException(SignalErrors.DISCONNECTED, "IM channel is not connected"));
                return;
            }
            pendingResults.put(id, handler);
            timeouts.schedule(() -> {
                ResultHandler<IMResult> pending = pendingResults.remove(id);
                if (pending != null) {
                    pending.reject(new CoreException(-1, "No result for " + id));
                }
            }, RESULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!socket.send(frame.toJSONString())) {
                pendingResults.remove(id);
                handler.reject(new CoreException(SignalErrors.DISCONNECTED, "IM channel is closing"));
            }
        });
    }

    private void failPending(String reason) {
        for (String id : pendingResults.keySet()) {
            ResultHandler<IMResult> pending = pendingResults.remove(id);
            if (pending != null) {
                pending.reject(new CoreException(SignalErrors.DISCONNECTED, reason));
            }
        }
    }

    private void sendStatus(String type, String reason) {
        status = type;
        eventManager.sendEvent(prefix + ".status", new ChannelStatus(type, reason));
    }

    private void onFrame(String text) {
        JSONObject frame = JSON.parseObject(text);
        String type = frame.getString("type");
        if ("result".equals(type)) {
            IMResult result = new IMResult();
            result.setForId(frame.getString("forId"));
            result.setCode(frame.getIntValue("code"));
            result.setDescription(frame.getString("description"));
            result.setTime(frame.getLongValue("time"));
            if (IDENTITY_ID.equals(result.getForId())) {
                if (result.getCode() == IMResult.CODE_SUCCESS) {
                    connected = true;
                    sendStatus(ChannelStatus.CONNECTED, null);
                } else {
                    sendStatus(ChannelStatus.DISCONNECTED, result.getDescription());
                }
                return;
            }
            ResultHandler<IMResult> pending = pendingResults.remove(result.getForId());
            if (pending != null) {
                if (result.getCode() == IMResult.CODE_SUCCESS) {
                    pending.resolve(result);
                } else {
                    pending.reject(new CoreException(result.getCode(), result.getDescription()));
                }
            }
        } else if ("data".equals(type)) {
            String contentType = frame.getString("contentType");
            String content = frame.getString("content");
            Class<? extends IMData> clz = contentTypes.get(contentType);
            if (clz != null) {
                IMData data = IMData.fromContent(frame.getString("id"), frame.getLongValue("time"), contentType, content, clz);
                eventManager.sendEvent(prefix + ".imdata." + contentType, data);
            } else {
                byte[] bytes = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
                eventManager.sendEvent(prefix + ".data." + contentType,
                        new OutgoingData(frame.getString("id"), frame.getLongValue("time"), contentType, bytes));
            }
        } else if (ChannelStatus.KICKED.equals(type) || ChannelStatus.BYE.equals(type)) {
            connected = false;
            sendStatus(type, frame.getString("description"));
        }
    }

    private class Listener extends WebSocketListener {
        private final String sid;

        Listener(String sid) {
            this.sid = sid;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            JSONObject identity = new JSONObject();
            identity.put("type", IDENTITY_ID);
            identity.put("sid", sid);
            identity.put("userId", userId);
            identity.put("terminal", terminal);
            identity.put("service", service);
            webSocket.send(identity.toJSONString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                onFrame(text);
            } catch (Throwable t) {
                LoggerEx.error(TAG, "Bad IM frame " + text, t);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            lost(reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost(t.getMessage());
        }

        private void lost(String reason) {
            if (listener != this) {
                return;
            }
            boolean wasConnected = connected;
            connected = false;
            failPending("IM channel lost");
            if (!stopped && (wasConnected || ChannelStatus.CONNECTING.equals(status))) {
                sendStatus(ChannelStatus.DISCONNECTED, reason);
            }
        }
    }
}
