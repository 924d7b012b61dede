/*
 * Keeps one WebSocket push connection to the server open on the caller's thread and turns incoming
 * frames into application events. standUntilDie connects through Netty with a cookie-carrying
 * upgrade request, writes this instance's uuid into Runtime, reports connected, then blocks on
 * lock until a stop, a termination or a connection error wakes it; it then tears the connection
 * down and throws. The inner handler finishes the handshake, passes text frames either to WebRTC
 * event parsing or to push-message handling, and maps server error codes to a stop cause. Outgoing
 * text is written only while the channel is open, and a sync request installs the idle detector:
 * writer-idle sends heartbeats and reader-idle restarts the push service.
 */
package com.lornevo.hailstorm;

import android.content.Context;
import android.util.Log;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.EntityData;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.data.PushMessage;
import com.lornevo.hailstorm.data.PushSortResult;
import com.lornevo.hailstorm.data.SocketBackError;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.SyncNotifyUtil;
import com.lornevo.util.SyncUtils;
import com.lornevo.util.TopicSendHelper;
import com.lornevo.view.util.json.Json;
import com.lornevo.view.webrtc.AnswerEvent;
import com.lornevo.view.webrtc.Event;
import com.lornevo.view.webrtc.ICECandidateEvent;
import com.lornevo.view.webrtc.NewPeerEvent;
import com.lornevo.view.webrtc.NoticeEvent;
import com.lornevo.view.webrtc.OfferEvent;
import com.lornevo.view.webrtc.PeersEvent;
import com.lornevo.view.webrtc.ReadyEvent;
import com.lornevo.view.webrtc.WebRTCProcessEvent;
import com.lornevo.view.webrtc.WebRtcEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.exception.MException;

/**
 * The uuid this PushChannel writes into Runtime on connect lets a replaced instance see that it is
 * stale and stop itself when its next text frame arrives.
 */
public class WebSocketTcpPushChannel extends PushChannel {

    public static final String TAG = "WebSocketTcpPushChannel";
    /**
     * Used only as a monitor: standUntilDie waits on it and notifyCurThread wakes it, and both
     * read or set cause while holding it.
     */
    private final int[] lock = new int[0];
    private final Context mContext;
    /**
     * Identity of this connection; Runtime's tcp channel id is set to it after the handshake, and
     * channelRead0 stops this instance once the two no longer match.
     */
    private String uuid = UUID.randomUUID().toString();

    private EventLoopGroup group;
    private Channel channel;
    private Bootstrap bootstrap;
    private WebSocketClientHandler handler;
    /**
     * Counter sent in each heartbeat as {"ping": n} and post-incremented, so the first heartbeat
     * carries 0; as an int it wraps after Integer.MAX_VALUE.
     */
    private int hertbValue = 0;
    private PushThread.WSConnectedListener connectedListener;

    /**
     * Heartbeat interval in milliseconds, read from Runtime when standUntilDie starts; initChannel
     * only logs idle times derived from it, while the IdleStateHandler that is installed takes its
     * interval from dealWithEntitySync's argument.
     */
    private long hertbTime;

    /**
     * Starting with CAUSE_OKAY means standUntilDie will block after connecting unless something
     * records another cause first.
     */
    WebSocketTcpPushChannel(Context context, PushThread.WSConnectedListener connectedListener) {
        super(context);
        mContext = context;
        cause = CAUSE_OKAY;
        this.connectedListener = connectedListener;
    }

    @Override
    public void run() {
        // Does no work itself; the connection and the blocking wait live in standUntilDie.
        return;
    }

