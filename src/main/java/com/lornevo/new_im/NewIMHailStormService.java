/*
 * Android service that owns the IM push connection and the outgoing-message bookkeeping.
 * onStartCommand builds a fresh push thread, and send() queues data and wakes that thread's
 * channel. Messages with an id are also tracked in sendingMessageIds, a five-minute
 * CountingDownMap. On expiry, removeFromSendingQAndWaitResultMap drops the message from the queue
 * and wait map and feeds a timeout Result through the event pipeline. Network changes terminate
 * the push thread, and on pre-Lollipop devices the receiver also restarts it. The static instance
 * set in onCreate is how other classes reach the service.
 */
package com.lornevo.new_im;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.IncomingMessage;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.lornevo.view.RxBroadcastReceiver;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.util.SortedMap;

/**
 * 管理消息
 */
public class NewIMHailStormService extends BaseService {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static NewIMHailStormService instance;

    private boolean isRunning;//服务在运行中
    /**
     * Push thread for the web-socket channel. startPush creates it when null; onStartCommand and
     * onLost terminate and null it.
     */
    private NewPushThread<OkWebSocketTcpPushChannel> mPushThread;
    /**
     * Cached by send() from the push thread and read by pollingSendMessage.
     */
    private OkWebSocketTcpPushChannel mPushChannel;
    /**
     * 在服务类里处理
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * 待发送的数据队列
     */
    private Queue<Data> sendingQueue = new LinkedList<>();
    /**
     * 已发送待返回结果的消息
     */
    private Map<String, OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper>
            waitResultMap = Collections.synchronizedMap(new SortedMap<>());
    /**
     * 未成功发送的消息,添加时效性,5min内有效
     */
    private CountingDownMap<String, Data> sendingMessageIds = new CountingDownMap<>();
    private boolean isServiceRuning;
    /**
     * Kept so onDestroy can unregister the callback registered in listenConnect.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Network listening starts before any push thread exists. The pre-Lollipop handler ignores
        // changes until the thread reports STATUS_STARTED.
        initBroadcastReceiver();

        if (mPushThread != null) {
            mPushThread.terminate();
            mPushThread = null;
        }


    }


    /**
     * 此消息是否在发送中
     */
    public boolean isMessageSending(String id) {
        return sendingMessageIds.containsKey(id);
    }

    public static NewIMHailStormService getInstance() {

        return instance;
    }

    class ConnectChangeReceiver extends BroadcastReceiver {
        /**
         * Network codes compared with latestNet; -1 stands for no usable network.
         */
        private static final int NETTYPE_WIFI = 0;
        private static final int NETTYPE_MOBILE = 1;

        /**
         * Starts at 0, the same as NETTYPE_WIFI, so a first Wi-Fi report is not treated as a
         * change while a first mobile report is.
         */
        private int latestNet;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Changes are ignored, and latestNet is left as it is, unless the push thread is
            // running.
            if (mPushThread == null || mPushThread.getStatus() != PushThreadStatus.STATUS_STARTED) {
                return;
            }

            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) return;
            NetworkInfo mobileNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            //获取当前网络
            int curNet = -1;//1：正在使用移动流量；0：正在使用wifi；-1：wifi和移动流量都不可用

