/*
 * Returns a copy of an OkHttpClient whose network interceptor wraps each response body so that
 * reading it reports progress to a listener. The original client is unchanged, so only calls made
 * through the returned copy report progress. The listener runs on whatever thread reads the body,
 * once per read, and receives the running byte count, the content length and whether the end was
 * reached.
 */
package com.galsadex.emergency.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载进度: 给OkHttpClient的副本加一个拦截器, 读取响应体时报告进度
 */
public class ProgressHelper {

    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener listener) {
        OkHttpClient clone = client.clone();
        // A network interceptor runs for each network response and wraps its body before the
        // caller reads it.
        clone.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
            }
        });
        return clone;
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() throws IOException {
            // The wrapped source is built once and reused, so the byte count keeps growing across
            // repeated calls to source().
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long bytesRead = 0;
                    boolean finished = false;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // Once end of stream has been reported, later reads pass through with no
                        // callback, so done is delivered only once.
                        if (finished) {
                            return read;
                        }
                        finished = read == -1;
                        // A -1 adds nothing to the count. Example: reads of 2048, 2048 and 500
                        // bytes followed by -1 report 2048, 4096, 4596, and then 4596 with done
                        // true.
                        bytesRead += read != -1 ? read : 0;
                        listener.onProgress(bytesRead, contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
