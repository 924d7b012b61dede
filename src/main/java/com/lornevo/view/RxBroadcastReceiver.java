package com.lornevo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Broadcasts as an Observable: a receiver is registered on subscribe and unregistered on dispose.
 * It is not exported: it hears the system's broadcasts and the app's own.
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
            ContextCompat.registerReceiver(app, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            emitter.setCancellable(() -> app.unregisterReceiver(receiver));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
