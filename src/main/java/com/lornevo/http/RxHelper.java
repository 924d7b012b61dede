/*
 * Reusable RxJava transformers for Retrofit calls. handleResult unwraps a Result envelope into its
 * data or an HttpRuntimeException, and applySchedulers runs the work on the IO pool and delivers
 * results on the Android main thread. PushUtil chains them as handleResult, retry, handleResult,
 * applySchedulers.
 */
package com.lornevo.http;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 网络请求使用Retrofit RxJava
 */
public class RxHelper {

    private static final String TAG = "RxHelper";

    public ObservableTransformer<String, String> abc() {
        return new ObservableTransformer<String, String>() {
            @Override
            public ObservableSource<String> apply(Observable<String> upstream) {
                return null;
            }
        };
    }


    /**
     * 对返回的数据的基本处理
     *
     */
    public static <T> ObservableTransformer<Result<T>, T> handleResult() {
        // Code 1 is the only success; any other code becomes an HttpRuntimeException with the
        // envelope's code and message, e.g. a result with code 2008 errors with 2008.
        return upstream -> upstream.flatMap(tResult -> {
            Logger.t(TAG).d(tResult);
            if (tResult.getCode() == 1) {
                return createSuccessData(tResult.data);
            } else {
                return Observable.error(new HttpRuntimeException(tResult.getCode(), tResult.getMessage()));
            }
        });
    }

    /**
     * 创建成功的数据
     *
     */
    private static <T> ObservableSource<T> createSuccessData(T data) {
        return Observable.create(emitter -> {
            // RxJava 2 rejects null items, so missing data is emitted as an empty string cast to
            // T, which fits when T is String.
            T t = data == null ? (T) "" : data;
            emitter.onNext(t);
            emitter.onComplete();
        });
    }

    /**
     * 把网络请求放到IO线程，然后发布到Main线程执行
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn puts the subscription, and so the network call, on the IO pool; observeOn
        // delivers onNext and onError on the main thread, so subscribers can touch views.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
