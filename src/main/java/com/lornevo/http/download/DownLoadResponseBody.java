package com.lornevo.http.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * A response body that reports the download to a listener: the length when reading starts,
 * then the percent read whenever it grows.
 */
class DownLoadResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final FileDownloadListener listener;
    private BufferedSource source;

    DownLoadResponseBody(ResponseBody body, FileDownloadListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(counting(body.source()));
        }
        return source;
    }

    private Source counting(Source in) {
        final long total = contentLength();
        if (listener != null) {
            listener.onStartDownload(total);
        }
        return new ForwardingSource(in) {
            long read;
            int lastPercent = -1;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long n = super.read(sink, byteCount);
                if (n > 0) {
                    read += n;
                }
                if (listener != null && total > 0) {
                    int percent = (int) (read * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
                return n;
            }
        };
    }
}
