/*
 * Streams an InputStream as a request body, sending at most the length given to setContentLength
 * and then closing the stream. Without that call the length stays 0.
 */
package com.syteza.net.request.base;

import com.syteza.net.model.HttpParams;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import app.network2.FileDeleteHelper;

public class StreamRequestBody extends RequestBody {

    private MediaType mediaType;
    private long length;
    private InputStream stream;

    public StreamRequestBody(MediaType mediaType, InputStream inputStream) {
        FileDeleteHelper.requireNonNull(inputStream, " inputStream is null when creating StreamRequestBody!");
        this.stream = inputStream;
        this.mediaType = mediaType;
    }

    public StreamRequestBody setContentLength(long contentLength){
        this.length = contentLength;
        return this;
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public MediaType contentType() {
        return mediaType == null ? HttpParams.Companion.getStreamMediaType() : mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long needWriteSize = length;
        // The buffer is clamped to 0..8192 bytes; a zero length gives an empty buffer, whose read
        // returns 0, so the loop ends at once.
        byte[] buf = new byte[(int) Math.max(0, Math.min(8192, needWriteSize))];
        long sum = 0;
        int len;
        // For a length of 10000: 8192 bytes are written, then the buffer shrinks to 1808 and,
        // after the second read, to 0. The next pass then stops because sum equals the length.
        while ((len = stream.read(buf)) >= 0 && sum < needWriteSize) {
            sink.write(buf, 0, len);
            sum += len;
            if(8192 + sum > needWriteSize) {
                buf = new byte[Integer.valueOf("" + (needWriteSize- sum))];
            }
        }
        stream.close();
    }
}
