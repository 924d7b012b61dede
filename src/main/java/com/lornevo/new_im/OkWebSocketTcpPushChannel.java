/*
 * Runs a push channel over a WebSocket. start() builds and connects a client whose callbacks
 * publish the connect state, route incoming data to handleEvents and react to result codes. A
 * single-thread executor runs a writer loop that drains the service's sending queue. Each sent
 * message with an id gets a three-second timer, kept in the service's wait-result map, that
 * resends it unless cancelled. channelClosed runs once: it notifies the listener, stops the socket
 * and hands every pending message back to the service.
 */
package com.lornevo.new_im;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.new_im.handleReceiveMessage.event.ConferenceServerConnectStateEvent;
import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.Identity;
import com.lornevo.new_im.transport.tcp.data.IncomingData;
import com.lornevo.new_im.transport.tcp.data.IncomingMessage;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.lornevo.new_im.transport.tcp.pack.HailPack;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class OkWebSocketTcpPushChannel extends EventPushChannel {

    /**
     * Runs the WriteThread loop, one task at a time.
     */
    private final ExecutorService mExecutor;
    /**
     * The constructor requires the Context to be a NewIMHailStormService; any other Context fails
     * this cast.
     */
    private final NewIMHailStormService mService;

    /**
     * Read by the writer loop on the executor thread and cleared by stop() from other threads,
     * hence volatile.
     */
    private volatile boolean isRunning = false;
    /**
     * Used only as a monitor: the writer waits on it when it has nothing to send, and
     * wakeUpSending notifies it.
     */
    private final int[] writeLock = new int[1];

    /**
     * The writer copies this into a local before use, so a concurrent stop() that nulls it cannot
     * break a send already under way.
     */
    private volatile OkWebSocketClient mSocketClient;
    /**
     * Set once inside the synchronized channelClosed and reset by no method here, so later
     * closures on this instance do nothing.
     */
    private boolean isChannelClosed;

    public OkWebSocketTcpPushChannel(Context context) {
        super(context);
        mService = (NewIMHailStormService) context;
        mExecutor = Executors.newSingleThreadExecutor();
    }


    /**
     * Builds the identity frame: version (1 byte), encode version (2), type (1), encode (1), a
     * 4-byte content length, then the content, all big-endian through DataOutputStream. Returns
     * null if writing fails. appId stays null if the package lookup fails.
     */
    private byte[] identity() {
        String appId = null;
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            appId = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Identity request = new Identity();
        // Each call gets a fresh random request id.
        request.setId(UUID.randomUUID().toString());
        request.setEncode(Config.ENCODE);
        request.setAppId(appId);
        request.setCode(Config.imLoginData.getSid());
        request.setDeviceToken("sss");
        request.setKey("YOUR_IDENTITY_KEY");
        request.setSdkVersion(1);
        request.setService(Config.service);
        request.setSessionId(Config.imLoginData.getSid());
        request.setTerminal((byte) 1);
        request.setUserId(Config.currentAcount);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        HailPack pack = new HailPack(request);
        pack.setEncode(Config.ENCODE);
        pack.setEncodeVersion(Config.ENCODEVERSION);
        pack.setVersion(Config.VERSION);
        try {
            out.writeByte(pack.getVersion());
            out.writeShort(pack.getEncodeVersion());
            out.writeByte(pack.getType());
            out.writeByte(pack.getEncode());
            out.writeInt(pack.getLength());
            out.write(pack.getContent());
            Logger.t("Conference").v("======register identity: ======");
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized so two concurrent calls cannot both launch a writer and a client. It returns
     * quietly when login data is absent. Any exception is logged and swallowed, and isRunning
     * stays set if it was already set.
     */
    @Override
    public synchronized void start() {
        try {

            if (!isRunning) {
                // 开启发送消息线程
                final WriteThread writeThread = new WriteThread();
                if (Config.imLoginData == null) {
                    return;
                }
                // The writer starts before the client exists; until mSocketClient is assigned, it
                // polls nothing and waits.
                mExecutor.execute(writeThread);
                isRunning = true;
                Logger.t("Conference").d("websocket start::" + Thread.currentThread());
                String wsUrl = "wss://" + Config.imLoginData.getHost() + ":" + Config.imLoginData.getWsport();
                Logger.t("Conference").d("websocket url ::" + wsUrl);
                mSocketClient = new OkWebSocketClient.Builder(mService).
                        connectListener(new ConnectListener() {
                            @Override
                            public void connectSuccess() {
                                ConferenceServerConnectStateEvent event = new ConferenceServerConnectStateEvent();
                                event.setConnType(ConferenceServerConnectStateEvent.ConnectState.Connected);
                                event.setDesp("connectSuccess");
                                RxBus.create().postE(event);
                                Logger.t("Conference").d("connectSuccess");
                            }
                            // Stops the hosting service.
                            public void doClose() {
                                mService.stopSelf();
                            }

                            @Override
                            public void connectFailed(Throwable e) {
                                Logger.t("Conference").e(e, "通道断开========");
                                // A connect failure closes the channel, which also resends pending
                                // messages.
                                channelClosed(CauseClosed.CAUSE_CONNECT_FAILED);
                            }
                        }).receiveMessageListener(new OnReceiveMessageListener() {
                            @Override
                            public void onReceiveNewMessage(Data data) {
                                // The flag is false for live messages and true for offline ones.
                                handleEvents(data,false);
                            }

                            @Override
                            public void onReceiveOutlineMessage(Data data) {
                                handleEvents(data,true);
                            }

                            @Override
                            public void onReceiveResult(Data data) {
                                // Assumes the client only passes Result objects here; any other
                                // type fails this cast.
                                Result result = (Result) data;
                                int code = result.getCode();
                                // Only the kick-out code closes the channel; the identity-error
                                // code is only logged, and other codes are ignored.
                                switch (code) {
                                    case 1016:
                                        Logger.t("Conference").e("IdentityError");
                                        break;
                                    case 1075:
                                        Logger.t("Conference").e("kick out");
                                        channelClosed(CauseClosed.CAUSE_KICK_OUT);
                                        break;
                                }
                            }
                        }).wsUrl(wsUrl).build();
                mSocketClient.connect();
            }
        } catch (Exception e) {
            Logger.t("Conference").e(e, "web socket error");
        }

    }

    /**
     * Source-only int constants, used to mark the cause parameter of channelClosed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CauseClosed {
        int CAUSE_CONNECT_FAILED = 1;
        int CAUSE_KICK_OUT = 2;
    }



    /**
     * Clears the flag the writer loop checks, then disconnects and drops the client if there is
     * one.
     */
    @Override
    public void stop() {
        isRunning = false;
        if (mSocketClient != null) {
            mSocketClient.disconnect();
            mSocketClient = null;
        }
    }

    @Override
    public void ping() {
    }

    @Override
    public void wakeUpSending() {
        synchronized (writeLock) {
            writeLock.notify();
        }
    }

    /**
     * Sending loop, run on mExecutor until isRunning is cleared.
     */
    private class WriteThread implements Runnable {

        @Override
        public void run() {
            // Wrapped in handle, so a CoreException thrown while sending ends the loop and closes
            // the channel.
            OkWebSocketTcpPushChannel.this.handle(() -> {
                while (isRunning) {
                    OkWebSocketClient client = mSocketClient;
                    // Nothing is taken from the queue while there is no client, so queued data
                    // waits for a connection.
                    Data poll = client != null ? mService.getSendingQueue().poll() : null;
                    if (poll != null) {
                        // A tracked message has its resend timer and map entry in place before it
                        // is sent, so a reply cannot arrive ahead of its entry. Messages without
                        // an id are sent untracked.
                        if (poll instanceof IncomingMessage) {
                            IncomingMessage msg = (IncomingMessage) poll;
                            String identifier = msg.getId();
                            if (identifier != null) {
                                ReceiveMessagePackageHelper helper = new ReceiveMessagePackageHelper(msg);
                                // The resend is scheduled to run after 3000 ms.
                                TimerEx.schedule(helper, TimeUnit.SECONDS.toMillis(3));
                                mService.getWaitResultMap().put(identifier, helper);
                            }
                            client.send(poll);
                        }
                        // IncomingData is sent without a resend timer; polled data of any other
                        // type is sent by neither branch.
                        if (poll instanceof IncomingData) {
                            client.send(poll);
                        }
                    } else {
                        synchronized (writeLock) {
                            try {
                                // Waits up to one hour (3,600,000 ms) or until wakeUpSending
                                // notifies. An interrupt is logged and the loop goes on.
                                writeLock.wait(TimeUnit.HOURS.toMillis(1));
                            } catch (InterruptedException e) {
                                Logger.t("Conference").e(e, "WriteThread error");
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * A TimerTask that passes its message back to the service for another send unless it is
     * cancelled first. It is kept in the wait-result map under the message id.
     */
    public class ReceiveMessagePackageHelper extends TimerTask {
        private IncomingMessage mMessage;
        private final Object cancelLock = new Object();
        private boolean isCanceled = false;

        public IncomingMessage getMessage() {
            return mMessage;
        }

        ReceiveMessagePackageHelper(IncomingMessage message) {
            mMessage = message;
        }

        @Override
        public void run() {
            // The unlocked read is a fast path. The check under cancelLock makes cancel() and
            // run() exclusive, so once cancel() has set the flag, no resend starts.
            if (!isCanceled) {
                synchronized (cancelLock) {
                    if (!isCanceled) {
                        Logger.t("Conference").d("========================消息重新发送==========================" + mMessage);
                        mService.send(mMessage);
                    }
                }
            }
        }

        /**
         * Sets the flag under the same lock before TimerTask.cancel, so a run that has not yet
         * taken the lock will skip the send.
         */
        @Override
        public boolean cancel() {
            synchronized (cancelLock) {
                isCanceled = true;
                return super.cancel();
            }
        }
    }

    /**
     * Synchronized and latched by isChannelClosed, so it runs once. The finally block makes sure
     * stop and the resend of pending messages happen even if the listener throws.
     */
    private synchronized void channelClosed(@CauseClosed int cause) {
        if (!isChannelClosed) {
            isChannelClosed = true;
            try {
                if (mChannelClosedListener != null) {
                    mChannelClosedListener.channelClosed(cause);
                }
            } finally {
                stop();
                // Each pending helper is cancelled so its timer cannot also resend. Its message
                // then goes straight back to the service, and the map is emptied afterwards.
                Map<String, ReceiveMessagePackageHelper> waitResultMap = mService.getWaitResultMap();
                Set<String> keys = waitResultMap.keySet();
                for (String key : keys) {
                    ReceiveMessagePackageHelper helper = waitResultMap.get(key);
                    if (helper != null) {
                        try {
                            helper.cancel();
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                        // cancel() sets isCanceled before anything that can throw, so every helper
                        // that reaches this point has its message resent.
                        if (helper.isCanceled) {
                            mService.send(helper.getMessage());
                        }
                    }
                }
                waitResultMap.clear();
            }
        }
    }


    /**
     * Catches every Throwable and logs it. Only a CoreException that is not an IOException closes
     * the channel, with the cause mapped from its code. Other errors just end the handled block,
     * which for the writer means the loop exits.
     */
    private void handle(HandlerEx ex) {
        try {
            ex.handle();
        } catch (Throwable e) {
            Logger.t("Conference").e(e, "");
            if (!(e instanceof IOException) && e instanceof CoreException) {
                channelClosed(Cause.getCause(((CoreException) e).getCode()));
            }
        }
    }
    private void sendWebRTCReEvent(){}
}