            // Mobile is checked first, so when both report connected the network counts as mobile.
            if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
                curNet = NETTYPE_MOBILE;
            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                curNet = NETTYPE_WIFI;
            } else {
                curNet = -1;
            }

            Logger.t(Config.TAG).d("net is changed!!! cur is = " + curNet + " latestNet = " + latestNet);
            // Losing all networks (-1) does not update latestNet. For example, Wi-Fi, then none,
            // then Wi-Fi keeps latestNet at 0 and does nothing.
            if (latestNet != curNet && curNet != -1) {//判断网络可用
                latestNet = curNet;//更新当前网络
                if (mPushThread != null) {
                    // This receiver only terminates the thread; unlike the Rx handler below, it
                    // does not restart it.
                    mPushThread.terminate();
                }
                Logger.t(Config.TAG).d("will call for stopChannel");
            }
        }
    }

    /**
     * On Lollipop and later a NetworkCallback is used. Earlier versions subscribe to the
     * connectivity broadcast, and that subscription is added to mCompositeDisposable so onDestroy
     * clears it.
     */
    private void initBroadcastReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listenConnect();
        } else {
            IntentFilter intentFilter = new IntentFilter();
            //系统状态变
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            Disposable disposable = RxBroadcastReceiver.create(this, intentFilter)
                    .subscribe(new Consumer<Intent>() {
                        // Per-subscription last network, also starting at 0.
                        private int latestNet;

                        @Override
                        public void accept(Intent intent) throws Exception {
                            if (mPushThread == null || mPushThread.getStatus() != PushThreadStatus.STATUS_STARTED) {
                                return;
                            }

                            ConnectivityManager manager = (ConnectivityManager)
                                    getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (manager == null) return;
                            NetworkInfo mobileNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                            //获取当前网络
                            int curNet = -1;//1：正在使用移动流量；0：正在使用wifi；-1：wifi和移动流量都不可用

                            if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
                                curNet = ConnectChangeReceiver.NETTYPE_MOBILE;
                            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                                curNet = ConnectChangeReceiver.NETTYPE_WIFI;
                            } else {
                                curNet = -1;
                            }

                            Logger.t(Config.TAG).d("net is changed!!! cur is = " + curNet + " latestNet = " + latestNet);
                            if (latestNet != curNet && curNet != -1) {//判断网络可用
                                latestNet = curNet;//更新当前网络
                                if (mPushThread != null) {
                                    mPushThread.terminate();
                                }
                                // mPushThread is not nulled before this call, so startPush calls
                                // startPush again on the same thread object instead of building a
                                // new one.
                                startPush();
                                Logger.t(Config.TAG).d("will call for stopChannel");
                            }
                        }
                    }, e -> {
                    });
            mCompositeDisposable.add(disposable);
        }
    }

    private void listenConnect() {
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return;
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // The callback is assigned to mNetworkCallback while the arguments are evaluated,
            // before requestNetwork runs, so it stays set even if registration throws. onDestroy's
            // catch of IllegalArgumentException covers unregistering it then.
            connectivityManager.requestNetwork(builder.build(), mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Logger.t(Config.TAG).d("onAvailable: ");
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Logger.t(Config.TAG).d("onLost: ");
                    if (mPushThread != null) {
                        mPushThread.terminate();
                        mPushThread = null;
                    }

                }
            });
        } catch (SecurityException e) {
            Logger.t(Config.TAG).e(e, "listenConnect: error ==");
        } catch (Throwable e) {
            Log.e("abcd", "listenConnect: throwable == "+e.getMessage() );
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command tears down any existing thread and builds a new one, so repeated
        // start requests reconnect from scratch.
        if (mPushThread != null) {
            mPushThread.terminate();
            mPushThread = null;
        }
        startPush();
        return Service.START_NOT_STICKY;//被系统kill后不需要重启
    }

    /**
     * 发送数据
     */
    public void send(Data data) {
        Logger.t(Config.TAG).d("發送" + data);
        // Only IncomingMessage ids get the five-minute tracking; any other Data is just queued.
        if (data instanceof IncomingMessage) {
            String id = ((IncomingMessage) data).getId();
            //避免id重复发送
            if (id != null && !sendingMessageIds.containsKey(id)) {
                sendingMessageIds.put(id, data);
            }

        }

        // Queued even when no push thread exists yet.
        sendingQueue.offer(data);

        // Local copy, because onLost runs on another thread and can null mPushThread between the
        // check and the use.
        NewPushThread<OkWebSocketTcpPushChannel> pushThread = mPushThread;
        if (pushThread != null) {
            // May be null while the thread has not built its channel yet.
            mPushChannel = pushThread.getPushChannel();
            if (mPushChannel != null) {
                mPushChannel.wakeUpSending();
            }
        }
    }

    /**
     * 收到回复后，清除该id
     *
     * @param messageId
     */
    private void messageSendSuccess(String messageId) {
        // An unknown id yields null here, and the queue removal below then finds nothing.
        Data data = sendingMessageIds.remove(messageId);
        sendingQueue.remove(data);

        OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper
                helper = waitResultMap.remove(messageId);//超时需要清除
        if (helper != null) {
            helper.cancel();
        }
    }

    public void removeFromSendingQAndWaitResultMap(String messageId, IncomingMessage incomingMessage) {
        synchronized (this) {
            // Null when the timed-out entry was already removed; only the queue step is skipped.
            if (incomingMessage != null) {
                sendingQueue.remove(incomingMessage);
            }

            OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper helper = waitResultMap.remove(messageId);

            if (helper != null) {
                helper.cancel();
            }

            //发送失败,并作处理应答
            generateFakeFailedResultPack(messageId);
        }
    }

    /**
     * Returns the live synchronized map, not a copy; iterating it needs a lock on the map itself.
     */
    public Map<String, OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper> getWaitResultMap() {
        return waitResultMap;
    }

    /**
     * Builds a Result for forId with code ERRORCODE_TIMEOUT and passes it to handleEvents with
     * fromServer false, so it goes through the incoming-data processing marked as local.
     */
    private void generateFakeFailedResultPack(String forId) {
        Result result = new Result();
        result.setForId(forId);
        result.setCode(NewPushChannel.ERRORCODE_TIMEOUT);//time out
        result.setDescription("time out");
        EventPushChannel.handleEvents(result, false);
    }

    @Override
    protected void startPush() {
        // Reuses the existing thread when there is one; callers that want a fresh connection null
        // mPushThread first, as onStartCommand does.
        if (mPushThread == null) {
            mPushThread = new NewPushThread<>(this, OkWebSocketTcpPushChannel.class);
        }

        mPushThread.startPush();
    }

    @Override
    protected void pingChannel() {
        // Does nothing when there is no thread or its channel is not built yet.
        if (mPushThread != null) {
            OkWebSocketTcpPushChannel pushChannel = mPushThread.getPushChannel();
            if (pushChannel != null) {
                pushChannel.ping();
            }
        }
    }

    @Override
    public void terminate() {
        Logger.t(Config.TAG).d("========IM==正常退出=======");
        Logger.t(Config.TAG).d("terminate service=" + this);
        if (mPushThread != null) {
            // mPushThread keeps its reference after terminate, and stopSelf follows.
            mPushThread.terminate();
        }
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the pre-Lollipop broadcast subscription and any polling subscription.
        mCompositeDisposable.clear();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (mNetworkCallback != null && cm != null) {
            try {
                cm.unregisterNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException ignored) {
            }
            mNetworkCallback = null;
        }
        terminate();
    }


    /**
     * Exposes the live queue, not a copy.
     */
    public Queue<Data> getSendingQueue() {
        return sendingQueue;
    }


    /**
     * 轮训发消息,5s一次
     */
    private void pollingSendMessage() {
        // Fires every 5 s, starting at once; the subscription is disposed in onDestroy.
        Disposable disposable = Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // mPushChannel is set only by send(), so nothing is woken before the first
                        // send.
                        if (!sendingQueue.isEmpty() && mPushChannel != null) {
                            mPushChannel.wakeUpSending();
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }
}
