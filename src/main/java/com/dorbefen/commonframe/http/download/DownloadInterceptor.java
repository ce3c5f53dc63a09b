/*
 * Wraps each response body so that reading it reports the share of bytes read so far, as a
 * percentage, to the listener. onStartDownload fires once the response headers have arrived and
 * before any body byte is read. Progress then comes from inside each read of the wrapped source.
 */
package com.dorbefen.commonframe.http.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the progress (0-100) of a response body to the listener while it is read.
 */
public class DownloadInterceptor implements Interceptor {

    private final DownloadListener listener;

    public DownloadInterceptor(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (listener != null) listener.onStartDownload();
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), listener))
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadListener listener;
        /**
         * Built on the first source() call and reused afterwards, so every reader shares one
         * running byte count.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadListener listener) {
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
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long totalRead = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // The -1 returned at end of stream adds nothing to the total.
                        totalRead += read != -1 ? read : 0;
                        long length = contentLength();
                        // An unknown length (-1) or an empty body gives no progress calls; for
                        // example, 512 of 2048 bytes read gives 512*100/2048 = 25.
                        if (listener != null && length > 0) {
                            listener.onProgress((int) (totalRead * 100 / length));
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
