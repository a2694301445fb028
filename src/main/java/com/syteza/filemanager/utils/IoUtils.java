/*
 * Stream helpers: closing any number of Closeables while logging failures instead of throwing, and
 * copying one stream into another with optional closing of both. copyStream calls closeQuietly
 * from its finally block, so a failed close never replaces an exception thrown by the copy.
 */
package com.syteza.filemanager.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    /**
     * 依次关闭所有非空的 {@code closeable}，关闭失败时只记录日志，不抛出异常。
     */
    public static void closeQuietly(Closeable... closeables) {
        // A null array and null elements are skipped, and each close is still attempted after an
        // earlier one fails.
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Exception e) {
                        AppLogger.errorWithThrowable("IOUTil", "Close failed", e);
                    }
                }
            }
        }
    }

    /**
     * 复制
     * @param shouldClosed 是否自动关闭  true:内部会关闭no:调用方负责关闭
     */
    public static void copyStream(InputStream in, OutputStream out,
                                  boolean shouldClosed) throws IOException {

        if (in == null || out == null) {
            // A null stream makes the call return at once; nothing is copied or closed, even when
            // shouldClosed is true.
            return;
        }

        try {

            byte[] buffer = new byte[2048];
            int len = in.read(buffer, 0, 2048);

            while (len != -1) {
                out.write(buffer, 0, len);
                len = in.read(buffer, 0, 2048);
            }
            out.flush();
        } finally {
            // Runs after success and after failure, so with shouldClosed true both streams get
            // closed even when a read or write throws.
            if (shouldClosed) {
                closeQuietly(in, out);
            }
        }
    }
}
