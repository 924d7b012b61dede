/*
 * Wraps an Android content Uri as an OkHttp request body, streaming the content at write time
 * instead of loading it into memory.
 */
package com.lornevo.retrofit;

import android.net.Uri;

import com.lornevo.runtime.Runtime;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class RequestBodyFileUri {
    public static RequestBody create(final Uri uri) {
        // A null Uri returns null instead of a body, so callers must check before building a
        // request.
        if (uri == null) {
            return null;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // Asked of the content resolver each time OkHttp needs the type; an unknown type
                // returns null, and the body is sent with no media type.
                String fileType = Runtime.getInstance().getContext().getContentResolver().getType(uri);
                if (fileType != null) {
                    return MediaType.parse(fileType);
                }
                return null;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // A new stream is opened on every write, so the body can be written again if
                // OkHttp retries the request.
                InputStream open = Runtime.getInstance().getContext().getContentResolver().openInputStream(uri);
                if (open == null) {
                    throw new IllegalStateException("Couldn't open content uri for reading" + uri);
                }

                Source source = Okio.source(open);
                try {
                    sink.writeAll(source);
                } finally {
                    // Closing the Okio source also closes the underlying stream, even when
                    // writeAll throws.
                    source.close();
                }
            }
        };
    }
}
