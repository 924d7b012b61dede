package com.lornevo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Broadcasts as an Observable: a receiver is registered on subscribe and unregistered on dispose.
 */
public class RxBroadcastReceiver {

    public static Observable<Intent> create(Context context, IntentFilter filter) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return Observable.<Intent>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            app.registerReceiver(receiver, filter);
            emitter.setCancellable(() -> app.unregisterReceiver(receiver));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
