/*
 * Buffers output and writes it to the wrapped stream in HTTP chunked transfer encoding: each chunk
 * is a hex length line, the data and CRLF, with at most 0x1000 data bytes. A full buffer becomes a
 * chunk at once, flush sends a partial chunk, and close sends the zero-length terminating chunk.
 */
package org.cybergarage.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChunkedOutputStream extends FilterOutputStream {

    static final int CHUNK_SIZE = 0x1000;

    /**
     * Room before the data for up to four hex digits plus CRLF; writeChunk right-aligns the header
     * so it ends exactly at OFFSET.
     */
    final static int OFFSET = 6;

    private boolean closed = false;
    private byte[] buf;
    private int pos = OFFSET;
    private int count = 0;

    public ChunkedOutputStream(OutputStream os) {
        super(os);
        // The two extra bytes hold the trailing CRLF after a full chunk.
        buf = new byte[CHUNK_SIZE + OFFSET + 2];
    }

    @Override
    public void write(int b) throws IOException {
        if (closed) {
            throw new IOException();
        }
        buf[pos++] = (byte) b;
        count++;
        if (count == CHUNK_SIZE) {
            writeChunk();
        }
        if (count >= CHUNK_SIZE) {
            throw new AssertionError();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException();
        }
        // With 4000 bytes buffered and len 100, the first 96 bytes complete a 0x1000 chunk and the
        // last 4 stay buffered.
        int blocksize = CHUNK_SIZE - count;
        if (len > blocksize) {
            System.arraycopy(b, off, buf, pos, blocksize);
            count = CHUNK_SIZE;
            writeChunk();
            len -= blocksize;
            off += blocksize;
            while (len >= CHUNK_SIZE) {
                System.arraycopy(b, off, buf, OFFSET, CHUNK_SIZE);
                len -= CHUNK_SIZE;
                off += CHUNK_SIZE;
                count = CHUNK_SIZE;
                writeChunk();
            }
        }
        if (len > 0) {
            System.arraycopy(b, off, buf, pos, len);
            count += len;
            pos += len;
        }
        if (count == CHUNK_SIZE) {
            writeChunk();
        }
    }

    // Writes the hex size line, the buffered data and the trailing CRLF as one chunk
    private void writeChunk() throws IOException {
        // For count 0x1a the hex is "1a" and pad is 2, so bytes 2 to 5 hold the header and 32
        // bytes go out from offset 2; a full chunk writes 4104 bytes from offset 0.
        char[] hexr = Integer.toHexString(count).toCharArray();
        int hexrlen = hexr.length;
        int pad = 4 - hexrlen;
        int i;
        for (i = 0; i < hexrlen; i++) {
            buf[pad + i] = (byte) hexr[i];
        }
        buf[pad + i++] = '\r';
        buf[pad + i++] = '\n';
        buf[pad + i + count] = '\r';
        buf[pad + i + count + 1] = '\n';
        out.write(buf, pad, i + count + 2);
        count = 0;
        pos = OFFSET;
    }

    @Override
    public void close() throws IOException {
        if (closed)
            return;
        // Flush sends any partial chunk, leaving count 0, so writeChunk then emits the terminator
        // "0\r\n\r\n"; closed is set even if that write fails, and the wrapped stream is not
        // closed.
        flush();
        try {
            writeChunk();
            out.flush();
        } catch (IOException ioe) {
        } finally {
            closed = true;
        }

    }

    @Override
    public void flush() throws IOException {
        if (closed) {
            throw new IOException();
        }
        if (count > 0) {
            writeChunk();
        }
        out.flush();
    }

}
