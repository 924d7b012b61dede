/*
 * Holds RxJava disposables and disposes them all when the observed lifecycle reaches ON_DESTROY.
 */
package com.lornevo.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RxLifeCycleObserver implements LifecycleObserver {

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy()
    {
        // clear leaves the container usable, so a disposable added after destroy is kept and not
        // disposed.
        mCompositeDisposable.clear();
    }


    public void addCompositeDisposable(Disposable disposable)
    {
        mCompositeDisposable.add(disposable);
    }
}
