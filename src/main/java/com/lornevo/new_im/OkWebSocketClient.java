/*
 * Wraps an OkHttp WebSocket that carries binary protocol frames. Builder collects the URL, the
 * listeners and an optional client and request. connect fills in any missing client or request,
 * then opens the socket with an OkWebSocketListener, which handles open, incoming frames and
 * failures. send writes frames only while a socket is held, and disconnect closes the socket and
 * stops the listener's timers.
 */
package com.lornevo.new_im;

import android.content.Context;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.pack.HailPack;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

public class OkWebSocketClient {

    private OnReceiveMessageListener mOnReceiveMessageListener;
    private ConnectListener mConnectListener;
    private String mWsUrl;
    private WebSocket mWebSocket;
    private OkWebSocketListener mOkWebSocketListener;
    private Context mContext;


    public static final byte VERSION = 1;
    private OkHttpClient mOkHttpClient;
    private Request mRequest;
    private static final short ENCODEVERSION = 1;

    /**
     * Created lazily by getInstance, with double-checked locking on the class.
     */
    private static OkWebSocketClient mOkWebSocketClient;


    /**
     * Keeps the Context from the first call and ignores later arguments. The shared instance holds
     * no URL or listeners.
     */
    public static OkWebSocketClient getInstance(Context context) {
        if (mOkWebSocketClient == null) {
            synchronized (OkWebSocketClient.class) {
                if (mOkWebSocketClient == null)
                    mOkWebSocketClient = new OkWebSocketClient(context);
            }
        }
        return mOkWebSocketClient;
    }

    private OkWebSocketClient(Context context) {
        mContext = context;
    }

    private OkWebSocketClient(Builder builder) {
        mOnReceiveMessageListener = builder.mOnReceiveMessageListener;
        mConnectListener = builder.mConnectListener;
        mWsUrl = builder.wsUrl;
        mOkHttpClient = builder.mOkHttpClient;
        mRequest = builder.mRequest;
        mContext = builder.mContext;
        // One listener per client, reused by every connect call.
        mOkWebSocketListener = new OkWebSocketListener(mConnectListener, mOnReceiveMessageListener, mContext);
    }

    /**
     * Does nothing when no socket is held. 1000 is the WebSocket normal-closure code.
     */
    public void disconnect() {
        if (mWebSocket != null) {
            Logger.t("Conference").d("close websocket::");
            mWebSocket.close(1000, "bye bye");
            mOkWebSocketListener.release();
            mWebSocket = null;
        }
    }

    public void connect() {
        initWebSocket();
        // Opening is asynchronous; the open event, messages and failures arrive on the listener.
        mWebSocket = mOkHttpClient.newWebSocket(mRequest, mOkWebSocketListener);
    }

    private void initWebSocket() {
        if (mOkHttpClient == null) {
            // Turns off OkHttp's retry on connection failure, so a failed connection is not
            // retried silently.
            mOkHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .build();
        }
        if (mRequest == null) {
            // Used only when no Request was given. An unset or malformed URL makes building throw.
            mRequest = new Request.Builder()
                    .url(mWsUrl)
                    .build();
        }
    }

    /**
     * Frames are dropped silently when no socket is held.
     */
    public void send(byte[] msg) {
        ByteString byteString = ByteString.of(msg);
        if (mWebSocket != null) {
            mWebSocket.send(byteString);
        }
    }

    public void send(ByteString bytes) {
        if (mWebSocket != null) {
            mWebSocket.send(bytes);
        }
    }

    /**
     * The frame is the pack's type byte, then its int length, then its content. The encoding and
     * version fields are set on the pack but not written.
     */
    public void send(Data message) {
        HailPack hailPack = new HailPack(message);
        hailPack.setEncode(Config.ENCODE);
        hailPack.setEncodeVersion(ENCODEVERSION);
        hailPack.setVersion(VERSION);

        byte[] sendMsg;
        try {
            sendMsg = ByteArrayUtils.create().writeByte(hailPack.getType()).writeInt(hailPack.getLength()).write(hailPack.getContent()).toBytes();
            if (mWebSocket != null) {
                // OkHttp returns false when the socket is closing or its outgoing buffer is full;
                // the failure is only logged.
                boolean isSuccess = mWebSocket.send(ByteString.of(sendMsg));
                Logger.t("Conference").d("send " + isSuccess);
                if (!isSuccess) {
                    Logger.t("Conference").e("发送失败" + message);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * A given request takes precedence over wsUrl, because initWebSocket builds a request from the
     * URL only when none is set.
     */
    public static final class Builder {
        private OnReceiveMessageListener mOnReceiveMessageListener;
        private ConnectListener mConnectListener;
        private Context mContext;
        private String wsUrl;

        private OkHttpClient mOkHttpClient;

        private Request mRequest;

        public Builder(Context context) {
            mContext = context;
        }

        Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        Builder connectListener(ConnectListener connectListener) {
            mConnectListener = connectListener;
            return this;
        }

        Builder receiveMessageListener(OnReceiveMessageListener receiveMessageListener) {
            mOnReceiveMessageListener = receiveMessageListener;
            return this;
        }

        public Builder client(OkHttpClient client) {
            mOkHttpClient = client;
            return this;
        }

        public Builder request(Request request) {
            mRequest = request;
            return this;
        }

        public OkWebSocketClient build() {
            return new OkWebSocketClient(this);
        }
    }
}
