/*
 * Uploads the inclusive byte range start..end of a file as an OkHttp request body with the stream
 * media type. writeTo skips to start, then copies in chunks of at most 8192 bytes, shrinking the
 * buffer so that no read goes past end.
 */
package com.syteza.net.request.base;

import com.syteza.net.model.HttpParams;
import com.syteza.net.utils.NetLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import app.network2.FileDeleteHelper;

public class FileRangeRequestBody extends RequestBody {

    private File file;
    private long start;
    private long end;

    public FileRangeRequestBody(File file, long start, long end) {
        FileDeleteHelper.requireNonNull(file, " file is null when creating MultipartRequestBody!");
        this.file = file;
        this.start = start;
        this.end = end;
    }

    @Override
    public long contentLength() {
        // The range is inclusive: start 0 and end 99 give 100 bytes.
        return end - start + 1;
    }

    @Override
    public MediaType contentType() {
        return HttpParams.Companion.getStreamMediaType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            FileInputStream stream = new FileInputStream(file);
            long needWriteSize = end - start + 1;
            if(start > 0 ) {
                // If nothing could be skipped, the range restarts at the beginning of the file, so
                // end+1 bytes are sent and the start field itself changes.
                if(stream.skip(start) <= 0) {
                    start = 0;
                    needWriteSize = end - start + 1;
                }
            }
            byte[] buf = new byte[needWriteSize < 8192 ? Integer.valueOf("" + needWriteSize) : 8192];
            NetLogger.d(" upload-execute, writeTo -----> needWriteSize : " + needWriteSize + ", seekStart : " + start + ", buf = " + buf.length);
            int len;
            // Trace for start 0, end 99: a 100-byte buffer is filled once and needWriteSize drops
            // to 0. The buffer is then reallocated at length 0, the next read returns 0, and the
            // size check ends the loop.
            while (-1 != (len = stream.read(buf)) && needWriteSize > 0) {
                sink.write(buf, 0, len);
                needWriteSize -= len;
                if(needWriteSize < buf.length) {
                    buf = new byte[Integer.valueOf("" + needWriteSize)];
                    NetLogger.d(" upload-execute, writeTo : " + needWriteSize + ", buf = " + buf.length);
                }
            }
            NetLogger.d(" upload-execute, over writeTo needWriteSize : " + needWriteSize);
            stream.close();
        } catch (Exception e) {
            // Any failure, including a file that cannot be opened, surfaces as an IOException.
            throw new IOException(e);
        }
    }
}