    /**
     * Holds the caller's thread for the whole life of the connection and never returns normally:
     * it ends with the IllegalArgumentException for a missing host, with whatever startClient
     * throws, or with the IOException after being woken. connectedListener.connected() fires only
     * after the handshake has completed, because startClient blocks until then.
     */
    void standUntilDie() throws Throwable {
        Logger.t(TAG)
                .d("run()  uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance()
                        .getTcpChanelId());
        hertbTime = Runtime.getInstance().getTcpHbt();
        String host = Conf.getHailStormHost();
        // 如果host为空
        if (host == null) {
            // A missing host records CAUSE_NEED2AUTOLOGIN before any connection attempt, and the
            // exception tells the caller that this thread is ending.
            setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
            throw new IllegalArgumentException(
                    "tcp connect info not Complete will call autologin!!!!!  uuid======" + uuid
                            + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
        }
        String token = ConfUtil.getLatestUpdatedAcuToken();
        Logger.t(TAG).d("current login device token:::" + (token == null ? "null" : "***"));
        LoggerEx.network(this, "Start connecting ws", host);

        prepare();

        startClient(host);
        // Set only after a successful handshake; from here on this instance processes text frames
        // only while Runtime still holds this uuid.
        Runtime.getInstance().setTcpChanelId(uuid);
        Logger.t(TAG)
                .d("run() after startClient set Runtime.getInstance().setTcpChanelId == " + uuid);

        connectedListener.connected();
        //socket初始化成功之后阻塞线程,直到被唤醒
        synchronized (lock) {
            try {
                // Reading cause under the same monitor as notifyCurThread closes the gap between
                // connecting and waiting: if a stop or failure has already recorded a cause, the
                // thread skips the wait instead of sleeping with no one left to wake it.
                if (cause == CAUSE_OKAY) {
                    LoggerEx.network(this, "PushChannel will wait until die... channel uuid is",
                            uuid);
                    // There is no loop around the wait, so a notify, an interrupt or a spurious
                    // wakeup each end it, and the code below then closes the connection.
                    lock.wait();
                } else {
                    LoggerEx.network(this, "PushChannel's cause is not okay but", cause, "will not wait here");
                }
            } catch (InterruptedException e) {
                LogEx.d(TAG, "lock InterruptedException == " + e.getMessage());
            }
            LogEx.d(TAG, "lock has notified");
            LoggerEx.network(this, "PushChannel is going to die");
        }
        // Teardown runs on this thread whether it waited or not, and the IOException tells the
        // caller the channel is gone.
        closeWS();
        throw new IOException("Channel closed by program");
    }

    /**
     * Nulls this instance's Netty references so that the send methods, which check channel for
     * null, stop writing. Exceptions are only logged because this also runs from terminated, which
     * handler callbacks reach.
     */
    private void closeWS() {
        try {
            if (null != handler) {
                handler = null;
            }
            if (null != channel) {
                channel.closeFuture();
                channel = null;
            }
            if (null != bootstrap) {
                bootstrap = null;
            }
            if (null != group) {
                // shutdownGracefully lets the event loop finish pending tasks before its threads
                // stop.
                group.shutdownGracefully();
            }
            if (null != group && !group.isTerminated()) {
                group.terminationFuture();
                group = null;
            }
        } catch (Exception e) {
            LogEx.d(TAG, "terminated: error == " + e.getMessage());
        }
    }

    /**
     * Opens the TCP or TLS connection and blocks until the WebSocket handshake succeeds or fails,
     * leaving group, handler, bootstrap and channel set for the send methods.
     */
    private void startClient(String url) throws Exception {
        Logger.t(TAG).d("startClient() called with: url = [" + url + "]");
        //构造URI对象
        URI uri = new URI(url);
        // A URL without a scheme is treated as plain ws.
        String scheme = uri.getScheme() == null ? "ws" : uri.getScheme();
        final String host = uri.getHost();

        final int port;
        if (uri.getPort() == -1) {
            if ("ws".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("wss".equalsIgnoreCase(scheme)) {
                port = 443;
            } else {
                port = -1;
            }
        } else {
            port = uri.getPort();
        }

        final SslContext sslCtx;
        // Only wss gets an SslContext; initChannel uses it to put TLS first in the pipeline for
        // this host and port.
        if ("wss".equalsIgnoreCase(scheme)) {
            sslCtx = SslContextBuilder.forClient().build();
        } else {
            sslCtx = null;
        }
        group = new NioEventLoopGroup();

        // The session goes out as one Cookie header on the upgrade request: token, acldomain,
        // aclaccount, aclterminal, aclsid, ver, locale and s, each read from ConfUtil or Runtime
        // at the moment of connecting.
        HttpHeaders customHeaders = new DefaultHttpHeaders().add("Cookie",
                "token=" + ConfUtil.getLatestUpdatedAcuToken() + ";" + "acldomain=" + Runtime.getInstance().getAcldomain() + ";"
                        + "aclaccount=" + Runtime.getInstance().getUserId() + ";" + "aclterminal="
                        + Runtime.getInstance().getTerminal() + ";" + "aclsid=" + Runtime.getInstance().getSid() + ";"
                        + "ver=" + Runtime.getInstance().getVersion() + ";" + "locale=" + Runtime.getInstance()
                        .getCurLanguage()
                        + ";s=" + Runtime.getInstance().getServer());
        // Handshaker for WebSocket version 13 with no subprotocol, extensions not allowed, the
        // cookie headers above and a 6020000-byte limit on frame payloads.
        handler = new WebSocketClientHandler(
                WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null,
                        false, customHeaders, 6020000));

        bootstrap = new Bootstrap();
        // Pipeline order matters: optional TLS, then the HTTP codec and an aggregator that
        // assembles the upgrade response into one FullHttpResponse of at most 8192 bytes, then the
        // handler, which therefore sees either that response or decoded WebSocket frames.
        bootstrap.group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ChannelPipeline pipeline = ch.pipeline();
                        // The cast applies to hertbTime alone, so 30000 ms logs 60 reader-idle and
                        // 30 writer-idle seconds; no IdleStateHandler is added here, only later by
                        // dealWithEntitySync.
                        LogEx.d(TAG, "startClient() readerIdleTimeSeconds == "
                                + (int) hertbTime * 2 / 1000 + " writerIdleTimeSeconds == "
                                + (int) hertbTime / 1000 + "channelRead() uuid======" + uuid
                                + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
                        if (null != sslCtx) {
                            pipeline.addLast(sslCtx.newHandler(ch.alloc(), host, port));
                        }
                        pipeline.addLast(new HttpClientCodec(), new HttpObjectAggregator(8192),
                                handler);
                    }
                });

