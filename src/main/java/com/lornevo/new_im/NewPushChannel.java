/*
 * Abstract base for a push connection. Subclasses implement start, stop, ping and wakeUpSending.
 * The base keeps the context, an SSL flag and a listener told the reason code when the channel
 * closes. prepare() is an optional hook that does nothing by default.
 */
package com.lornevo.new_im;

import android.content.Context;

/**
 * 抽象出推送通道抽象类，封装建立与服务器socket连接、接收和发送消息等功能
 *
 */
public abstract class NewPushChannel {
    /**
     * Package-private code set on the timeout Results that the service builds when a message gets
     * no reply in time.
     */
    static final int ERRORCODE_TIMEOUT = 101010;
    protected boolean sslEnabled = false;
    protected ChannelClosedListener mChannelClosedListener;
    protected Context mContext;

    public NewPushChannel(Context context) {
        mContext = context;
    }

    public void setSslEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void ping();

    public void prepare(){}

    public abstract void wakeUpSending();

    public ChannelClosedListener getChannelClosedListener() {
        return mChannelClosedListener;
    }

    public void setChannelClosedListener(ChannelClosedListener listener) {
        mChannelClosedListener = listener;
    }

    public interface ChannelClosedListener {
        void channelClosed(int reason);
    }
}
