/*
 * Chainable promise in which each step is one Promise linked back through previousPromise and
 * forward through nextPromise (a then step) or nextAsyncPromises (async steps). A synchronous step
 * runs on the calling thread if its predecessor is already FINISHED; otherwise it is left PENDING
 * and started later by the predecessor's FinishCallback.next. Async steps run on a shared pool and
 * report through MyResultHandler, which completes the promise and calls next. On failure, next
 * copies the throwable down the chain to the first promise with a handler; on success, it starts
 * the waiting successors.
 */
package com.calviren.tccore.promise;

import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Promise<R>  {
    private static final String TAG = Promise.class.getSimpleName();
    /**
     * One fixed pool of ten threads, created at class load, runs every async handler in the
     * process.
     */
    static private int threadCount = 10;
    static ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
    /**
     * nextPromise holds only the latest then step, so a second then on the same promise replaces
     * the link that next() follows.
     */
    Promise<?> previousPromise, nextPromise;
    /**
     * Created on the first asyncThen. next() starts each entry, and MyResultHandler checks them
     * all before continuing.
     */
    List<Promise<?>> nextAsyncPromises;

    /**
     * The lifecycle is NONE, then PENDING while waiting on a predecessor, then RUNNING, then
     * FINISHED. States are only compared for equality, so the values just need to differ.
     */
    public static final int STATE_NONE = 1;
    public static final int STATE_PENDING = 5;
    public static final int STATE_RUNNING = 10;
    public static final int STATE_FINISHED = 20;

    /**
     * Non-null once the step fails, whether it threw or was rejected; next() copies it onto later
     * promises.
     */
    Throwable throwable;
    /**
     * Set by error(), finished() or a failure. After that, then and asyncThen return this promise
     * itself and never run their handler.
     */
    boolean isEnded = false;
    R currentReturn;
    FinishHandler<R> finishHandler;
    ErrorHandler errorHandler;
    /**
     * Each flag lets its handler fire at most once, whichever of doError/doFinish or next() gets
     * there first.
     */
    boolean errorHandled = false, finishHandled = false;
    int state = STATE_NONE;
    /**
     * Holds the step's work and its input value; calling next() on it is how the chain moves on.
     */
    FinishCallback finishCallback;

    public static <T> Promise<T> reject() {
        return reject(null);
    }
    /**
     * Runs through handle, so the returned promise is already FINISHED with the throwable stored
     * and logged.
     */
    public static <T> Promise<T> reject(Throwable throwable) {
        return handle(new Handler<T>() {
            @Override
            public T handle() throws Throwable {
                if(throwable != null) {
                    throw throwable;
                } else {
                    throw new IllegalStateException("rejected");
                }
            }
        });
    }

    public static <T> Promise<T> resovle(T data) {
        return handle(new Handler<T>() {
            @Override
            public T handle() throws Throwable {
                return data;
            }
        });
    }

    /**
     * Runs the handler right away on the calling thread and returns the finished promise.
     */
    public static <P> Promise<P> handle(Handler<P> handler) {
        Promise<P> promise = new Promise<P>();
        return handleHandler(handler, promise);
    }
    /**
     * The handler is submitted to the pool. Its ResultHandler later calls finishCallback.next
     * directly, not run, so execute is not repeated.
     */
    public static <P> Promise<P> asyncHandle(AsyncHandler<P> handler) {
        Promise<P> promise = new Promise<P>();
        promise.state = Promise.STATE_RUNNING;
        promise.finishCallback = new FinishCallback<P>(promise) {
            @Override
            public void execute() {
                Promise.handleAsyncHandler(handler, promise);
            }
        };
        promise.finishCallback.execute();

        return promise;
    }

    /**
     * The new step runs at once if this promise is FINISHED; otherwise it waits as PENDING until
     * next() runs it with the result.
     */
    public <K> Promise<K> then(ThenHandler<K, R> handler) {
        if(isEnded)
            return (Promise<K>) this;
        Promise<K> promise = (Promise<K>) createPromise(this, false);
        nextPromise = promise;
        // currentReturn is only used if this promise has already finished; a pending step gets its
        // value from next() instead.
        return handleNext(handler, currentReturn, promise, this);
    }
    public <K> Promise<K> asyncThen(AsyncThenHandler<K, R> asyncThenHandler) {
        if(isEnded)
            return (Promise<K>) this;
        Promise<K> promise = (Promise<K>) createPromise(this, true);
        if(nextAsyncPromises == null)
            nextAsyncPromises = new ArrayList<>();
        // Every async child stays in the list, so next() starts them all with the same result.
        nextAsyncPromises.add(promise);
        promise.finishCallback = new FinishCallback<R>(promise) {
            @Override
            public void execute() {
                // Here currentReturn is the FinishCallback's own field, which is set just before
                // execute, not this promise's field.
                Promise.handleAsyncNext(asyncThenHandler, currentReturn, promise, promise.previousPromise);
            }
        };
        Promise<K> formerPromise = (Promise<K>) promise.previousPromise;
        // In Main the first step has already returned "AAAA", so the async step starts at once
        // with that value.
        if(formerPromise != null && formerPromise.state == STATE_FINISHED) {
            promise.finishCallback.currentReturn = this.currentReturn;
            promise.state = STATE_RUNNING;
            promise.finishCallback.execute();
        } else {
            promise.state = STATE_PENDING;
        }

        return promise;
    }
    Promise<?> createPromise(Promise<?> promise, boolean async) {
        Promise<?> promise1 = new Promise<R>();
        promise1.previousPromise = promise;
        return promise1;
    }
    /**
     * Runs the handler through run(), so next() follows immediately. A thrown throwable is logged
     * and stored, and finally marks the promise FINISHED either way so next() acts on it.
     */
    static <K> Promise<K> handleHandler(Handler<K> handler, Promise<K> promise) {
        promise.finishCallback = new FinishCallback<K>(promise) {
            @Override
            public void execute() {
                try {
                    promise.state = STATE_RUNNING;
                    promise.currentReturn = handler.handle();
                } catch(Throwable throwable) {
                    LoggerEx.error("Error occured, " + throwable.getMessage(), throwable);
                    promise.throwable = throwable;
                } finally {
                    promise.state = STATE_FINISHED;
                }
            }
        };
        promise.finishCallback.run();
        return promise;
    }

    /**
     * The handler must call resolve or reject. If it returns without doing either, the promise
     * stays RUNNING and nothing downstream runs.
     */
    static <R1> void handleAsyncHandler(AsyncHandler<R1> handler, Promise<R1> promise1) {
        MyResultHandler<R1> resultHandler = new MyResultHandler<>(promise1);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.handle(resultHandler);
                } catch (Throwable e) {
                    LoggerEx.error("Error occured, " + e.getMessage(), e);
                    if(resultHandler != null) {
                        resultHandler.reject(e);
                    }
                }
            }
        });
    }

    /**
     * The callback passes the FinishCallback's currentReturn to the ThenHandler; that value is set
     * just before run, either here or in next().
     */
    static <K, R> Promise<K> handleNext(ThenHandler<K, R> handler, R formerReturn, Promise<K> promise1, Promise<?> promise) {
        promise1.previousPromise = promise;
        if(promise1.previousPromise != null) {
            promise1.finishCallback = new FinishCallback<R>(promise1) {
                @Override
                public void execute() {
                    try {
                        promise1.state = STATE_RUNNING;
                        promise1.currentReturn = handler.handle(currentReturn);
                    } catch(Throwable throwable) {
                        LoggerEx.error("Error occured, " + throwable.getMessage(), throwable);
                        promise1.throwable = throwable;
                    } finally {
                        promise1.state = STATE_FINISHED;
                    }
                }
            };
            boolean runNow;
            // The decision is made under the predecessor's lock, the same lock next() holds when
            // it looks for a PENDING nextPromise. This way one side runs the step: here if the
            // predecessor is already FINISHED, otherwise next() once it finishes.
            synchronized (promise1.previousPromise) {
                runNow = promise1.previousPromise.state == STATE_FINISHED;
                if(!runNow) {
                    promise1.state = STATE_PENDING;
                }
            }
            if(runNow) {
                promise1.finishCallback.currentReturn = formerReturn;
                promise1.finishCallback.run();
            }
        }

        return promise1;
    }

    /**
     * Like handleAsyncHandler, but it also passes the predecessor's result, taken from the
     * FinishCallback at execute time.
     */
    static <R1, R2> void handleAsyncNext(AsyncThenHandler<R1, R2> handler, R2 param, Promise<R1> promise1, Promise<?> promise) {
        MyResultHandler<R1> resultHandler = new MyResultHandler<>(promise1);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.handle(resultHandler, param);
                } catch (Throwable e) {
                    LoggerEx.error("Error occured, " + e.getMessage(), e);
                    if(resultHandler != null) {
                        resultHandler.reject(e);
                    }
                }
            }
        });
    }

    /**
     * Ends the chain at this promise. The handler fires now if this promise has already failed,
     * otherwise when next() propagates a failure to it. Returns this so that finished can follow.
     */
    public synchronized Promise<R> error(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        isEnded = true;
        doError();
        return this;
    }

    synchronized void doError() {
        if(!errorHandled && state == STATE_FINISHED && errorHandler != null && throwable != null) {
            errorHandled = true;
            try {
                errorHandler.handle(throwable);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LoggerEx.error("Handle error failed, " + throwable.getMessage(), throwable);
            }
        }

    }
    /**
     * Ends the chain at this promise. The handler fires now if the promise is FINISHED, or later
     * from next(), on success or failure alike.
     */
    public void finished(FinishHandler<R> finishHandler) {
        this.finishHandler = finishHandler;
        isEnded = true;
        doFinish();
    }

    synchronized void doFinish() {
        if(!finishHandled && finishHandler != null && state == STATE_FINISHED) {
            finishHandled = true;
            try {
                finishHandler.handle(currentReturn, throwable);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LoggerEx.error("Handle finish failed, " + throwable.getMessage(), throwable);
            }
        }
    }

    /**
     * Pairs a step's work with its input value. Synchronous steps use run, which executes and then
     * calls next. Async steps call execute, and MyResultHandler calls next once the result
     * arrives.
     */
    abstract static class FinishCallback<R> {
        R currentReturn;
        private Promise<R> promise;
        FinishCallback(Promise promise) {
            this.promise = promise;
        }
        abstract void execute();
        void run() {
            execute();
            next();
        }
        void next() {
            // Does nothing unless the step is FINISHED, so an async step that is still RUNNING is
            // not continued early.
            if(promise != null && promise.state == Promise.STATE_FINISHED) {
                if(promise.throwable != null) {
                    // Ending the failed promise makes later then or asyncThen calls return it
                    // unchanged.
                    promise.isEnded = true;
                    // Walk down the chain to the first promise that has an error or finish handler.
                    Promise<?> ePromise = promise;
                    ErrorHandler errorHandler = null;
                    FinishHandler finishHandler = null;
                    // In Main the first async step fails. The walk goes from it through
                    // nextPromise to its then step, then to that step's first async child, which
                    // has both handlers. All three promises end FINISHED with the
                    // NullPointerException.
                    do {
                        // Each promise passed keeps the failure, so an error() or finished()
                        // attached to it later still fires.
                        synchronized (ePromise) {
                            ePromise.throwable = promise.throwable;
                            ePromise.state = STATE_FINISHED;
                            ePromise.isEnded = true;
                        }
                        if(ePromise.errorHandler != null) {
                            errorHandler = ePromise.errorHandler;
                        }
                        if(ePromise.finishHandler != null) {
                            finishHandler = ePromise.finishHandler;
                        }
                        if(errorHandler != null || finishHandler != null) {
                            break;
                        } else if(ePromise.nextPromise != null) {
                            ePromise = ePromise.nextPromise;
                        } else if(ePromise.nextAsyncPromises != null && !ePromise.nextAsyncPromises.isEmpty()) {
                            // Only the first async child is followed.
                            ePromise = ePromise.nextAsyncPromises.get(0);
                        } else {
                            ePromise = null;
                        }
                    } while(ePromise != null);
                    // When no promise below has a handler yet, the failure waits on them for one;
                    // the step has already logged the throwable.
                    if(errorHandler != null) {
                        // ePromise is where the walk stopped, the promise that owns the handler;
                        // its errorHandled flag keeps doError from firing the handler again.
                        synchronized (ePromise) {
                            if(!ePromise.errorHandled) {
                                ePromise.errorHandled = true;
                                try {
                                    errorHandler.handle(promise.throwable);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                    LoggerEx.error("Handle error failed, " + throwable.getMessage(), throwable);
                                }
                            }
                        }
                    }
                    if(finishHandler != null) {
                        synchronized (ePromise) {
                            if(!ePromise.finishHandled) {
                                ePromise.finishHandled = true;
                                try {
                                    // currentReturn comes from the promise that owns the handler;
                                    // in Main that step never ran, so the value is null.
                                    finishHandler.handle(ePromise.currentReturn, promise.throwable);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                    LoggerEx.error("Handle finish failed, " + throwable.getMessage(), throwable);
                                }
                            }
                        }
                    }
                } else {
                    // On success, resume the pending then-step with this result, and start
                    // each async child with it.
                    Promise<?> pendingNext = null;
                    synchronized (promise) {
                        if(promise.nextPromise != null && promise.nextPromise.state == Promise.STATE_PENDING) {
                            pendingNext = promise.nextPromise;
                        }
                    }
                    if(pendingNext != null) {
                        pendingNext.finishCallback.currentReturn = promise.currentReturn;
                        // Runs the then step on this thread. Its run calls next in turn, so a run
                        // of pending then steps completes within this call.
                        pendingNext.finishCallback.run();
                    }
                    if(promise.nextAsyncPromises != null) {
                        for(int i = 0; i < promise.nextAsyncPromises.size(); i++) {
                            Promise<?> nextPromise = promise.nextAsyncPromises.get(i);
                            if(nextPromise != null) {
                                nextPromise.finishCallback.currentReturn = promise.currentReturn;
                                nextPromise.state = Promise.STATE_RUNNING;
                                nextPromise.finishCallback.execute();
                            }
                        }
                    } else if(pendingNext == null) {
                        if(promise.finishHandler != null) {
                            promise.doFinish();
                        }
                        if(promise.errorHandler != null) {
                            promise.doError();
                        }
                    }
                }

            }
        }
    }

}
