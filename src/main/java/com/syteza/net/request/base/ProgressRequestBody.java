/*
 * Wraps another request body so that each chunk written during upload is counted and reported.
 * writeTo places a ProgressSink, buffered by Okio, between the delegate body and the real sink.
 * Every forwarded write updates one HttpProgress object whose total is the wrapped body's length.
 * Reports go to the ProgressListener when one is set, and otherwise to the Callback's
 * uploadProgress.
 */
package com.syteza.net.request.base;

import com.syteza.net.model.HttpParams;
import com.syteza.net.model.HttpProgress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import com.syteza.net.request.callback.Callback;

public class ProgressRequestBody<T> extends RequestBody {

    private RequestBody body;
    private Callback<T> callback;

    private ProgressRequestBody.ProgressListener listener;

    ProgressRequestBody(RequestBody body, Callback<T> callback) {
        this.body = body;
        this.callback = callback;
    }

    private void notifyProgress(HttpProgress progress) {
        if (callback != null) callback.uploadProgress(progress);
    }

    @Override
    public long contentLength() {
        try {
            // A missing body counts as zero bytes; a failing delegate yields -1, which then
            // becomes the progress total.
            return body != null ? body.contentLength() : 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public MediaType contentType() {
        // Falls back to the default media type when no body is wrapped.
        return body != null ? body.contentType() : HttpParams.Companion.getDefaultMediaType();
    }

    /**
     * A listener set here takes over from the callback for every later progress report.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));
        if (body != null) body.writeTo(bufferedSink);
        bufferedSink.flush();  //必须调用flush，否则最后一部分数据可能不会被写入
    }

    public interface ProgressListener {
        void onProgress(HttpProgress progress);
    }

    private final class ProgressSink extends ForwardingSink {

        private HttpProgress progress = new HttpProgress();

        /**
         * The total is captured once, when writeTo creates this sink, so it reflects contentLength
         * at that moment.
         */
        ProgressSink(Sink delegate) {
            super(delegate);
            this.progress.totalSize = contentLength();
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // Bytes are forwarded before progress is updated, so any reported amount has already
            // reached the delegate sink.
            super.write(source, byteCount);
            HttpProgress.changeProgress(progress, byteCount, new HttpProgress.Action() {
                @Override
                public void call(HttpProgress progress) {
                    if (listener != null) listener.onProgress(progress);
                    else notifyProgress(progress);
                }
            });
        }
    }
}
