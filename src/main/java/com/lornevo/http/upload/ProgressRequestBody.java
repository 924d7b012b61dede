/*
 * Wraps an OkHttp RequestBody so that bytes written to the network are counted and reported.
 * Content type and length are delegated to the wrapped body. writeTo routes the wrapped body
 * through a ForwardingSink that passes each chunk on, adds its size to a running total and then
 * hands a ProgressModel to the listener. The listener is called synchronously on whatever thread
 * is writing the body.
 */
package com.lornevo.http.upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装完成的RequestBody
 * 改写了writeTo 方法，加入了传输进度
 */

public class ProgressRequestBody extends RequestBody {

    private RequestBody mRequestBody;
    private ProgressListener mProgressListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BufferedSink mBufferedSink;
    private static final int UPDATE = 0x01;
    private static final String TAG = "ProgressRequestBody";
    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        //传入的Body
        mRequestBody = requestBody;
        //传输进度的接口
        mProgressListener = progressListener;
    }

    /**
     * 返回Body的MIME
     */
    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    /**
     * 传输内容的长度
     */
    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    /**
     * 写入sink 写入传输的内容
     * <p>
     * 写入 Buffer 时（如计算长度）直接写入，不统计进度
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A write into an in-memory Buffer is not a network transfer, so it bypasses counting and
        // reports no progress.
        if (sink instanceof Buffer) {
            mRequestBody.writeTo(sink);
            return;
        }

        // A new counting sink is built on each writeTo call, so the totals restart from zero if
        // the body is written again.
        mBufferedSink = Okio.buffer(sink(sink));
        mRequestBody.writeTo(mBufferedSink);
        // 必须调用flush，否则最后一部分数据可能不会被写入
        mBufferedSink.flush();
    }

    /**
     * 将给定的sink 包装成 ForwardingSink
     */
    private Sink sink(BufferedSink sink) {
        return new ForwardingSink(sink) {
            //已写入的总大小
            long bytesWriten = 0L;
            // Cached total length, where zero means not yet fetched; it is queried again on every
            // write for as long as the body reports zero.
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount)
                    throws IOException {
                //写入本次的数据
                super.write(source, byteCount);
                //返回Body的总长度
                if(contentLength == 0){
                    contentLength = contentLength();
                }
                //将每次写入的大小累加起来
                bytesWriten += byteCount;
                // The done flag is true only when the running total equals the reported length, so
                // a body of unknown length (-1) never reports done.
                Log.d(TAG, "handler 外: "+bytesWriten+":"+contentLength);
                //封装后返回
                ProgressModel model = new ProgressModel(bytesWriten, contentLength, bytesWriten == contentLength);


                // With no listener, progress is only logged.
                if (mProgressListener != null) {
                    Log.d(TAG, "onProgress: "+bytesWriten+":"+contentLength);
                    mProgressListener.onProgress(model);
                }

            }


        };
    }

    /**
     * 上传进度接口
     */
    public interface ProgressListener {
        void onProgress(ProgressModel progressModel);
    }
}
