/*
 * Supplies one inclusive byte range of a file as an OkHttp request body with the stream media
 * type; contentLength and writeTo both derive the range size from the seekStart and seekEnd given
 * to the constructor.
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

/**
 * 处理分块
 */
public class MultipartRequestBody extends RequestBody {

    private static final int BUFFER_SIZE_DEFAULT = 8 * 1024;

    private File file;
    /**
     * 起始位置
     */
    private long seekStart;
    /**
     * 终点位置
     */
    private long seekEnd;

    public MultipartRequestBody(File file, long seekStart, long seekEnd) {
        FileDeleteHelper.requireNonNull(file, " file is null when creating MultipartRequestBody!");
        this.file = file;
        this.seekStart = seekStart;
        this.seekEnd = seekEnd;
    }

    @Override
    public MediaType contentType() {
        return HttpParams.Companion.getStreamMediaType();
    }

    @Override
    public long contentLength() {
        // Both ends are inclusive: seekStart 0 and seekEnd 1023 give 1024 bytes.
        return seekEnd - seekStart + 1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {

            FileInputStream inputStream = new FileInputStream(file);
            long needWriteSize = seekEnd - seekStart + 1, len;
            //write need upload size.
            if (seekStart > 0) {
                len = inputStream.skip(seekStart);
                //skip file head error.
                if (len <= 0) {
                    seekStart = 0;
                    needWriteSize = seekEnd - 0 + 1;
                }
            }

            byte[] buff = new byte[BUFFER_SIZE_DEFAULT];
            // A range smaller than the default buffer gets a buffer of exactly its size, so the
            // first read cannot take bytes past seekEnd.
            if (needWriteSize < buff.length) {
                //保证存入文件的下标不会变
                String str = needWriteSize + "";
                int lens = Integer.parseInt(str);
                buff = new byte[lens];//当前片还剩多少字节
            }

            NetLogger.d(" upload-execute, writeTo -----> needWriteSize : " + needWriteSize + ", seekStart : " + seekStart + ", buf = " + buff.length);
            while (-1 != (len = inputStream.read(buff))) {
                if (needWriteSize <= 0) {
                    break;
                }
                sink.write(buff, 0, (int) len);
                needWriteSize -= len;
                // Shrinking the buffer to what remains keeps the next read inside the range; at
                // zero it becomes empty, the next read returns 0 and the check above ends the
                // loop, e.g. range 0..12287 reads 8192, then 4096, then stops.
                if (needWriteSize < buff.length) {
                    //保证存入文件的下标不会变
                    String str = needWriteSize + "";
                    int lens = Integer.parseInt(str);
                    buff = new byte[lens];//判断剩余大小
                    NetLogger.d(" upload-execute, writeTo : " + needWriteSize + ", buf = " + buff.length);
                }
            }
            NetLogger.d(" upload-execute, over writeTo needWriteSize : " + needWriteSize);
            inputStream.close();
        } catch (Exception e) {
            // Any failure, including opening the file, surfaces as an IOException, the only
            // checked type writeTo declares.
            throw new IOException(e);
        }
    }
}
