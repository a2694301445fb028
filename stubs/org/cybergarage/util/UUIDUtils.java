/*
 * Stand-in for the CyberGarage HTTP library's util UUIDUtils (org.cybergarage.util; no registry
 * serves the library): the session key of the LAN file server, the token that a client sends
 * with its request, and the AES stream of a file body. Built on the library's AesUtil and
 * Base64Util that the tree holds: tokens are AES/GCM, bodies AES/CBC/PKCS5 (zero IV), keys and
 * tokens URL-safe Base64.
 */
package org.cybergarage.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UUIDUtils {
    /**
     * Whether file bodies travel encrypted; server and client read the same flag.
     */
    public static boolean isNeedEnctypt = true;

    /**
     * Input blocks of the body decryption; a multiple of the AES block size, and smaller than
     * the reads of the client (8 KiB) by more than one block.
     */
    private static final int DECRYPT_BLOCK = 4096;

    /**
     * A new random AES-256 key, URL-safe Base64.
     */
    public static String generateKey256() {
        try {
            return AesUtil.generateAESSecretKeyWithBase64(AesUtil.AES_SECRET_KEY_BIT_256);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String data, String key) {
        byte[] encrypted = AesUtil.encryptWithGcmNoPadding(data.getBytes(StandardCharsets.UTF_8), keySpec(key));
        return Base64Util.encodeWithUrlEncoder(encrypted);
    }

    public static String decrypt(String data, String key) {
        byte[] plain = AesUtil.decryptWithGcmNoPadding(Base64Util.decodeWithUrlDecoder(data), keySpec(key));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * The plain body read from a body that encodeOutputStream wrote.
     */
    public static InputStream decodeInputStream(InputStream in, String key) {
        Cipher cipher = AesUtil.getDecryptCipher(AesUtil.ALGORITHM_PADDING, keySpec(key), new IvParameterSpec(AesUtil.ZERO_IV));
        return new AesCbcPaddingCipherDecryptInputStream(in, new byte[DECRYPT_BLOCK], cipher);
    }

    /**
     * Encrypts what is written to it into out; closing it writes the last block.
     */
    public static OutputStream encodeOutputStream(OutputStream out, String key) {
        Cipher cipher = AesUtil.getEncryptCipher(AesUtil.ALGORITHM_PADDING, keySpec(key), new IvParameterSpec(AesUtil.ZERO_IV));
        return new CipherOutputStream(out, cipher);
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(Base64Util.decodeWithUrlDecoder(key), AesUtil.ALGORITHM_AES);
    }
}
