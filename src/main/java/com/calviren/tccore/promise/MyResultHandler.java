/*
 * Completes a promise on behalf of an async handler. It stores the value or throwable and marks
 * the promise FINISHED. Once every async sibling is done, it calls FinishCallback.next to continue
 * the chain.
 */
package com.calviren.tccore.promise;

public class MyResultHandler<K> implements ResultHandler<K> {
    private Promise<K> promise;
    public MyResultHandler(Promise<K> promise) {
        this.promise = promise;
    }
    @Override
    public void resolve(K r) {
        // A reject that has already landed wins, and a later resolve is dropped.
        if(promise.throwable != null)
            return;
        promise.currentReturn = r;
        continuePromises();
    }

    @Override
    public void reject(Throwable throwable) {
        // A prior resolve with a non-null value blocks this reject, but a null one does not.
        if(promise.currentReturn != null)
            return;
        promise.throwable = throwable;
        continuePromises();
    }

    private void continuePromises() {
        promise.state = Promise.STATE_FINISHED;
        boolean allFinished = true;
        Promise<?> pp = promise, throwablePromise = null;
        // Only continue the chain once every sibling async promise has finished.
        if(promise.previousPromise != null && promise.previousPromise.nextAsyncPromises != null) {
            for(Promise<?> promise : promise.previousPromise.nextAsyncPromises) {
                if(promise.throwable != null) {
                    //It is throwable promise.
                    throwablePromise = promise;
                }
                if(promise.state != Promise.STATE_FINISHED) {
                    allFinished = false;
                    break;
                }
            }
            if(allFinished) {
                // If any sibling failed, the chain continues from the last failed sibling in list
                // order, so the failure is what propagates.
                if(throwablePromise != null)
                    pp = throwablePromise;
            }
        }
        if(allFinished && pp.finishCallback != null) {
            // This calls next, not run, so the handler is not executed a second time.
            pp.finishCallback.next();
        }
    }

}
