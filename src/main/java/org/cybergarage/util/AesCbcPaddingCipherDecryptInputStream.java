/*
 * Wraps a ciphertext stream and returns decrypted bytes one buffer at a time, using a
 * caller-initialized decrypt Cipher. Each bulk read fills the fixed input buffer from the source
 * and passes a full buffer to Cipher.update. On end of input it calls doFinal once and records
 * that in finished, so the following read reports -1. Single-byte read, skip and reset throw, so
 * only bulk reads work.
 */
package org.cybergarage.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

import javax.crypto.Cipher;

public class AesCbcPaddingCipherDecryptInputStream extends InputStream {
    private byte[] originInBuffer;
    private InputStream originIn;
    private Cipher cipher;
    private long originInSize;
    private boolean finished;

    /**
     *
     * @param inputStream 传入的原始数据流
     * @param inputBuffer 读取传入的原始数据流的缓冲区，必须是16的倍数
     * @param aesDecryptCipher 用于解密的Cipher
     */
    public AesCbcPaddingCipherDecryptInputStream(InputStream inputStream, byte[] inputBuffer, Cipher aesDecryptCipher) {
        if ((inputBuffer.length % AesUtil.AES_CBC_BLOCK_SIZE) != 0) {
            throw new IllegalArgumentException("buffer size must be a multiple of " + AesUtil.AES_CBC_BLOCK_SIZE);
        }

        // The caller keeps ownership of the stream, buffer and cipher; the inherited close() does
        // nothing, so the source stream stays open.
        this.originInBuffer = inputBuffer;
        this.originIn = inputStream;
        this.cipher = aesDecryptCipher;
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedEncodingException("not supported method");
    }

    /**
     * 读取字节块进行解密
     * @param b the buffer into which the data is read.
     * @return 返回读取的数据量，没有数据则返回-1
     * @throws IOException read异常
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // The destination must have room for at least one input buffer, since one call may copy
        // out a whole decrypted buffer.
        if (len < originInBuffer.length)
            throw new IllegalArgumentException("buffer size must be greater than " + originInBuffer.length);

        int bufferOffset = 0;
        int bytesRemaining = originInBuffer.length;
        int bytesRead;
        // Loops because the source may return fewer bytes than asked; stops once the buffer is
        // full or the source hits end of input.
        while ((bytesRead = originIn.read(originInBuffer, bufferOffset, bytesRemaining)) != -1) {
            originInSize += bytesRead;
            bufferOffset += bytesRead;
            bytesRemaining -= bytesRead;
            if (bytesRemaining <= 0)
                break;
        }
        // Only after doFinal has run does end of input with nothing read mean the stream is
        // exhausted.
        if (bytesRead == -1 && bufferOffset == 0 && finished)
            return -1;
        // A tail shorter than one 16-byte block cannot be valid CBC ciphertext.
        if (bufferOffset > 0 && bufferOffset < AesUtil.AES_CBC_BLOCK_SIZE)
            throw new IOException("AES bad padding");

        byte[] decryptBytes;
        // bytesRead is -1 only when the source ended during this call, possibly after a partial
        // fill, so the bytes read so far get the final decrypt and padding removal.
        if (bytesRead == -1) {
            // 没有读到数据，则认为数据读完，需要最后一次解密
            finished = true;
            try {
                decryptBytes = cipher.doFinal(originInBuffer, 0, originInBuffer.length - bytesRemaining);
            } catch (GeneralSecurityException e) {
                Logger.getLogger("AesCbc").warning(e.getMessage());
                throw new RuntimeException(e);
            }
        } else {
            // Reached only with a completely full buffer.
            decryptBytes = cipher.update(originInBuffer, 0, originInBuffer.length);
        }
        // For ciphertext exactly one buffer long, the first read updates the full buffer and the
        // second gets end of input at once, so doFinal returns whatever the cipher still held; if
        // that is empty, -1 is returned here.
        if (bytesRead == -1 && bufferOffset == 0 && decryptBytes.length == 0)
            return -1;
        System.arraycopy(decryptBytes, 0, b, off, decryptBytes.length);
        return decryptBytes.length;
    }

    @Override
    public long skip(long n) throws IOException {
        throw new UnsupportedEncodingException("not supported method");
    }

    @Override
    public int available() throws IOException {
        return super.available();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new UnsupportedEncodingException("not supported method");
    }

    @Override
    public boolean markSupported() {
        return super.markSupported();
    }
}
