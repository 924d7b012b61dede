// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which no registry serves:
// what a caller of RxFFmpegInvoke.runCommandRxJava is told: progress, then finish, or an error,
// or cancel when it disposes the subscription before the end.
package io.microshow.rxffmpeg;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.disposables.Disposable;

public abstract class RxFFmpegSubscriber implements Subscriber<RxFFmpegProgress>, Disposable {

    private volatile Subscription subscription;
    private volatile boolean ended;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onComplete() {
        ended = true;
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        ended = true;
        onError(t.getMessage());
    }

    @Override
    public void dispose() {
        if (!ended) {
            ended = true;
            if (subscription != null) {
                subscription.cancel();
            }
            onCancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return ended;
    }
}
