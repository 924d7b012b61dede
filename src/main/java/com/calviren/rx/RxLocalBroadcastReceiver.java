/*
 * Turns local broadcasts matching an IntentFilter into an Observable of Intents. subscribe
 * registers a receiver with LocalBroadcastManager and passes each received Intent to the emitter.
 * Disposing the subscription unregisters that same receiver. Only the application context is kept,
 * through a weak reference.
 */
package com.calviren.rx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

import java.lang.ref.WeakReference;

public class RxLocalBroadcastReceiver implements ObservableOnSubscribe<Intent> {
    private static final String TAG = "RxLocalBroadcastReceiver";

    // 上下文
    private final WeakReference<Context> mContextWeakReference;

    // 用于监听的  Intent
    private final IntentFilter mFilter;

    private BroadcastReceiver mBroadcastReceiver;

    private RxLocalBroadcastReceiver(final Context context, final IntentFilter filter) {
        // context must be non-null. Keeping the application context rather than the caller's
        // avoids holding a short-lived component such as an Activity.
        mContextWeakReference = new WeakReference<>(context.getApplicationContext());
        mFilter = filter;
    }

    private ObservableEmitter<? super Intent> mEmitter;

    @Override
    public void subscribe(ObservableEmitter<Intent> e) throws Exception {
        mEmitter = e;

        // 注册广播接收者
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                mEmitter.onNext(intent);
            }
        };

        // If the context has already been collected, nothing is registered and the stream emits no
        // items.
        if (mContextWeakReference != null && mContextWeakReference.get() != null) {
            LocalBroadcastManager.getInstance(mContextWeakReference.get()).registerReceiver(mBroadcastReceiver, mFilter);
        }

        // 取消注册, 取消监听
        mEmitter.setDisposable(Disposables.fromRunnable(() -> {
            if (mContextWeakReference != null && mContextWeakReference.get() != null) {
                Logger.t(TAG).d("unregisterReceiver" + mBroadcastReceiver);
                LocalBroadcastManager.getInstance(mContextWeakReference.get()).unregisterReceiver(mBroadcastReceiver);
            }
        }));
    }

    public static Observable<Intent> create(final Context context, final IntentFilter filter) {
        // 延迟创建, 每次被订阅时才注册
        return Observable.defer(() -> Observable.create(new RxLocalBroadcastReceiver(context, filter)));
    }
}
