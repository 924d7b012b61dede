/*
 * Declares a service that cannot be bound: onBind always returns null.
 */
package com.lornevo.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GroupFloatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
