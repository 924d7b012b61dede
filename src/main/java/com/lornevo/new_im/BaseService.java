package com.lornevo.new_im;

import android.app.Service;

/**
 * A service that keeps a push channel: startPush starts it, pingChannel pings it and terminate
 * ends it.
 */
public abstract class BaseService extends Service {

    protected abstract void startPush();

    protected abstract void pingChannel();

    public abstract void terminate();
}
