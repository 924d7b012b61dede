/*
 * Speaks the binary protocol over one WebSocket connection. On open it sends the server name and
 * an identity packet. It then starts a 3-second Timer that raises isNeedPing and a 30-second Rx
 * interval that sends a ping while the flag is up. Each binary frame received lowers the flag, so
 * pings go out only when the link is quiet. Incoming frames are split into type, length and
 * content, turned into Data, acknowledged if they are an OutgoingMessage, and passed to the
 * receive listener. Result codes also drive the ConnectListener.
 */
package com.lornevo.new_im;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Acknowledge;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.DataVersioning;
import com.lornevo.new_im.transport.tcp.data.Identity;
import com.lornevo.new_im.transport.tcp.data.OutgoingMessage;
import com.lornevo.new_im.transport.tcp.data.Ping;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.lornevo.new_im.transport.tcp.pack.HailPack;
import com.lornevo.util.ConfUtil;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.apache.commons.io.IOUtils;

public class OkWebSocketListener extends WebSocketListener {
    public static final byte VERSION = 1;
    private static final short ENCODEVERSION = 1;
    private static final byte ENCODE = (byte) 1;
    /**
     * Volatile because the Timer thread, the OkHttp reader thread and the Rx scheduler thread all
     * touch it.
     */
    private volatile boolean isNeedPing;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Disposable mTimerPing;
    /**
     * False until a Result with code 11 arrives. After that, every frame goes to
     * onReceiveNewMessage instead of onReceiveOutlineMessage, and nothing here sets it back.
     */
    private boolean isCurrentMessageNews;

    private OnReceiveMessageListener mOnReceiveMessageListener;
    private ConnectListener mConnectListener;
    private Context mContext;
    /**
     * Taken from each binary frame received, so sendPing does nothing until the first one arrives.
     */
    private WebSocket mWebSocket;


    OkWebSocketListener(ConnectListener connectListener, OnReceiveMessageListener onReceiveMessageListener, Context context) {
        this.mConnectListener = connectListener;
        this.mOnReceiveMessageListener = onReceiveMessageListener;
        mContext = context;

    }

