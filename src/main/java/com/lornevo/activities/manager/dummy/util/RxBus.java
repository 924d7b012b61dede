package com.lornevo.activities.manager.dummy.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: postE hands an event to every subscriber of toObservableE for the
 * event's class (or a super type of it).
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus create() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void postE(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservableE(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
