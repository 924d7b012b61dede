/*
 * Reusable RxJava transformers for compose. handleResult unwraps a Result envelope into its data
 * or an error. applySchedulers runs upstream work on the io pool and delivers results on the
 * Android main thread.
 */
package com.calviren.rx;

import com.calviren.exception.HttpRuntimeException;
import com.calviren.http.Result;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {
    private static final String TAG = "RxHelper";

    public ObservableTransformer<String, String> abc() {
        return new ObservableTransformer<String, String>() {
            @Override
            public ObservableSource<String> apply(Observable<String> observable) {
                return null;
            }
        };
    }

    // 对 http 的结果进行处理
    public static <T> ObservableTransformer<Result<T>, T> handleResult() {
        // 转换, 返回一个新的 Observable
        return observable -> observable.flatMap(response -> {
            Logger.t(TAG).d(response);
            // Only code 1 counts as success. Any other code, including 200, becomes an
            // HttpRuntimeException carrying the server's code and message, delivered through
            // onError.
            if (response.getCode() == HttpErrorCode.LOGIN_SUCCESS) {
                return createSuccessData(response.data);
            }

            // 返回自定义错误
            return Observable.error(new HttpRuntimeException(response.getCode(), response.getMessage()));
        });
    }

    private static <T> ObservableSource<T> createSuccessData(T data) {
        return Observable.create(emitter -> {
            ((ObservableEmitter) emitter).onNext(data == null ? "" : data);
            emitter.onComplete();
        });
    }

    // 设置线程调度
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // 转换
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