        Logger.t(TAG).d("netty connect " + url);

        // connect().sync() returns once TCP is up, and channelActive then sends the upgrade
        // request; waiting on handshakeFuture holds this thread until channelRead0 marks it
        // successful or exceptionCaught fails it, in which case sync rethrows that cause.
        channel = bootstrap.connect(uri.getHost(), port).sync().channel();
        //利用handshakeFuture的sync方法堵塞当前线程，直到完成connect和handshake
        handler.handshakeFuture().sync();
    }

    /**
     * Only records CAUSE_FINISHED when no cause is set yet and wakes standUntilDie, which then
     * does the teardown on its own thread.
     */
    @Override
    public void stop() {
        Logger.t(TAG).d(
                " stop() uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance()
                        .getTcpChanelId() + " socketChannel != null is " + (channel != null)
                        + " eventLoopGroup != null is " + (group != null));
        notifyCurThread(CAUSE_FINISHED);
    }

    @Override
    public void terminated() {
        Logger.t(TAG).d("terminated: ");
        notifyCurThread(CAUSE_FINISHED);
        closeWS();
    }

    /**
     * Converts a signalling message into the typed event class for its event name and posts it on
     * RxBus together with that name. A name outside the seven cases still posts a
     * WebRTCProcessEvent, with a null event, and a null name makes the switch throw
     * NullPointerException, which channelRead0's catch logs.
     */
    private void paseWebRTCEvent(JsonObject jsonObject) {
        WebRtcEvent event = Json.getInstance().fromJson(jsonObject, WebRtcEvent.class);
        String eventName = event.getEventName();
        Logger.t(TAG).d("webrtc ::" + event);
        JsonObject data = event.getData();
        Event e = null;
        switch (eventName) {
            case "_new_peer":
                e = Json.getInstance().fromJson(data, NewPeerEvent.class);
                break;
            case "_ready":
                e = Json.getInstance().fromJson(data, ReadyEvent.class);
                break;
            case "_peers":
                e = Json.getInstance().fromJson(data, PeersEvent.class);
                break;
            case "_offer":
                e = Json.getInstance().fromJson(data, OfferEvent.class);
                break;
            case "_answer":
                e = Json.getInstance().fromJson(data, AnswerEvent.class);
                break;
            case "_ice_candidate":
                e = Json.getInstance().fromJson(data, ICECandidateEvent.class);
                break;
            case "_notice":
                e = Json.getInstance().fromJson(data, NoticeEvent.class);
                break;
            default:
                break;
        }
        WebRTCProcessEvent webRTCProcessEvent = new WebRTCProcessEvent();
        webRTCProcessEvent.setEvent(e);
        webRTCProcessEvent.setEventName(eventName);
        RxBus.create().postE(webRTCProcessEvent);
    }

    /**
     * Non-static inner handler so it can use the enclosing instance's uuid, context, listener and
     * stop helpers; startClient creates one per connection and puts it last in the pipeline.
     */
    class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {

        private final WebSocketClientHandshaker handshaker;
        /**
         * Created in handlerAdded while the pipeline is built, so it exists by the time
         * startClient waits on it; completed by channelRead0 on success or by exceptionCaught on
         * failure.
         */
        private ChannelPromise handshakeFuture;

        WebSocketClientHandler(WebSocketClientHandshaker handshaker) {
            this.handshaker = handshaker;
        }

        ChannelFuture handshakeFuture() {
            return handshakeFuture;
        }

        /**
         * Reacts to the IdleStateHandler added by dealWithEntitySync: no reads for twice the
         * interval restarts the push service, no writes for one interval sends a heartbeat, and
         * ALL_IDLE does nothing. Every event is still passed on down the pipeline afterwards.
         */
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                switch (event.state()) {
                    case READER_IDLE:
                        Logger.t(TAG).d("READER_IDLE  hertbTime * 2 no response");
                        // The restart happens only when the context is the HailStormService
                        // itself; with any other context a reader-idle event is only logged.
                        if (mContext instanceof HailStormService) {
                            ((HailStormService) mContext).reStartPush();
                        }
                        break;
                    case WRITER_IDLE:
                        sendHeartBeat();
                        break;
                }
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            Logger.t(TAG).d("handlerAdded: ");
            handshakeFuture = ctx.newPromise();
        }

        /**
         * Sends the HTTP upgrade request as soon as TCP connects; mIsConnected becomes true here,
         * before the server has accepted the upgrade.
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            LoggerEx.network(this);
            Log.d("im_login", "startClient: success");
            handshaker.handshake(ctx.channel());
            AcuServerConstant.mIsConnected = true;
            Logger.t(TAG).d(
                    "channelActive() uuid======" + uuid + " runtimeChanelId == " + Runtime
                            .getInstance().getTcpChanelId());
        }

        /**
         * Any loss of the connection, including the one that follows a server close frame, passes
         * CAUSE_CONNECT_FAILED to setCause and terminates, which wakes standUntilDie.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            LoggerEx.network(this);
            Logger.t(TAG).e(
                    "channelInactive() uuid======" + uuid + " runtimeChanelId == " + Runtime
                            .getInstance().getTcpChanelId());
            setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
            AcuServerConstant.mIsConnected = false;
        }

        /**
         * The first object after channelActive is the aggregated upgrade response; anything after
         * that should be a WebSocket frame.
         */
        @Override
        public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            Channel ch = ctx.channel();
            // finishHandshake checks the upgrade response and switches the pipeline to WebSocket
            // frames; on success the promise releases startClient, and if it throws,
            // exceptionCaught fails the promise instead.
            if (!handshaker.isHandshakeComplete()) {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                LogEx.d(TAG, "channelRead0: WebSocket Client connected!");
                handshakeFuture.setSuccess();
                return;
            }

            // An HTTP response after the handshake is not expected; throwing hands it to
            // exceptionCaught, which stops the channel.
            if (msg instanceof FullHttpResponse) {
                FullHttpResponse response = (FullHttpResponse) msg;
                throw new IllegalStateException("Unexpected FullHttpResponse (getStatus=" + response
                        .getStatus() + ", content=" + response.content().toString(CharsetUtil.UTF_8)
                        + ")");
            }

            WebSocketFrame frame = (WebSocketFrame) msg;
            if (frame instanceof TextWebSocketFrame) {
                final String resultStr = ((TextWebSocketFrame) frame).text();
                try {
                    if (resultStr == null) {
                        Logger.t(TAG).e("result is null");
                        return;
                    }
                    // Another channel has since written its uuid into Runtime, so this instance
                    // stops itself with CAUSE_READWRITE_FAILED instead of processing the frame.
                    if (null != uuid && !uuid.equals(Runtime.getInstance().getTcpChanelId())) {
                        setTcpCauseAndStopTcpPush(CAUSE_READWRITE_FAILED);
                        return;
                    }

                    Logger.t(TAG).d(
                            "channelRead() resultStr === " + resultStr + "   uuid======" + uuid
                                    + " runtimeChanelId == " + Runtime.getInstance()
                                    .getTcpChanelId());
                    LoggerEx.network(this, "message received", resultStr, "uuid", uuid);
                    // Every accepted text frame updates the last-received time before any parsing,
                    // so a frame that later fails to parse still counts.
                    Runtime.getInstance().setLatestRecivedSocketDataTime(System.currentTimeMillis());

                    // A non-null result from parseResponseEventNameData marks a WebRTC signalling
                    // message; everything else is handled as a push message.
                    JsonObject jsonObjectEventName = JsonUtil.parseResponseEventNameData(resultStr);
                    if (null != jsonObjectEventName) {
                        paseWebRTCEvent(jsonObjectEventName);
                    } else {

                        final JsonObject eventJson = JsonUtil.parseResponseData(resultStr);

                        PushSortResult pushSortResult = new PushSortResult();
                        pushSortResult.fromJsonObject(eventJson);
                        PushMessage pushMessage = new PushMessage();
                        // If the PushMessage fails to parse, connectedListener.synced() is still
                        // called and the message is passed on in whatever state the failed parse
                        // left it; the finally applies PushSortResult's quiet flag in both cases.
                        try {
                            pushMessage.fromJsonObject(eventJson);
                        } catch (Throwable t) {
                            connectedListener.synced();
                            Logger.t(TAG)
                                    .e("channelRead() analyze eventJson error, we will miss the event "
                                            + "eventJson= " + eventJson + " the error is= " + t
                                            .getMessage());
                        } finally {
                            AppBuffer.isNeedQuietFromServer = pushSortResult.isNeedQuiet();
                        }
                        // Extra post-sync data is handled only when the payload carries both
                        // noteTime and perm.
                        boolean isDealWithDataAfterSync =
                                eventJson.get("noteTime") != null && eventJson.get("perm") != null;
                        handleRecivedPushMessage(pushMessage, isDealWithDataAfterSync, eventJson);
                    }
                } catch (Throwable throwable) {
                    Logger.t(TAG).e(throwable, "receiver message info error ");
                    LoggerEx.network(this, "handle received message failed", throwable,
                            "uuid", uuid);
                    // Only MException codes choose a cause: 4000 to 4999 and 1202 give
                    // CAUSE_NEED2AUTOLOGIN, 57 CAUSE_SERVER_NO_USER, 1060
                    // CAUSE_ERROR_LOGIN_OTER_DEVICE and 1220 CAUSE_ERROR_PSWCHANGED. These codes
                    // are tested before isServerException, so a server exception with code 1220
                    // still gets CAUSE_ERROR_PSWCHANGED, and an MException that matches nothing is
                    // only logged while the channel stays up.
                    if (throwable instanceof MException) {
                        MException mException = (MException) throwable;
                        if (mException.getCode() >= 4000 && mException.getCode() < 5000) {
                            setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
                        } else if (mException.getCode() == 57) {
                            setTcpCauseAndStopTcpPush(CAUSE_SERVER_NO_USER);
                        } else if (mException.getCode() == 1060) {
                            setTcpCauseAndStopTcpPush(CAUSE_ERROR_LOGIN_OTER_DEVICE);
                        } else if (mException.getCode() == 1220) {
                            setTcpCauseAndStopTcpPush(CAUSE_ERROR_PSWCHANGED);
                        } else if (mException.getCode() == 1202) {
                            setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
                        } else if (mException.getCode() == 1503) {
                            // Code 1503 keeps the connection: the raw frame text is read again as
                            // a SocketBackError, its description is shown as a toast, and the
                            // error goes to MessageWorkerManager.
                            Logger.t(TAG).d("UPLOAD_ERROR_CODE");
                            SocketBackError socketBackError = Json.getInstance().fromJson(resultStr, SocketBackError.class);
                            ((HailStormService) mContext).toast(socketBackError.getDescription());
                            //上传错误信息处理
                            MessageWorkerManager.getInstance().handleResultError(socketBackError);
                        } else if (mException.isServerException()) {
                            Logger.t(TAG).d("isServerException");
                            setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
                        }
                    } else {
                        // Throwables other than MException are logged and the connection stays up.
                        Logger.t(TAG).e(
                                "channelRead() catch Throwable is not MException info ==== " + throwable
                                        .getMessage());
                    }
                }
            } else if (frame instanceof PongWebSocketFrame) {
                // Pongs are only logged, but as reads they still reset the reader-idle timer.
                LogEx.d(TAG, "channelRead0: WebSocket Client received pong");
            } else if (frame instanceof CloseWebSocketFrame) {
                LogEx.d(TAG, "channelRead0: WebSocket Client received closing");
                // Closing the channel in reply to a server close frame leads to channelInactive,
                // which stops the push channel.
                ch.close();
            }
        }

        /**
         * Errors from the pipeline, and exceptions thrown by channelRead0, stop the push channel;
         * failing a pending handshake promise makes startClient's sync throw instead of waiting
         * forever.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LoggerEx.network(this, "network error", cause);
            cause.printStackTrace();
            setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
            if (!handshakeFuture.isDone()) {
                handshakeFuture.setFailure(cause);
            }
            ctx.close();
        }
    }

    /**
     * Acts on a parsed push message. The sync-finished flag is handled first and independently;
     * after that, only when there are no events, comes a topic acknowledgement, a ping or a
     * note-time refresh, in that order.
     */
    private void handleRecivedPushMessage(PushMessage pushMessage,
                                          boolean isDealWithDataAfterSync,
                                          JsonObject eventJson) throws Exception {
        List<com.lornevo.messagecenter.event.Event> events = pushMessage.getEvents();
        Logger.t(TAG).d(
                "channelRead() events != null is ======== " + (events != null));

        // isSynced can come together with events, so posting SyncEventFinish does not skip the
        // event handling below.
        if (pushMessage.isSynced()) {
            // 同步成功之后isSynced=true
            connectedListener.synced();
            PushUtil.checkNewTokenLogical();
            SyncEventFinish syncEventFinish = new SyncEventFinish();
            syncEventFinish.setFinish(true);
            RxBus.create().postE(syncEventFinish);
        }
        if (events != null && events.size() > 0) {
            // 如果是同步返回的命令则执行同步命令进行actions的处理
            if ((events.get(0) instanceof SyncCommandEvent)) {
                // When the first event is a SyncCommandEvent, the payload and all events go to
                // SyncUtils, and a further sync request is sent with the message's heartbeat time,
                // which also installs an IdleStateHandler.
                SyncUtils.dealWithDataAfterSync(eventJson, events);
                dealWithEntitySync(pushMessage.getHeartBeatTime());
            } else {


                // The first event batch after a login from the UI has every event tagged
                // ACTION_ISFIRSTFROMUILOGIN, and the flag is cleared so that later batches are
                // left as they are.
                if (Runtime.getInstance().isFirstFromUILogin()) {
                    Runtime.getInstance().setFirstFromUILogin(false);

                    for (com.lornevo.messagecenter.event.Event e : events) {
                        e.setAction("ACTION_ISFIRSTFROMUILOGIN");
                    }
                    Logger.d("send message sync: success");
                }
                if (isDealWithDataAfterSync) {
                    // 处理同步之后的额外数据
                    SyncUtils.dealWithDataAfterSync(eventJson, events);
                }
                //先拿到当前的漏事件标识再处理事件
                boolean isConntiansMissedNotify =
                        SyncNotifyUtil.isContainsMissedNotifyPreHandleSync(events);
                Logger.t(TAG).d("channelRead() isConntiansMissedNotify == "
                        + isConntiansMissedNotify);
                handleEvents(events);
                if (isConntiansMissedNotify) {
                    DataUtil.dealWithRefreshNotify(false, false);
                } else {
                    DataUtil.dealWithRefreshNotify(false, false);
                }
            }
        } else {
            if (pushMessage.getBackT() != null) {
                Logger.t(TAG).d(TAG, "handleRecivedPushMessage: deal with socket back topic");
                SocketBackTopic socketBackTopic = pushMessage.getBackT();
                // An acknowledgement is used only when it has an id; one without an id is dropped
                // with just the log line above.
                if (socketBackTopic != null && socketBackTopic.getId() != null) {
                    // socket发送topic完成,交给MessageWorkerManager处理; a copy of a forward to several
                    // chats is held in the multi-select map by its cid and is matched there instead
                    if (Runtime.getInstance().getMultiSelectSendingTopic().containsKey(socketBackTopic.getCid())) {
                        TopicSendHelper.getInstance().dealWithSocketBackTopic(socketBackTopic);
                    } else {
                        MessageWorkerManager.getInstance().handleResult(socketBackTopic);
                    }
                }
            } else {

                // A ping reply calls doUpdateAfterRecivedHB only when Runtime holds a service
                // context.
                if (pushMessage.isPing()) {
                    System.currentTimeMillis();
                    HailStormService hailStormService =
                            (HailStormService) Runtime.getInstance().getServiceContext();
                    if (hailStormService != null)
                        hailStormService.doUpdateAfterRecivedHB();
                } else {
                    // 刷新提醒时间
                    SyncUtils.refreshNoteTime(eventJson);
                    Logger.t(TAG).d("channelRead() events is null or events size is 0!");
                }
            }
        }
    }

    /**
     * Fire-and-forget send whose text is logged in full; a closed or unwritable channel, or a
     * failed write, is only logged, so text sent under back-pressure is dropped rather than
     * queued.
     */
    private void sendMessage(String msg) {

        if (msg == null) {
            return;
        }
        TextWebSocketFrame frame = new TextWebSocketFrame(msg);
        if (channel != null && channel.isOpen() && channel.isWritable()) {
            channel.writeAndFlush(frame).addListener((ChannelFutureListener) future -> {
                if (future.isSuccess()) {
                    Logger.t(TAG).d("send message success :" + msg);
                } else {
                    Logger.t(TAG).e("send message failed" + msg);
                }
            });
        } else {
            Logger.e("send message failed" + msg);
        }
    }

    private void writeAndflush2Server(String msg) {
        if (msg == null) {
            return;
        }
        // The text is not logged: a sync request carries the device token.
        TextWebSocketFrame frame = new TextWebSocketFrame(msg);
        if (channel != null && channel.isOpen() && channel.isWritable()) {
            channel.writeAndFlush(frame).addListener((ChannelFutureListener) future -> {
                if (future.isSuccess()) {
                    Logger.t(TAG).d("send message success");
                } else {
                    Logger.t(TAG).e("send message failed");
                }
            });
        } else {
            Logger.e("send message failed");
        }
    }

    /**
     * Like sendMessage but tied to a topic: both an immediate refusal and a failed write report
     * the topic through MessageWorkerManager.sendFailed.
     */
    private void sendTopic(String msg, Topic topic) {
        if (msg == null) {
            return;
        }
        TextWebSocketFrame frame = new TextWebSocketFrame(msg);
        if (channel != null && channel.isOpen() && channel.isWritable()) {
            channel.writeAndFlush(frame).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        LoggerEx.network(this, "Send topic successfully", msg);
                        Logger.t(TAG).d("send message success :" + msg);
                    } else {
                        MessageWorkerManager.getInstance().sendFailed(topic);
                        Logger.t(TAG).e("send message failed" + msg);
                    }
                }
            });
        } else {
            MessageWorkerManager.getInstance().sendFailed(topic);
            Logger.e("send message failed" + msg);
        }
    }

    /**
     * Called on writer idle: sends the next numbered ping and, when Runtime asks for it, the
     * one-off access message. On an inactive channel it does nothing, and the counter does not
     * advance.
     */
    @Override
    public void sendHeartBeat() {
        Logger.t(TAG).d("sendHeartBeat() uuid======" + uuid + " runtimeChanelId == " + Runtime
                .getInstance().getTcpChanelId());
        if (channel != null && channel.isActive() && channel.isOpen()) {
            JsonObject json = new JsonObject();
            json.addProperty("ping", hertbValue++);
            writeAndflush2Server(json.toString());
            sendAccessDataLogical();
        }
    }

    /**
     * 发送数据之前要判断服务器是否正常(发送或者接收数据正常)
     *
     * @param json 发送数据最终的json串
     */
    @Override
    public void sendDataBySocketPushChannel(String json, Topic topic) {
        super.sendDataBySocketPushChannel(json, topic);
        // An inactive channel reports the topic as failed here, and an active one is handed to
        // sendTopic, which reports refusal or write failure itself, so each failing path in this
        // class reaches sendFailed once.
        if (channel != null && channel.isActive() && channel.isOpen()) {
            sendTopic(json, topic);
            Logger.t(TAG).i("sendDataBySocketPushChannel: " + json);
        } else {
            MessageWorkerManager.getInstance().sendFailed(topic);
            Logger.e(new Exception("send message error "), ("error" + json));
        }
    }

    /**
     * 发送数据之前要判断服务器是否正常(发送或者接收数据正常)
     *
     * @param json 发送数据最终的json串
     */
    @Override
    public void sendDataBySocketPushChannel(String json) {
        super.sendDataBySocketPushChannel(json);
        // Unlike the topic variant, an inactive channel drops the text with no failure report.
        if (channel != null && channel.isActive() && channel.isOpen()) {
            sendMessage(json);
            Logger.t(TAG).i("sendDataBySocketPushChannel: " + json);
        }
    }

    @Override
    public void doActionByPushChannel(int action) {
        super.doActionByPushChannel(action);
        Log.d(TAG, "doActionByPushChannel() called with: action = [" + action + "]");
        // Action 0 sends a sync request marked syncOnly, without msgLimit and without touching the
        // idle detector; other actions do nothing beyond the superclass call.
        if (action == 0) {
            try {
                dealWithEntitySync(true);
            } catch (MException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends {"access":1} when Runtime asks for it. The flag is cleared only when the channel is
     * active, so on an inactive channel it stays set and the next heartbeat tries again.
     */
    private void sendAccessDataLogical() {
        LogEx.d(TAG, "sendAccessDataLogical() uuid======" + uuid + " runtimeChanelId == " + Runtime
                .getInstance().getTcpChanelId() + "Runtime.getInstance().isNeedSendAccessData() == "
                + Runtime.getInstance().isNeedSendAccessData());
        if (Runtime.getInstance().isNeedSendAccessData()) {
            if (channel != null && channel.isActive() && channel.isOpen()) {
                JsonObject json = new JsonObject();
                json.addProperty("access", 1);
                writeAndflush2Server(json.toString());
                Runtime.getInstance().setNeedSendAccessData(false);
            }
        }
    }

    /**
     * Sync entry point that takes a heartbeat interval; it always sends a full sync, never
     * syncOnly.
     */
    @Override
    public void dealWithEntitySync(int heartBeatTime) throws MException {
        dealWithEntitySync(false, heartBeatTime);
    }

    /**
     * 发送同步请求,并按心跳间隔添加空闲检测
     */
    private void dealWithEntitySync(boolean isActiveAction, int heartBeatTime) throws MException {
        // Builds {"entities":[...],"token":{"android":token},"msgLimit":20}, adding "syncOnly":1
        // for an active action. Before sending, it puts an IdleStateHandler at the head of the
        // pipeline with reader idle at twice the interval, writer idle at one interval, and
        // all-idle off. A value of 0 becomes 30000 ms, so 60 s without reads restarts the push
        // service and 30 s without writes sends a ping.
        EntityData[] list = AcuServerUtils.getSyncEntityData();
        JsonObject jsonObject = new JsonObject();
        JsonArray ja = new JsonArray();
        for (EntityData entityData : list) {
            JsonObject jo = entityData.toJsonObject();
            ja.add(jo);
        }
        jsonObject.add("entities", ja);

        JsonObject jsonObjectToken = new JsonObject();
        jsonObjectToken.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
        jsonObject.add("token", jsonObjectToken);
        if (isActiveAction) {
            jsonObject.addProperty("syncOnly", 1);
        }

        jsonObject.addProperty("msgLimit", 20);

        String sync = jsonObject.toString();

        if (heartBeatTime == 0) {
            //防止服务器不发心跳间隔时间
            heartBeatTime = 1000 * 30;
        }
        // addFirst puts the detector ahead of TLS and the codec, so it counts raw reads and
        // writes; with no channel the request is still attempted below, and writeAndflush2Server
        // only logs the failure.
        if (channel != null) {
            channel.pipeline()
                    .addFirst(new IdleStateHandler(heartBeatTime * 2, heartBeatTime, 0,
                            TimeUnit.MILLISECONDS));
        }
        writeAndflush2Server(sync);

        Logger.d("send message sync: " + heartBeatTime);

        ChatUtils.sendBroadCast2ReGetMyTopicReadCountsInActiveTe(context);
    }

    /**
     * 发送同步请求
     *
     * @throws MException
     */
    private void dealWithEntitySync(boolean isActiveAction) throws MException {
        // Same request as the heartbeat variant, minus msgLimit, and it leaves the pipeline
        // unchanged.
        EntityData[] list = AcuServerUtils.getSyncEntityData();
        JsonObject jsonObject = new JsonObject();
        JsonArray ja = new JsonArray();
        for (EntityData entityData : list) {
            JsonObject jo = entityData.toJsonObject();
            ja.add(jo);
        }
        jsonObject.add("entities", ja);
        JsonObject jsonObjectToken = new JsonObject();
        jsonObjectToken.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
        jsonObject.add("token", jsonObjectToken);
        if (isActiveAction) {
            jsonObject.addProperty("syncOnly", 1);
        }
        String sync = jsonObject.toString();
        writeAndflush2Server(sync);

        ChatUtils.sendBroadCast2ReGetMyTopicReadCountsInActiveTe(context);

        LoggerEx.network(this, "isActiveAction", isActiveAction);
    }

    /**
     * Records the cause, then terminated wakes standUntilDie and closes the connection at once;
     * notifyCurThread keeps the cause recorded here whenever setCause has moved it off CAUSE_OKAY.
     */
    private void setTcpCauseAndStopTcpPush(int tcpCause) {
        Logger.t(TAG).d("setTcpCauseAndStopTcpPush() case == " + tcpCause);
        setCause(tcpCause);
        terminated();
    }

    /**
     * 唤醒等待中的线程
     */
    private void notifyCurThread(int cause) {
        Log.d(TAG, "notifyCurThread: ");
        // The given cause is recorded only while none is set yet, so standUntilDie does not start
        // waiting after this; then the waiting thread is woken. setCause would not take 4.
        synchronized (lock) {
            if (this.cause == CAUSE_OKAY) {
                this.cause = cause;
            }
            Logger.t(TAG).d("terminated() will call lock.notify()");
            // notifyAll wakes every thread waiting on this lock, not just one.
            lock.notifyAll();
        }
    }
}