    /**
     * release cancels this Timer, and a cancelled Timer rejects later schedule calls with
     * IllegalStateException.
     */
    private final Timer mTimer = new Timer();

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // getBytes uses the platform default charset. This frame always goes before the identity
        // packet.
        webSocket.send(ByteString.of(Config.imLoginData.getServer().getBytes()));
        byte[] identity = identity();
        // identity returns null when encoding fails; then only the server frame is sent.
        if (identity != null) {
            boolean isSuccess = webSocket.send(ByteString.of(identity));
            Logger.t("Conference").d("=====send identity to channel=====" + isSuccess);
        }

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isNeedPing = true;
            }
        }, 3000, 3000);
        // Each onOpen adds another interval to the composite, and release disposes all of them.
        timerPing();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Logger.t("Conference").i("=====receive message =====" + text);
    }

    private void timerPing() {
        // The first tick comes at 30 s. Example: a frame at 28.5 s clears the flag that the Timer
        // raised at 27 s, so the 30 s tick sends nothing; with no frame since 27 s, a ping goes
        // out.
        mTimerPing = Observable.interval(30, 30, TimeUnit.SECONDS)
                .subscribe(aLong -> {
                    if (isNeedPing) {
                        sendPing();
                    }
                });
        mCompositeDisposable.add(mTimerPing);
    }

    /**
     * Uses the same framing as outgoing client messages: type byte, int length, then content.
     */
    private void sendPing() {
        Ping ping = new Ping();
        HailPack hailPack = new HailPack(ping);
        hailPack.setEncode(ENCODE);
        hailPack.setEncodeVersion(ENCODEVERSION);
        hailPack.setVersion(VERSION);

        byte[] sendMsg;
        try {
            sendMsg = ByteArrayUtils.create().writeByte(hailPack.getType()).writeInt(hailPack.getLength()).write(hailPack.getContent()).toBytes();
            if (mWebSocket != null) {
                boolean isSuccess = mWebSocket.send(ByteString.of(sendMsg));
                Logger.t("Conference").d("==send msg to ping==" + isSuccess);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.t("Conference").e(e, "");
        }
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        mWebSocket = webSocket;
        byte[] message = bytes.toByteArray();
        // Any received frame counts as traffic and holds off the next ping.
        isNeedPing = false;
        Logger.t("Conference").v("======receive message===== ");
        ByteArrayInputStream inputStream = new ByteArrayInputStream(message);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        HailPack hailPack = new HailPack();
        try {
            byte type = dataInputStream.readByte();
            int length = dataInputStream.readInt();
            // The length must fit in the bytes left. Example: a 20-byte frame, after 1 type byte
            // and 4 length bytes, allows at most 15. A frame shorter than the header also ends in
            // EOFException from the reads.
            if (length < 0 || length > dataInputStream.available()) {
                throw new EOFException("Invalid content length: " + length);
            }
            byte[] content = new byte[length];
            IOUtils.readFully(dataInputStream, content);

            hailPack.setContent(content);
            // These fields are not sent over the wire, so fixed values complete the pack for
            // DataVersioning.
            hailPack.setEncode(ENCODE);
            hailPack.setEncodeVersion(ENCODEVERSION);
            hailPack.setLength(length);
            hailPack.setType(type);
            hailPack.setVersion(VERSION);

            Data data = DataVersioning.get(hailPack);
            // Data of an unknown type is dropped, and this return also skips the closing super
            // call.
            if (data == null) {
                return;
            }

            Logger.t("Conference").d("the result from service:" + data + Arrays.toString(data.getData()));


            if (data instanceof Result) {
                // Code 11 reports a successful connect and switches later frames to new-message
                // delivery. Code 1075 asks the listener to close. Any other code is only
                // forwarded.
                switch (((Result) data).getCode()) {
                    case 11:
                        isCurrentMessageNews = true;
                        mConnectListener.connectSuccess();
                        break;
                    case 1075:
                        mConnectListener.doClose();
                        break;
                }
                // A Result reaches the receive listener twice: here and in the dispatch below.
                mOnReceiveMessageListener.onReceiveResult(data);
            }


            if (data instanceof OutgoingMessage) {
                // The acknowledgement names only this message's id and goes out on the same socket
                // before the message is dispatched.
                Acknowledge ackData = new Acknowledge();
                ackData.setMsgIds(new String[]{data.getId()});
                ackData.setService(Config.service);
                byte[] ackPacket = send(ackData);

                if (ackPacket != null) {
                    webSocket.send(ByteString.of(ackPacket));
                }
            }

            if (mOnReceiveMessageListener != null) {
                if (isCurrentMessageNews) {
                    mOnReceiveMessageListener.onReceiveNewMessage(data);
                } else {
                    mOnReceiveMessageListener.onReceiveOutlineMessage(data);
                }
            }


        } catch (EOFException e) {
            Logger.t("Conference").e(e, "EOFException");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.t("Conference").e(e, "Exception");
        }
        super.onMessage(webSocket, bytes);
    }

    /**
     * Encodes with the same framing as sendPing but sends nothing. Returns null if encoding
     * throws.
     */
    private byte[] send(Data message) {
        HailPack hailPack = new HailPack(message);
        hailPack.setEncode(ENCODE);
        hailPack.setEncodeVersion(ENCODEVERSION);
        hailPack.setVersion(VERSION);

        byte[] sendMsg = null;
        try {
            sendMsg = ByteArrayUtils.create().writeByte(hailPack.getType()).writeInt(hailPack.getLength()).write(hailPack.getContent()).toBytes();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendMsg;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // Every close, even a normal one, goes to connectFailed, wrapped with its code and reason.
        super.onClosed(webSocket, code, reason);
        if (mConnectListener != null) {
            CoreException coreException = new CoreException(code, reason);
            mConnectListener.connectFailed(coreException);
        }
        Logger.t("Conference").e(reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        if (mConnectListener != null) {
            mConnectListener.connectFailed(t);
        }
    }

    //消息类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface MSGType {
        int ACK = 0x00;
        int PING = 0x01;
    }

    /**
     * Builds the login packet with a longer header than other frames: version byte, encode-version
     * short, type byte, encode byte, int length, then content. If the package lookup fails, appId
     * stays null. Returns null if writing throws.
     */
    private byte[] identity() {
        String packageName = null;
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //组包
        //login packet
        Identity data = new Identity();

        data.setId(UUID.randomUUID().toString());
        data.setEncode(ENCODE);
        data.setAppId(packageName);
        // The session id from the login data fills both code and sessionId.
        data.setCode(Config.imLoginData.getSid());
        data.setDeviceToken(ConfUtil.getLatestUpdatedAcuToken());
        data.setKey("YOUR_IDENTITY_KEY");
        data.setSdkVersion(1);
        data.setService(Config.service);
        data.setSessionId(Config.imLoginData.getSid());
        data.setTerminal((byte) Config.terminal);
        data.setUserId(Config.userID);

        //输出字节
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

        HailPack hailPack = new HailPack(data);
        hailPack.setEncode(ENCODE);
        hailPack.setEncodeVersion(ENCODEVERSION);
        hailPack.setVersion(VERSION);
        try {
            dataOutputStream.writeByte(hailPack.getVersion());
            dataOutputStream.writeShort(hailPack.getEncodeVersion());
            dataOutputStream.writeByte(hailPack.getType());
            dataOutputStream.writeByte(hailPack.getEncode());
            dataOutputStream.writeInt(hailPack.getLength());
            //Write content of HailPack
            dataOutputStream.write(hailPack.getContent());

            Logger.t("Conference").i("======register identity: ======" + data);

            return byteOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release() {
        // clear disposes every ping interval but leaves the composite usable; cancel ends the
        // Timer thread for good.
        mCompositeDisposable.clear();
        mTimer.cancel();
    }
}
