/*
 * Wraps a source stream and returns its AES/CBC plaintext one buffer at a time. Each bulk read
 * fills the fixed source buffer and passes it to Cipher.update; at the end of the source it calls
 * doFinal to strip the padding, and the finished flag turns the following read into -1. Only the
 * array read methods work. Callers must give room for at least one full buffer and must keep
 * reading until -1, since a read can return 0 while the cipher holds data back.
 */
package com.lenovo.leos.cloud.lcp.safeBox.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

import javax.crypto.Cipher;

/**
 * Decrypts an AES/CBC padded stream buffer by buffer.
 * read(), reset() and skip() are not supported.
 */
public class AesCbcPaddingCipherDecryptInputStream extends InputStream {


    private InputStream originIn;
    private Cipher cipher;

    /**
     * Running total of bytes taken from the source stream.
     */
    private long originInSize;
    private byte[] originInBuffer;
    /**
     * Set once doFinal has run, so the next read that finds no more source bytes reports end of
     * stream instead of calling doFinal again.
     */
    private boolean finished;
    private static final int AES_CBC_BLOCK_SIZE = 16;


    /**
     *
     * @param originIn original inputStream
     * @param originInBuffer buffer for original inputStream
     * @param cipher decrypt Cipher
     */
    public AesCbcPaddingCipherDecryptInputStream(InputStream originIn, byte[] originInBuffer, Cipher cipher) {
        // A multiple of 16 keeps every full buffer handed to update aligned to whole cipher
        // blocks.
        if(originInBuffer.length % AES_CBC_BLOCK_SIZE != 0){
            throw new  IllegalArgumentException("buffer size must be a multiple of " + AES_CBC_BLOCK_SIZE);
        }

        this.originInBuffer = originInBuffer;
        this.originIn = originIn;
        this.cipher = cipher;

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
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return super.markSupported();
    }

    @Override
    public int read() throws UnsupportedEncodingException {
        throw  new UnsupportedEncodingException("not supported method");
    }

    @Override
    public synchronized void reset() throws UnsupportedEncodingException {
        throw  new UnsupportedEncodingException("not supported method");
    }

    @Override
    public long skip(long byteCount) throws UnsupportedEncodingException {
        throw  new UnsupportedEncodingException("not supported method");
    }

    @Override
    public int read(byte[] paramArray) throws IOException {
        return read(paramArray, 0, paramArray.length);
    }

    @Override
    public int read(byte[] paramArray, int offset, int length) throws IOException {
        // The destination must hold a whole buffer's output; a shorter length fails even when
        // fewer bytes would come back.
        if(length < originInBuffer.length){
            throw  new IllegalArgumentException("buffer size must be greater than " + originInBuffer.length);
        }
        return internalRead(paramArray, offset, length);
    }

    private int internalRead(byte[] paramArray, int beginIndex, int length) throws IOException {
        int residueSize = originInBuffer.length;//剩余大小
        int readResult;
        int startIndex = 0;
        // Loops because one source read may return fewer bytes than asked. It stops when the
        // buffer is full or the source ends, leaving startIndex as the count of bytes gathered.
        do{
            readResult = originIn.read(originInBuffer, startIndex, residueSize);
            if(readResult == -1){
                break;
            }
            originInSize += readResult;
            startIndex += readResult;
            residueSize -= readResult;
        }while(residueSize > 0);
        if(readResult == -1 && startIndex == 0 && finished){
            return -1;
        }

        // A final chunk of 1 to 15 bytes cannot be a whole cipher block, e.g. 10 trailing bytes,
        // so it fails before reaching the cipher.
        if(startIndex > 0 && startIndex < AES_CBC_BLOCK_SIZE){
            throw new IOException("AES bad padding");
        }

        byte[] out;
        if (readResult == -1) {
            // finished reading stream, decrypt cipher needs a doFinal to remove padding
            try {
                // Only the gathered bytes are passed. Even a zero-length doFinal still gives back
                // any data the cipher kept from earlier updates.
                out = this.cipher.doFinal(originInBuffer, 0, originInBuffer.length - residueSize);
                finished = true;
                if (out.length == 0) {
                    return -1;
                }
            } catch (GeneralSecurityException e) {
                Logger.getLogger("AesCbc").warning(e.getMessage());
                throw new RuntimeException(e);
            }
        } else {
            // decrypt with update, returned data might be empty (if not enough data to decrypt)
            out = this.cipher.update(originInBuffer, 0, originInBuffer.length);
        }

        System.arraycopy(out, 0, paramArray, beginIndex, out.length);

        return out.length;
    }

}
